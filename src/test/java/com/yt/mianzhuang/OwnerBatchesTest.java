/*
 * Drives the owner's batch screens under Robolectric against the server held by AppTest. Each test
 * clicks views, picks adapter items, and then checks two things: what the screens show and what
 * the server stored. Every test logs in as the owner first and opens MyBatchlistActivity, or a
 * child screen, with the extras its caller would send. When the list starts a child for a result,
 * the test starts that child itself from the captured intent and hands its result code and intent
 * back to the list with receiveResult. Static lists and flags outlive activities, so the @After
 * step empties them between tests.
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
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.react.bridge.ReactContext;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.BaseShareContent;
import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.model.BatchSummary;
import com.yt.mianzhuang.model.CompanyModel;
import com.yt.mianzhuang.model.FilterModel;
import com.yt.mianzhuang.model.SortTypeModel;
import com.yt.mianzhuang.model.WarehouseModel;
import com.yt.mianzhuang.reactnative.RNCommonActivity;
import com.yt.mianzhuang.widget.popwindow.CustomShareBoard;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The owner's batch list and what it opens: move, price, status, share, the batch edit and the warehouse pickers. */
public class OwnerBatchesTest extends AppTest {

    /**
     * Runs before every test, so each screen below loads and edits the batches the server holds
     * for this owner account.
     */
    @Before
    public void logInAsOwner() throws Exception {
        logIn("13800000001", "mz123456");
    }

    /**
     * Runs after every test, because these static holders outlive the activities that fill them.
     */
    @After
    public void forgetLists() {
        // Both lists are static: warehouse history and year choices loaded in one test would
        // otherwise show up in the next test's pickers and search history.
        SearchDataHolder.yearSortList.clear();
        SearchDataHolder.localWarehouselist.clear();
        // Deactivating a batch sets isNeedRefreshSearch (checked in the deactivation test), so
        // both flags go back to false to keep that assertion meaningful.
        SearchDataHolder.isRefreshMyBatch = false;
        SearchDataHolder.isNeedRefreshSearch = false;
        BatchUploadActivity.warehouseHistoryList.clear();
    }

    /** The owner's list, with the extras the "我的批次" tab's rows send: type 0 for all batches, 1 for 国储棉. */
    private MyBatchlistActivity openList(int type, int rows) throws Exception {
        // The list screen reads "type" and "inventoryStatusId" from the intent; here the status is
        // sent as an empty string.
        Intent intent = new Intent(app, MyBatchlistActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("inventoryStatusId", "");
        MyBatchlistActivity list = start(MyBatchlistActivity.class, intent);
        // The rows load from the server asynchronously, so the helper blocks until exactly the
        // expected count is drawn. A wrong count times out instead of passing on a partly loaded
        // list.
        waitUntil(() -> shown(list).size() == rows);
        return list;
    }

    private static ListView rowsOf(Activity screen) {
        // The pull-to-refresh wrapper holds the real ListView, and only that view carries the
        // adapter whose items the helpers read.
        return ((PullToRefreshListView) screen.findViewById(R.id.lvBatch)).getRefreshableView();
    }

    private static List<BatchModel> shown(Activity screen) {
        return batchesIn(rowsOf(screen));
    }

    /**
     * Returns null when no shown batch has that number; callers use the result directly, so a
     * missing batch fails the test on the null.
     */
    private static BatchModel shownBatch(Activity screen, String batchNo) {
        for (BatchModel batch : shown(screen)) {
            if (batch.getBatchNo().equals(batchNo)) {
                return batch;
            }
        }
        return null;
    }

    /** The row the list's adapter draws for a batch, with its listeners. */
    private static View row(Activity screen, String batchNo) {
        // Walks the adapter rather than the list's child views, so a row can be found even when it
        // is not laid out on screen.
        ListView list = rowsOf(screen);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Any adapter item that is not a BatchModel is skipped, and batches match on batch
            // number, not product id.
            if (item instanceof BatchModel && ((BatchModel) item).getBatchNo().equals(batchNo)) {
                // A null convertView makes the adapter inflate and bind a fresh row, so clicks on
                // its share, move, price and status layouts run the listeners bound for that
                // batch.
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no row " + batchNo);
    }

    /**
     * Looks up the server's stored record whose productId matches, so assertions can check what a
     * screen actually saved rather than what it shows.
     */
    private JsonObject stored(String productId) {
        return server.find("batches", "productId", productId);
    }

    private String field(String productId, String key) {
        return StubServer.str(stored(productId), key);
    }

    /**
     * Setting checked fires the button's change listener, the same path a tap takes, so screens
     * that revert a forbidden choice get to do so.
     */
    private static void check(Activity screen, int id) {
        ((CompoundButton) screen.findViewById(id)).setChecked(true);
    }

    private static boolean checked(Activity screen, int id) {
        return ((CompoundButton) screen.findViewById(id)).isChecked();
    }

    /**
     * Matches the visible name of four item kinds: warehouses and companies by facility name, sort
     * rows by content, and everything else as a FilterModel by filter value. An adapter of any
     * other type fails on that cast.
     */
    private static int position(AdapterView<?> list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            String value = item instanceof WarehouseModel ? ((WarehouseModel) item).getFacilityName()
                    : item instanceof CompanyModel ? ((CompanyModel) item).getFacilityName()
                    : item instanceof SortTypeModel ? ((SortTypeModel) item).getContent() : ((FilterModel) item).getFilterValue();
            if (name.equals(value)) {
                return i;
            }
        }
        // Because a missing name throws, a bare call to position also works as an assertion that
        // an item is listed.
        throw new AssertionError("no item " + name);
    }

    private static void pick(AdapterView<?> list, String name) {
        int i = position(list, name);
        // The null view and an id equal to the position are enough for the screens' item listeners
        // here, which read the item by position.
        list.performItemClick(null, i, i);
        // Idling the main looper runs what the click posted, such as dismissing a popup or
        // finishing a picker, before the next assertion looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm(boolean sure) {
        // Acts on the most recently shown dialog, so it must be called right after the click that
        // opened the confirmation.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // sure_exit is the confirming button and cannel_exit the refusing one, under the layout's
        // own ids.
        dialog.findViewById(sure ? R.id.sure_exit : R.id.cannel_exit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A pull on the list: up from its end (a next page) or down from its top. */
    private static void pull(Activity screen, boolean up) {
        PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.lvBatch);
        // Twenty scrolls of a full list height park the list firmly at its end (up) or its top
        // (down), which the pull gesture needs before it counts as a refresh pull.
        for (int i = 0; i < 20; i++) {
            list.getRefreshableView().scrollListBy(up ? list.getHeight() : -list.getHeight());
        }
        long now = SystemClock.uptimeMillis();
        // From y=300 the finger moves to 0 for a 300-pixel upward pull, or to 600 for a 300-pixel
        // downward pull, all at x=10.
        float from = 300, to = up ? 0 : 600;
        // All three events share one timestamp, so the gesture is purely a position change: down,
        // move and up, fed straight to the wrapper's touch handler.
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, from, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, to, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, to, 0));
    }

