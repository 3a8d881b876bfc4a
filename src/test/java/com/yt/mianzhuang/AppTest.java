package com.yt.mianzhuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.easemob.EaseMobHelper;
import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.utils.HttpTools;
import com.yt.mianzhuang.utils.SharedPreferencesTools;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** What every screen test shares: the app pointed at the backend stand-in, a login, and ways to wait and look. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final MianzhuangApp app = MianzhuangApp.getInstance();
    protected final SharedPreferencesTools prefs = SharedPreferencesTools.getInstance(app);
    protected StubServer server;

    @Before
    public void pointAppAtStandIn() throws Exception {
        server = StubServer.start(0);
        prefs.saveStringValueForShared("serverUrl", server.baseUrl());
        restartApp();
    }

    @After
    public void forgetState() {
        server.stop();
        for (String key : new String[] { "serverUrl", "improvementuserModel", "userLoginId", "password", "userName",
                "searchfilterString", "qualityfilterString", "user_menus" }) {
            prefs.saveStringValueForShared(key, "");
        }
        app.setUserMenuList(null);
        SearchDataHolder.subAddresses.clear();
        SearchDataHolder.needShowUpdate = "NO";
        SearchDataHolder.unreadMessageCount = 0;
        SearchDataHolder.unreadChatCount = 0;
        SearchDataHolder.comparisonBatches.clear();
        SearchDataHolder.comparisonUpdateNos.clear();
        SearchDataHolder.collectionUpdateNos.clear();
        SearchDataHolder.shopcartUpdateNos.clear();
        SearchDataHolder.collects.clear();
        SearchDataHolder.shopcartlist.clear();
        SearchDataHolder.editedSearchPageBatches.clear();
        SearchDataHolder.editedQualityPageBatches.clear();
        SearchDataHolder.editedCollectionPageBatches.clear();
        SearchDataHolder.currentSelectedModel = null;
        SearchDataHolder.isFromComparison = false;
        EaseMobHelper.getInstance().logout(true, null);
    }

    /** The app reads its saved state as it starts; the stand-in answers https addresses over http. */
    protected void restartApp() {
        app.onCreate();
        app.setHttpsBaseURL(server.baseUrl());
        ServiceAddress.update();
    }

    /** Logs in as the login screen does, and leaves what it saves for the next start. */
    protected void logIn(String user, String password) throws Exception {
        String[] answer = HttpTools.send("GET", server.baseUrl() + "/api/user-app/user/oauth", null, null,
                "Basic " + Base64.encodeToString((user + ":" + password).getBytes(), Base64.NO_WRAP), "");
        assertEquals("200", answer[0]);
        prefs.saveStringValueForShared("improvementuserModel", answer[1]);
        prefs.saveStringValueForShared("userLoginId", user);
        prefs.saveStringValueForShared("userName", user);
        prefs.saveStringValueForShared("password", password);
        restartApp();
    }

    protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    /** The batches a list shows, without the list's header and footer rows. */
    protected static List<BatchModel> shownBatches(View screen) {
        return batchesIn(((PullToRefreshListView) screen.findViewById(R.id.batchList)).getRefreshableView());
    }

    /** The batches a list's adapter holds, if it has one yet. */
    protected static List<BatchModel> batchesIn(ListView list) {
        List<BatchModel> batches = new ArrayList<BatchModel>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof BatchModel) {
                batches.add((BatchModel) adapter.getItem(i));
            }
        }
        return batches;
    }

    /** Drags the list dy pixels (down from its top, or up from its bottom) and lets go. */
    protected static void pull(View pullView, int dy) {
        int x = pullView.getWidth() / 2;
        int y = dy > 0 ? 10 : pullView.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        pullView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
        pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    protected static View rowWithText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = rowWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static Intent nextScreen(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** A click, and what it posts to the screen's looper done. */
    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the main screen's own count of the user's batches has come. Which page its "我的批次" tab
     * shows is decided from that count when the tab is pressed, so a press before it comes may keep the
     * page for users without batches.
     */
    protected static void waitForBatchCount(MainActivity main) throws Exception {
        java.lang.reflect.Field count = MainActivity.class.getDeclaredField("myBatchCount");
        count.setAccessible(true);
        waitUntil(() -> {
            try {
                return count.getInt(main) != 0;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Waits until the main screen's tabs come from the app configuration, which rebuilds them once when it comes. */
    protected void waitForTabs() throws InterruptedException {
        waitUntil(() -> app.getUserMenuList() != null);
    }

    /** Presses the main screen's tab with this title, once the app configuration has brought the tabs. */
    protected void clickTab(MainActivity main, String text) throws InterruptedException {
        waitForTabs();
        int[] frames = { R.id.firstFrame, R.id.secondFrame, R.id.thirdFrame, R.id.fourthFrame, R.id.fifthFrame };
        int[] texts = { R.id.firstTxt, R.id.secondTxt, R.id.thirdTxt, R.id.fourthTxt, R.id.fifthTxt };
        for (int i = 0; i < frames.length; i++) {
            if (main.findViewById(frames[i]).isShown() && ((TextView) main.findViewById(texts[i])).getText().toString().equals(text)) {
                main.findViewById(frames[i]).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no tab " + text);
    }
}
