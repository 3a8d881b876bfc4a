/*
 * Exercises the batch detail screens end to end: the native and web batch details, package
 * quality, bundle, summary, image viewer, scanner and scan result. Each screen is started with an
 * Intent and the test waits for its asynchronous reply. Then it checks the text shown, or taps a
 * control and checks the next started Intent. Favour, compare and cart changes are checked twice:
 * once in the shared SearchDataHolder lists and once on the server, which holderList reads over
 * HTTP. Logins come from logIn, and chatLogIn also signs the chat user in, before the screen under
 * test is started.
 */
package com.yt.mianzhuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.easemob.EaseMobHelper;
import com.yt.mianzhuang.easemob.ui.ChatActivity;
import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.parser.BatchParser;
import com.yt.mianzhuang.reactnative.RNCommonActivity;
import com.yt.mianzhuang.utils.HttpTools;
import com.yt.mianzhuang.widget.gallery.GalleryViewPager;
import com.yt.mianzhuang.widget.popwindow.CustomShareBoard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BatchDetailTest extends AppTest {

    /**
     * Two accounts: the buyer already holds one favourite, and the owner owns the batches that
     * show the edit button.
     */
    private static final String BUYER = "13900000002", BUYER_PW = "buyer888", OWNER = "13800000001", OWNER_PW = "mz123456";

    /**
     * Starts the native detail for a batch number and returns only once both the number and the
     * seller's name are shown, since both arrive with the batch lookup reply.
     */
    private BatchDetailActivity detail(String batchNo) throws Exception {
        BatchDetailActivity detail = start(BatchDetailActivity.class,
                new Intent(app, BatchDetailActivity.class).putExtra("selectedBatchNo", batchNo));
        // Waiting on the name as well as the number keeps assertions from running against a
        // half-filled screen.
        waitUntil(() -> text(detail, R.id.pici_number).equals(batchNo) && !text(detail, R.id.toName).isEmpty());
        return detail;
    }

    /** A finger's tap, which a disabled view ignores; taps on the action row are a second apart, as the row requires. */
    private static void tap(View view) throws Exception {
        // 1001 ms sits just past a one-second gap, so two taps in a row are never closer than a
        // second.
        Thread.sleep(1001);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same spot make a tap; unlike performClick, a disabled view
        // ignores it.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs the click handlers and anything they post to the main thread before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The crouton showing this text, once the reply has come. */
    private static View crouton(Activity screen, String text) throws Exception {
        // The crouton's text shows up only after the server answers, so this waits for it first.
        waitUntil(() -> rowWithText(screen.getWindow().getDecorView(), text) != null);
        // Returns the text's parent, because the parent is what the tests click to follow the
        // crouton.
        return (View) rowWithText(screen.getWindow().getDecorView(), text).getParent();
    }

    /**
     * Logs into the app and also into the chat service, for tests that need a chat session.
     */
    private void chatLogIn(String user, String password) throws Exception {
        logIn(user, password);
        // The login result is not awaited and the callbacks ignore it; tests that need the
        // connection wait for it themselves.
        EMChatManager.getInstance().login(user, password, new com.easemob.EMCallBack() {
            public void onSuccess() { }
            public void onError(int code, String message) { }
            public void onProgress(int progress, String status) { }
        });
        // Sets the helper's current user and starts the profile fetch, which the chat screen reads
        // for names.
        EaseMobHelper.getInstance().setCurrentUserName(user);
        EaseMobHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
    }

    /** The batches the stand-in holds in a user's (or device's) favour, compare or cart list. */
    private String holderList(String holder, String usage) throws Exception {
        // An id that starts with "1" is taken as a user login (BUYER gives userLoginId=BUYER); any
        // other id is sent as a clientId, such as the device's client id.
        String key = holder.startsWith("1") ? "userLoginId" : "clientId";
        // Reads the list straight from the server, so the check does not depend on the app's own
        // copy.
        JSONArray items = new JSONObject(HttpTools.requestByGet(server.baseUrl()
                + "/ecommerce/control/cotGetFavorSession?usage=" + usage + "&" + key + "=" + holder)).getJSONArray("response");
        JSONArray ids = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            // Keeps only the product ids, in server order, so the result compares against a
            // literal such as ["65100161001"].
            ids.put(items.getJSONObject(i).getString("productId_s"));
        }
        return ids.toString();
    }

    // ---- native batch detail ----

    @Test
    public void detailShowsTheBatchAndItsSellersContact() throws Exception {
        // A user who is not logged in sees the batch, its price line and its seller's contact.
        BatchDetailActivity detail = detail("65100161001");
        assertEquals("批次·65100161001", text(detail, R.id.title));
        assertEquals("15800元/吨 公重", text(detail, R.id.defaultPrice));
        assertEquals("K16001", text(detail, R.id.bundleNoTxt));
        assertEquals("国储normal", text(detail, R.id.typeTxt));
        // Expected hidden for this batch.
        assertEquals(View.GONE, detail.findViewById(R.id.inspection_organizationsRow).getVisibility());
        assertEquals("180/180", text(detail, R.id.jianyan_number));
        assertEquals("张建国", text(detail, R.id.toName));
        assertEquals("奎屯 北京路88号", text(detail, R.id.contactAddress));
        assertEquals("13800000001", text(detail, R.id.contactPhone));
        // Expected invisible when no one is logged in.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.chatLayout).getVisibility());
    }

    @Test
    public void unknownBatchIsReportedAndEmptyContactValuesShowNothing() throws Exception {
        BatchDetailActivity detail = start(BatchDetailActivity.class,
                new Intent(app, BatchDetailActivity.class).putExtra("selectedBatchNo", "99999999999"));
        // An unknown batch number only raises the batch-not-found toast.
        waitUntil(() -> app.getString(R.string.yt_exception_batchfind).equals(ShadowToast.getTextOfLatestToast()));
        // Tapping favourite with no batch loaded must add nothing to the device's list.
        tap(detail.findViewById(R.id.addFavLayout));
        assertEquals("[]", holderList(app.getClientInfo().getClientId(), "favor"));

        // This batch's seller has no company or fax, and each empty value shows the placeholder
        // instead of being left blank.
        BatchDetailActivity other = detail("65200141006");
        assertEquals("李明", text(other, R.id.toName));
        assertEquals("暂无", text(other, R.id.companyName));
        assertEquals("暂无", text(other, R.id.faxNumber));
    }

    @Test
    public void favouriteIsAddedThenRemovedAndItsCroutonOpensTheFavourites() throws Exception {
        logIn(BUYER, BUYER_PW);
        BatchDetailActivity detail = detail("65200141006");
        // The buyer already holds 65100161001, so adding this batch gives two entries on the
        // server.
        tap(detail.findViewById(R.id.addFavLayout));
        View added = crouton(detail, "已加入收藏");
        assertEquals("[\"65100161001\",\"65200141006\"]", holderList(BUYER, "favor"));
        assertEquals("取消收藏", text(detail, R.id.addFavTxt));
        // The shared favourites list holds one batch here.
        assertEquals(1, SearchDataHolder.collects.size());
        // Clicking the crouton opens the favourites screen.
        added.performClick();
        assertEquals(BatchCollectionActivity.class.getName(), nextScreen(detail).getComponent().getClassName());

        // A second tap on the same control removes the batch, and both the label and the server
        // list go back.
        tap(detail.findViewById(R.id.addFavLayout));
        crouton(detail, "已取消收藏");
        assertEquals("[\"65100161001\"]", holderList(BUYER, "favor"));
        assertEquals("收藏", text(detail, R.id.addFavTxt));
    }

    @Test
    public void comparisonIsAddedButAFifthIsRefused() throws Exception {
        BatchDetailActivity detail = detail("65100161002");
        // Added without a login, so the entry is stored under the device's client id.
        tap(detail.findViewById(R.id.addComparisonLayout));
        crouton(detail, "已加入对比").performClick();
        assertEquals(BatchCompareActivity.class.getName(), nextScreen(detail).getComponent().getClassName());
        assertEquals("[\"65100161002\"]", holderList(app.getClientInfo().getClientId(), "compare"));
        assertEquals(1, SearchDataHolder.comparisonBatches.size());

        // Pads the shared compare list: with the first batch plus i = 0..2 it holds 4, so the next
        // add would be the fifth.
        for (int i = 0; i < 3; i++) {
            BatchModel compared = new BatchModel();
            compared.setBatchNo("6510016100" + i);
            SearchDataHolder.comparisonBatches.add(compared);
        }
        BatchDetailActivity fifth = detail("65200141006");
        // The fifth add is refused with an on-screen note.
        tap(fifth.findViewById(R.id.addComparisonLayout));
        assertNotNull(rowWithText(fifth.getWindow().getDecorView(), "最多只能对比4个批次"));
        // The label stays on "add" and the server list is unchanged.
        assertEquals("加入对比", text(fifth, R.id.addComparisonTxt));
        assertEquals("[\"65100161002\"]", holderList(app.getClientInfo().getClientId(), "compare"));
    }

    @Test
    public void cartIsOfferedForBatchesOnSaleOnly() throws Exception {
        // This batch is not on sale, so its cart control is gone.
        assertEquals(View.GONE, detail("65200161003").findViewById(R.id.addShopCartLayout).getVisibility());
        BatchDetailActivity detail = detail("37100151007");
        // This one is on sale: the first tap adds it, the crouton leads to the cart, and the
        // second tap takes it out again.
        tap(detail.findViewById(R.id.addShopCartLayout));
        crouton(detail, "已加入购物车").performClick();
        assertEquals(ShopCartActivity.class.getName(), nextScreen(detail).getComponent().getClassName());
        assertEquals("[\"37100151007\"]", holderList(app.getClientInfo().getClientId(), "shopCart"));
        tap(detail.findViewById(R.id.addShopCartLayout));
        crouton(detail, "已移出购物车");
        assertEquals("[]", holderList(app.getClientInfo().getClientId(), "shopCart"));
    }

    @Test
    public void shareOpensTheShareBoard() throws Exception {
        BatchDetailActivity detail = detail("65100161001");
        // Sharing opens the app's share popup, and the test finds it through the last popup the
        // application shadow recorded.
        tap(detail.findViewById(R.id.shareLayout));
        assertTrue(shadowOf(app).getLatestPopupWindow() instanceof CustomShareBoard);
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void ownerEditsTheBatchAndTheEditComesBack() throws Exception {
        // Only the logged-in owner of the batch gets the edit control, and it passes the whole
        // batch model on.
        logIn(OWNER, OWNER_PW);
        BatchDetailActivity detail = detail("65100161001");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.editDetail).getVisibility());
        detail.findViewById(R.id.editDetail).performClick();
        Intent edit = nextScreen(detail);
        assertEquals(BatchEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("65100161001", ((BatchModel) edit.getSerializableExtra("selectedBatchModel")).getBatchNo());

        // Sends back what the edit screen returns under request code 102: price 16200.0 with GROSS
        // pricing and a new warehouse.
        shadowOf(detail).receiveResult(edit, 102, new Intent().putExtra("editPrice", 16200.0).putExtra("priceType", "GROSS")
                .putExtra("selectedWareHouseId", "W002").putExtra("selectedWareHouseName", "石河子棉花库")
                .putExtra("status", "INV_ON_HOLD"));
        // The detail redraws from the result: 16200.0 shows as "16200", GROSS shows as the
        // gross-weight label, and the new warehouse name replaces the old one.
        assertEquals("16200元/吨 毛重", text(detail, R.id.defaultPrice));
        assertEquals("石河子棉花库", text(detail, R.id.currentStorage));
    }

    @Test
    public void chatNeedsALoginAndOpensWithTheOwner() throws Exception {
        // With no login, pressing chat leads to the login screen.
        BatchDetailActivity loggedOut = detail("65200141006");
        loggedOut.findViewById(R.id.chatLayout).performClick();
        assertEquals(LoginTranslateActivity.class.getName(), nextScreen(loggedOut).getComponent().getClassName());

        chatLogIn(BUYER, BUYER_PW);
        BatchDetailActivity detail = detail("65100161001");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.chatLayout).getVisibility());
        detail.findViewById(R.id.chatLayout).performClick();
        // The owner's chat id is looked up after the click, so the chat screen starts only when
        // that reply comes back.
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent chat = nextScreen(detail);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is addressed to the owner's chat id, and its title is the owner's company name.
        assertEquals("im_p1001", chat.getStringExtra("userId"));
        assertEquals("天山棉业", chat.getStringExtra("titleName"));
        // Starting the chat screen with that Intent shows the title in its layout.
        assertNotNull(rowWithText(start(ChatActivity.class, chat).getWindow().getDecorView(), "天山棉业"));
    }

    @Test
    public void chatWithoutAChatSessionIsRefused() throws Exception {
        logIn(BUYER, BUYER_PW);
        BatchDetailActivity detail = detail("65100161001");
        // the chat id lookup made at start has answered by now
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // With an app login but no chat login, pressing chat gives the IM error toast and starts
        // nothing.
        detail.findViewById(R.id.chatLayout).performClick();
        assertEquals(app.getString(R.string.yt_exception_openIMexception), ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(detail));
    }

    @Test
    public void ownerWithoutChatIdIsOfferedTheService() throws Exception {
        // The owner of this batch has no chat id, so pressing chat offers a dialog instead.
        chatLogIn(OWNER, OWNER_PW);
        BatchDetailActivity detail = detail("65200141006");
        detail.findViewById(R.id.chatLayout).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming the dialog opens a chat with the service account.
        dialog.findViewById(R.id.sure_exit).performClick();
        Intent chat = nextScreen(detail);
        assertEquals("im_kefu", chat.getStringExtra("userId"));
        assertEquals("示例客服", chat.getStringExtra("titleName"));
    }

    @Test
    public void bundleAndPackageQualityOpenFromTheDetail() throws Exception {
        BatchDetailActivity detail = detail("65100161002");
        detail.findViewById(R.id.bundleNoTxt).performClick();
        Intent bundle = nextScreen(detail);
        assertEquals(BundleDetailActivity.class.getName(), bundle.getComponent().getClassName());
        assertEquals("K16002", bundle.getStringExtra("bundleNo"));
        detail.findViewById(R.id.packageSize).performClick();
        Intent quality = nextScreen(detail);
        assertEquals(QualityDetailActivity.class.getName(), quality.getComponent().getClassName());
        assertEquals("65100161002", quality.getStringExtra("batchNo"));
    }

    @Test
    public void callDialogsDialTheSellerAndTheService() throws Exception {
        BatchDetailActivity detail = detail("65100161001");
        // Tapping the phone number opens a confirm dialog whose message ends with the number.
        detail.findViewById(R.id.contactPhone).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.showMessage)).getText().toString().endsWith("13800000001"));
        // Confirming it dials the number with ACTION_CALL and a tel: URI.
        dialog.findViewById(R.id.sure_exit).performClick();
        Intent call = nextScreen(detail);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());

        detail.findViewById(R.id.mianzhuangService).performClick();
        // Cancelling the service dialog starts nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.cannel_exit).performClick();
        assertNull(nextScreen(detail));
        detail.findViewById(R.id.mianzhuangService).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_exit).performClick();
        // The dialled URI keeps only the digits of the shown service text; replaceAll("\\D", "")
        // turns "400-1 2" into "4001 2" without the space, that is "40012".
        assertEquals("tel:" + text(detail, R.id.mianzhuangService).replaceAll("\\D", ""), nextScreen(detail).getDataString());
    }

    @Test
    public void chartPageRendersTheBatchAndIsSavedAsImage() throws Exception {
        BatchDetailActivity detail = detail("65100161001");
        // The chart button loads the bundled summary page into the screen's WebView.
        detail.findViewById(R.id.generateChartBtn).performClick();
        WebView web = (WebView) detail.findViewById(R.id.webview);
        String page = "file:///android_asset/batchSummaryForGenerate.html";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        try (InputStream in = detail.getAssets().open("batchSummaryForGenerate.html")) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The page must define the three JS functions the app calls into.
            for (String function : new String[] { "setLogoImageSrc", "setBarCodeImageSrc", "renderBatchSummary" }) {
                assertTrue(html.contains("function " + function + "("));
            }
        }
        // Opening each image asset throws if that asset is missing, so these lines only check that
        // the images are present.
        detail.getAssets().open("mz_logo1.png").close();
        detail.getAssets().open("app_barcode.png").close();
        // the device's WebView tells the page has finished
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        // Once the page is finished, the app calls renderBatchSummary with the batch as a quoted
        // JSON string.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:renderBatchSummary(\"{"));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("65100161001"));
        // Moves the main looper 600 ms ahead so the delayed image capture runs, then checks the
        // saved toast and that the page is hidden again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("保存图片成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, detail.findViewById(R.id.webScrollView).getVisibility());
    }

    @Test
    public void backLeavesTheDetail() throws Exception {
        BatchDetailActivity detail = detail("65100161001");
        // The back control finishes the screen.
        detail.findViewById(R.id.backBtn).performClick();
        assertTrue(detail.isFinishing());
    }

    // ---- web batch detail ----

    @Test
    public void webDetailFetchesTheBatchAndTheOwnersEditComesBack() throws Exception {
        logIn(OWNER, OWNER_PW);
        // The web detail shows the batch number in its title at once, and fetches the rest of the
        // batch afterwards.
        BatchDetailWebActivity web = start(BatchDetailWebActivity.class,
                new Intent(app, BatchDetailWebActivity.class).putExtra("selectedBatchNo", "65100161001"));
        assertEquals("批次·65100161001", text(web, R.id.title));
        // The edit control appears only after the fetch reports this owner, and chat stays
        // invisible for the owner.
        waitUntil(() -> web.findViewById(R.id.editDetail).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, web.findViewById(R.id.chatLayout).getVisibility());
        web.findViewById(R.id.editDetail).performClick();
        Intent edit = nextScreen(web);
        assertEquals(BatchEditActivity.class.getName(), edit.getComponent().getClassName());

        // The same edit result as in the native test, sent to the web detail.
        shadowOf(web).receiveResult(edit, 102, new Intent().putExtra("editPrice", 16200.0).putExtra("priceType", "GROSS")
                .putExtra("selectedWareHouseId", "W002").putExtra("selectedWareHouseName", "石河子棉花库")
                .putExtra("status", "INV_ON_HOLD"));
        // The web detail shows no price to check, so a second edit press checks that the model it
        // passes on carries the returned price, warehouse and status.
        web.findViewById(R.id.editDetail).performClick();
        BatchModel edited = (BatchModel) nextScreen(web).getSerializableExtra("selectedBatchModel");
        assertEquals(16200.0, edited.getDefaultPrice(), 0);
        assertEquals("石河子棉花库", edited.getWareHouseName());
        assertEquals("INV_ON_HOLD", edited.getInventorySatus());
    }

    @Test
    public void webDetailChatsWithTheOwner() throws Exception {
        chatLogIn(BUYER, BUYER_PW);
        BatchDetailWebActivity web = start(BatchDetailWebActivity.class,
                new Intent(app, BatchDetailWebActivity.class).putExtra("selectedBatchNo", "65100161001"));
        // Chat becomes clickable only after the owner's chat id has been fetched.
        waitUntil(() -> web.findViewById(R.id.chatLayout).isClickable());
        web.findViewById(R.id.chatLayout).performClick();
        waitUntil(() -> shadowOf(web).peekNextStartedActivity() != null);
        Intent chat = nextScreen(web);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("im_p1001", chat.getStringExtra("userId"));
        // The web chat Intent also carries the batch model, so the chat can show the batch.
        assertEquals("65100161001", ((BatchModel) chat.getSerializableExtra("selectedBatch")).getBatchNo());
    }

    @Test
    public void webDetailOfAnUnknownBatchIsReported() throws Exception {
        // An unknown batch number gives the same not-found toast on the web detail.
        start(BatchDetailWebActivity.class, new Intent(app, BatchDetailWebActivity.class).putExtra("selectedBatchNo", "99999999999"));
        waitUntil(() -> app.getString(R.string.yt_exception_batchfind).equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- package quality, bundle, summary ----

    private static ListView list(Activity screen, int id) {
        // The pull-to-refresh widget wraps a ListView, and the tests read rows from that inner
        // list.
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    @Test
    public void qualityListShowsEachPackageOfTheBatch() throws Exception {
        QualityDetailActivity quality = start(QualityDetailActivity.class,
                new Intent(app, QualityDetailActivity.class).putExtra("batchNo", "65100161001"));
        ListView rows = (ListView) quality.findViewById(R.id.hscrollview);
        waitUntil(() -> rows.getAdapter() != null);
        // Two packages for this batch; the row views are built straight from the adapter, without
        // being laid out.
        assertEquals(2, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("1", ((TextView) first.findViewById(R.id.seq)).getText().toString());
        assertEquals("白棉1级", ((TextView) first.findViewById(R.id.colorlevel)).getText().toString());
        // Length uniformity is shown with one decimal place.
        assertEquals("84.9", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.pctLength)).getText().toString());

        QualityDetailActivity none = start(QualityDetailActivity.class,
                new Intent(app, QualityDetailActivity.class).putExtra("batchNo", "65200141006"));
        // A batch with no packages only hides the spinner, and no adapter is ever set.
        waitUntil(() -> none.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertNull(((ListView) none.findViewById(R.id.hscrollview)).getAdapter());
    }

    @Test
    public void bundleShowsItsBatchesAndNestedBundles() throws Exception {
        BundleDetailActivity bundle = start(BundleDetailActivity.class,
                new Intent(app, BundleDetailActivity.class).putExtra("bundleNo", "K16001"));
        assertEquals("捆号 K16001", text(bundle, R.id.title));
        // The batch count is set from the reply, so it marks when the list is ready.
        waitUntil(() -> text(bundle, R.id.batchNumberTxt).equals("3"));
        ListView list = list(bundle, R.id.pull_refresh_list);
        // The list's adapter comes wrapped in a HeaderViewListAdapter because of the refresh
        // header, so the rows come from the inner adapter.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(3, rows.getCount());
        assertEquals("国储normal", text(bundle, R.id.typeTxt));
        assertEquals("2016", text(bundle, R.id.processTimeTxt));

        // Row 0 is a batch and opens the React Native page with its product id.
        rows.getView(0, null, list).performClick();
        Intent batch = nextScreen(bundle);
        assertEquals(RNCommonActivity.class.getName(), batch.getComponent().getClassName());
        assertEquals("65100161001", batch.getStringExtra("productId"));
        // Row 2 is a nested bundle and opens another bundle detail.
        rows.getView(2, null, list).performClick();
        Intent nested = nextScreen(bundle);
        assertEquals(BundleDetailActivity.class.getName(), nested.getComponent().getClassName());
        assertEquals("K16002", nested.getStringExtra("bundleNo"));

        BundleDetailActivity inner = start(BundleDetailActivity.class, nested);
        // The nested bundle holds one batch.
        waitUntil(() -> text(inner, R.id.batchNumberTxt).equals("1"));
        inner.findViewById(R.id.backBtn).performClick();
        assertTrue(inner.isFinishing());
    }

    @Test
    public void unknownBundleIsReported() throws Exception {
        start(BundleDetailActivity.class, new Intent(app, BundleDetailActivity.class).putExtra("bundleNo", "K99999"));
        waitUntil(() -> app.getString(R.string.yt_exception_bundlefind).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void summaryShowsTheChecksOfAPassedBatch() throws Exception {
        // Fetches and parses the batch the way the app does, so the expected values come from the
        // same model the screen gets.
        JSONObject reply = new JSONObject(HttpTools.requestByGet(server.baseUrl() + "/ecommerce/control/cotFindProduct?productId=65100161002"));
        BatchModel batch = BatchParser.batchParse(reply.getJSONArray("response").getJSONObject(0));
        BatchSummaryActivity summary = start(BatchSummaryActivity.class,
                new Intent(app, BatchSummaryActivity.class).putExtra("selectedBatchModel", batch));
        assertEquals("65100161002", text(summary, R.id.pici_number));
        // Checked count over package count, as in "180/180".
        assertEquals(batch.getSummary().getNumberChecked() + "/" + batch.getPackageSize(), text(summary, R.id.jianyan_number));
        // Moisture regain is the model's value followed by "%".
        assertEquals(batch.getPrecentWet() + "%", text(summary, R.id.average_moisture_regain));
        summary.findViewById(R.id.backBtn).performClick();
        assertTrue(summary.isFinishing());
    }

    // ---- image viewer ----

    @Test
    public void imageViewerShowsSavesSharesAndKeepsThePhoto() throws Exception {
        // Writes a real 20×20 PNG into the public DCIM folder so the viewer has a file: URL to
        // show, save and share.
        File image = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "photo.png");
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String url = "file://" + image.getPath();
        GalleryImageActivity gallery = start(GalleryImageActivity.class, new Intent(app, GalleryImageActivity.class).putExtra("imageUrl", url));
        GalleryViewPager viewer = (GalleryViewPager) gallery.findViewById(R.id.viewer);
        // A single URL gives a single page.
        assertEquals(1, viewer.getAdapter().getCount());

        // Saving reports success through a toast once the write is done.
        gallery.findViewById(R.id.saveImage).performClick();
        waitUntil(() -> "保存图片成功！".equals(ShadowToast.getTextOfLatestToast()));

        gallery.findViewById(R.id.shareDialog).performClick();
        Intent chooser = nextScreen(gallery);
        // Sharing starts a chooser, and the actual ACTION_SEND Intent, carrying the same URL as
        // its stream, sits inside it as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse(url), share.getParcelableExtra(Intent.EXTRA_STREAM));

        gallery.findViewById(R.id.backBtn).performClick();
        assertTrue(gallery.isFinishing());
        // Leaving the viewer keeps the photo on disk.
        assertTrue(image.exists());
    }

    // ---- scan ----

    /** A camera preview frame (NV21: luminance first) showing this text as a QR code. */
    private static byte[] frameOf(String text, int size) throws Exception {
        // Each dark module becomes a 0 luminance byte (black) and each light one 255 (white).
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // NV21 needs size*size luminance bytes plus half that again for colour; 240 gives 57600 +
        // 28800 = 86400.
        byte[] frame = new byte[size * size * 3 / 2];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                frame[y * size + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    private static void handFrame(MipcaActivityCapture capture, String code) throws Exception {
        // Feeds the capture screen as if the camera had delivered frames, with a 240×240 preview
        // so it reads frames of that size.
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(240, 240);
        camera.setParameters(parameters);
        // A blank frame holds no code, so the screen must keep running.
        capture.onPreviewFrame(new byte[240 * 240 * 3 / 2], camera);
        assertFalse(capture.isFinishing());
        // The second frame holds the code, and the screen acts on it.
        capture.onPreviewFrame(frameOf(code, 240), camera);
        camera.release();
    }

    @Test
    public void scannerAnswersTheWebPageOrOpensTheScanResult() throws Exception {
        // The location is kept in static fields that the scanner reads, so it is set here and
        // reset in finally for the tests that follow.
        RNCommonActivity.latitude = 44.4;
        RNCommonActivity.lontitude = 84.9;
        try {
            // When started for a web page, the scanner finishes with RESULT_OK and returns the
            // code and location to its caller.
            MipcaActivityCapture forWeb = start(MipcaActivityCapture.class,
                    new Intent(app, MipcaActivityCapture.class).putExtra("isWebView", true));
            handFrame(forWeb, "651001610010001");
            assertTrue(forWeb.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(forWeb).getResultCode());
            assertEquals("651001610010001", shadowOf(forWeb).getResultIntent().getStringExtra("requestedQRCode"));
            assertEquals(84.9, shadowOf(forWeb).getResultIntent().getDoubleExtra("lontitude", 0), 0);

            // Started on its own, the scanner instead opens the scan result screen with the code
            // and location.
            MipcaActivityCapture capture = start(MipcaActivityCapture.class, new Intent(app, MipcaActivityCapture.class));
            handFrame(capture, "652001610990007");
            Intent result = nextScreen(capture);
            assertEquals(ScanResult.class.getName(), result.getComponent().getClassName());
            assertEquals("652001610990007", result.getStringExtra("requestedQRCode"));
            assertEquals(44.4, result.getDoubleExtra("latitude", 0), 0);
        } finally {
            RNCommonActivity.latitude = 0;
            RNCommonActivity.lontitude = 0;
        }
    }

    /**
     * Starts the scan result screen for a code with a fixed location.
     */
    private ScanResult scan(String code) {
        return start(ScanResult.class, new Intent(app, ScanResult.class).putExtra("requestedQRCode", code)
                .putExtra("latitude", 44.4).putExtra("lontitude", 84.9));
    }

    @Test
    public void scannedPackageShowsItsChecks() throws Exception {
        ScanResult result = scan("652001610990007");
        // The colour grade arrives with the lookup reply, so waiting on it means the whole package
        // is shown.
        waitUntil(() -> text(result, R.id.colorLevel).equals("淡点污棉1级"));
        assertEquals("玛纳斯棉业加工厂", text(result, R.id.producer));
        assertEquals("7", text(result, R.id.packageNum));
        assertEquals("26.8cN/tex", text(result, R.id.percentStrength));
        assertEquals("652001610990007", text(result, R.id.qrCode));
        // A publicly checked package shows its check data.
        assertEquals(View.VISIBLE, result.findViewById(R.id.publicData).getVisibility());

        ScanResult unchecked = scan("652001610990008");
        // A package with no public check shows a placeholder in place of the batch and hides the
        // check data.
        waitUntil(() -> text(unchecked, R.id.batchNo).equals("暂无公检批次信息"));
        assertEquals(View.GONE, unchecked.findViewById(R.id.publicData).getVisibility());
    }

    @Test
    public void scannedPackageOfAListedBatchOpensTheBatch() throws Exception {
        // The expected product id is the code's first eleven digits; this package's batch is
        // listed, so the screen hands over to the batch page and finishes.
        ScanResult result = scan("651001610010002");
        waitUntil(() -> result.isFinishing());
        Intent batch = nextScreen(result);
        assertEquals(RNCommonActivity.class.getName(), batch.getComponent().getClassName());
        assertEquals("65100161001", batch.getStringExtra("productId"));
    }

    @Test
    public void unknownCodeIsReported() throws Exception {
        // An unknown code gives a toast naming the code, and the screen stays until back is
        // pressed.
        ScanResult result = scan("000000");
        waitUntil(() -> "未找到包号000000".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(result.isFinishing());
        result.findViewById(R.id.backBtn).performClick();
        assertTrue(result.isFinishing());
    }
}
