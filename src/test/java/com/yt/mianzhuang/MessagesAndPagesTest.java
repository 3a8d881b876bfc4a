/*
 * Robolectric tests cover the owner's message list inside the main screen, the pushed-batches
 * screen, the HTML message screen, the feedback form and the in-app web page screen, all against
 * the test server from AppTest. The message tests share openMessages, which logs the owner in,
 * opens the list from the profile tab and waits for the first five titles. The helpers row,
 * unreadMark and readState then read what the list shows and what the server stored. The web page
 * tests hand URLs to the screen's WebViewClient through follow, as the page would, and check the
 * loads, headers and screens that result. FeedbackActivity keeps its draft in static fields, which
 * forgetDraft resets after each test.
 */
package com.yt.mianzhuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.BaseShareContent;
import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.model.MianzhuangMessage;
import com.yt.mianzhuang.model.RnDefinitionModel;
import com.yt.mianzhuang.reactnative.RNCommonActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class MessagesAndPagesTest extends AppTest {

    /**
     * The main screen of the current message test. openMessages sets it, and profileTab and
     * messageList read it, so those two work only after openMessages.
     */
    private MainActivity main;

    /**
     * Resets FeedbackActivity's two static draft caches by reflection after every test, so a draft
     * typed in one test cannot prefill the form in the next.
     */
    @After
    public void forgetDraft() throws Exception {
        for (String name : new String[] { "contentCache", "contactInfoCache" }) {
            Field cache = FeedbackActivity.class.getDeclaredField(name);
            cache.setAccessible(true);
            cache.set(null, null);
        }
    }

    /**
     * Runs all main-looper work that is due now, without advancing the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- the message list, opened from the profile tab as the owner ----

    private ListView openMessages() throws Exception {
        logIn("13800000001", "mz123456");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        profileTab();
        main.findViewById(R.id.messageLayout).performClick();
        idle();
        ListView list = messageList();
        // Five titles make up the first page of the owner's messages.
        waitUntil(() -> titles(list).size() == 5);
        return list;
    }

    private void profileTab() throws InterruptedException {
        clickTab(main, "我的");
    }

    private ListView messageList() {
        // The message list lives in pull_refresh_list once the message fragment is shown in the
        // main screen.
        return ((PullToRefreshListView) main.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /**
     * Collects the titles of MianzhuangMessage items only, skipping any other adapter entries.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof MianzhuangMessage) {
                titles.add(((MianzhuangMessage) list.getAdapter().getItem(i)).getTitle());
            }
        }
        return titles;
    }

    /** The row the list shows for a message, scrolled into view. */
    private static View row(ListView list, String title) {
        // Works in the list's own positions, so non-message entries count. setSelection scrolls
        // the row into view and idle lays it out, after which the child index is the position
        // minus the first visible position. For example, position 6 with first visible 4 is child
        // 2.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof MianzhuangMessage && ((MianzhuangMessage) item).getTitle().equals(title)) {
                list.setSelection(i);
                idle();
                return list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.fullLayout);
            }
        }
        throw new AssertionError("no message " + title);
    }

    private static boolean unreadMark(ListView list, String title) {
        // A message counts as unread while its status view is visible.
        return row(list, title).findViewById(R.id.status).getVisibility() == View.VISIBLE;
    }

    /** Scrolls the list to its end (1) or its top (-1). */
    private static void scrollAll(ListView list, int direction) {
        // Ten scrolls of a full list height each, with a layout pass after every step.
        for (int i = 0; i < 10; i++) {
            list.scrollListBy(direction * list.getHeight());
            idle();
        }
    }

    /** A finger held on the view past the long-press time, then lifted. */
    private static void longPress(View view) {
        // Both events share t as their down time. The idle moves the clock past the long-press
        // timeout plus 300 ms, so the long press fires before the up event arrives.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 300));
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    private String readState(int id) {
        // Looks up message id in the server's list and returns its stored isRead flag, which the
        // tests compare with Y or N. A missing id fails the test.
        for (JsonElement message : server.list("messages")) {
            if (message.getAsJsonObject().get("id").getAsInt() == id) {
                return message.getAsJsonObject().get("isRead").getAsString();
            }
        }
        throw new AssertionError("no message " + id);
    }

    @Test
    public void theProfileTabListsTheFirstPageOfMessagesAndCountsUnread() throws Exception {
        ListView list = openMessages();
        assertEquals(List.of("属性变更已审核", "质量公示", "价格行情", "批次已上架", "欢迎使用"), titles(list));
        // 价格行情 carries the unread mark and 质量公示 does not. Two unread messages give the count 2 and
        // leave mark-all enabled.
        assertTrue(unreadMark(list, "价格行情"));
        assertFalse(unreadMark(list, "质量公示"));
        assertEquals("系统通知", ((TextView) row(list, "价格行情").findViewById(R.id.messageType)).getText().toString());
        assertEquals(2, SearchDataHolder.unreadMessageCount);
        assertTrue(main.findViewById(R.id.requestAll).isEnabled());
    }

    @Test
    public void pullingUpLoadsTheNextPageAndPullingDownStartsOver() throws Exception {
        ListView list = openMessages();
        View pullView = main.findViewById(R.id.pull_refresh_list);
        // Scrolls to the end before pulling up 400 px, as a user at the last row would.
        scrollAll(list, 1);
        pull(pullView, -400);
        // The next page adds one message, 交易指南, bringing the total to 6.
        waitUntil(() -> titles(list).size() == 6);
        assertEquals("交易指南", titles(list).get(5));

        // Back at the top, pulling down drops the second page and reloads the first five messages.
        scrollAll(list, -1);
        pull(pullView, 400);
        waitUntil(() -> titles(list).size() == 5);
        assertEquals("属性变更已审核", titles(list).get(0));
    }

    @Test
    public void tappingAMessageMarksItReadAndOpensItByType() throws Exception {
        ListView list = openMessages();
        // 价格行情 opens PushMessageWebDisplay with its message id and party. The tap also clears its
        // mark and lowers the count from 2 to 1 at once.
        row(list, "价格行情").performClick();
        Intent html = nextScreen(main);
        assertEquals(PushMessageWebDisplay.class.getName(), html.getComponent().getClassName());
        assertEquals("2", html.getStringExtra("msgId"));
        assertEquals("P1001", html.getStringExtra("partyId"));
        assertFalse(unreadMark(list, "价格行情"));
        assertEquals(1, SearchDataHolder.unreadMessageCount);
        // The server's flag is only set later, hence the wait.
        waitUntil(() -> readState(2).equals("Y"));

        // 质量公示 opens a WebViewActivity on its link, 批次已上架 opens PushDataForBatches, and 属性变更已审核
        // opens BatchApplyDetailActivity with its request number.
        row(list, "质量公示").performClick();
        Intent web = nextScreen(main);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/web/app/notice/quality", web.getStringExtra("url"));
        row(list, "批次已上架").performClick();
        Intent batches = nextScreen(main);
        assertEquals(PushDataForBatches.class.getName(), batches.getComponent().getClassName());
        assertEquals("1", batches.getStringExtra("msgId"));
        row(list, "属性变更已审核").performClick();
        Intent application = nextScreen(main);
        assertEquals(BatchApplyDetailActivity.class.getName(), application.getComponent().getClassName());
        assertEquals("SQ201610080001", application.getStringExtra("requestNumber"));
        // Once both unread messages have been opened, the count is 0 and mark-all is disabled.
        assertEquals(0, SearchDataHolder.unreadMessageCount);
        assertFalse(main.findViewById(R.id.requestAll).isEnabled());
    }

    @Test
    public void aWebMessageWithoutALinkOpensNothing() throws Exception {
        ListView list = openMessages();
        scrollAll(list, 1);
        pull(main.findViewById(R.id.pull_refresh_list), -400);
        waitUntil(() -> titles(list).size() == 6);
        // 交易指南 is on the second page and has no link, so tapping it starts no screen.
        row(list, "交易指南").performClick();
        assertNull(nextScreen(main));
    }

    @Test
    public void aLongPressAsksBeforeTogglingReadState() throws Exception {
        ListView list = openMessages();
        longPress(row(list, "批次已上架"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog offers the opposite of the current state, here 标记已读 for an unread message.
        assertEquals("标记已读", ((TextView) dialog.findViewById(R.id.showMessage)).getText().toString());
        // A long press does not also count as a tap.
        assertNull(nextScreen(main));
        // cancelling changes nothing
        dialog.findViewById(R.id.cannel_exit).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(unreadMark(list, "批次已上架"));

        longPress(row(list, "批次已上架"));
        // Confirming clears the mark right away, lowers the count from 2 to 1, and later sets the
        // server flag to Y.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_exit).performClick();
        assertFalse(unreadMark(list, "批次已上架"));
        assertEquals(1, SearchDataHolder.unreadMessageCount);
        waitUntil(() -> readState(1).equals("Y"));

        longPress(row(list, "质量公示"));
        dialog = ShadowDialog.getLatestDialog();
        // For a read message the dialog offers 标记未读. Confirming raises the count back to 2 and
        // stores N.
        assertEquals("标记未读", ((TextView) dialog.findViewById(R.id.showMessage)).getText().toString());
        dialog.findViewById(R.id.sure_exit).performClick();
        assertTrue(unreadMark(list, "质量公示"));
        assertEquals(2, SearchDataHolder.unreadMessageCount);
        waitUntil(() -> readState(5).equals("N"));
    }

    @Test
    public void markAllReadClearsEveryMarkAndTheCount() throws Exception {
        ListView list = openMessages();
        // Mark-all clears the marks and the count at once and disables itself. The server flags
        // for the owner's messages follow later.
        main.findViewById(R.id.requestAll).performClick();
        assertFalse(unreadMark(list, "价格行情"));
        assertFalse(unreadMark(list, "批次已上架"));
        assertEquals(0, SearchDataHolder.unreadMessageCount);
        assertFalse(main.findViewById(R.id.requestAll).isEnabled());
        waitUntil(() -> readState(1).equals("Y") && readState(2).equals("Y"));
        // another party's message stays unread
        assertEquals("N", readState(4));
        // Back on the profile tab, a zero count hides the badge.
        profileTab();
        assertEquals(View.GONE, main.findViewById(R.id.unreadTxt).getVisibility());
    }

    // ---- a pushed message with its batches ----

    private static PushDataForBatches openPushedBatches(String msgId) {
        // An explicit intent on the app instance carrying only msgId, with no login set up here.
        Intent intent = new Intent(MianzhuangApp.getInstance(), PushDataForBatches.class).putExtra("msgId", msgId);
        return Robolectric.buildActivity(PushDataForBatches.class, intent).setup().get();
    }

    @Test
    public void pushedBatchesShowTheMessageAndItsBatches() throws Exception {
        logIn("13800000001", "mz123456");
        PushDataForBatches screen = openPushedBatches("1");
        ListView list = (ListView) screen.findViewById(R.id.batchList);
        // Three adapter entries, of which positions 1 and 2 hold batches.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("批次已上架", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals("批次消息", ((TextView) screen.findViewById(R.id.messageType)).getText().toString());
        assertEquals("65100161001 已上架销售", ((TextView) screen.findViewById(R.id.subTitle)).getText().toString());
        assertEquals("65100161002", ((BatchModel) list.getAdapter().getItem(2)).getBatchNo());
        // Prices show with two decimals, while 65100161002 shows 面议. Wet and dust percentages also
        // show two decimals.
        assertEquals("15800.00", shownFor(list, "65100161001", R.id.defaultPrice));
        assertEquals("面议", shownFor(list, "65100161002", R.id.defaultPrice));
        assertEquals("5.20", shownFor(list, "65100161001", R.id.percentAvgWet));
        assertEquals("2.40", shownFor(list, "65100161001", R.id.percentAvgDust));
    }

    private static String shownFor(ListView list, String batchNo, int field) {
        // Starts at 1 because position 0 holds no batch, and scrolls the row into view as row
        // does.
        for (int i = 1; i < list.getCount(); i++) {
            if (((BatchModel) list.getItemAtPosition(i)).getBatchNo().equals(batchNo)) {
                list.setSelection(i);
                idle();
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                return ((TextView) row.findViewById(field)).getText().toString();
            }
        }
        throw new AssertionError("no row " + batchNo);
    }

    @Test
    public void aPushedBatchOpensItsDetailAndBackCloses() throws Exception {
        PushDataForBatches screen = openPushedBatches("1");
        ListView list = (ListView) screen.findViewById(R.id.batchList);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        // Position 0 starts nothing. Position 2 opens the React detail screen and records that
        // batch as the current selection.
        list.performItemClick(null, 0, 0);
        assertNull(nextScreen(screen));
        list.performItemClick(null, 2, 2);
        Intent detail = nextScreen(screen);
        assertEquals(RNCommonActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("65100161002", detail.getStringExtra("productId"));
        assertEquals(RnDefinitionModel.Component.BATCH_DETAIL_PAGE.getName(),
                ((RnDefinitionModel) detail.getSerializableExtra("rnDefinition")).getName());
        assertEquals("65100161002", SearchDataHolder.currentSelectedModel.getBatchNo());

        screen.findViewById(R.id.backBtn).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aMessageThatIsGoneShowsNoBatches() throws Exception {
        // A paused executor holds the screen's background task, so the test can run it exactly
        // once and then handle the answer on the main looper.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        PushDataForBatches screen = openPushedBatches("99");
        ListView list = (ListView) screen.findViewById(R.id.batchList);
        // the screen's request, answered "消息不存在", and its answer handled
        assertEquals(1, tasks.runAll());
        idle();
        // With the message missing, only the leading entry remains and the title stays empty.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("", ((TextView) screen.findViewById(R.id.title)).getText().toString());
    }

    // ---- an HTML message ----

    private static PushMessageWebDisplay openHtmlMessage(String msgId) {
        Intent intent = new Intent(MianzhuangApp.getInstance(), PushMessageWebDisplay.class)
                .putExtra("msgId", msgId).putExtra("partyId", "P1001");
        return Robolectric.buildActivity(PushMessageWebDisplay.class, intent).setup().get();
    }

    @Test
    public void anHtmlMessageShowsItsPage() throws Exception {
        PushMessageWebDisplay screen = openHtmlMessage("2");
        WebView page = (WebView) screen.findViewById(R.id.webView);
        // The page arrives as data with a base URL, not as a loaded URL, and the spinner hides
        // once it is set.
        waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("本周棉价走势"));
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
        screen.findViewById(R.id.backBtn).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anotherPartysHtmlMessageIsNotShown() throws Exception {
        // Message 4 belongs to another party, so for P1001 the screen toasts a network error and
        // loads nothing.
        PushMessageWebDisplay screen = openHtmlMessage("4");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadDataWithBaseURL());
    }

    // ---- feedback ----

    private static FeedbackActivity openFeedback() {
        return Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    /**
     * setText behaves like typing, so the screen's text watchers run and decide whether submit is
     * clickable.
     */
    private static void type(Activity screen, String content, String contact) {
        ((EditText) screen.findViewById(R.id.etContent)).setText(content);
        ((EditText) screen.findViewById(R.id.etContactInfo)).setText(contact);
    }

    @Test
    public void feedbackIsSentAndTheScreenCloses() throws Exception {
        FeedbackActivity screen = openFeedback();
        type(screen, "希望增加按仓库筛选", "13800000001");
        TextView submit = (TextView) screen.findViewById(R.id.txtSubmit);
        submit.performClick();
        // While the request runs, the button reads 提交中… and back is hidden. On success the screen
        // finishes, thanks the user, and the server holds the feedback with type 产品建议.
        assertEquals("提交中…", submit.getText().toString());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.txtBack).getVisibility());
        waitUntil(screen::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        JsonElement sent = server.list("feedbacks").get(0);
        assertEquals("希望增加按仓库筛选", sent.getAsJsonObject().get("feedbackContent").getAsString());
        assertEquals("产品建议", sent.getAsJsonObject().get("feedbackType").getAsString());
    }

    @Test
    public void anUnsentDraftIsKeptForTheNextVisit() {
        ActivityController<FeedbackActivity> visit = Robolectric.buildActivity(FeedbackActivity.class).setup();
        type(visit.get(), "价格能否按吨显示", "zhang@example.com");
        visit.get().findViewById(R.id.txtBack).performClick();
        assertTrue(visit.get().isFinishing());
        // Fully destroying the first visit shows that the draft outlives the activity instance,
        // held in the static caches that forgetDraft resets.
        visit.pause().stop().destroy();

        FeedbackActivity again = openFeedback();
        assertEquals("价格能否按吨显示", ((EditText) again.findViewById(R.id.etContent)).getText().toString());
        assertEquals("zhang@example.com", ((EditText) again.findViewById(R.id.etContactInfo)).getText().toString());
        assertTrue(again.findViewById(R.id.txtSubmit).isClickable());
    }

    @Test
    public void feedbackWithoutContactIsRefused() {
        FeedbackActivity screen = openFeedback();
        type(screen, "希望增加按仓库筛选", "");
        TextView submit = (TextView) screen.findViewById(R.id.txtSubmit);
        // An empty contact leaves submit unclickable. performClick still runs its listener, which
        // toasts and sends nothing.
        assertFalse(submit.isClickable());
        submit.performClick();
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.list("feedbacks").size());
    }

    @Test
    public void aContactTheServerRefusesIsShownAndTheScreenStays() throws Exception {
        FeedbackActivity screen = openFeedback();
        type(screen, "希望增加按仓库筛选", "张先生");
        screen.findViewById(R.id.txtSubmit).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // A contact that is neither a phone number nor an email is refused. The screen stays open
        // and the button text returns to 提交.
        assertEquals("请填写正确的手机号或邮箱", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals("提交", ((TextView) screen.findViewById(R.id.txtSubmit)).getText().toString());
    }

    // ---- the web page screen ----

    private static WebViewActivity openPage(String url) {
        Intent intent = new Intent(MianzhuangApp.getInstance(), WebViewActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static WebView webView(Activity screen) {
        // The WebView sits inside the pull-to-refresh wrapper.
        return ((PullToRefreshWebView) screen.findViewById(R.id.mPullRefreshWebView)).getRefreshableView();
    }

    /** The page asks for a link, as a tap or its script would. */
    private static void follow(Activity screen, String url) {
        WebView page = webView(screen);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Asserts the client takes over every followed URL, whether it then loads it, refuses it
        // or acts on it.
        assertTrue(client.shouldOverrideUrlLoading(page, url));
        idle();
    }

    @Test
    public void anAppPageLoadsWithTheUsersHeaders() throws Exception {
        logIn("13800000001", "mz123456");
        String url = server.baseUrl() + "/web/app/notice/quality";
        WebViewActivity screen = openPage(url);
        WebView page = webView(screen);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(page).getLastAdditionalHttpHeaders();
        // The client info header carries user name, roles, party, version, device type and the
        // stored uuid. The access token travels separately as Authorization.
        assertEquals("userName=13800000001;roles=OWNER,BUYER;partyId=P1001;version=3.2;deviceType=android;clientId="
                + prefs.getValue("uuid"), headers.get("Zhuang-ClientInfo"));
        assertEquals(app.getUserLoginModel().getAccessToken(), headers.get("Authorization"));

        // Firing the title and page-finished callbacks by hand sets the bar title and hides the
        // spinner.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "质量公示");
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        idle();
        assertEquals("质量公示", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());

        screen.findViewById(R.id.backBtn).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void appLinksLoadWithHeadersAndOtherLinksAreRefused() {
        WebViewActivity screen = openPage(server.baseUrl() + "/web/app");
        WebView page = webView(screen);
        follow(screen, server.baseUrl() + "/web/help");
        assertEquals(server.baseUrl() + "/web/help", shadowOf(page).getLastLoadedUrl());
        // Without a login, the client info header keeps only the version, device and client id
        // parts, so it starts with ';'.
        assertEquals(";version=3.2;deviceType=android;clientId=" + prefs.getValue("uuid"),
                shadowOf(page).getLastAdditionalHttpHeaders().get("Zhuang-ClientInfo"));

        // A link outside the app's server shows 不合法的连接！ and leaves the last load unchanged.
        follow(screen, "http://other.example/x");
        assertEquals("不合法的连接！", ShadowToast.getTextOfLatestToast());
        assertEquals(server.baseUrl() + "/web/help", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void scriptLinksOpenScreensAndReload() {
        String url = server.baseUrl() + "/web/app";
        WebViewActivity screen = openPage(url);
        WebView page = webView(screen);
        Map<String, String> headers = shadowOf(page).getLastAdditionalHttpHeaders();
        assertTrue(headers != null);
        // the page is asked for again, with the headers of its first load
        follow(screen, "js-call:refreshPage");
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertEquals(headers, shadowOf(page).getLastAdditionalHttpHeaders());

        // js-call:scan starts the QR scanner for a result, marked as called from a web view. The
        // scanned code comes back to the page through scanCallback.
        follow(screen, "js-call:scan");
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
        assertTrue(scan.getBooleanExtra("isWebView", false));
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("requestedQRCode", "65100161001"));
        assertEquals("javascript:scanCallback(\"65100161001\")", shadowOf(page).getLastLoadedUrl());

        // For the showBatch_ and openUrl_ links, the text after the underscore is the batch id or
        // the URL to open.
        follow(screen, "js-call:showBatch_65100161002");
        Intent detail = nextScreen(screen);
        assertEquals(RNCommonActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("65100161002", detail.getStringExtra("productId"));

        follow(screen, "js-call:openUrl_" + server.baseUrl() + "/web/help");
        Intent other = nextScreen(screen);
        assertEquals(WebViewActivity.class.getName(), other.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/web/help", other.getStringExtra("url"));

        follow(screen, "js-call:showLogin");
        assertEquals(ZhuangLoginActivity.class.getName(), nextScreen(screen).getComponent().getClassName());
    }

    @Test
    public void theCameraLinkSendsThePhotoToThePage() throws Exception {
        WebViewActivity screen = openPage(server.baseUrl() + "/web/app");
        // js-call:camera asks through a chooser titled 选择文件, and item 0 starts the camera with an
        // output file.
        follow(screen, "js-call:camera");
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("选择文件", shadowOf(chooser).getTitle().toString());
        shadowOf(chooser).clickOnItem(0);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // the camera app writes its photo where it was asked to
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        String loaded = shadowOf(webView(screen)).getLastLoadedUrl();
        // Only the start of the callback is checked. A length over 40 shows that a payload follows
        // it.
        assertTrue(loaded.startsWith("javascript:cameraCallBack('") && loaded.length() > 40);
    }

    @Test
    public void shareLinksOfferTheShareBoard() {
        WebViewActivity screen = openPage(server.baseUrl() + "/web/app");
        TextView shareBtn = (TextView) screen.findViewById(R.id.shareBtn);
        follow(screen, "js-call:socialShareAndroid_{\"barTitle\":\"%E5%88%86%E4%BA%AB\",\"shareTitle\":\"%E8%B4%A8%E9%87%8F%E5%85%AC%E7%A4%BA\","
                + "\"shareText\":\"2016\",\"shareUrl\":\"http%3A%2F%2F127.0.0.1%2Fweb%2Fapp\"}");
        assertEquals(View.VISIBLE, shareBtn.getVisibility());
        assertEquals("分享", shareBtn.getText().toString());
        shareBtn.performClick();
        PopupWindow board = shadowOf(app).getLatestPopupWindow();
        assertTrue(board.isShowing());
        // The wechat_circle target posts to the social service, and the last posted content
        // carries the decoded title and URL.
        board.getContentView().findViewById(R.id.wechat_circle).performClick();
        List<BaseShareContent> posted = UMServiceFactory.getUMSocialService("com.umeng.share").getPostedContents();
        assertEquals("质量公示", posted.get(posted.size() - 1).getTitle());
        assertEquals("http://127.0.0.1/web/app", posted.get(posted.size() - 1).getTargetUrl());

        // socialShare_ opens a new share board at once, without a button tap.
        follow(screen, "js-call:socialShare_{\"shareTitle\":\"t\",\"shareText\":\"x\",\"shareUrl\":\"u\"}");
        assertTrue(shadowOf(app).getLatestPopupWindow() != board && shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void theSaveButtonSavesThePageAsAnImage() {
        WebViewActivity screen = openPage(server.baseUrl() + "/web/app");
        // The bar item takes its text from barTitle and reuses shareBtn, which now saves instead
        // of sharing.
        follow(screen, "js-call:addNavigationRightBarItemWithActivitiesAbility_{\"barTitle\":\"%E4%BF%9D%E5%AD%98\"}");
        TextView saveBtn = (TextView) screen.findViewById(R.id.shareBtn);
        assertEquals("保存", saveBtn.getText().toString());
        saveBtn.performClick();
        // Saving shows the spinner. After 700 ms of clock it is hidden again and a success toast
        // is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loading).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
        assertEquals("保存图片成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullingReloadsThePageUntilThePageTurnsItOff() {
        WebViewActivity screen = openPage(server.baseUrl() + "/web/app");
        View pullView = screen.findViewById(R.id.mPullRefreshWebView);
        WebView page = webView(screen);
        // The first pull reloads once, and the page-finished callbacks end that refresh.
        pull(pullView, 400);
        assertEquals(1, shadowOf(page).getReloadInvocations());
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        idle();

        // Once the page turns native pull refresh off, another pull does not reload, so the count
        // stays at 1.
        follow(screen, "js-call:disableNativePullRefresh");
        pull(pullView, 400);
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }
}