    /** The batch as the React bridge's editBatch hands it to BatchEditActivity (convertBatch). */
    private BatchModel bridgeBatch(String id) {
        // Builds the model from the server's stored record, so the edit screens start from the
        // same values the server holds.
        BatchModel model = new BatchModel();
        model.setProductId(id);
        // The batch number is set to the product id, which the batches used here share.
        model.setBatchNo(id);
        model.setOwnerId(field(id, "ownerId"));
        model.setInventorySatus(field(id, "inventoryStatusId"));
        model.setWareHouseName(field(id, "warehouseName"));
        model.setWareHouseId(field(id, "warehouseId"));
        model.setDefaultPrice(stored(id).get("defaultPrice").getAsDouble());
        model.setPrizeType(field(id, "priceType"));
        model.setCategory(field(id, "category"));
        model.setWeightPublic(stored(id).get("weightPublic").getAsDouble());
        model.setWeightGross(stored(id).get("weightGross").getAsDouble());
        // The summary must exist before its quality flag is set, because getSummary would
        // otherwise return no object to set it on.
        model.setSummary(new BatchSummary());
        model.getSummary().setQualityFlag(field(id, "description"));
        return model;
    }

    private Intent withBatch(Class<?> screen, BatchModel batch) {
        Intent intent = new Intent(app, screen);
        Bundle bundle = new Bundle();
        // "selectedBatchModel" is the bundle key both edit screens read their batch from, and the
        // Serializable is passed through the intent unchanged in shape.
        bundle.putSerializable("selectedBatchModel", batch);
        intent.putExtras(bundle);
        return intent;
    }

    // ---- the list ----

    @Test
    public void theListOpensWithTheCategoryTheTabsRowChose() throws Exception {
        // the 国储棉 row's extras, as MainScreenTest sees them sent
        MyBatchlistActivity list = openList(1, 2);
        // With type 1, only the two 国储棉 batches load, in this order. The filter label counts that
        // category as one active filter, while the ginnery and warehouse pickers still show their
        // "all" labels.
        assertEquals("65100161001", shown(list).get(0).getBatchNo());
        assertEquals("65100151005", shown(list).get(1).getBatchNo());
        assertEquals("筛选(1)", text(list, R.id.txtFilter));
        assertEquals("全部轧花厂", text(list, R.id.txtGinnery));
        assertEquals("全部仓库", text(list, R.id.txtWarehouse));
        // Bulk mode is offered on the category list as well.
        assertEquals(View.VISIBLE, list.findViewById(R.id.bulkOperation).getVisibility());
    }

    /**
     * The server holds the 4 owner batches plus 8 copies named 65100161100 to 65100161107, which
     * makes 12 in all. The first load shows 10, the next page adds the remaining 2, and pulling
     * down reloads just the first page, so the count drops back to 10.
     */
    @Test
    public void pullingUpLoadsTheNextPageAndPullingDownTheFirst() throws Exception {
        for (int i = 0; i < 8; i++) {
            // deepCopy keeps the original record untouched while the copy's ids are changed.
            JsonObject copy = stored("65100161002").deepCopy();
            copy.addProperty("productId", "6510016110" + i);
            copy.addProperty("batchNo", "6510016110" + i);
            server.list("batches").add(copy);
        }
        MyBatchlistActivity list = openList(0, 10);

        pull(list, true);
        waitUntil(() -> shown(list).size() == 12);
        // Index 11 is the last of 12 rows, and it holds the last copy added, 65100161107.
        assertEquals("65100161107", shown(list).get(11).getBatchNo());
        pull(list, false);
        waitUntil(() -> shown(list).size() == 10);
    }

