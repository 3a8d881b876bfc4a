/*
 * Drives the app's React Native bridge module from Java the way JavaScript calls reach it, and
 * checks what each call causes: screens started, preferences written, events emitted to React,
 * broadcasts, toasts, dialogs and share posts. Most tests get the module through bridge(), which
 * starts the main screen and picks the module by name from the static React instance manager. The
 * helpers map and js build the argument objects, and emittedCount with emittedSince read the React
 * context's event log by index so a test sees only the events it caused. Static React, location
 * and activity state is reset after each test, and asynchronous work is flushed by idling the main
 * looper or polling before any assertion.
 */
package com.yt.mianzhuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.easemob.chat.EMChatManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.BaseShareContent;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.easemob.EaseMobHelper;
import com.yt.mianzhuang.easemob.ui.ChatActivity;
import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.model.RnDefinitionModel;
import com.yt.mianzhuang.reactnative.RNBatchDetailActivity;
import com.yt.mianzhuang.reactnative.RNCommonActivity;
import com.yt.mianzhuang.reactnative.modules.MZRCTBridgeModule;
import com.yt.mianzhuang.utils.HttpTools;
import com.yt.mianzhuang.utils.http.CustomHttpClient;
import com.yt.mianzhuang.widget.popwindow.CustomShareBoard;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ReactBridgeTest extends AppTest {

    /**
     * Set by bridge(); tests pass it to nextScreen to read the intent the bridge started from the
     * main screen.
     */
    private MainActivity main;
    /**
     * JUnit makes a new test instance for each test method, so each test starts with an unresolved
     * promise; tests that make several calls read getValue right after each call, which then holds
     * that call's result, as appInfoAndUserInfoAreResolved shows.
     */
    private final Promise promise = new Promise();
    /**
     * Captured once for the "com.umeng.share" service; tests note its size before sharing and
     * index from that size, so posts from earlier shares in the same list don't affect the checks.
     */
    private final List<BaseShareContent> posted = UMServiceFactory.getUMSocialService("com.umeng.share").getPostedContents();

    /**
     * Static fields outlive the test instance, so they are reset here; without this a later
     * bridge() could find a stale React instance, and a batch page could skip asking for a
     * location fix.
     */
    @After
    public void forgetReactState() {
        MainActivity.mReactInstanceManager = null;
        MainActivity.activityInstance = null;
        RNCommonActivity.hasBeenLocated = false;
        // Zero coordinates are what batchPageStartsWithoutAFix expects back from
        // getCurrentPosition when no fix has arrived.
        RNCommonActivity.latitude = 0;
        RNCommonActivity.lontitude = 0;
        LocationClient.clearMockLocation();
    }

    /** The bridge as JavaScript reaches it: NativeModules.MZRCTBridge of the main screen's React instance. */
    private MZRCTBridgeModule bridge() {
        // Starting the main screen is what creates the static React instance manager searched
        // below.
        main = start(MainActivity.class, new Intent(app, MainActivity.class));
        // Modules are matched by getName because that is the name JavaScript uses to address them;
        // if none matches, the loop ends and an AssertionError is thrown.
        for (NativeModule module : MainActivity.mReactInstanceManager.getNativeModules()) {
            if (module.getName().equals("MZRCTBridge")) {
                return (MZRCTBridgeModule) module;
            }
        }
        throw new AssertionError("no module MZRCTBridge");
    }

    /** The bridge once the main screen's silent login of this user has come back. */
    private MZRCTBridgeModule loggedInBridge(String user, String password) throws Exception {
        logIn(user, password);
        // The stored user model is recorded before the main screen starts, so the wait below ends
        // only once the silent login's reply has rewritten it, and no assertion races that reply.
        String saved = prefs.getValue("improvementuserModel");
        MZRCTBridgeModule bridge = bridge();
        waitUntil(() -> !prefs.getValue("improvementuserModel").equals(saved));
        return bridge;
    }

    /** A JavaScript object: keys and values in turn, objects inside it as maps, arrays as lists. */
    private static Map<String, Object> map(Object... keysAndValues) {
        // LinkedHashMap keeps the argument order, so serialised objects list keys in call order,
        // e.g. map("id", "f1", "uri", u) gives {"id":"f1","uri":u}; an odd argument count throws
        // ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** What a bridge method gets for a JavaScript object. */
    private static ReadableMap js(Object... keysAndValues) {
        return new WritableNativeMap(map(keysAndValues));
    }

    /** A batch as the React page has it: the stand-in's record of it. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> batch(String batchNo) throws Exception {
        // The batch record is fetched over HTTP and the first element of the "response" array is
        // kept; because Gson parses into an untyped Map, JSON numbers come back as Double and
        // nested objects as maps.
        String answer = HttpTools.requestByGet(server.baseUrl() + "/ecommerce/control/cotFindProduct?productId=" + batchNo);
        return new Gson().fromJson(new JSONObject(answer).getJSONArray("response").getJSONObject(0).toString(), Map.class);
    }

    private static String screen(Intent intent) {
        // Throws NullPointerException if given null, so it is only called after a screen is known
        // to have been started.
        return intent.getComponent().getClassName();
    }

    private List<String> emittedSince(int from) {
        ReactContext react = MainActivity.mReactInstanceManager.getCurrentReactContext();
        List<String> events = new ArrayList<String>();
        // Events from the index given up to the current end are rendered as "name data", e.g.
        // "userDidLogout {}"; the index must come from emittedCount earlier in the same test and
        // be no larger than the log's size.
        for (ReactContext.EmittedEvent event : react.getEmittedEvents().subList(from, react.getEmittedEvents().size())) {
            events.add(event.name + " " + event.data);
        }
        return events;
    }

    private int emittedCount() {
        // Taken before a call so that emittedSince returns only the events that call caused.
        return MainActivity.mReactInstanceManager.getCurrentReactContext().getEmittedEvents().size();
    }

    private RNCommonActivity batchPage(String productId) {
        Intent intent = new Intent(app, RNCommonActivity.class);
        // A batch page needs the batch-detail definition, the product id and a source; the product
        // id and source end up in the root view's "initProps" bundle.
        intent.putExtra("rnDefinition", new RnDefinitionModel(RnDefinitionModel.Component.BATCH_DETAIL_PAGE.getName()));
        intent.putExtra("productId", productId);
        intent.putExtra("source", "现货");
        return start(RNCommonActivity.class, intent);
    }

    private static ReactRootView root(android.app.Activity screen) {
        return (ReactRootView) screen.findViewById(R.id.rootView);
    }

    // ---- bridge calls ----

    @Test
    public void versionIsSavedAndLogOnlyCallsShowNothing() {
        MZRCTBridgeModule bridge = bridge();
        bridge.setReactNativeVersion("1.0.7");
        // The version string is persisted under the "version" preference key.
        assertEquals("1.0.7", prefs.getValue("version"));
        // The remaining calls are expected to open no screen and show no toast.
        bridge.reactNativeHotUpdateDone();
        bridge.hideHudView();
        bridge.showHudLoadingView("加载中");
        bridge.updateHUDLoadingView("加载中");
        bridge.addUserEventForStatisticsToReporter(js("event", "view"));
        assertNull(nextScreen(main));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void verificationDoneReachesReactAsCrossModuleEvent() {
        MZRCTBridgeModule bridge = bridge();
        int before = emittedCount();
        bridge.verificationDidComplete();
        // The event is checked only after the main looper is idled; the expected event has null
        // eventName and eventBody because this call passes no name or body.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("crossModuleNotification {\"eventName\":null,\"eventBody\":null}"), emittedSince(before));
    }

    @Test
    public void batchDetailLoginAndScanOpenTheirScreens() {
        MZRCTBridgeModule bridge = bridge();
        // The batch number becomes the "productId" extra of a generic React screen set to the
        // batch-detail page.
        bridge.showBatchDetail("65100161001");
        Intent detail = nextScreen(main);
        assertEquals(RNCommonActivity.class.getName(), screen(detail));
        assertEquals("65100161001", detail.getStringExtra("productId"));
        assertEquals("BatchDetailPage", ((RnDefinitionModel) detail.getSerializableExtra("rnDefinition")).getName());

        bridge.showLogin();
        assertEquals(ZhuangLoginActivity.class.getName(), screen(nextScreen(main)));
        bridge.showScan(promise);
        assertEquals(MipcaActivityCapture.class.getName(), screen(nextScreen(main)));
        // The scan call resolves its promise as soon as the scanner screen is started, before any
        // scan result exists.
        assertTrue(promise.isResolved());
    }

    @Test
    public void logoutClearsTheUserOnTheMainScreen() throws Exception {
        MZRCTBridgeModule bridge = loggedInBridge("13900000002", "buyer888");
        int before = emittedCount();
        // Logging out clears the app's user model, writes an empty login id to preferences and
        // emits userDidLogout with an empty body to React.
        bridge.logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(app.getUserLoginModel());
        assertEquals("", prefs.getValue("userLoginId"));
        assertTrue(emittedSince(before).contains("userDidLogout {}"));
    }

    @Test
    public void appInfoAndUserInfoAreResolved() throws Exception {
        MZRCTBridgeModule bridge = bridge();
        bridge.getUserInfo(promise);
        // Before any login, user info resolves to an empty object rather than a rejection.
        assertEquals("{}", promise.getValue().toString());

        logIn("13800000001", "mz123456");
        bridge.getAppInfo(promise);
        JSONObject info = new JSONObject(promise.getValue().toString());
        // Both API URL fields are the current base URL with "/api" appended, so they equal each
        // other while the server URL is plain http.
        assertEquals("3.2", info.getString("appVersion"));
        assertEquals("android", info.getString("deviceType"));
        assertEquals(prefs.getValue("uuid"), info.getString("clientId"));
        assertEquals(server.baseUrl(), info.getString("serverUrl"));
        assertEquals(server.baseUrl() + "/api", info.getString("apiServerUrl"));
        assertEquals(server.baseUrl() + "/api", info.getString("apiApiServerUrlOnSsl"));

        bridge.getUserInfo(promise);
        JSONObject user = new JSONObject(promise.getValue().toString());
        assertEquals("P1001", user.getString("partyId"));
        assertEquals("13800000001", user.getString("loginId"));
        assertTrue(user.getBoolean("loggedIn"));
        assertEquals(app.getUserLoginModel().getAccessToken(), user.getString("accessToken"));
    }

    @Test
    public void serverAddressChangeMovesTheApp() throws Exception {
        MZRCTBridgeModule bridge = bridge();
        stubserver.StubServer other = stubserver.StubServer.start(0);
        try {
            bridge.changeServerAddress(js("serverUrl", other.baseUrl()), promise);
            assertEquals("{}", promise.getValue().toString());
            assertEquals(other.baseUrl(), prefs.getValue("serverUrl"));
            assertEquals(other.baseUrl(), app.getCurrentBaseUrl());
            assertEquals(other.baseUrl().replace("http", "https"), app.getHttpsBaseURL());
            // Stopping the first server proves the request built from ServiceAddress.BATCH_QUERY
            // now reaches the new address.
            server.stop();
            String found = CustomHttpClient.getFromWebByHttpClient(ServiceAddress.BATCH_QUERY + "productId=65100161001");
            assertEquals(1, new JSONObject(found).getInt("numFound"));
            // an empty address is kept but moves nothing
            bridge.changeServerAddress(js("serverUrl", ""), promise);
            assertEquals("", prefs.getValue("serverUrl"));
            assertEquals(other.baseUrl(), app.getCurrentBaseUrl());
            // and the next start goes back to the app's own address, https included
            app.onCreate();
            assertEquals(ServiceAddress.PRODUCT_URL.replace("http", "https"), app.getHttpsBaseURL());
        } finally {
            // Stopped in finally so that a failed assertion does not leave the second server
            // running.
            other.stop();
        }
    }

    @Test
    public void htmlAndNamedReactScreenOpen() {
        MZRCTBridgeModule bridge = bridge();
        // The url argument is passed on unchanged as the web screen's "url" extra.
        bridge.openHtml(js("url", server.baseUrl() + "/help.html"));
        Intent web = nextScreen(main);
        assertEquals(WebViewActivity.class.getName(), screen(web));
        assertEquals(server.baseUrl() + "/help.html", web.getStringExtra("url"));

        // The module name becomes the name of the generic React screen's definition.
        bridge.openReactNativeViewController(js("moduleName", "UserVerification"));
        Intent react = nextScreen(main);
        assertEquals(RNCommonActivity.class.getName(), screen(react));
        assertEquals("UserVerification", ((RnDefinitionModel) react.getSerializableExtra("rnDefinition")).getName());
    }

    @Test
    public void nativeScreensOpenByType() throws Exception {
        MZRCTBridgeModule bridge = bridge();
        // Types that need no props, each paired with the screen class it should start; every pair
        // is checked in turn with an empty props object.
        Object[][] plain = { { "mySell", BatchPublishActivity.class }, { "favorite", BatchCollectionActivity.class },
                { "comparison", BatchCompareActivity.class }, { "shoppingCart", ShopCartActivity.class },
                { "feedBack", FeedbackActivity.class }, { "signup", RegisterActivity.class } };
        for (Object[] type : plain) {
            bridge.openNativeViewController(js("type", type[0], "props", map()));
            assertEquals(((Class<?>) type[1]).getName(), screen(nextScreen(main)));
        }
        // The full product record is passed, and the edit screen gets it as a BatchModel whose
        // batch number and owner id come from that record.
        bridge.openNativeViewController(js("type", "editBatch", "props", map("product", batch("65100161002"))));
        Intent edit = nextScreen(main);
        assertEquals(BatchEditActivity.class.getName(), screen(edit));
        BatchModel edited = (BatchModel) edit.getSerializableExtra("selectedBatchModel");
        assertEquals("65100161002", edited.getBatchNo());
        assertEquals("P1001", edited.getOwnerId());

        // The bridge renames prop keys: bundleId becomes the "bundleNo" extra, and productId below
        // becomes "batchNo".
        bridge.openNativeViewController(js("type", "bundleDetail", "props", map("bundleId", "K16001")));
        Intent bundle = nextScreen(main);
        assertEquals(BundleDetailActivity.class.getName(), screen(bundle));
        assertEquals("K16001", bundle.getStringExtra("bundleNo"));
        bridge.openNativeViewController(js("type", "batchPackages", "props", map("productId", "65100161001")));
        Intent packages = nextScreen(main);
        assertEquals(QualityDetailActivity.class.getName(), screen(packages));
        assertEquals("65100161001", packages.getStringExtra("batchNo"));
        // a type the app doesn't know opens nothing
        bridge.openNativeViewController(js("type", "orders", "props", map()));
        assertNull(nextScreen(main));
    }

    @Test
    public void imChartOpensChatOnlyWithLoginAndChat() throws Exception {
        MZRCTBridgeModule bridge = bridge();
        // Chat has three gates, checked in order: without a login a login screen opens; logged in
        // but not signed in to chat shows an error toast and opens nothing; signed in, an empty
        // chatter opens nothing.
        ReadableMap chat = js("type", "imChart", "props", map("chatter", "mz_p1001", "title", "天山棉业", "product", batch("65100161001")));
        bridge.openNativeViewController(chat);
        assertEquals(LoginTranslateActivity.class.getName(), screen(nextScreen(main)));

        logIn("13900000002", "buyer888");
        bridge.openNativeViewController(chat);
        assertEquals(app.getString(R.string.yt_exception_openIMexception), ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(main));

        // The callbacks are empty because the test only needs the chat login started; the helper's
        // user name and profile are set directly below.
        EMChatManager.getInstance().login("13900000002", "buyer888", new com.easemob.EMCallBack() {
            public void onSuccess() { }
            public void onError(int code, String message) { }
            public void onProgress(int progress, String status) { }
        });
        EaseMobHelper.getInstance().setCurrentUserName("13900000002");
        EaseMobHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
        bridge.openNativeViewController(js("type", "imChart", "props", map("chatter", "", "title", "天山棉业")));
        assertNull(nextScreen(main));
        bridge.openNativeViewController(chat);
        // The chat screen gets the chatter as "userId", the title as "titleName", and the product
        // record as a BatchModel card whose strength value 28.2 comes from the fetched record.
        Intent chatScreen = nextScreen(main);
        assertEquals(ChatActivity.class.getName(), screen(chatScreen));
        assertEquals("mz_p1001", chatScreen.getStringExtra("userId"));
        assertEquals("天山棉业", chatScreen.getStringExtra("titleName"));
        BatchModel card = (BatchModel) chatScreen.getSerializableExtra("selectedBatch");
        assertEquals("65100161001", card.getBatchNo());
        assertEquals(28.2, card.getSummary().getPctAvgStrength(), 0);
    }

    @Test
    public void toastAndAlertAnswerTheirCaller() {
        MZRCTBridgeModule bridge = bridge();
        bridge.showHudView("已加入购物车");
        // The text shown in the HUD call appears as a toast.
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());

        List<Object> buttons = Arrays.<Object>asList(map("text", "再想想"), map("text", "删除"));
        // With two buttons, the dialog's confirm view stands for the second button, so clicking it
        // resolves the promise with that button's text and closes the dialog.
        bridge.alert(js("message", "删除这个批次？", "buttons", buttons), promise);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("删除这个批次？", ((TextView) dialog.findViewById(R.id.showMessage)).getText().toString());
        dialog.findViewById(R.id.sure_exit).performClick();
        assertEquals("{\"clickedButtonTitle\":\"删除\"}", promise.getValue().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void alertWithOneButtonKeepsTheKnownTitles() {
        MZRCTBridgeModule bridge = bridge();
        bridge.alert(js("message", "网络异常", "buttons", Arrays.<Object>asList(map("text", "好"))), promise);
        // With a single button, the dialog's cancel view resolves with its own title "取消", not
        // with the "好" that was passed in.
        ShadowDialog.getLatestDialog().findViewById(R.id.cannel_exit).performClick();
        assertEquals("{\"clickedButtonTitle\":\"取消\"}", promise.getValue().toString());
    }

    @Test
    public void uploadedFilesAreReportedByTheirKeys() throws Exception {
        MZRCTBridgeModule bridge = bridge();
        List<Object> files = new ArrayList<Object>();
        for (String id : new String[] { "f1", "f2" }) {
            File image = new File(app.getCacheDir(), id + ".png");
            try (FileOutputStream out = new FileOutputStream(image)) {
                Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            files.add(map("id", id, "uri", "file://" + image.getPath()));
        }
        bridge.uploadFiles(js("files", files), promise);
        // The upload finishes on another thread, so the test polls until the promise resolves.
        waitUntil(promise::isResolved);
        JSONObject answer = new JSONObject(promise.getValue().toString());
        assertEquals("yes", answer.getString("completed"));
        // The reply lists the files in the order they were sent, each with its id and uploaded
        // URL.
        assertEquals("[{\"id\":\"f1\",\"uploadedUrl\":\"http://uploads.example/f1.png\"},"
                + "{\"id\":\"f2\",\"uploadedUrl\":\"http://uploads.example/f2.png\"}]", answer.getString("files"));
    }

    @Test
    public void dismissClosesTheReactScreenAndPhotosOpenInTheViewer() {
        MZRCTBridgeModule bridge = bridge();
        // The photo address is passed on unchanged as the viewer's "imageUrl" extra.
        bridge.showPhotoBrowser("file:///sdcard/DCIM/batch.jpg");
        Intent viewer = nextScreen(main);
        assertEquals(GalleryImageActivity.class.getName(), screen(viewer));
        assertEquals("file:///sdcard/DCIM/batch.jpg", viewer.getStringExtra("imageUrl"));

        RNCommonActivity page = start(RNCommonActivity.class, new Intent(app, RNCommonActivity.class)
                .putExtra("rnDefinition", new RnDefinitionModel("FindPassword")));
        // Dismissing closes the React screen that was started last, while the main screen
        // underneath stays open.
        bridge.dismissRNViewController();
        assertTrue(page.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void crossModuleEventsSyncTheAppAndReachReact() throws Exception {
        MZRCTBridgeModule bridge = loggedInBridge("13800000001", "mz123456");
        int before = emittedCount();
        // The broadcast count is taken first so that only the broadcasts caused by the events
        // below are compared.
        int sent = shadowOf(app).getBroadcastIntents().size();
        bridge.sendCrossRNModuleEvent(js("eventName", "batchesAddedIntoCart", "eventBody", Arrays.asList("65100161001")));
        bridge.sendCrossRNModuleEvent(js("eventName", "batchesRemovedFromFavor", "eventBody", map("productId", "65100161002")));
        bridge.sendCrossRNModuleEvent(js("eventName", "userNameDidChanged", "eventBody", map("name", "张经理")));
        // A null body and, below, a string body both reach React as a null eventBody.
        bridge.sendCrossRNModuleEvent(js("eventName", "userDidVerification", "eventBody", null));
        // a body that is no object or array goes without its body
        bridge.sendCrossRNModuleEvent(js("eventName", "orderPaid", "eventBody", "P1001"));
        shadowOf(Looper.getMainLooper()).idle();

        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents().subList(sent, shadowOf(app).getBroadcastIntents().size())) {
            // The package prefix is removed from each action only to keep the expected list short.
            actions.add(intent.getAction().replace("com.yt.mianzhuang.", ""));
        }
        // Every event sends a cross-module broadcast; cart additions first send a shopping-cart
        // sync and favourite removals a favourites sync, so five events give seven broadcasts.
        assertEquals(Arrays.asList("synchronization.shopcart", "react.synchronized.cross", "synchronization.favor",
                "react.synchronized.cross", "react.synchronized.cross", "react.synchronized.cross", "react.synchronized.cross"), actions);
        // Array and object bodies are serialised to JSON text and carried as a string inside
        // eventBody.
        assertEquals(Arrays.asList(
                "crossModuleNotification {\"eventName\":\"batchesAddedIntoCart\",\"eventBody\":\"[\\\"65100161001\\\"]\"}",
                "crossModuleNotification {\"eventName\":\"batchesRemovedFromFavor\",\"eventBody\":\"{\\\"productId\\\":\\\"65100161002\\\"}\"}",
                "crossModuleNotification {\"eventName\":\"userNameDidChanged\",\"eventBody\":\"{\\\"name\\\":\\\"张经理\\\"}\"}",
                "crossModuleNotification {\"eventName\":\"userDidVerification\",\"eventBody\":null}",
                "crossModuleNotification {\"eventName\":\"orderPaid\",\"eventBody\":null}"), emittedSince(before));
        // The name-change event updates the user name, and the verification event sets the
        // certified status to CERTIFYING; both changes are also written to the stored user model.
        assertEquals("张经理", app.getUserLoginModel().getUserName());
        assertEquals("CERTIFYING", app.getUserLoginModel().getCertifiedStatus());
        JSONObject saved = new JSONObject(prefs.getValue("improvementuserModel"));
        assertTrue(saved.toString().contains("张经理") && saved.toString().contains("CERTIFYING"));
    }

    @Test
    public void serverAddressEventLogsOut() throws Exception {
        MZRCTBridgeModule bridge = loggedInBridge("13900000002", "buyer888");
        // A server-address event clears the logged-in user.
        bridge.sendCrossRNModuleEvent(js("eventName", "serverAddressChanged", "eventBody", map()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(app.getUserLoginModel());
    }

    @Test
    public void batchChartIsDrawnIntoAnImageToSaveOrShare() throws Exception {
        MZRCTBridgeModule bridge = bridge();
        Map<String, Object> data = batch("65100161001");
        // the React page holds the length level as the number the bridge reads
        data.put("mainLengthLevel", 28);
        // The chart call starts the image screen with the batch data serialised to JSON text in
        // the "batchData" extra.
        bridge.generateBatchChart(new WritableNativeMap(data));
        Intent intent = nextScreen(main);
        assertEquals(BatchImageGenerationActivity.class.getName(), screen(intent));
        assertEquals("65100161001", new JSONObject(intent.getStringExtra("batchData")).getString("batchNo"));

        BatchImageGenerationActivity chart = start(BatchImageGenerationActivity.class, intent);
        WebView web = (WebView) chart.findViewById(R.id.webview);
        String page = "file:///android_asset/batchSummaryForGenerate.html";
        // The screen first loads the local summary page, and only after that page has finished
        // loading does it hand the data to it.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // the device's WebView tells the page has finished
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        // After the page finishes, a javascript: URL calls renderBatchSummary with the batch data
        // as a quoted JSON string.
        String render = shadowOf(web).getLastLoadedUrl();
        assertTrue(render.startsWith("javascript:renderBatchSummary(\"{") && render.contains("白棉2级"));
        // Idling the looper for 600 ms lets the screen's delayed work run, which saves the
        // rendered image, opens the viewer and finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        Intent viewer = nextScreen(chart);
        assertEquals(GalleryImageActivity.class.getName(), screen(viewer));
        File image = new File(Uri.parse(viewer.getStringExtra("imageUrl")).getPath());
        assertTrue(BitmapFactory.decodeFile(image.getPath()) != null);
        assertTrue(chart.isFinishing());
    }

    // ---- React screens ----

    @Test
    public void batchPageStartsAfterOneFixAndThePositionIsKept() {
        // With a mock fix set, the batch page starts only after the main looper is idled, which
        // delivers the fix.
        LocationClient.setMockLocation(43.79, 87.62);
        MZRCTBridgeModule bridge = bridge();
        RNCommonActivity page = batchPage("65100161001");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("BatchDetailPage", root(page).getJSModuleName());
        // The page's root view uses the same React instance manager as the main screen rather than
        // creating its own.
        assertTrue(root(page).getReactInstanceManager() == MainActivity.mReactInstanceManager);
        Bundle props = root(page).getLaunchOptions().getBundle("initProps");
        assertEquals("65100161001", props.getString("productId"));
        assertEquals("现货", props.getString("source"));
        bridge.getCurrentPosition(promise);
        // The position is returned with longitude before latitude, taken from the fix the page
        // received.
        assertEquals("{\"coords\":{\"longitude\":87.62,\"latitude\":43.79}}", promise.getValue().toString());

        // once located, the next batch page asks for no new fix
        LocationClient.clearMockLocation();
        // The mock fix is cleared, yet this page starts and the position stays the same, because
        // the earlier fix is kept in RNCommonActivity's static fields.
        RNCommonActivity next = batchPage("65100161002");
        assertEquals("65100161002", root(next).getLaunchOptions().getBundle("initProps").getString("productId"));
        bridge.getCurrentPosition(promise);
        assertEquals("{\"coords\":{\"longitude\":87.62,\"latitude\":43.79}}", promise.getValue().toString());
    }

    @Test
    public void batchPageStartsWithoutAFix() {
        MZRCTBridgeModule bridge = bridge();
        RNCommonActivity page = batchPage("65100161001");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("BatchDetailPage", root(page).getJSModuleName());
        bridge.getCurrentPosition(promise);
        // With no fix, the page still starts after idling, and the position reads as the zero
        // values left by the reset after the previous test.
        assertEquals("{\"coords\":{\"longitude\":0,\"latitude\":0}}", promise.getValue().toString());
    }

    @Test
    public void otherReactScreensStartAtOnceAndHandTheirEventsToReact() {
        bridge();
        // An ActivityController is kept so that the screen can be paused and resumed by hand
        // below.
        ActivityController<RNCommonActivity> controller = Robolectric.buildActivity(RNCommonActivity.class,
                new Intent(app, RNCommonActivity.class).putExtra("rnDefinition", new RnDefinitionModel("FindPassword"))).setup();
        RNCommonActivity page = controller.get();
        assertEquals("FindPassword", root(page).getJSModuleName());
        // Screens other than the batch page get no launch options and start without waiting for a
        // location.
        assertTrue(root(page).getLaunchOptions().isEmpty());
        ReactContext react = MainActivity.mReactInstanceManager.getCurrentReactContext();
        // The screen registers itself as React's current activity once it resumes.
        assertTrue(react.getCurrentActivity() == page);

        int before = emittedCount();
        // a back press React leaves to the screen closes it, and goes to React no more
        page.invokeDefaultOnBackPressed();
        assertTrue(page.isFinishing());
        assertTrue(emittedSince(before).isEmpty());
        controller.pause();
        // Starting another React screen while this one is paused makes that screen React's current
        // activity; resuming this one makes it current again.
        Robolectric.buildActivity(RNCommonActivity.class, new Intent(app, RNCommonActivity.class)
                .putExtra("rnDefinition", new RnDefinitionModel("UserVerification"))).setup();
        assertFalse(react.getCurrentActivity() == page);
        controller.resume();
        assertTrue(react.getCurrentActivity() == page);
    }

    @Test
    public void batchPageSharesToAWechatFriend() {
        MZRCTBridgeModule bridge = bridge();
        batchPage("65100161001");
        shadowOf(Looper.getMainLooper()).idle();
        int before = posted.size();
        String link = server.baseUrl() + "/mobile/control/wechatShare?wechatShareId=1&type=single";
        // The share call opens a share board popup on the main looper, so the looper is idled
        // before the board is read.
        bridge.showSocialShare(js("shareUrl", link, "shareTitle", "天山棉业的棉花批次", "shareText", "锯齿细绒棉 白棉2级"));
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow board = shadowOf(app).getLatestPopupWindow();
        assertTrue(board instanceof CustomShareBoard && board.isShowing());
        // Picking a chat friend posts one share whose title, text and target URL come from the
        // call's arguments, and the board then closes.
        board.getContentView().findViewById(R.id.wechat).performClick();
        assertEquals(before + 1, posted.size());
        assertEquals("天山棉业的棉花批次", posted.get(before).getTitle());
        assertEquals("锯齿细绒棉 白棉2级", posted.get(before).getShareContent());
        assertEquals(link, posted.get(before).getTargetUrl());
        assertFalse(board.isShowing());
    }

    @Test
    public void batchDetailScreenStartsAtOnceAndSharesToMoments() {
        MZRCTBridgeModule bridge = bridge();
        Intent intent = new Intent(app, RNBatchDetailActivity.class);
        intent.putExtra("rnDefinition", new RnDefinitionModel(RnDefinitionModel.Component.BATCH_DETAIL_PAGE.getName()));
        intent.putExtra("productId", "65100161002");
        intent.putExtra("source", "收藏");
        // This screen needs no looper idle before its root view is ready, unlike the batch page
        // built by batchPage.
        RNBatchDetailActivity detail = start(RNBatchDetailActivity.class, intent);
        assertEquals("BatchDetailPage", root(detail).getJSModuleName());
        assertEquals("收藏", root(detail).getLaunchOptions().getBundle("initProps").getString("source"));

        int before = posted.size();
        bridge.showSocialShare(js("shareUrl", server.baseUrl() + "/web/app", "shareTitle", "批次报价", "shareText", "今日报价"));
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow board = shadowOf(app).getLatestPopupWindow();
        // The moments button posts the same content fields, and the board closes afterwards.
        board.getContentView().findViewById(R.id.wechat_circle).performClick();
        assertEquals("批次报价", posted.get(before).getTitle());
        assertEquals(server.baseUrl() + "/web/app", posted.get(before).getTargetUrl());
        assertFalse(board.isShowing());
    }

    // ---- the share board of a batch share ----

    /** The owner's batches, all chosen, with the share board their share button opens. */
    private PopupWindow shareAllOwnBatches() throws Exception {
        logIn("13800000001", "mz123456");
        // The list is opened with type 0 and an empty inventory status, then polled until its
        // adapter reports more than two rows.
        MyBatchlistActivity list = start(MyBatchlistActivity.class,
                new Intent(app, MyBatchlistActivity.class).putExtra("type", 0).putExtra("inventoryStatusId", ""));
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lvBatch)).getRefreshableView();
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 2);
        // Bulk mode, select all and share are clicked in this order, and the share board that
        // opens is returned.
        click(list, R.id.bulkOperation);
        click(list, R.id.selectAll);
        click(list, R.id.optShareLayout);
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void chosenBatchesGoToMomentsOnceTheShareIsSaved() throws Exception {
        PopupWindow board = shareAllOwnBatches();
        int before = posted.size();
        // A multi-batch share is first saved on the server, so the test polls until the post
        // arrives.
        board.getContentView().findViewById(R.id.wechat_circle).performClick();
        waitUntil(() -> posted.size() == before + 1);
        String link = posted.get(before).getTargetUrl();
        // The posted link is SHARE_BATCH_MANY followed by the saved share's id and "&type=many";
        // the title is formatted with the owner's party name.
        assertTrue(link.startsWith(ServiceAddress.SHARE_BATCH_MANY + "wechatShareId=") && link.endsWith("&type=many"));
        assertEquals(app.getString(R.string.yt_mybatchshare_circleTitle_multibatch, app.getUserLoginModel().getPartyName()),
                posted.get(before).getTitle());
        // The second element of the send result is read as the shared page's text, which must name
        // both chosen batches.
        String shared = HttpTools.send("GET", link, null, null, null, "")[1];
        assertTrue(shared.contains("65100161001") && shared.contains("65100161002"));
        assertFalse(board.isShowing());
    }

    @Test
    public void shareBoardSaysWhenTheShareCannotBeSaved() throws Exception {
        PopupWindow board = shareAllOwnBatches();
        int before = posted.size();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the share is not saved and a network-disconnected toast appears.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        board.getContentView().findViewById(R.id.wechat).performClick();
        waitUntil(() -> app.getString(R.string.yt_exception_networkdisconnect).equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back but the server stopped, fetching the share info fails with its own
        // toast; nothing is posted in either case, and the board stays shown.
        server.stop();
        board.getContentView().findViewById(R.id.wechat).performClick();
        waitUntil(() -> app.getString(R.string.yt_toast_fetchShareInfoException).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, posted.size());
        assertTrue(board.isShowing());
    }
}
