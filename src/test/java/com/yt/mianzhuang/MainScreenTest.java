/*
 * Robolectric tests cover the splash screen, the main screen's tabs, its batch shelf, the batch
 * filter and the main screen's broadcasts, all run against the test server and preferences
 * inherited from AppTest. Each test builds its activities through Robolectric. It then alternates
 * user actions (clicks, touch events, key presses, broadcasts) with waitUntil conditions, because
 * the asserted content is not yet there right after setup. Several tests set static state such as
 * SearchDataHolder fields or MainActivity.filterCondition before starting a screen. Screens that
 * get started are checked through the intents they queue, not by running them.
 */
package com.yt.mianzhuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.facebook.react.bridge.ReactContext;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yahoo.mobile.client.android.util.rangeseekbar.RangeSeekBar;
import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.database.KeyWordDBManager;
import com.yt.mianzhuang.main.fragment.MessageListFragment;
import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.model.FilterModel;
import com.yt.mianzhuang.reactnative.RNCommonActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {

    /**
     * Builds MainActivity and takes it through Robolectric's setup lifecycle, returning the live
     * instance. The filter test calls it a second time to check what a later start reads back from
     * preferences.
     */
    private static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Reads the shelf's notice line, which the tests expect to carry the batch count, e.g.
     * "共找到7个批次" when seven batches are shown.
     */
    private static String noticeOf(View screen) {
        return ((TextView) screen.findViewById(R.id.noticeTxt)).getText().toString();
    }

    /**
     * Scans the grid's adapter by position and clicks the first FilterModel whose value equals the
     * given text. Because no row view is passed, the position also serves as the id. A missing
     * chip fails the test instead of passing silently.
     */
    private static void clickChip(GridView grid, String value) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((FilterModel) grid.getAdapter().getItem(i)).getFilterValue().equals(value)) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no chip " + value);
    }

    @Test
    public void splashDoesItsTasksAndOpensTheMainScreen() throws Exception {
        // The splash's chat login and unread count checked below belong to this logged-in buyer.
        logIn("13900000002", "buyer888");
        SearchDataHolder.timeStamp = "";
        StartupTemp splash = Robolectric.buildActivity(StartupTemp.class).setup().get();
        Intent next = null;
        // Polls up to 100 rounds. Each round sleeps 20 ms of real time so work on other threads
        // can progress, then advances the main looper 100 ms of fake time so the splash's delayed
        // hand-off can run. If nothing was ever started, next stays null and the assertion below
        // fails.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // the splash's own tasks are not ordered with its animation: three words were added, one of
        // them changed and one deleted; the chat user logged in; the unread messages counted
        KeyWordDBManager words = new KeyWordDBManager(app);
        // The expected 2 keyword rows are the three added minus the one deleted. All three
        // conditions must hold together, since these tasks finish in no fixed order.
        waitUntil(() -> words.query().size() == 2 && EMChatManager.getInstance().isConnected()
                && SearchDataHolder.unreadMessageCount == 1);
        words.closeDB();
        // isOpenIM is checked only after the wait, when the chat login has had time to complete.
        assertTrue(SearchDataHolder.isOpenIM);
    }

    @Test
    public void withoutNetworkTheSplashOffersTheSettings() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the splash finds no connection while it is being set up.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        StartupTemp splash = Robolectric.buildActivity(StartupTemp.class).setup().get();

        // The splash answers with an alert dialog, and the negative button is expected to finish
        // it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work posted by the click before checking that the splash is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backFromTheSettingsWithANetworkTheSplashGoesOn() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the real network info so it can be restored after the trip to the settings screen.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<StartupTemp> splash = Robolectric.buildActivity(StartupTemp.class).setup();
        // The positive button is expected to start the system settings screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_SETTINGS, nextScreen(splash.get()).getAction());

        // Restoring the network and then pausing and resuming the splash mirrors a return from
        // settings. The resume is what makes the splash look at the network again and go on to
        // MainActivity.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        splash.pause().resume();
        waitUntil(splash.get()::isFinishing);
        assertEquals(MainActivity.class.getName(), nextScreen(splash.get()).getComponent().getClassName());
    }

    @Test
    public void eachTabShowsItsContent() throws Exception {
        MainActivity main = startMain();
        // The shelf is whatever fragment fills frame_content, and its notice count must match the
        // number of rows shown.
        waitUntil(() -> !shownBatches(main.findViewById(R.id.frame_content)).isEmpty());
        View shelf = main.findViewById(R.id.frame_content);
        assertEquals("共找到" + shownBatches(shelf).size() + "个批次", noticeOf(shelf));

        clickTab(main, "发现");
        WebView page = (WebView) main.findViewById(R.id.webView);
        // The discover tab loads the server's /web/app page into its WebView and sets the title
        // bar to 发现.
        assertEquals(server.baseUrl() + "/web/app", shadowOf(page).getLastLoadedUrl());
        assertEquals("发现", ((TextView) main.findViewById(R.id.titleTxt)).getText().toString());

        clickTab(main, "搜索");
        waitUntil(() -> !shownBatches(main.findViewById(R.id.frame_content)).isEmpty());
        assertEquals(View.GONE, main.findViewById(R.id.filterBtn).getVisibility());

        clickTab(main, "我的");
        // The profile tab counts as ready once its items layout has a "我的收藏" row. No login
        // happened in this test, so the name reads "未登录".
        waitUntil(() -> rowWithText(main.findViewById(R.id.itemsLayout), "我的收藏") != null);
        assertEquals("未登录", ((TextView) main.findViewById(R.id.userNameTxt)).getText().toString());
    }

    @Test
    public void sortReordersTheShelfAndIsKept() throws Exception {
        MainActivity main = startMain();
        View shelf = main.findViewById(R.id.frame_content);
        // Seven rows is the full shelf before any sort is chosen.
        waitUntil(() -> shownBatches(shelf).size() == 7);
        main.findViewById(R.id.sortBtn).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.sort_list_sortType)).performItemClick(null, 1, 1);

        assertFalse(popup.isShowing());
        // Waits on the first batch number rather than on the count, because sorting keeps all
        // seven rows.
        waitUntil(() -> shownBatches(shelf).get(0).getBatchNo().equals("65100161002"));
        List<BatchModel> batches = shownBatches(shelf);
        // Checks that each neighbouring pair is non-decreasing in default price.
        for (int i = 1; i < batches.size(); i++) {
            assertTrue(batches.get(i - 1).getDefaultPrice() <= batches.get(i).getDefaultPrice());
        }
        // The chosen sort goes into the saved filter string, and that string is what carries it to
        // later starts.
        assertTrue(prefs.getValue("searchfilterString").contains("defaultPrice_asc"));
    }

    @Test
    public void theShelfLoadsTheNextPageAtItsLastRow() throws Exception {
        MainActivity main = startMain();
        View shelf = main.findViewById(R.id.frame_content);
        waitUntil(() -> shownBatches(shelf).size() == 7);
        // Shrinks the page size to 3 on the shared filter condition. Picking sort option 0 then
        // reloads the shelf with that size, so 3 of the 7 batches show.
        MainActivity.filterCondition.setRows(3);
        main.findViewById(R.id.sortBtn).performClick();
        ListView sortTypes = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sort_list_sortType);
        sortTypes.performItemClick(null, 0, 0);
        waitUntil(() -> shownBatches(shelf).size() == 3);

        ListView list = ((PullToRefreshListView) shelf.findViewById(R.id.batchList)).getRefreshableView();
        // the user scrolls down to the last row
        for (int i = 0; i < 10; i++) {
            // Ten scrolls of a full list height each reach the end whatever the row height is.
            list.scrollListBy(list.getHeight());
        }
        // Reaching the last row appends the second page, 3 + 3 = 6 rows, while the notice still
        // reports the total of 7.
        waitUntil(() -> shownBatches(shelf).size() == 6);
        assertEquals("共找到7个批次", noticeOf(shelf));
    }

    @Test
    public void pullingTheShelfDownReloadsItsFirstPage() throws Exception {
        MainActivity main = startMain();
        View shelf = main.findViewById(R.id.frame_content);
        waitUntil(() -> shownBatches(shelf).size() == 7);
        // Removes one batch on the server so the reload differs from what is shown: 7 becomes 6.
        server.list("batches").remove(0);
        PullToRefreshListView pullView = (PullToRefreshListView) shelf.findViewById(R.id.batchList);
        // Pulls 400 px downward. The wait also needs the header hidden, which shows the refresh
        // has ended.
        pull(pullView, 400);
        waitUntil(() -> shownBatches(shelf).size() == 6 && !pullView.isHeaderShown());
        assertEquals("共找到6个批次", noticeOf(shelf));
    }

    @Test
    public void aSearchTabRowOpensItsBatch() throws Exception {
        MainActivity main = startMain();
        clickTab(main, "搜索");
        View tab = main.findViewById(R.id.frame_content);
        waitUntil(() -> shownBatches(tab).size() == 7);
        ListView list = ((PullToRefreshListView) tab.findViewById(R.id.batchList)).getRefreshableView();
        List<BatchModel> batches = shownBatches(tab);
        // every seed batch is a single batch, whatever its bundle number: each row opens its detail
        for (int i = 0; i < batches.size(); i++) {
            // The list's adapter puts one entry before the batches, so batch i sits at position i
            // + 1.
            list.getAdapter().getView(i + 1, null, list).performClick();
            // nextScreen gives the intent just started, so each round checks the row it clicked.
            Intent detail = nextScreen(main);
            assertEquals(RNCommonActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(batches.get(i).getProductId(), detail.getStringExtra("productId"));
        }
    }

    @Test
    public void filterNarrowsCountsAndIsKeptForTheNextStart() throws Exception {
        MainActivity main = startMain();
        View shelf = main.findViewById(R.id.frame_content);
        // Also waits for three sub-addresses, so the southern sub-area grid used below is filled.
        waitUntil(() -> shownBatches(shelf).size() == 7 && SearchDataHolder.subAddresses.size() == 3);
        main.findViewById(R.id.filterBtn).performClick();
        // The filter screen is started for a result. The test builds that activity itself from the
        // captured intent.
        Intent filterIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        BatchFilterActivity filter = Robolectric.buildActivity(BatchFilterActivity.class, filterIntent).setup().get();
        TextView count = (TextView) filter.findViewById(R.id.batchNumer);
        waitUntil(() -> count.getText().toString().equals("共找到7相关批次"));

        // Choosing 南疆 reveals the southern grid and narrows the count from 7 to 3. Choosing 阿克苏
        // inside it then narrows the count to 1.
        clickChip((GridView) filter.findViewById(R.id.areaGrid), "南疆");
        assertEquals(View.VISIBLE, filter.findViewById(R.id.southern).getVisibility());
        waitUntil(() -> count.getText().toString().equals("共找到3相关批次"));
        clickChip((GridView) filter.findViewById(R.id.southernGrid), "阿克苏");
        waitUntil(() -> count.getText().toString().equals("共找到1相关批次"));
        // The choice is saved into the filter string before the screen is closed.
        waitUntil(() -> prefs.getValue("searchfilterString").contains("阿克苏"));
        filter.findViewById(R.id.finish).performClick();
        assertTrue(filter.isFinishing());

        // Even a RESULT_CANCELED return makes the shelf reload with the new filter, as the
        // one-batch wait shows.
        shadowOf(main).receiveResult(filterIntent, android.app.Activity.RESULT_CANCELED, null);
        waitUntil(() -> shownBatches(shelf).size() == 1);
        assertEquals("65200161003", shownBatches(shelf).get(0).getBatchNo());
        assertEquals("已选1项筛选条件，共找到1个批次", noticeOf(shelf));

        // A fresh MainActivity reads the saved filter and starts with the same single batch.
        MainActivity next = startMain();
        waitUntil(() -> shownBatches(next.findViewById(R.id.frame_content)).size() == 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void rangeBarNarrowsTheCountAndClearResetsAll() throws Exception {
        // A new FilterCondition keeps choices made in earlier tests out of this filter screen.
        MainActivity.filterCondition = new com.yt.mianzhuang.model.FilterCondition();
        BatchFilterActivity filter = Robolectric.buildActivity(BatchFilterActivity.class).setup().get();
        TextView count = (TextView) filter.findViewById(R.id.batchNumer);
        waitUntil(() -> count.getText().toString().equals("共找到7相关批次"));
        // With nothing chosen yet, the clear button is not clickable.
        assertFalse(filter.findViewById(R.id.clear).isClickable());

        // a status chip narrows the count too
        clickChip((GridView) filter.findViewById(R.id.statusGridView), "已售");
        waitUntil(() -> count.getText().toString().equals("共找到1相关批次"));
        // Clicking the same chip again deselects it, and the count goes back to 7.
        clickChip((GridView) filter.findViewById(R.id.statusGridView), "已售");
        waitUntil(() -> count.getText().toString().equals("共找到7相关批次"));

        // drag the strength bar's upper thumb to the middle
        RangeSeekBar<Integer> strength = (RangeSeekBar<Integer>) filter.findViewById(R.id.strangtheSeekBar);
        int width = strength.getWidth();
        // A touch down at width - 1 grabs the upper thumb. Lifting at width / 2 drops it mid-bar,
        // so its value falls below the bar's top of 33.
        strength.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width - 1, 5, 0));
        strength.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, width / 2f, 5, 0));
        assertTrue(strength.getSelectedMaxValue() < 33);
        waitUntil(() -> !count.getText().toString().equals("共找到7相关批次"));
        assertTrue(filter.findViewById(R.id.clear).isClickable());

        filter.findViewById(R.id.clear).performClick();
        waitUntil(() -> count.getText().toString().equals("共找到7相关批次"));
        // Clear puts the upper thumb back at 33 and makes the clear button unclickable again.
        assertEquals(33, (int) strength.getSelectedMaxValue());
        assertFalse(filter.findViewById(R.id.clear).isClickable());
    }

    @Test
    public void filterWithoutNetworkSaysSo() {
        MainActivity.filterCondition = new com.yt.mianzhuang.model.FilterCondition();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(BatchFilterActivity.class).setup();
        // Advances the looper 20 ms at a time, at most 50 times, until some toast has appeared.
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals("网络未连接，请检查！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownerSummaryRowsOpenTheBatchList() throws Exception {
        logIn("13800000001", "mz123456");
        // Keeps the stored user so the wait below can see it replaced.
        String savedUser = prefs.getValue("improvementuserModel");
        MainActivity main = startMain();
        // the silent login at start saves the user it is given
        waitUntil(() -> !prefs.getValue("improvementuserModel").equals(savedUser));
        // For this owner, the fourth tab is relabelled 我的批次.
        waitUntil(() -> ((TextView) main.findViewById(R.id.fourthTxt)).getText().toString().equals("我的批次"));
        waitForBatchCount(main);
        clickTab(main, "我的批次");
        waitUntil(() -> main.findViewById(R.id.summaryLayout) != null
                && rowWithText(main.findViewById(R.id.summaryLayout), "国储棉") != null);

        rowWithText(main.findViewById(R.id.summaryLayout), "国储棉").performClick();
        Intent list = nextScreen(main);
        assertEquals(MyBatchlistActivity.class.getName(), list.getComponent().getClassName());
        // The 国储棉 row opens MyBatchlistActivity with type 1 and an empty status filter. The
        // pending row passes INV_ON_HOLD instead.
        assertEquals(1, list.getIntExtra("type", 0));
        assertEquals("", list.getStringExtra("inventoryStatusId"));

        rowWithText(main.findViewById(R.id.summaryLayout), "待定批次（1）").performClick();
        assertEquals("INV_ON_HOLD", nextScreen(main).getStringExtra("inventoryStatusId"));
    }

    @Test
    public void withoutCertifiedBatchesTheTabOffersToPublish() throws Exception {
        logIn("13900000002", "buyer888");
        // the buyer's own batches go, so the main screen's batch count can't turn the tab into the owner's summary
        server.list("batches").asList().removeIf(batch -> batch.getAsJsonObject().get("ownerId").getAsString().equals("P1002"));
        MainActivity main = startMain();
        waitUntil(() -> ((TextView) main.findViewById(R.id.fourthTxt)).getText().toString().equals("我的批次"));
        clickTab(main, "我的批次");
        // With none of the buyer's batches left, the tab shows an apply button, which opens
        // BatchPublishActivity.
        waitUntil(() -> main.findViewById(R.id.applyBtn) != null);
        main.findViewById(R.id.applyBtn).performClick();
        assertEquals(BatchPublishActivity.class.getName(), nextScreen(main).getComponent().getClassName());
    }

    @Test
    public void profileItemsOpenTheirScreens() throws Exception {
        MainActivity main = startMain();
        clickTab(main, "我的");
        // Waits for 帮助中心, the last item checked, before clicking any row.
        waitUntil(() -> rowWithText(main.findViewById(R.id.itemsLayout), "帮助中心") != null);
        View items = main.findViewById(R.id.itemsLayout);

        rowWithText(items, "我的收藏").performClick();
        assertEquals(BatchCollectionActivity.class.getName(), nextScreen(main).getComponent().getClassName());
        rowWithText(items, "我的挂牌").performClick();
        // 我的挂牌 without a login leads to the login screen.
        assertEquals(ZhuangLoginActivity.class.getName(), nextScreen(main).getComponent().getClassName());
        rowWithText(items, "帮助中心").performClick();
        Intent page = nextScreen(main);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/web/help", page.getStringExtra("url"));
    }

    @Test
    public void messagesOpenInTheMainScreenAndCountUnread() throws Exception {
        logIn("13800000001", "mz123456");
        MainActivity main = startMain();
        clickTab(main, "我的");
        // The message row swaps MessageListFragment into frame_content of the same activity
        // instead of starting a screen. The idle lets that fragment transaction run.
        main.findViewById(R.id.messageLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        MessageListFragment messages = (MessageListFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        assertTrue(messages.isAdded());
        // This owner has two unread messages, and going back to the profile tab shows that count
        // in unreadTxt.
        waitUntil(() -> SearchDataHolder.unreadMessageCount == 2);
        clickTab(main, "我的");
        assertEquals("2", ((TextView) main.findViewById(R.id.unreadTxt)).getText().toString());
    }

    @Test
    public void backTwiceQuits() {
        MainActivity main = startMain();
        // The first back press only shows a toast. A second press straight after finishes the
        // activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void refusedLoginAtStartClearsTheUserAndOpensTheLogin() throws Exception {
        logIn("13900000002", "buyer888");
        // A changed stored password makes the silent login at start fail.
        prefs.saveStringValueForShared("password", "changed");
        MainActivity main = startMain();
        // A refused login clears the user in memory and in preferences, then opens
        // ZhuangLoginActivity.
        waitUntil(() -> app.getUserLoginModel() == null);
        assertEquals(ZhuangLoginActivity.class.getName(), nextScreen(main).getComponent().getClassName());
        assertEquals("", prefs.getValue("userLoginId"));
        assertEquals("", prefs.getValue("improvementuserModel"));
    }

    @Test
    public void broadcastsRefreshTheListsAndReachReact() throws Exception {
        logIn("13900000002", "buyer888");
        MainActivity main = startMain();
        // Events emitted before the broadcasts are counted, so only the new ones are compared.
        ReactContext react = MainActivity.mReactInstanceManager.getCurrentReactContext();
        int before = react.getEmittedEvents().size();

        // The tab-update broadcast refreshes the collects, shopping cart and comparison lists,
        // which hold one entry each for this buyer.
        main.sendBroadcast(new Intent("com.yt.mianzhuang.tab.update"));
        waitUntil(() -> SearchDataHolder.collects.size() == 1 && SearchDataHolder.shopcartlist.size() == 1
                && SearchDataHolder.comparisonBatches.size() == 1);
        assertEquals("65100161002", SearchDataHolder.comparisonBatches.get(0).getBatchNo());

        main.sendBroadcast(new Intent("com.yt.mianzhuang.user.login.react"));
        Intent cross = new Intent("com.yt.mianzhuang.react.synchronized.cross");
        cross.putExtra("eventName", "serverAddressChanged");
        cross.putExtra("eventBody", "{}");
        main.sendBroadcast(cross);
        main.sendBroadcast(new Intent("com.yt.mianzhuang.react.synchronized.logout"));
        // Idles so every broadcast receiver has run before the events are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> events = new ArrayList<String>();
        // Flattens each new event to "name data" and keeps the send order.
        for (ReactContext.EmittedEvent event : react.getEmittedEvents().subList(before, react.getEmittedEvents().size())) {
            events.add(event.name + " " + event.data);
        }
        // The login, cross-module and logout broadcasts each reach React as one event, in that
        // order. The cross event wraps eventName and eventBody into one JSON body. The logout also
        // clears the login user, the saved id and the chat connection.
        assertEquals("userDidLogin {}", events.get(0));
        assertEquals("crossModuleNotification {\"eventName\":\"serverAddressChanged\",\"eventBody\":\"{}\"}", events.get(1));
        assertEquals("userDidLogout {}", events.get(2));
        assertNull(app.getUserLoginModel());
        assertEquals("", prefs.getValue("userLoginId"));
        assertFalse(EMChatManager.getInstance().isConnected());
    }

    @Test
    public void updateDialogShowsWhenTheConfigAsks() {
        // needShowUpdate must be YES before start for the main screen to show the update dialog.
        // Its cannel_exit button dismisses it.
        SearchDataHolder.needShowUpdate = "YES";
        startMain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("示例App新版已正式上线，等您来体验",
                ((TextView) dialog.getWindow().findViewById(R.id.showMessage)).getText().toString());
        dialog.getWindow().findViewById(R.id.cannel_exit).performClick();
        assertFalse(dialog.isShowing());
    }
}