    /**
     * Picking a ginnery dismisses its popup and reloads the list with 2 batches. A warehouse pick
     * within that narrows it to 1, and the warehouse label then shows the chosen name.
     */
    @Test
    public void theStoreAndWarehousePickersNarrowTheList() throws Exception {
        MyBatchlistActivity list = openList(0, 4);
        list.findViewById(R.id.txtGinnery).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        pick((ListView) popup.getContentView().findViewById(R.id.sort_list_sortType), "石河子银海轧花厂");
        assertFalse(popup.isShowing());
        waitUntil(() -> shown(list).size() == 2);
        assertEquals("65200161003", shown(list).get(0).getBatchNo());
        assertEquals("65100151005", shown(list).get(1).getBatchNo());

        list.findViewById(R.id.txtWarehouse).performClick();
        // The warehouse popup reuses the same list id as the ginnery popup; getLatestPopupWindow
        // returns the one just opened.
        ListView houses = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sort_list_sortType);
        // no warehouse chosen yet: "all" is the chosen row
        assertTrue(((SortTypeModel) houses.getAdapter().getItem(position(houses, "全部仓库"))).isSelected());
        pick(houses, "石河子棉花仓库");
        waitUntil(() -> shown(list).size() == 1);
        assertEquals("65100151005", shown(list).get(0).getBatchNo());
        assertEquals("石河子棉花仓库", text(list, R.id.txtWarehouse));
    }

    /**
     * The year grid lists 2 years. Choosing a year and a status makes 2 active filters, shown as
     * "筛选(2)", and one batch matches. Clearing brings back all 4 batches and the bare label.
     */
    @Test
    public void theFilterPopupNarrowsByYearAndStatusAndClears() throws Exception {
        MyBatchlistActivity list = openList(0, 4);
        list.findViewById(R.id.txtFilter).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        GridView years = (GridView) popup.findViewById(R.id.yearGrid);
        assertEquals(2, years.getAdapter().getCount());
        // nothing chosen yet: clear does nothing
        assertFalse(popup.findViewById(R.id.clear).isClickable());

        pick(years, "2015");
        pick((GridView) popup.findViewById(R.id.statusGrid), "待定");
        // Once anything is chosen, clear becomes clickable; it is turned off again as soon as it
        // runs.
        assertTrue(popup.findViewById(R.id.clear).isClickable());
        popup.findViewById(R.id.finish).performClick();
        waitUntil(() -> shown(list).size() == 1);
        assertEquals("65200161003", shown(list).get(0).getBatchNo());
        assertEquals("筛选(2)", text(list, R.id.txtFilter));

        list.findViewById(R.id.txtFilter).performClick();
        // The same popup content view is shown again, so the earlier reference still reaches its
        // clear and finish buttons.
        popup.findViewById(R.id.clear).performClick();
        assertFalse(popup.findViewById(R.id.clear).isClickable());
        popup.findViewById(R.id.finish).performClick();
        waitUntil(() -> shown(list).size() == 4);
        assertEquals("筛选", text(list, R.id.txtFilter));
    }

    /**
     * Outside bulk mode, a tap on a row starts the React-backed detail screen for a result with
     * request code 205. The intent carries the product id, the source label and an rnDefinition
     * extra.
     */
    @Test
    public void aRowOpensTheBatchDetail() throws Exception {
        MyBatchlistActivity list = openList(0, 4);
        row(list, "65100161002").performClick();

        IntentForResult detail = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(RNCommonActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(205, detail.requestCode);
        assertEquals("65100161002", detail.intent.getStringExtra("productId"));
        assertEquals("我的批次", detail.intent.getStringExtra("source"));
        assertTrue(detail.intent.getSerializableExtra("rnDefinition") != null);
    }

    /**
     * Tapping the row's share layout opens the CustomShareBoard popup. Choosing WeChat posts one
     * share content whose target URL asks for a single batch, and the board closes.
     */
    @Test
    public void sharingOneBatchSavesTheShareAndPostsItsPage() throws Exception {
        MyBatchlistActivity list = openList(0, 4);
        List<BaseShareContent> posted = UMServiceFactory.getUMSocialService("com.umeng.share").getPostedContents();
        // The posted list is shared across the share service, so the test counts from its size
        // before the tap and reads the new entry at that index.
        int before = posted.size();
        row(list, "65100161002").findViewById(R.id.shareLayout).performClick();
        PopupWindow board = shadowOf(app).getLatestPopupWindow();
        assertTrue(board instanceof CustomShareBoard && board.isShowing());

        board.getContentView().findViewById(R.id.wechat).performClick();
        waitUntil(() -> posted.size() == before + 1);
        assertEquals("天山棉业的棉花批次", posted.get(before).getTitle());
        assertTrue(posted.get(before).getTargetUrl().endsWith("wechatShareId=1&type=single"));
        assertFalse(board.isShowing());
    }

    /**
     * First narrows the list to the warehouse 库尔勒中储棉库 (W002), then moves batch 65100161002 from
     * there to 石河子棉花仓库 (W005). The list and the server both take the new warehouse.
     */
    @Test
    public void movingOneBatchChangesItsWarehouse() throws Exception {
        MyBatchlistActivity list = openList(0, 4);
        // a warehouse chosen in the picker stays chosen when the move reloads the warehouses
        list.findViewById(R.id.txtWarehouse).performClick();
        ListView picker = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sort_list_sortType);
        pick(picker, "库尔勒中储棉库");
        waitUntil(() -> shown(list).size() == 1);
        // Keeps the identity of the picker's first item, so the later reload of the warehouses can
        // be detected as a new adapter item.
        Object firstPick = picker.getAdapter().getItem(0);
        row(list, "65100161002").findViewById(R.id.moveWarehouseLayout).performClick();
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        // The move screen receives the batch's current warehouse id, which is how it marks that
        // warehouse and refuses it as the target.
        assertEquals("W002", intent.getStringExtra("warehouseID"));

        MoveHouseActivity move = start(MoveHouseActivity.class, intent);
        ListView houses = (ListView) move.findViewById(R.id.warehouseList);
        waitUntil(() -> houses.getAdapter() != null && houses.getAdapter().getCount() == 5);
        // Of the 5 warehouses, the batch's current one is preselected as the list's checked item.
        assertEquals(position(houses, "库尔勒中储棉库"), houses.getCheckedItemPosition());
        // the warehouse it is in is no move
        pick(houses, "库尔勒中储棉库");
        assertFalse(move.findViewById(R.id.submit).isClickable());
        pick(houses, "石河子棉花仓库");
        move.findViewById(R.id.submit).performClick();
        waitUntil(move::isFinishing);

        // Hands the move screen's result to the list exactly as the platform would, with the
        // original request intent.
        shadowOf(list).receiveResult(intent, shadowOf(move).getResultCode(), shadowOf(move).getResultIntent());
        assertEquals("石河子棉花仓库", shownBatch(list, "65100161002").getWareHouseName());
        assertEquals("W005", field("65100161002", "warehouseId"));
        assertEquals("石河子棉花仓库", field("65100161002", "warehouseName"));
        // The move makes the list fetch its warehouses again, and the wait ends only once item 0
        // is a newly built object.
        waitUntil(() -> picker.getAdapter().getItem(0) != firstPick);
        // After that reload the label still names the warehouse chosen earlier.
        assertEquals("库尔勒中储棉库", text(list, R.id.txtWarehouse));
    }

    /**
     * Typing pinyin filters the 5 warehouses by their Chinese names: "mianhua" keeps the 3 named
     * with 棉花, and "jinan" keeps 1.
     */
    @Test
    public void theMoveScreenSearchesByPinyinAndClears() throws Exception {
        Intent intent = new Intent(app, MoveHouseActivity.class);
        intent.putExtra("productID", "65100161002");
        intent.putExtra("warehouseID", "W002");
        MoveHouseActivity move = start(MoveHouseActivity.class, intent);
        ListView houses = (ListView) move.findViewById(R.id.warehouseList);
        waitUntil(() -> houses.getAdapter() != null && houses.getAdapter().getCount() == 5);

        type(move, R.id.query, "mianhua");
        waitUntil(() -> houses.getAdapter().getCount() == 3);
        position(houses, "济南棉花仓库");
        move.findViewById(R.id.clearIcon).performClick();
        // The clear icon empties the list at once, and the full 5 then come back asynchronously.
        assertEquals(0, houses.getAdapter().getCount());
        waitUntil(() -> houses.getAdapter().getCount() == 5);
        // a search deleted key by key brings the default list back once
        type(move, R.id.query, "jinan");
        waitUntil(() -> houses.getAdapter().getCount() == 1);
        // Types "jina", "jin", "ji", "j" and finally "", as keys deleted one by one would.
        for (int i = 4; i >= 0; i--) {
            type(move, R.id.query, "jinan".substring(0, i));
        }
        // The wait accepts 5 or more and the next line demands exactly 5, so a default list loaded
        // twice and appended would fail rather than time out.
        waitUntil(() -> houses.getAdapter().getCount() >= 5);
        assertEquals(5, houses.getAdapter().getCount());
        move.findViewById(R.id.back).performClick();
        assertTrue(move.isFinishing());
    }

    /**
     * In bulk mode a row tap toggles its selection instead of opening the detail, and the title
     * counts the selection. The bulk move sends "bulkOperation" and moves only the chosen batches.
     */
    @Test
    public void movingSelectedBatchesTogether() throws Exception {
        MyBatchlistActivity list = openList(0, 4);
        list.findViewById(R.id.bulkOperation).performClick();
        // nothing chosen yet: the bulk buttons are off
        assertFalse(list.findViewById(R.id.optWarehouseLayout).isClickable());
        row(list, "65100161001").performClick();
        row(list, "65100161002").performClick();
        assertEquals("已选择2个批次", text(list, R.id.title));
        list.findViewById(R.id.optWarehouseLayout).performClick();
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        assertTrue(intent.getBooleanExtra("bulkOperation", false));

        MoveHouseActivity move = start(MoveHouseActivity.class, intent);
        ListView houses = (ListView) move.findViewById(R.id.warehouseList);
        waitUntil(() -> houses.getAdapter() != null && houses.getAdapter().getCount() == 5);
        pick(houses, "济南棉花仓库");
        move.findViewById(R.id.submit).performClick();
        waitUntil(move::isFinishing);

        shadowOf(list).receiveResult(intent, shadowOf(move).getResultCode(), shadowOf(move).getResultIntent());
        for (String id : new String[] {"65100161001", "65100161002"}) {
            assertEquals("济南棉花仓库", shownBatch(list, id).getWareHouseName());
            assertEquals("W004", field(id, "warehouseId"));
        }
        // 65200161003 was not selected, so it keeps W003.
        assertEquals("W003", field("65200161003", "warehouseId"));
    }

    /**
     * For a single batch, the price screen shows the stored price (0 here) with gross weight
     * checked. Entering 16200 and switching to net weight saves priceType "PUBLIC", both on the
     * server and in the list's row model.
     */
    @Test
    public void changingOnePriceAndItsType() throws Exception {
        MyBatchlistActivity list = openList(0, 4);
        row(list, "65100161002").findViewById(R.id.changePriceLayout).performClick();
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;

        ChangePriceActivity price = start(ChangePriceActivity.class, intent);
        assertEquals("65100161002", text(price, R.id.batchNo));
        assertEquals("0", text(price, R.id.edtPrice));
        assertTrue(checked(price, R.id.btnGrossWeight));
        type(price, R.id.edtPrice, "16200");
        check(price, R.id.btnNetWeight);
        // The weight buttons act as a pair, so checking net clears gross.
        assertFalse(checked(price, R.id.btnGrossWeight));
        price.findViewById(R.id.btnSubmit).performClick();
        waitUntil(price::isFinishing);

        // 300 is the result code this screen finishes with after a successful save, and the list
        // reads the new values from that result.
        assertEquals(300, shadowOf(price).getResultCode());
        shadowOf(list).receiveResult(intent, 300, shadowOf(price).getResultIntent());
        assertEquals(16200, (int) shownBatch(list, "65100161002").getDefaultPrice());
        assertEquals("PUBLIC", shownBatch(list, "65100161002").getPrizeType());
        assertEquals(16200, stored("65100161002").get("defaultPrice").getAsInt());
        assertEquals("PUBLIC", field("65100161002", "priceType"));
    }

    @Test
    public void repricingSelectedBatchesKeepsNetWeightForGuochu() throws Exception {
        MyBatchlistActivity list = openList(0, 4);
        list.findViewById(R.id.bulkOperation).performClick();
        row(list, "65100161001").performClick();
        row(list, "65100161002").performClick();
        list.findViewById(R.id.optPriceLayout).performClick();
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;

        ChangePriceActivity price = start(ChangePriceActivity.class, intent);
        // The two batch numbers are shown joined by a comma in selection order, and the price
        // starts empty because the two batches may differ.
        assertEquals("65100161001,65100161002", text(price, R.id.batchNo));
        assertEquals("", text(price, R.id.edtPrice));
        assertTrue(checked(price, R.id.btnNetWeight));
        // 国储棉 is priced by net weight only
        check(price, R.id.btnGrossWeight);
        assertEquals("国储棉只能按公重报价", ShadowToast.getTextOfLatestToast());
        assertFalse(checked(price, R.id.btnGrossWeight));
        type(price, R.id.edtPrice, "15000");
        price.findViewById(R.id.btnSubmit).performClick();
        waitUntil(price::isFinishing);

        shadowOf(list).receiveResult(intent, shadowOf(price).getResultCode(), shadowOf(price).getResultIntent());
        for (String id : new String[] {"65100161001", "65100161002"}) {
            assertEquals(15000, (int) shownBatch(list, id).getDefaultPrice());
            assertEquals("PUBLIC", field(id, "priceType"));
            assertEquals(15000, stored(id).get("defaultPrice").getAsInt());
        }
    }

    @Test
    public void aPriceAboveTheLimitCannotBeSubmitted() {
        Intent intent = new Intent(app, ChangePriceActivity.class);
        intent.putExtra("isGuochu", false);
        intent.putExtra("batchNo", "65100161002");
        intent.putExtra("defaultPrice", 0.0);
        intent.putExtra("priceType", "GROSS");
        ChangePriceActivity price = start(ChangePriceActivity.class, intent);
        type(price, R.id.edtPrice, "100001");
        assertFalse(price.findViewById(R.id.btnSubmit).isClickable());
        type(price, R.id.edtPrice, "100000");
        assertTrue(price.findViewById(R.id.btnSubmit).isClickable());
        // Leaving by txtBack finishes the screen without a save.
        price.findViewById(R.id.txtBack).performClick();
        assertTrue(price.isFinishing());
    }

    @Test
    public void deactivatingOneBatchAsksFirstAndTheListTellsOnLeaving() throws Exception {
        MyBatchlistActivity list = openList(0, 4);
        row(list, "65100161002").findViewById(R.id.changeStatusLayout).performClick();
        assertEquals("确定将批次设为失效？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.showMessage)).getText().toString());
        confirm(false);
        assertEquals("INV_AVAILABLE", shownBatch(list, "65100161002").getInventorySatus());

        row(list, "65100161002").findViewById(R.id.changeStatusLayout).performClick();
        confirm(true);
        waitUntil(() -> "INV_DEACTIVATED".equals(shownBatch(list, "65100161002").getInventorySatus()));
        assertEquals("INV_DEACTIVATED", field("65100161002", "inventoryStatusId"));
        assertEquals("失效", text(row(list, "65100161002"), R.id.status));

        // Leaving the list after a status change finishes with result code 500 and sets the static
        // flag asking the search screen to reload.
        list.findViewById(R.id.back).performClick();
        assertTrue(list.isFinishing());
        assertEquals(500, shadowOf(list).getResultCode());
        assertTrue(SearchDataHolder.isNeedRefreshSearch);
    }

    @Test
    public void selectAllThenDeactivateAllThenActivate() throws Exception {
        MyBatchlistActivity list = openList(0, 4);
        list.findViewById(R.id.bulkOperation).performClick();
        list.findViewById(R.id.selectAll).performClick();
        assertEquals("已选择4个批次", text(list, R.id.title));
        assertEquals("取消全选", text(list, R.id.selectAll));

        list.findViewById(R.id.optDeactiveLayout).performClick();
        confirm(true);
        // The server record of 65200161003 and the button turning off are both awaited, so the
        // list's own batches are checked only after the bulk change has been applied.
        waitUntil(() -> "INV_DEACTIVATED".equals(field("65200161003", "inventoryStatusId"))
                && !list.findViewById(R.id.optDeactiveLayout).isClickable());
        for (BatchModel batch : shown(list)) {
            assertEquals("INV_DEACTIVATED", batch.getInventorySatus());
        }
        list.findViewById(R.id.optActiveLayout).performClick();
        confirm(true);
        // Waits on 65100151005 and on the activate button turning off, the same two signals the
        // deactivation used.
        waitUntil(() -> "INV_AVAILABLE".equals(field("65100151005", "inventoryStatusId"))
                && !list.findViewById(R.id.optActiveLayout).isClickable());

        // A second press of select all clears the selection, and the title asks for a choice
        // again. Leaving bulk mode restores the title and hides the bulk buttons.
        list.findViewById(R.id.selectAll).performClick();
        assertEquals("请选择批次", text(list, R.id.title));
        list.findViewById(R.id.bulkOperation).performClick();
        assertEquals("我的批次", text(list, R.id.title));
        assertEquals(View.GONE, list.findViewById(R.id.optLayout).getVisibility());
    }

    // ---- the batch edit, opened by the React bridge's editBatch ----

    @Test
    public void editingABatchSavesItTellsReactAndRefreshesTheList() throws Exception {
        // Setting up MainActivity gives its React instance manager a current context, so the edit
        // screen has somewhere to emit its notification.
        Robolectric.buildActivity(MainActivity.class).setup();
        ReactContext react = MainActivity.mReactInstanceManager.getCurrentReactContext();
        MyBatchlistActivity list = openList(0, 4);
        // The list is open first, so it is alive to receive the edit's broadcast.
        BatchEditActivity edit = start(BatchEditActivity.class, withBatch(BatchEditActivity.class, bridgeBatch("65100161002")));
        assertEquals("65100161002", text(edit, R.id.batchNo));
        assertEquals("库尔勒中储棉库", text(edit, R.id.wareHouseName));
        assertTrue(checked(edit, R.id.grossWeightBtn));
        assertTrue(checked(edit, R.id.activeBtn));
        assertEquals("面议", ((EditText) edit.findViewById(R.id.price)).getHint().toString());
        // Save stays off until a value differs from the batch as it was opened.
        assertFalse(edit.findViewById(R.id.save).isClickable());

        edit.findViewById(R.id.wareHouseLayout).performClick();
        Intent pickIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The warehouse picker is started from the intent the edit screen asked for, then its
        // result is fed back like a platform result.
        WareHouseListActivity picker = start(WareHouseListActivity.class, pickIntent);
        ListView houses = (ListView) picker.findViewById(R.id.companyList);
        waitUntil(() -> houses.getAdapter() != null && houses.getAdapter().getCount() == 5);
        pick(houses, "济南棉花仓库");
        assertTrue(picker.isFinishing());
        shadowOf(edit).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("济南棉花仓库", text(edit, R.id.wareHouseName));
        assertTrue(edit.findViewById(R.id.save).isClickable());

        type(edit, R.id.price, "15900");
        check(edit, R.id.publicWeightBtn);
        // The count of emitted React events before saving marks where the save's own event will
        // appear.
        int events = react.getEmittedEvents().size();
        edit.findViewById(R.id.save).performClick();
        waitUntil(edit::isFinishing);

        JsonObject saved = stored("65100161002");
        assertEquals("W004", saved.get("warehouseId").getAsString());
        assertEquals(15900, saved.get("defaultPrice").getAsInt());
        assertEquals("PUBLIC", saved.get("priceType").getAsString());
        Intent result = shadowOf(edit).getResultIntent();
        // 102 is the result code after a save. The result extras carry the new price, price type,
        // warehouse id and name, and the unchanged status.
        assertEquals(102, shadowOf(edit).getResultCode());
        assertEquals(15900, (int) result.getDoubleExtra("editPrice", 0));
        assertEquals("PUBLIC", result.getStringExtra("priceType"));
        assertEquals("W004", result.getStringExtra("selectedWareHouseId"));
        assertEquals("济南棉花仓库", result.getStringExtra("selectedWareHouseName"));
        assertEquals("INV_AVAILABLE", result.getStringExtra("status"));
        // The save emits "crossModuleNotification" to React, with data naming the batchEditted
        // change.
        ReactContext.EmittedEvent event = react.getEmittedEvents().get(events);
        assertEquals("crossModuleNotification", event.name);
        assertTrue(event.data.toString().contains("batchEditted"));
        // the list hears the edit's broadcast and loads again
        waitUntil(() -> shownBatch(list, "65100161002").getDefaultPrice() == 15900);
        assertEquals("济南棉花仓库", shownBatch(list, "65100161002").getWareHouseName());
    }

    /**
     * Cancel puts back the opened values: active status, an empty price field and save turned off.
     * Back then finishes with RESULT_CANCELED, and the server keeps INV_AVAILABLE.
     */
    @Test
    public void cancellingAnEditRestoresItsValuesAndBackLeavesWithoutSaving() {
        BatchEditActivity edit = start(BatchEditActivity.class, withBatch(BatchEditActivity.class, bridgeBatch("65100161002")));
        check(edit, R.id.deactiveBtn);
        type(edit, R.id.price, "16000");
        assertTrue(edit.findViewById(R.id.save).isClickable());

        edit.findViewById(R.id.cancel).performClick();
        assertTrue(checked(edit, R.id.activeBtn));
        assertEquals("", text(edit, R.id.price));
        assertFalse(edit.findViewById(R.id.save).isClickable());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.backBtn).getVisibility());
        edit.findViewById(R.id.backBtn).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        assertEquals("INV_AVAILABLE", field("65100161002", "inventoryStatusId"));
    }

    /**
     * With only the price changed, the warehouse name in the result still comes from the opened
     * batch.
     */
    @Test
    public void anEditOfThePriceAloneKeepsTheWarehouseName() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        BatchEditActivity edit = start(BatchEditActivity.class, withBatch(BatchEditActivity.class, bridgeBatch("65100161002")));
        type(edit, R.id.price, "15900");
        edit.findViewById(R.id.save).performClick();
        waitUntil(edit::isFinishing);
        assertEquals("库尔勒中储棉库", shadowOf(edit).getResultIntent().getStringExtra("selectedWareHouseName"));
    }

    /**
     * 65100161001 is a 国储棉 batch, so switching it to gross is refused with a toast and changes
     * nothing to save. A price over 100000 is refused on save and the field is emptied.
     */
    @Test
    public void anEditRefusesPricesAboveTheLimitTypeChangesForGuochuAndWhatTheServerRefuses() throws Exception {
        BatchEditActivity edit = start(BatchEditActivity.class, withBatch(BatchEditActivity.class, bridgeBatch("65100161001")));
        check(edit, R.id.grossWeightBtn);
        assertEquals("国储棉不能修改计价方式", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.findViewById(R.id.save).isClickable());

        type(edit, R.id.price, "200000");
        edit.findViewById(R.id.save).performClick();
        assertEquals("价格不能超过100000元", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(edit, R.id.price));
        assertFalse(edit.isFinishing());

        // the server's reason for a refusal is told as it gives it
        BatchEditActivity other = start(BatchEditActivity.class, withBatch(BatchEditActivity.class, bridgeBatch("65200141006")));
        type(other, R.id.price, "15000");
        other.findViewById(R.id.save).performClick();
        waitUntil(() -> "无权修改批次 65200141006".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(other.isFinishing());
    }

    // ---- the warehouse pickers ----

    @Test
    public void theWarehouseListSearchesByPinyinClearsAndGoesBack() throws Exception {
        WareHouseListActivity picker = start(WareHouseListActivity.class, new Intent(app, WareHouseListActivity.class));
        ListView houses = (ListView) picker.findViewById(R.id.companyList);
        waitUntil(() -> houses.getAdapter() != null && houses.getAdapter().getCount() == 5);

        type(picker, R.id.query, "kuerle");
        waitUntil(() -> houses.getAdapter().getCount() == 1);
        assertEquals("库尔勒中储棉库", ((CompanyModel) houses.getAdapter().getItem(0)).getFacilityName());
        picker.findViewById(R.id.clearIcon).performClick();
        assertEquals(0, houses.getAdapter().getCount());
        waitUntil(() -> houses.getAdapter().getCount() == 5);
        picker.findViewById(R.id.backBtn).performClick();
        assertTrue(picker.isFinishing());
        assertNull(shadowOf(picker).getResultIntent());
    }

    /**
     * Opening BatchUploadActivity in batch mode fills the static warehouse history with 2 entries.
     * The search screen shows them under 历史记录, with 奎屯棉花储备库 first.
     */
    @Test
    public void theWarehouseSearchShowsRecentWarehousesSearchesAndPicks() throws Exception {
        Intent upload = new Intent(app, BatchUploadActivity.class);
        upload.putExtra("batch", true);
        start(BatchUploadActivity.class, upload);
        waitUntil(() -> SearchDataHolder.localWarehouselist.size() == 2);

        WareHouseSearchActivity search = start(WareHouseSearchActivity.class, new Intent(app, WareHouseSearchActivity.class));
        ListView houses = (ListView) search.findViewById(R.id.companyList);
        assertEquals("历史记录", text(search, R.id.resultTypeTxt));
        assertEquals(2, houses.getAdapter().getCount());
        assertEquals("奎屯棉花储备库", ((WarehouseModel) houses.getAdapter().getItem(0)).getFacilityName());

        // Any query switches the heading to 搜索结果. "棉花" finds 3 warehouses, and "上海" finds none and
        // shows the no-data notice.
        type(search, R.id.query, "棉花");
        waitUntil(() -> text(search, R.id.resultTypeTxt).equals("搜索结果"));
        assertEquals(3, houses.getAdapter().getCount());
        type(search, R.id.query, "上海");
        waitUntil(() -> houses.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, search.findViewById(R.id.notice_nodata).getVisibility());
        // Clearing goes straight back to the 2 history entries with no wait, unlike the
        // server-loaded lists above.
        search.findViewById(R.id.clearIcon).performClick();
        assertEquals(2, houses.getAdapter().getCount());
        // Picking from history finishes the screen with the chosen warehouse's id in the result.
        pick(houses, "库尔勒中储棉库");
        assertTrue(search.isFinishing());
        assertEquals("W002", shadowOf(search).getResultIntent().getStringExtra("selectedWareHouseId"));
    }

    /**
     * Each pass opens a fresh create dialog and submits one name. The empty name and "abc" are
     * each refused with their toast, and the Chinese name is accepted and returned as the selected
     * warehouse name.
     */
    @Test
    public void creatingAWarehouseNeedsAChineseName() {
        WareHouseSearchActivity search = start(WareHouseSearchActivity.class, new Intent(app, WareHouseSearchActivity.class));
        type(search, R.id.query, "abc");
        assertEquals(View.VISIBLE, search.findViewById(R.id.createBtn).getVisibility());
        String[] names = {"", "abc", "新疆第一棉库"};
        for (String name : names) {
            search.findViewById(R.id.createBtn).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText(name);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(search.isFinishing());
        assertEquals("新疆第一棉库", shadowOf(search).getResultIntent().getStringExtra("selectedWareHouseName"));
        assertTrue(ShadowToast.showedToast("仓库名称不能为空"));
        assertTrue(ShadowToast.showedToast("仓库名称只能是中文"));
    }

    /**
     * The server is stopped after the screen has started, so the search itself fails and the
     * screen shows the network toast instead of finishing.
     */
    @Test
    public void searchingWithTheServerDownSaysSo() throws Exception {
        WareHouseSearchActivity search = start(WareHouseSearchActivity.class, new Intent(app, WareHouseSearchActivity.class));
        server.stop();
        type(search, R.id.query, "棉花");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());
    }

    // ---- the edit of a found batch for an application ----

    @Test
    public void aFoundBatchTakesAWarehouseAndPriceIntoTheApplication() throws Exception {
        BatchModel batch = bridgeBatch("65100161002");
        BatchEditForSearchActivity edit = start(BatchEditForSearchActivity.class, withBatch(BatchEditForSearchActivity.class, batch));
        assertEquals("库尔勒中储棉库", text(edit, R.id.warehouseTxt));
        assertEquals("40.412", text(edit, R.id.weightInput));
        check(edit, R.id.pricePublicBtn);
        assertEquals("39.119", text(edit, R.id.weightInput));
        type(edit, R.id.defaultpriceInput, "15800.456");
        // The price keeps two decimals by cutting off the rest, not by rounding: 15800.456 becomes
        // 15800.45, while rounding would give 15800.46.
        assertEquals("15800.45", text(edit, R.id.defaultpriceInput));

        edit.findViewById(R.id.warehouseTxt).performClick();
        Intent pickIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(WareHouseSearchActivity.class.getName(), pickIntent.getComponent().getClassName());
        Intent picked = new Intent().putExtra("selectedWareHouseName", "济南棉花仓库").putExtra("selectedWareHouseId", "W004");
        // Result code 200 with the two extras is what the warehouse search returns on a pick, so
        // the edit screen takes the new name.
        shadowOf(edit).receiveResult(pickIntent, 200, picked);
        assertEquals("济南棉花仓库", text(edit, R.id.warehouseTxt));

        edit.findViewById(R.id.submitBtn).performClick();
        // Submitting starts BatchUploadActivity in batch mode with the edited model, carrying the
        // new warehouse W004, the trimmed price and "PUBLIC", then finishes.
        Intent upload = nextScreen(edit);
        assertEquals(BatchUploadActivity.class.getName(), upload.getComponent().getClassName());
        assertTrue(upload.getBooleanExtra("batch", false));
        BatchModel added = (BatchModel) upload.getSerializableExtra("selectedBatchModel");
        assertEquals("W004", added.getWareHouseId());
        assertEquals(15800.45, added.getDefaultPrice(), 0.001);
        assertEquals("PUBLIC", added.getPrizeType());
        assertTrue(edit.isFinishing());
    }

    /**
     * With no price type, the weight field starts empty. Submitting falls back to "GROSS" and
     * keeps the original warehouse W002 and gross weight 40.412.
     */
    @Test
    public void aFoundBatchWithoutAPriceTypeKeepsItsWarehouseAndWeight() throws Exception {
        BatchModel batch = bridgeBatch("65100161002");
        batch.setPrizeType(null);
        BatchEditForSearchActivity edit = start(BatchEditForSearchActivity.class, withBatch(BatchEditForSearchActivity.class, batch));
        assertEquals("", text(edit, R.id.weightInput));
        edit.findViewById(R.id.submitBtn).performClick();
        BatchModel added = (BatchModel) nextScreen(edit).getSerializableExtra("selectedBatchModel");
        assertEquals("W002", added.getWareHouseId());
        assertEquals("GROSS", added.getPrizeType());
        assertEquals(40.412, added.getWeightGross(), 0.001);
    }

    @Test
    public void leavingAFoundBatchsEditAsksFirstAndGuochuStaysNet() {
        BatchEditForSearchActivity edit = start(BatchEditForSearchActivity.class,
                withBatch(BatchEditForSearchActivity.class, bridgeBatch("65100161001")));
        check(edit, R.id.priceGrossBtn);
        assertEquals("国储棉暂不支持将结算类型改为毛重", ShadowToast.getTextOfLatestToast());
        assertTrue(checked(edit, R.id.pricePublicBtn));

        edit.findViewById(R.id.backBtn).performClick();
        confirm(false);
        assertFalse(edit.isFinishing());
        edit.onBackPressed();
        confirm(true);
        assertTrue(edit.isFinishing());
    }
}
