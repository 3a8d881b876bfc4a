/*
 * Drives the seller's application screens under Robolectric against the test server inherited from
 * AppTest, and checks both what the screens show and what the server ends up storing. Screens are
 * built through open, fed intents captured by nextScreen, and upload results come back through
 * ActivityController.newIntent, as a singleTask activity would receive them. Helpers read
 * pull-to-refresh lists without their header and footer, simulate drag gestures to page, answer
 * the newest dialog, and pick photos through the real picker activity. Static state kept across
 * tests (the warehouse holder and the picker folder) is reset after each test.
 */
package com.yt.mianzhuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.model.GalleryImageEntity;
import com.yt.mianzhuang.utils.http.CustomHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sell applications: the owner's application list, the guide, the upload screen, the batch search and one application's detail. */
public class SellApplicationTest extends AppTest {

    /**
     * The one account every test here logs in with; the server's fixtures give it three of the
     * four stored applications.
     */
    private static final String OWNER = "13800000001";

    /**
     * Runs after every test because both values are static and would otherwise leak warehouses or
     * a temporary photo folder into the next test.
     */
    @After
    public void forgetSellState() {
        SearchDataHolder.localWarehouselist.clear();
        MultiImageSelectorActivity.setImageFolder(null);
    }

    /**
     * setup() drives the activity through create, start and resume and makes it visible, so views
     * exist and loading has started when the controller returns.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private Intent intentFor(Class<?> screen) {
        return new Intent(app, screen);
    }

    /** Answers the newest dialog by one of its buttons and gives back the message it showed. */
    private static String answerDialog(int button) {
        // Reads the message before clicking, because the click may dismiss the dialog and open
        // another one in its place.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = text(dialog.findViewById(R.id.showMessage).getRootView(), R.id.showMessage);
        dialog.findViewById(button).performClick();
        // Idling the main looper lets work posted by the button's handler run, such as a finish or
        // a second dialog, before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    private static ListView listOf(Activity screen, int id) {
        // The tests assert on the inner ListView, not on the pull-to-refresh wrapper that owns the
        // gesture.
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    /** Rows of a pull-to-refresh list without its header and footer. */
    private static int rows(Activity screen, int id) {
        ListView list = listOf(screen, id);
        // Subtracts the header and footer that the wrapper adds, so an adapter count of 5 with one
        // header and one footer gives 3; the same layout is why the tests read the first data row
        // at position 1.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Drags the list down at its top (dy > 0) or up at its bottom (dy < 0), lets go and waits for its rows. */
    private static void pull(Activity screen, int id, float dy, int rows) throws InterruptedException {
        PullToRefreshListView view = (PullToRefreshListView) screen.findViewById(id);
        ListView list = view.getRefreshableView();
        // The pull only counts at the matching edge, so the list is first scrolled in steps of 500
        // px (at most 50 steps) until it cannot scroll further toward the top for dy > 0 or toward
        // the bottom for dy < 0.
        for (int i = 0; i < 50 && list.canScrollList(dy > 0 ? -1 : 1); i++) {
            list.scrollListBy(dy > 0 ? -500 : 500);
        }
        // With dy = -300 the finger goes down at y 200 and moves to y -100, an upward drag at the
        // bottom that asks for the next page.
        float y = 200;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Repeating the same move event several times gives the wrapper enough moves to enter its
        // pulling state before the release.
        for (int i = 0; i < 3; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, y + dy, 0));
        // The expected count is the result of the request the release starts, for example 12 after
        // loading a second page of 2 on top of the first 10.
        waitUntil(() -> rows(screen, id) == rows);
    }

    /** Copies of a stored item under new ids, so that lists run past one page. */
    private void copies(String list, String key, String id, int count, String prefix) {
        // The original must exist under that key, because each copy is deep-copied from it and
        // keeps all its other fields.
        JsonObject original = server.find(list, key, id);
        for (int i = 0; i < count; i++) {
            JsonObject copy = original.deepCopy();
            // Copies are numbered from 0, so prefix "R8" with count 9 gives R80 to R88.
            copy.addProperty(key, prefix + i);
            // Batch copies also get a matching batchNo, since the search screen shows and compares
            // batch numbers.
            if (list.equals("batches")) {
                copy.addProperty("batchNo", prefix + i);
            } else {
                // Each further application copy is one millisecond older than the previous one, so
                // the newest-first order is fixed and stays below the fixture entries.
                copy.addProperty("requestTime", 1460000000000L - i);
            }
            server.list(list).add(copy);
        }
    }

    private JsonObject newestApplication() {
        // The server appends posted applications at the end of its list, so the last element is
        // the one the app just submitted.
        JsonElement last = server.list("applications").get(server.list("applications").size() - 1);
        return last.getAsJsonObject();
    }

    // ---- the applications list ----

    @Test
    public void listShowsOwnApplicationsNewestFirstAndOpensOne() throws Exception {
        logIn(OWNER, "mz123456");
        // Loading starts in setup; the owner sees three rows out of the four stored applications.
        BatchPublishActivity screen = open(BatchPublishActivity.class, intentFor(BatchPublishActivity.class)).get();
        waitUntil(() -> rows(screen, R.id.applyListView) == 3);
        ListView list = listOf(screen, R.id.applyListView);
        // Position 0 is the header, so position 1 is the newest application.
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("R1001", text(first, R.id.applyNoTxt));
        assertEquals("审核中", text(first, R.id.statusTxt));
        // An application still under review has no finish time, so that field is hidden.
        assertEquals(View.GONE, first.findViewById(R.id.finishTimeTxt).getVisibility());
        View failed = list.getAdapter().getView(2, null, list);
        assertEquals("批次信息与仓单不符", text(failed, R.id.remarkTxt));
        assertTrue(text(failed, R.id.applyTimeTxt).startsWith("申请时间：2016-09-0"));

        // Item position 1 matches the row read above; the detail screen gets the request number as
        // an extra.
        list.performItemClick(first, 1, 0);
        Intent detail = nextScreen(screen);
        assertEquals(BatchApplyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("R1001", detail.getStringExtra("requestNumber"));
        // The apply button leads to the guide, not directly to the upload screen.
        click(screen, R.id.applyBtn);
        assertEquals(batchApplyGuideActivity.class.getName(), nextScreen(screen).getComponent().getClassName());
        click(screen, R.id.backBtn);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void listPagesByTenAndReloadsOnItsBroadcast() throws Exception {
        // Nine copies plus the owner's three stored applications make twelve rows, two more than
        // one page of ten.
        copies("applications", "requestNumber", "R1003", 9, "R8");
        logIn(OWNER, "mz123456");
        BatchPublishActivity screen = open(BatchPublishActivity.class, intentFor(BatchPublishActivity.class)).get();
        waitUntil(() -> rows(screen, R.id.applyListView) == 10);
        // Pulling up at the bottom loads page two, 12 rows in all; pulling down at the top then
        // reloads only page one, back to 10.
        pull(screen, R.id.applyListView, -300, 12);
        pull(screen, R.id.applyListView, 300, 10);

        // R1004 is stored but absent from the owner's list, so the copy is given the party id
        // P1001 and the next number before the reload.
        server.list("applications").add(server.find("applications", "requestNumber", "R1004").deepCopy());
        newestApplication().addProperty("requestPartyId", "P1001");
        newestApplication().addProperty("requestNumber", "R1005");
        // The list reloads on this broadcast action; the new application shows first and the list
        // again holds one page of ten rows.
        app.sendBroadcast(new Intent("com.yt.mianzhuang.apply.refresh"));
        waitUntil(() -> "R1005".equals(text(listOf(screen, R.id.applyListView).getAdapter().getView(1, null, null), R.id.applyNoTxt)));
        assertEquals(10, rows(screen, R.id.applyListView));
    }

    @Test
    public void listWithoutLoginOpensLogin() {
        // No logIn call here, so the screen redirects to login and finishes itself.
        BatchPublishActivity screen = open(BatchPublishActivity.class, intentFor(BatchPublishActivity.class)).get();
        assertEquals(ZhuangLoginActivity.class.getName(), nextScreen(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    // ---- the guide ----

    @Test
    public void guideOpensBothWaysTheHelpPageAndTheCall() throws Exception {
        logIn(OWNER, "mz123456");
        batchApplyGuideActivity guide = open(batchApplyGuideActivity.class, intentFor(batchApplyGuideActivity.class)).get();
        // Both entry layouts open the upload screen; the "batch" extra is true for the batch entry
        // and false for the picture entry.
        click(guide, R.id.uploadBatchLayout);
        Intent byBatch = nextScreen(guide);
        assertEquals(BatchUploadActivity.class.getName(), byBatch.getComponent().getClassName());
        assertTrue(byBatch.getBooleanExtra("batch", false));
        click(guide, R.id.uploadPicLayout);
        assertFalse(nextScreen(guide).getBooleanExtra("batch", true));

        // The help button opens the in-app web view at the server's help path, and fetching that
        // URL directly shows the page is really served.
        click(guide, R.id.uploadCertifyBtn);
        Intent help = nextScreen(guide);
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/web/app/productprop/excelAssistant", help.getStringExtra("url"));
        assertTrue(CustomHttpClient.getFromWebByHttpClient(help.getStringExtra("url")).contains("发布货源说明"));

        // The service button first asks for confirmation; cancelling with cannel_exit starts
        // nothing, confirming with sure_exit starts the call intent.
        click(guide, R.id.mianzhuangService);
        answerDialog(R.id.cannel_exit);
        assertNull(nextScreen(guide));
        click(guide, R.id.mianzhuangService);
        answerDialog(R.id.sure_exit);
        Intent call = nextScreen(guide);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // ACTION_CALL dials at once rather than opening the dialer with the number filled in.
        assertEquals("tel:400 0000 000", call.getDataString());
        click(guide, R.id.backBtn);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void guideWithoutLoginOpensLogin() {
        batchApplyGuideActivity guide = open(batchApplyGuideActivity.class, intentFor(batchApplyGuideActivity.class)).get();
        assertEquals(ZhuangLoginActivity.class.getName(), nextScreen(guide).getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    // ---- the upload screen ----

    private Intent uploadIntent(boolean batch) {
        // true opens the batch mode and false the photo mode, as the guide's two entries do.
        return intentFor(BatchUploadActivity.class).putExtra("batch", batch);
    }

    /** The intent the edit screen sends back with a found batch, as in BatchEditForSearchActivity. */
    private Intent batchComingBack(String productId) throws Exception {
        return batchComingBack(productId, false);
    }

    /**
     * Runs the real search and edit screens: it searches the product id, taps the single result,
     * optionally switches the price type to gross, and submits. The intent the edit screen then
     * starts is what the upload screen receives.
     */
    private Intent batchComingBack(String productId, boolean gross) throws Exception {
        BatchSearchActivity search = open(BatchSearchActivity.class, intentFor(BatchSearchActivity.class)).get();
        type(search, R.id.batchNoInput, productId);
        // The product id is exact, so exactly one row is expected.
        waitUntil(() -> rows(search, R.id.refreshListView) == 1);
        ListView list = listOf(search, R.id.refreshListView);
        list.getAdapter().getView(1, null, list).performClick();
        BatchEditForSearchActivity edit = open(BatchEditForSearchActivity.class, nextScreen(search)).get();
        if (gross) {
            edit.findViewById(R.id.priceGrossBtn).performClick();
        }
        click(edit, R.id.submitBtn);
        return nextScreen(edit);
    }

    private static int batchRows(Activity upload) {
        // Each added batch is one child view of the container.
        return ((ViewGroup) upload.findViewById(R.id.batchContainer)).getChildCount();
    }

    @Test
    public void uploadIsReachedAgainForEachBatchAndLoadsRecentWarehouses() throws Exception {
        logIn(OWNER, "mz123456");
        // The manifest must declare singleTask, so a later start reaches the existing screen
        // through onNewIntent instead of creating a second upload screen; controller.newIntent
        // below simulates that.
        ActivityInfo info = app.getPackageManager().getActivityInfo(
                new android.content.ComponentName(app, BatchUploadActivity.class), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        ActivityController<BatchUploadActivity> controller = open(BatchUploadActivity.class, uploadIntent(true));
        BatchUploadActivity upload = controller.get();
        // Recent warehouses load in the background into a static holder, which is why
        // forgetSellState clears it.
        waitUntil(() -> SearchDataHolder.localWarehouselist.size() == 2);
        assertEquals("奎屯棉花储备库", SearchDataHolder.localWarehouselist.get(0).getFacilityName());
        assertEquals("W002", SearchDataHolder.localWarehouselist.get(1).getFacilityId());
        assertEquals("请添加要发布的批次，并上传资质证明", text(upload, R.id.noticeTag));

        click(upload, R.id.uploadBatchBtn);
        Intent search = nextScreen(upload);
        assertEquals(BatchSearchActivity.class.getName(), search.getComponent().getClassName());
        // The list of batches already added starts as an empty string.
        assertEquals("", search.getStringExtra("batchNos"));
        Intent back = batchComingBack("65100161002");
        assertEquals(BatchUploadActivity.class.getName(), back.getComponent().getClassName());
        // Each batch returning from the edit screen adds a row; the newest goes on top, so after
        // two returns 65200161003 comes first.
        controller.newIntent(back);
        controller.newIntent(batchComingBack("65200161003"));
        assertEquals(2, batchRows(upload));
        View top = ((ViewGroup) upload.findViewById(R.id.batchContainer)).getChildAt(0);
        assertEquals("65200161003", text(top, R.id.batchNo));
        // The default price is shown with one decimal and the net-weight price type.
        assertEquals("16150.0元", text(top, R.id.defaultPriceTxt));
        assertEquals("公重", text(top, R.id.priceTypeTxt));

        click(upload, R.id.uploadBatchBtn);
        // The numbers already added go to the search newest first, each followed by a comma, so
        // the search can refuse duplicates.
        assertEquals("65200161003,65100161002,", nextScreen(upload).getStringExtra("batchNos"));
        assertEquals(2, BatchUploadActivity.warehouseHistoryList.size());
    }

    @Test
    public void uploadRowsCanBeEditedAndRemoved() throws Exception {
        logIn(OWNER, "mz123456");
        // Opening directly with a returned batch intent puts that batch in the first row.
        ActivityController<BatchUploadActivity> controller = open(BatchUploadActivity.class, batchComingBack("65200161003"));
        BatchUploadActivity upload = controller.get();
        View row = ((ViewGroup) upload.findViewById(R.id.batchContainer)).getChildAt(0);
        row.findViewById(R.id.editBtn).performClick();
        Intent editIntent = nextScreen(upload);
        assertEquals("65200161003", ((BatchModel) editIntent.getSerializableExtra("selectedBatchModel")).getBatchNo());
        BatchEditForSearchActivity edit = open(BatchEditForSearchActivity.class, editIntent).get();
        type(edit, R.id.defaultpriceInput, "16000");
        edit.findViewById(R.id.priceGrossBtn).performClick();
        click(edit, R.id.submitBtn);
        // Returning the same batch number after editing replaces its row, so the count stays at
        // one while price and type change.
        controller.newIntent(nextScreen(edit));
        assertEquals(1, batchRows(upload));
        row = ((ViewGroup) upload.findViewById(R.id.batchContainer)).getChildAt(0);
        assertEquals("16000.0元", text(row, R.id.defaultPriceTxt));
        assertEquals("毛重", text(row, R.id.priceTypeTxt));

        // The row's delete button removes it straight away, with no dialog.
        row.findViewById(R.id.deleteBtn).performClick();
        assertEquals(0, batchRows(upload));
        click(upload, R.id.backBtn);
        assertTrue(upload.isFinishing());
    }

    @Test
    public void uploadLeavesOnlyAfterConfirmOnceSomethingIsAdded() throws Exception {
        logIn(OWNER, "mz123456");
        BatchUploadActivity upload = open(BatchUploadActivity.class, batchComingBack("65100161002")).get();
        // Once a batch has been added, leaving needs confirmation; cancelling keeps the screen
        // open.
        click(upload, R.id.backBtn);
        assertEquals("离开此页，已填写的内容不再保存！", answerDialog(R.id.cannel_exit));
        assertFalse(upload.isFinishing());
        // The system back key goes through the same confirmation as the back button.
        upload.onBackPressed();
        answerDialog(R.id.sure_exit);
        assertTrue(upload.isFinishing());
    }

    @Test
    public void uploadCallsTheHotlineAndOpensThePhotoSample() throws Exception {
        logIn(OWNER, "mz123456");
        BatchUploadActivity upload = open(BatchUploadActivity.class, uploadIntent(false)).get();
        // The hotline button asks first; the dialed number has no spaces or dashes, unlike the one
        // shown in the dialog.
        click(upload, R.id.callTel);
        assertEquals("拨打客服电话 400-0000-000", answerDialog(R.id.sure_exit));
        assertEquals("tel:4000000000", nextScreen(upload).getDataString());
        click(upload, R.id.uploadpicBtn);
        Intent sample = nextScreen(upload);
        // The photo-sample button opens the same help address constant, and its page contains the
        // photo-sample section.
        assertEquals(ServiceAddress.EXCELASSISTANT, sample.getStringExtra("url"));
        assertTrue(CustomHttpClient.getFromWebByHttpClient(sample.getStringExtra("url")).contains("批次照片示例"));
    }

    @Test
    public void uploadAsksForABatchOrAPhotoBeforeSubmitting() throws Exception {
        logIn(OWNER, "mz123456");
        BatchUploadActivity upload = open(BatchUploadActivity.class, uploadIntent(true)).get();
        click(upload, R.id.submit);
        // Batch mode needs at least one batch and photo mode at least one batch photo; each
        // rejection is shown in a plain dialog.
        assertEquals("请至少添加一个批次", answerDialog(R.id.sureBtn));
        upload = open(BatchUploadActivity.class, uploadIntent(false)).get();
        click(upload, R.id.submit);
        assertEquals("请至少上传一张批次照片", answerDialog(R.id.sureBtn));
        // Still four stored applications: neither refused submit reached the server.
        assertEquals(4, server.list("applications").size());
    }

    @Test
    public void submittedBatchApplicationIsPostedListedAndShown() throws Exception {
        logIn(OWNER, "mz123456");
        // Passing true selects the gross price type in the edit screen, which the post must carry
        // as GROSS.
        BatchUploadActivity upload = open(BatchUploadActivity.class, batchComingBack("65200161003", true)).get();
        click(upload, R.id.submit);
        assertEquals("是否确定提交货权确认？", answerDialog(R.id.sure_exit));
        // The result dialog with sureBtn only appears after the post returns, so the test waits
        // for it before reading the server.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn) != null);
        JsonObject posted = newestApplication();
        // The server gives the next number after R1004.
        assertEquals("R1005", posted.get("requestNumber").getAsString());
        JsonObject item = posted.getAsJsonArray("requestItemList").get(0).getAsJsonObject();
        assertEquals("65200161003", item.get("productId").getAsString());
        assertEquals("GROSS", item.get("requestPriceType").getAsString());
        // The warehouse name goes into the item together with its product id.
        assertEquals("阿克苏棉麻仓库", item.get("warehouseName").getAsString());
        assertEquals("上传货源及凭证成功\n棉庄客服将尽快联系您", answerDialog(R.id.sureBtn));
        // Accepting the success dialog opens the application list and closes the upload screen.
        assertEquals(BatchPublishActivity.class.getName(), nextScreen(upload).getComponent().getClassName());
        assertTrue(upload.isFinishing());

        BatchPublishActivity list = open(BatchPublishActivity.class, intentFor(BatchPublishActivity.class)).get();
        // The new application now counts among the owner's rows and shows first in the list and
        // with the gross type in its detail.
        waitUntil(() -> rows(list, R.id.applyListView) == 4);
        assertEquals("R1005", text(listOf(list, R.id.applyListView).getAdapter().getView(1, null, null), R.id.applyNoTxt));
        BatchApplyDetailActivity detail = detail("R1005");
        waitUntil(() -> ((ViewGroup) detail.findViewById(R.id.batchContainer)).getChildCount() == 1);
        assertEquals("元/吨 毛重", text(((ViewGroup) detail.findViewById(R.id.batchContainer)).getChildAt(0), R.id.priceType));
    }

    @Test
    public void submitThatTheServerDoesNotSaveIsNotShownAsSuccess() throws Exception {
        logIn(OWNER, "mz123456");
        BatchUploadActivity upload = open(BatchUploadActivity.class, batchComingBack("65200161003")).get();
        // A loopback address on port 1 refuses connections, so the post fails at network level.
        app.setBaseURL("http://127.0.0.1:1");
        click(upload, R.id.submit);
        answerDialog(R.id.sure_exit);
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn) != null);
        assertFalse(answerDialog(R.id.sureBtn).contains("成功"));
        assertNull(nextScreen(upload));
        assertFalse(upload.isFinishing());
        // After a failure the user stays on the screen and the submit button is clickable again
        // for a retry.
        assertTrue(upload.findViewById(R.id.submit).isClickable());

        // the stand-in restarts and no longer knows the token the app holds: it refuses the post with 401
        server.stop();
        // A fresh server on port 0 has empty state, so the same screen's retry reaches the server
        // and fails at the HTTP level.
        server = stubserver.StubServer.start(0);
        app.setBaseURL(server.baseUrl());
        click(upload, R.id.submit);
        answerDialog(R.id.sure_exit);
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn) != null);
        assertFalse(answerDialog(R.id.sureBtn).contains("成功"));
        assertNull(nextScreen(upload));
    }

    /** A folder outside the app's data with two photos, for the photo picker. */
    private static File photoFolder() throws Exception {
        // A temporary directory lies outside the app's data directory, which matters because files
        // from that directory are refused.
        File folder = java.nio.file.Files.createTempDirectory("photos").toFile();
        for (String name : new String[] {"a.png", "b.png"}) {
            // Tiny 8 by 8 PNGs are enough for the picker to list and for the gallery to decode.
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // The picker reads this folder until forgetSellState resets it.
        MultiImageSelectorActivity.setImageFolder(folder.getPath());
        return folder;
    }

    /** Taps a gallery's add cell and hands back what the photo picker returns. */
    private static void pickPhotos(Activity upload, int galleryId, int requestCode) {
        GridView gallery = (GridView) upload.findViewById(galleryId);
        // The add cell is the last one in the gallery.
        int add = gallery.getAdapter().getCount() - 1;
        gallery.performItemClick(gallery.getChildAt(add), add, add);
        ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
        // Each gallery starts the picker with its own request code, so the result goes to the
        // right gallery, and allows at most nine photos.
        assertEquals(requestCode, pick.requestCode);
        assertEquals(9, pick.intent.getIntExtra("max_select_count", 0));
        Activity picker = open(MultiImageSelectorActivity.class, pick.intent).get();
        // Opening the real picker with the started intent and handing its result back to the
        // upload screen tests both ends of the exchange.
        shadowOf(upload).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<GalleryImageEntity> galleryOf(Activity upload, int galleryId) {
        GridView gallery = (GridView) upload.findViewById(galleryId);
        List<GalleryImageEntity> entries = new java.util.ArrayList<GalleryImageEntity>();
        for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
            // With up to 10 cells the last one is taken as the add cell and left out; above 10
            // every cell is returned. Three cells give entries 0 and 1.
            if (i < gallery.getAdapter().getCount() - 1 || gallery.getAdapter().getCount() > 10) {
                entries.add((GalleryImageEntity) gallery.getAdapter().getItem(i));
            }
        }
        return entries;
    }

    @Test
    public void photosComeFromThePickerCanBeViewedAndDeleted() throws Exception {
        logIn(OWNER, "mz123456");
        photoFolder();
        BatchUploadActivity upload = open(BatchUploadActivity.class, uploadIntent(false)).get();
        // Request code 200 fills the batch photo gallery and 100 the certificate gallery.
        pickPhotos(upload, R.id.gallery_view, 200);
        pickPhotos(upload, R.id.centification_gallery_view, 100);
        assertEquals(2, galleryOf(upload, R.id.gallery_view).size());
        // Photos picked for the certificate gallery carry the type CENTIFICATION.
        assertEquals("CENTIFICATION", galleryOf(upload, R.id.centification_gallery_view).get(0).getImageType());

        GridView gallery = (GridView) upload.findViewById(R.id.gallery_view);
        gallery.performItemClick(gallery.getChildAt(0), 0, 0);
        Intent view = nextScreen(upload);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Tapping a photo opens it in an external viewer by its file URI.
        assertEquals("file://" + galleryOf(upload, R.id.gallery_view).get(0).getPath(), view.getDataString());
        // the adapter sizes each cell for one of two columns
        assertTrue(gallery.getChildAt(0).getLayoutParams().width <= gallery.getColumnWidth());
        String deleted = galleryOf(upload, R.id.gallery_view).get(0).getPath();
        // The delete icon inside a cell removes that photo; idling lets the gallery refresh before
        // it is counted.
        gallery.getChildAt(0).findViewById(R.id.deleteIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, galleryOf(upload, R.id.gallery_view).size());

        // photos picked after a delete join the ones kept
        photoFolder();
        pickPhotos(upload, R.id.gallery_view, 200);
        assertEquals(3, galleryOf(upload, R.id.gallery_view).size());
        // Three photos: the one kept plus two new ones, and the deleted path does not come back.
        assertFalse(galleryOf(upload, R.id.gallery_view).stream().anyMatch(e -> e.getPath().equals(deleted)));
    }

    @Test
    public void submittedPhotosGoUpFirstThenThePost() throws Exception {
        logIn(OWNER, "mz123456");
        photoFolder();
        BatchUploadActivity upload = open(BatchUploadActivity.class, uploadIntent(false)).get();
        pickPhotos(upload, R.id.gallery_view, 200);
        pickPhotos(upload, R.id.centification_gallery_view, 100);
        // Submitting needs the decoded bitmaps, which load in the background, so the test waits
        // for every entry in both galleries.
        waitUntil(() -> galleryOf(upload, R.id.gallery_view).stream().allMatch(e -> e.getBitmap() != null)
                && galleryOf(upload, R.id.centification_gallery_view).stream().allMatch(e -> e.getBitmap() != null));
        click(upload, R.id.submit);
        answerDialog(R.id.sure_exit);
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn) != null);
        JsonObject posted = newestApplication();
        // In photo mode no batch rows are posted, only the two photo lists.
        assertEquals(0, posted.getAsJsonArray("requestItemList").size());
        assertEquals(2, posted.getAsJsonArray("batchFileList").size());
        JsonObject photo = posted.getAsJsonArray("batchFileList").get(0).getAsJsonObject();
        assertEquals("IMAGE", photo.get("fileType").getAsString());
        // The stored path is the URL returned by the file upload, a 36-character name of hex
        // digits and dashes ending in .jpg, not the local file path; so files go up before the
        // post.
        assertTrue(photo.get("path").getAsString().matches("http://upload-cdn.example/[-0-9a-f]{36}\\.jpg"));
        assertEquals(2, posted.getAsJsonArray("certificationFileList").size());
    }

    @Test
    public void excelFileArrivesByAViewIntent() throws Exception {
        logIn(OWNER, "mz123456");
        File excel = new File(java.nio.file.Files.createTempDirectory("download").toFile(), "goods.xlsx");
        excel.createNewFile();
        // The MIME type here must match the upload screen's view intent filter for the package
        // manager to offer it.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(excel), "application/vnd.ms-excel");
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(view, 0);
        // Upload must be the first activity that resolves the intent.
        assertEquals(BatchUploadActivity.class.getName(), handlers.get(0).activityInfo.name);
        // setClass keeps the action and data but sends the intent directly to the upload screen.
        BatchUploadActivity upload = open(BatchUploadActivity.class, view.setClass(app, BatchUploadActivity.class)).get();
        // A file received this way switches the notice to the text for a table or picture upload.
        assertEquals("请上传货源表格或图片，并上传资质证明", text(upload, R.id.noticeTag));
        assertEquals("excel", galleryOf(upload, R.id.gallery_view).get(0).getImageType());

        click(upload, R.id.submit);
        answerDialog(R.id.sure_exit);
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn) != null);
        com.google.gson.JsonArray files = newestApplication().getAsJsonArray("batchFileList");
        assertEquals(1, files.size());
        // The received spreadsheet is posted as a single EXCEL file whose stored path keeps the
        // .xlsx ending.
        assertEquals("EXCEL", files.get(0).getAsJsonObject().get("fileType").getAsString());
        assertTrue(files.get(0).getAsJsonObject().get("path").getAsString().endsWith(".xlsx"));
    }

    @Test
    public void fileFromTheAppsOwnDataIsNotTaken() throws Exception {
        logIn(OWNER, "mz123456");
        // A path inside the app's own data directory; the screen ignores it, so the gallery stays
        // empty.
        File own = new File(app.getApplicationInfo().dataDir, "goods.xlsx");
        BatchUploadActivity upload = open(BatchUploadActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(own))
                .setClass(app, BatchUploadActivity.class)).get();
        assertEquals(0, galleryOf(upload, R.id.gallery_view).size());
    }

    // ---- the batch search ----

    private static String batchNoOfRow(Activity search, int position) {
        ListView list = listOf(search, R.id.refreshListView);
        // Reads the model behind a row instead of its text, so the number compared is the one that
        // would be sent on.
        return ((BatchModel) list.getAdapter().getItem(position)).getBatchNo();
    }

    @Test
    public void searchPicksABatchNotYetAddedAndClears() throws Exception {
        logIn(OWNER, "mz123456");
        BatchSearchActivity search = open(BatchSearchActivity.class,
                intentFor(BatchSearchActivity.class).putExtra("batchNos", "65100161001,")).get();
        type(search, R.id.batchNoInput, "651001");
        waitUntil(() -> rows(search, R.id.refreshListView) == 3);
        ListView list = listOf(search, R.id.refreshListView);
        list.getAdapter().getView(1, null, list).performClick();
        // Tapping a batch already added only shows a toast and opens nothing.
        assertEquals("不能重复添加批次", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(search));
        list.getAdapter().getView(2, null, list).performClick();
        Intent edit = nextScreen(search);
        assertEquals(BatchEditForSearchActivity.class.getName(), edit.getComponent().getClassName());
        // A new batch opens the edit screen with its model, and the search screen finishes itself.
        assertEquals(batchNoOfRow(search, 2), ((BatchModel) edit.getSerializableExtra("selectedBatchModel")).getBatchNo());
        assertTrue(search.isFinishing());

        BatchSearchActivity again = open(BatchSearchActivity.class, intentFor(BatchSearchActivity.class)).get();
        type(again, R.id.batchNoInput, "99999");
        // A term with no match shows the no-data notice once its search returns.
        waitUntil(() -> again.findViewById(R.id.notice_nodata).getVisibility() == View.VISIBLE);
        click(again, R.id.clearIcon);
        assertEquals("", text(again, R.id.batchNoInput));
        assertEquals(View.GONE, again.findViewById(R.id.notice_nodata).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.clearIcon).getVisibility());
        // A term cleared before its search starts sends none.
        type(again, R.id.batchNoInput, "651001");
        click(again, R.id.clearIcon);
        // Idling one second lets any pending search start; the loading view must stay hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, again.findViewById(R.id.loading).getVisibility());
        click(again, R.id.backBtn);
        assertTrue(again.isFinishing());
    }

    @Test
    public void searchPagesAndANewTermStartsOnItsFirstPage() throws Exception {
        // Twelve batch copies numbered 651009990000 to 651009990011 all match the typed prefix.
        copies("batches", "productId", "65100161001", 12, "6510099900");
        logIn(OWNER, "mz123456");
        BatchSearchActivity search = open(BatchSearchActivity.class, intentFor(BatchSearchActivity.class)).get();
        type(search, R.id.batchNoInput, "6510099900");
        waitUntil(() -> rows(search, R.id.refreshListView) == 10);
        pull(search, R.id.refreshListView, -300, 12);
        // Position 12 is the last row, so the second page adds the last two copies.
        assertEquals("651009990011", batchNoOfRow(search, 12));
        pull(search, R.id.refreshListView, 300, 10);
        // Loading page two after a reload again gives 12, so the reload set the page back to one.
        pull(search, R.id.refreshListView, -300, 12);

        type(search, R.id.batchNoInput, "65200");
        // A new term replaces the rows instead of adding to them, beginning on its own first page.
        waitUntil(() -> rows(search, R.id.refreshListView) == 2);
        assertEquals("65200161003", batchNoOfRow(search, 1));
    }

    // ---- one application ----

    private BatchApplyDetailActivity detail(String number) {
        // The detail screen loads its application by this number alone.
        return open(BatchApplyDetailActivity.class, intentFor(BatchApplyDetailActivity.class).putExtra("requestNumber", number)).get();
    }

    @Test
    public void detailShowsAnApplicationInProgressAndItsPhoto() throws Exception {
        logIn(OWNER, "mz123456");
        BatchApplyDetailActivity screen = detail("R1001");
        waitUntil(() -> ((ViewGroup) screen.findViewById(R.id.batchContainer)).getChildCount() == 1);
        // The detail shows a different application number from the request number it was opened
        // with.
        assertEquals("SQ201610010001", text(screen, R.id.applyNoTxt));
        assertEquals("审核中", text(screen, R.id.statusTxt));
        assertEquals(View.GONE, screen.findViewById(R.id.finishTimeRow).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.remarkRow).getVisibility());
        View row = ((ViewGroup) screen.findViewById(R.id.batchContainer)).getChildAt(0);
        assertEquals("65100161001", text(row, R.id.batchNo));
        // A row shows its price with a leading space, followed by the unit with its price type.
        assertEquals(" 15800", text(row, R.id.defaultPrice));
        assertEquals("元/吨 公重", text(row, R.id.priceType));
        assertEquals("仓库：奎屯棉花储备库", text(row, R.id.storageName));
        assertEquals(View.GONE, screen.findViewById(R.id.batchPicTag).getVisibility());

        GridLayout certificates = (GridLayout) screen.findViewById(R.id.certificateLayout);
        assertEquals(1, certificates.getChildCount());
        View photo = certificates.getChildAt(0).findViewById(R.id.act_add_gallery_icon);
        // The photo gets its click listener only after loading, so the test waits for it.
        waitUntil(photo::hasOnClickListeners);
        photo.performClick();
        // Tapping the certificate opens its full server URL in a viewer.
        assertEquals(server.baseUrl() + "/files/license.png", nextScreen(screen).getDataString());

        // The hotline on this screen also asks first, and dials another number than the upload
        // screen's.
        click(screen, R.id.serverlineTxt);
        answerDialog(R.id.sure_exit);
        assertEquals("tel:4001234567", nextScreen(screen).getDataString());
        click(screen, R.id.backBtn);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void detailShowsAFailedAndAPictureApplication() throws Exception {
        logIn(OWNER, "mz123456");
        BatchApplyDetailActivity failed = detail("R1002");
        waitUntil(() -> ((ViewGroup) failed.findViewById(R.id.batchContainer)).getChildCount() == 1);
        // A failed application shows its remark and finish time, and each batch row its own status
        // and remark.
        assertEquals("批次信息与仓单不符", text(failed, R.id.remarkTxt));
        assertTrue(text(failed, R.id.finishTimeTxt).startsWith("2016-09-0"));
        View row = ((ViewGroup) failed.findViewById(R.id.batchContainer)).getChildAt(0);
        assertEquals("未通过", text(row, R.id.status));
        assertEquals("仓单号不符", text(row, R.id.remark));
        // This row shows no figure, only the negotiable-price text.
        assertEquals("面议", text(row, R.id.defaultPrice));
        // The no-data notice in the certificate area is shown.
        assertEquals(View.VISIBLE, failed.findViewById(R.id.certify_nodata).getVisibility());

        BatchApplyDetailActivity pictures = detail("R1003");
        // A picture application has no batch rows but two pictures, so both conditions are awaited
        // together.
        waitUntil(() -> pictures.findViewById(R.id.batch_nodata).getVisibility() == View.VISIBLE
                && ((ViewGroup) pictures.findViewById(R.id.pictrueLayout)).getChildCount() == 2);
        assertEquals("已通过", text(pictures, R.id.statusTxt));
        assertEquals(1, ((ViewGroup) pictures.findViewById(R.id.certificateLayout)).getChildCount());
    }

    @Test
    public void detailOfAnUnknownNumberTellsOfTheFailure() throws Exception {
        logIn(OWNER, "mz123456");
        detail("R9999");
        // An unknown number gets an error from the server, which the screen only reports as a
        // network error toast.
        waitUntil(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }
}
