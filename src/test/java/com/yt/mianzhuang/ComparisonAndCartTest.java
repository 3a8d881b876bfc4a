/*
 * End-to-end tests, run under Robolectric, for the comparison table, the favourites list, the
 * shopping cart, the order screen and the consignee editor, all talking to the test server the
 * shared base sets up. Each test seeds the user's lists on that server over HTTP, starts the real
 * screens, taps their views, then checks both the shown rows and the server's copy of the list
 * through `onServer`. Loads finish on other threads, so each check either polls with `waitUntil`
 * or runs the main looper with `idle` before reading views. Screens hand off through intents, and
 * results are delivered by hand with `receiveResult`, so a test must start the screens in the
 * order the app would.
 */
package com.yt.mianzhuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.BaseShareContent;
import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.model.improvement.UserLoginModel;
import com.yt.mianzhuang.reactnative.RNCommonActivity;
import com.yt.mianzhuang.utils.HttpTools;
import com.yt.mianzhuang.utils.MianzhuangAppUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ComparisonAndCartTest extends AppTest {

    /**
     * The buyer already has one batch in each list before any test adds more: 65100161002 to
     * compare, 65100161001 as a favourite, and 65100151005 in the cart. The `startCompare(1)`,
     * `startFavourites(1)` and `startCart(1)` calls made right after `logIn` rely on this.
     */
    private static final String BUYER = "13900000002";
    private static final String OWNER = "13800000001";

    /** Adds batches to a user's list on the stand-in, as another screen or device would have. */
    private void addOnServer(String user, String usage, String ids) throws Exception {
        // Several batch numbers go in one request, comma-separated. The reply is ignored, so a
        // failed add only shows up later as a row count that is never reached.
        HttpTools.send("GET", ServiceAddress.ADD_FAV + "userLoginId=" + user + "&usage=" + usage + "&productId=" + ids, null, null, null, "");
    }

    /** The buyer logged in, with more batches in one of the lists. */
    private void buyerWith(String usage, String ids) throws Exception {
        logIn(BUYER, "buyer888");
        addOnServer(BUYER, usage, ids);
    }

    /** The batch numbers of a user's list as the stand-in holds it. */
    private List<String> onServer(String user, String usage) throws Exception {
        // The second element of the array `send` returns is read as the body. This reads
        // `COLLECTION_QUERY` anew on each call, so once `reloadGettingAPage` has pointed that
        // field elsewhere, this no longer returns the list.
        JSONArray items = new JSONObject(HttpTools.send("GET", ServiceAddress.COLLECTION_QUERY + "&usage=" + usage + "&userLoginId=" + user,
                null, null, null, "")[1]).getJSONArray("response");
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < items.length(); i++) {
            ids.add(items.getJSONObject(i).getString("productId_s"));
        }
        return ids;
    }

    /**
     * Runs the main looper through 100 ms of clock, so posted layout passes and handler messages
     * run before the test reads any views.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The row a list shows for a position, scrolled into view. */
    private static View shownRow(ListView list, int position) {
        // `setSelection` only takes effect at the next layout pass, which `idle` runs. Without it,
        // `getChildAt` would index stale children, or return null when the position is off screen.
        list.setSelection(position);
        idle();
        // Children are indexed from the first visible row. For example, with rows 15 to 22 on
        // screen, position 17 is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static int iconOf(View row, int id) {
        // Gives the resource id the icon's drawable was made from, so a test can tell which icon
        // is shown without comparing bitmaps.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    // ---- comparison ----

    /** The main screen starts first, as when the program runs; then the comparison table loads. */
    private BatchCompareActivity startCompare(int columns) throws Exception {
        // The comparison screen is started only after the main screen, in the same order as a real
        // run.
        Robolectric.buildActivity(MainActivity.class).setup();
        BatchCompareActivity compare = Robolectric.buildActivity(BatchCompareActivity.class).setup().get();
        ListView table = (ListView) compare.findViewById(R.id.hscrollview);
        // `columns` counts the user's whole compare list, including the batch the buyer already
        // holds. Three added batches plus that one give 4.
        waitUntil(() -> table.getAdapter() != null && SearchDataHolder.comparisonBatches.size() == columns);
        idle();
        return compare;
    }

    @Test
    public void comparisonTableShowsUpToFourBatches() throws Exception {
        // 65100161002, which the buyer already holds, takes column one, so the three added batches
        // fill columns two to four.
        buyerWith("compare", "65100161001,65200161003,61400161004");
        BatchCompareActivity compare = startCompare(4);
        ListView table = (ListView) compare.findViewById(R.id.hscrollview);

        // The table has one row per compared field. The tests below reach fixed positions: 0 batch
        // numbers, 17 price, 19 status, 20 favourite, 21 cart and 22 remove.
        assertEquals(23, table.getAdapter().getCount());
        View numbers = shownRow(table, 0);
        assertEquals("批次号", text(numbers, R.id.batchNoLabel));
        assertEquals("65100161002", text(numbers, R.id.batchNoOne));
        assertEquals("61400161004", text(numbers, R.id.batchNoFour));
        // An empty column shows "-" and has no icon, as the status and cart rows below show for
        // column three.
        View price = shownRow(table, 17);
        assertEquals("面议", text(price, R.id.batchNoOne));
        assertEquals("15800", text(price, R.id.batchNoTwo));
        View status = shownRow(table, 19);
        assertEquals("可用", text(status, R.id.batchNoOne));
        assertEquals("-", text(status, R.id.batchNoThree));
        View cart = shownRow(table, 21);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.batchNoTwoIcon).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.batchNoThreeIcon).getVisibility());
        // the rows follow the header's horizontal scroll
        compare.findViewById(R.id.head).findViewById(R.id.horizontalScrollView1).scrollTo(120, 0);
        idle();
        View row = cart.findViewById(R.id.horizontalScrollView1);
        // each drawn frame moves the row's smooth scroll on
        waitUntil(() -> {
            // `computeScroll` is called by hand because no frames are drawn here, and each call
            // moves the row's scroller one step toward the header's position.
            row.computeScroll();
            return row.getScrollX() == 120;
        });
    }

    @Test
    public void comparisonOpensABatchFromItsNumberAndGoesBack() throws Exception {
        logIn(BUYER, "buyer888");
        BatchCompareActivity compare = startCompare(1);
        ListView table = (ListView) compare.findViewById(R.id.hscrollview);
        // The number in column one opens that batch. With only the buyer's own batch loaded, that
        // batch is 65100161002.
        shownRow(table, 0).findViewById(R.id.batchNoOne).performClick();

        // `nextScreen` presumably reads the last intent the screen started. The assertion only
        // needs its target class and its `productId` extra.
        Intent detail = nextScreen(compare);
        assertEquals(RNCommonActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("65100161002", detail.getStringExtra("productId"));
        compare.findViewById(R.id.txtBack).performClick();
        assertTrue(compare.isFinishing());
    }

    @Test
    public void comparisonTogglesFavouriteAndCart() throws Exception {
        buyerWith("compare", "65100161001");
        BatchCompareActivity compare = startCompare(2);
        ListView table = (ListView) compare.findViewById(R.id.hscrollview);
        View loading = compare.findViewById(R.id.loading);

        // 65100161001 is a favourite: a tap removes it, a second tap adds it back
        shownRow(table, 20).findViewById(R.id.batchNoTwoIcon).performClick();
        // The loading view hides when the request's answer is handled. Waiting for it makes sure
        // the server has changed before `onServer` is read.
        waitUntil(() -> loading.getVisibility() == View.GONE);
        assertFalse(onServer(BUYER, "favor").contains("65100161001"));
        // The icon follows the answer. With the favourite removed it shows the add icon, and once
        // the favourite is added back it shows the added icon.
        assertEquals(R.drawable.addtofavorite, iconOf(shownRow(table, 20), R.id.batchNoTwoIcon));
        shownRow(table, 20).findViewById(R.id.batchNoTwoIcon).performClick();
        waitUntil(() -> loading.getVisibility() == View.GONE);
        assertTrue(onServer(BUYER, "favor").contains("65100161001"));
        assertEquals(R.drawable.favorite_added, iconOf(shownRow(table, 20), R.id.batchNoTwoIcon));

        // Row 21 is the cart row. Column one's batch is 65100161002, which is why that number is
        // looked up on the server and in `SearchDataHolder`.
        shownRow(table, 21).findViewById(R.id.batchNoOneIcon).performClick();
        waitUntil(() -> loading.getVisibility() == View.GONE);
        assertTrue(onServer(BUYER, "shopCart").contains("65100161002"));
        assertEquals(R.drawable.t_shoppingcart_s, iconOf(shownRow(table, 21), R.id.batchNoOneIcon));
        // Besides the server's copy, the shared in-memory cart is updated as well, and other
        // screens read that cart.
        assertTrue(SearchDataHolder.hasShopCart("65100161002"));
    }

    @Test
    public void comparisonTapsInARowKeepTheirOwnOperations() throws Exception {
        buyerWith("compare", "65100161001");
        BatchCompareActivity compare = startCompare(2);
        ListView table = (ListView) compare.findViewById(R.id.hscrollview);
        View favourites = shownRow(table, 20);
        View carts = shownRow(table, 21);
        // the cart tap comes before the favourite's answer
        favourites.findViewById(R.id.batchNoOneIcon).performClick();
        carts.findViewById(R.id.batchNoTwoIcon).performClick();
        // Two requests are in flight at once: favourite for column one (65100161002) and cart for
        // column two (65100161001). The wait ends only when each has landed on its own batch.
        waitUntil(() -> SearchDataHolder.hasShopCart("65100161001") && SearchDataHolder.hasCollected("65100161002"));
        // Neither tap may take over the other's operation or batch. If the cart tap had replaced
        // the pending favourite, 65100161002 would end up in the cart.
        assertFalse(SearchDataHolder.hasShopCart("65100161002"));
        assertTrue(onServer(BUYER, "favor").contains("65100161002"));
    }

    @Test
    public void comparisonRemovesABatch() throws Exception {
        buyerWith("compare", "65100161001");
        BatchCompareActivity compare = startCompare(2);
        ListView table = (ListView) compare.findViewById(R.id.hscrollview);

        // Row 22 removes column one's batch (65100161002). The table redraws at once, before the
        // server confirms.
        shownRow(table, 22).findViewById(R.id.batchNoOneIcon).performClick();
        idle();
        // The remaining batch shifts left into column one, and column two is left empty.
        assertEquals("65100161001", text(shownRow(table, 0), R.id.batchNoOne));
        assertEquals("-", text(shownRow(table, 22), R.id.batchNoTwo));
        // The server's removal lands later than the redraw, so it is polled, and any failed query
        // counts as "not yet".
        waitUntil(() -> {
            try {
                return !onServer(BUYER, "compare").contains("65100161002");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void comparisonSendsALoggedOutFavouriteToLogin() throws Exception {
        // With no user logged in, the lists are kept under the device's client id.
        addOnServer(app.getClientInfo().getClientId(), "compare", "65100161001");
        // the device keeps its id, and so its list, at the next start
        restartApp();
        BatchCompareActivity compare = startCompare(1);
        ListView table = (ListView) compare.findViewById(R.id.hscrollview);
        // A favourite tap while logged out opens the login screen instead of sending a request, so
        // the loading view must stay hidden.
        shownRow(table, 20).findViewById(R.id.batchNoOneIcon).performClick();

        assertEquals(ZhuangLoginActivity.class.getName(), nextScreen(compare).getComponent().getClassName());
        assertEquals(View.GONE, compare.findViewById(R.id.loading).getVisibility());
    }

    // ---- favourites ----

    /** A list screen once its first load has given it rows batches. */
    private static <T extends Activity> T startList(Class<T> screen, List<BatchModel> shown, int rows) throws Exception {
        // `setup` runs create, start and resume, which makes the screen start its first load.
        T activity = Robolectric.buildActivity(screen).setup().get();
        // The wait reads the list object passed in. It follows the rows only while the screen
        // fills that same object, not if the `SearchDataHolder` field is given a new list.
        waitUntil(() -> batchList(activity).getAdapter() != null && shown.size() == rows);
        idle();
        return activity;
    }

    private BatchCollectionActivity startFavourites(int rows) throws Exception {
        return startList(BatchCollectionActivity.class, SearchDataHolder.collects, rows);
    }

    /** The favourites' or the cart's list. */
    private static ListView batchList(Activity screen) {
        // The favourites screen has `collectionList`, and the cart has `refreshList`. Any screen
        // with neither fails here with a NullPointerException.
        View list = screen.findViewById(R.id.collectionList);
        // The rows live in the ListView inside the pull-to-refresh wrapper, not in the wrapper
        // itself.
        return ((PullToRefreshListView) (list == null ? screen.findViewById(R.id.refreshList) : list)).getRefreshableView();
    }

    /** Pulls a list down while its reload gets a page where the list was expected, and waits for the reload's end. */
    private static void reloadGettingAPage(Activity screen, int listId) throws Exception {
        // This changes a static address for the rest of the test, so every later list query,
        // including `onServer`, gets the `ASSISTANT` reply instead of a list.
        ServiceAddress.COLLECTION_QUERY = ServiceAddress.ASSISTANT + "?";
        PullToRefreshListView refresh = (PullToRefreshListView) screen.findViewById(listId);
        // The pull of 300 pixels is meant to pass the refresh threshold, so the release starts a
        // reload.
        pull(refresh, 300);
        // `isRefreshing` turns false only once the reload's answer has been handled, even when
        // that answer could not be parsed.
        waitUntil(() -> !refresh.isRefreshing());
        idle();
    }

        /** The row of a batch in a favourites or cart list, scrolled into view. */
    private static View rowOf(ListView list, String batchNo) {
        // The index goes over the adapter's items, not over the shown children. Items that are not
        // `BatchModel` are skipped, and an unknown batch number fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof BatchModel && ((BatchModel) item).getBatchNo().equals(batchNo)) {
                return shownRow(list, i);
            }
        }
        throw new AssertionError("no row " + batchNo);
    }

    @Test
    public void favouritesListSelectAndDelete() throws Exception {
        // Together with the buyer's existing favourite 65100161001, this gives 3 rows.
        buyerWith("favor", "65100161002,61400161004");
        BatchCollectionActivity favourites = startFavourites(3);
        ListView list = batchList(favourites);
        View delete = favourites.findViewById(R.id.deleteSelected);
        // Delete stays disabled until a row is selected, and it goes back to disabled whenever the
        // selection becomes empty.
        assertFalse(delete.isEnabled());
        View first = rowOf(list, "65100161001");
        assertEquals("5.2", text(first, R.id.percentAvgWet));
        assertEquals("2.4", text(first, R.id.percentAvgDust));

        // Select-all swaps its own button for the unselect-all one. Unselecting all turns off both
        // delete and share.
        favourites.findViewById(R.id.selectedAll).performClick();
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.unSelectedAll).getVisibility());
        assertTrue(delete.isEnabled());
        favourites.findViewById(R.id.unSelectedAll).performClick();
        assertFalse(delete.isEnabled());
        assertFalse(favourites.findViewById(R.id.share).isEnabled());

        rowOf(list, "61400161004").findViewById(R.id.selector).performClick();
        assertTrue(delete.isEnabled());
        delete.performClick();
        waitUntil(() -> SearchDataHolder.collects.size() == 2);
        // Only the selected 61400161004 is removed. The server keeps the other two in their order.
        assertEquals(List.of("65100161001", "65100161002"), onServer(BUYER, "favor"));
        assertFalse(delete.isEnabled());
    }

    @Test
    public void favouritesShareTheSelectedBatches() throws Exception {
        buyerWith("favor", "65100161002");
        BatchCollectionActivity favourites = startFavourites(2);
        favourites.findViewById(R.id.selectedAll).performClick();
        favourites.findViewById(R.id.share).performClick();
        // The share board is the most recent popup the app opened, so it has to be read before any
        // other popup appears.
        PopupWindow board = shadowOf(app).getLatestPopupWindow();
        List<BaseShareContent> posted = UMServiceFactory.getUMSocialService("com.umeng.share").getPostedContents();
        // The social service keeps every posted content, so the count is taken first and the new
        // entry is found at index `before`.
        int before = posted.size();
        board.getContentView().findViewById(R.id.wechat).performClick();

        waitUntil(() -> posted.size() == before + 1);
        String link = posted.get(before).getTargetUrl();
        // The link names the share id and the list type. Fetching it must give a page that lists
        // both selected batches.
        assertTrue(link.startsWith(ServiceAddress.SHARE_BATCH + "wechatShareId="));
        assertTrue(link.endsWith("&type=favor"));
        String page = HttpTools.send("GET", link, null, null, null, "")[1];
        assertTrue(page.contains("65100161001") && page.contains("65100161002"));
        assertFalse(board.isShowing());
    }

    @Test
    public void favouritesOpenABatchAndGoBack() throws Exception {
        logIn(BUYER, "buyer888");
        BatchCollectionActivity favourites = startFavourites(1);
        rowOf(batchList(favourites), "65100161001").performClick();

        // The detail screen is started for a result, so the request code can be checked.
        ShadowActivity.IntentForResult detail = shadowOf(favourites).getNextStartedActivityForResult();
        assertEquals(RNCommonActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals("65100161001", detail.intent.getStringExtra("productId"));
        assertEquals(205, detail.requestCode);
        favourites.findViewById(R.id.backBtn).performClick();
        assertTrue(favourites.isFinishing());
    }

    @Test
    public void favouritesReloadOnTheirBroadcasts() throws Exception {
        logIn(BUYER, "buyer888");
        BatchCollectionActivity favourites = startFavourites(1);
        addOnServer(BUYER, "favor", "65100161002");

        // With `needRequest` false, the broadcast only redraws from memory. The batch just added
        // on the server must not show up yet.
        Intent redraw = new Intent("com.yt.mianzhuang.batch.refresh");
        redraw.putExtra("needRequest", false);
        favourites.sendBroadcast(redraw);
        idle();
        assertEquals(1, SearchDataHolder.collects.size());
        favourites.sendBroadcast(new Intent("com.yt.mianzhuang.synchronization.favor"));
        // The favourites sync broadcast fetches from the server, giving 2 rows.
        waitUntil(() -> SearchDataHolder.collects.size() == 2);
        addOnServer(BUYER, "favor", "65200141006");
        // A refresh broadcast without the extra does fetch, since the count reaches 3.
        favourites.sendBroadcast(new Intent("com.yt.mianzhuang.batch.refresh"));
        waitUntil(() -> SearchDataHolder.collects.size() == 3);
        assertEquals(View.GONE, favourites.findViewById(R.id.collection_notice_nodata).getVisibility());
    }

    @Test
    public void favouritesWithoutNetworkOrAnAnswerSaySoAndKeepTheirRows() throws Exception {
        logIn(BUYER, "buyer888");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline. The first tap then
        // shows the not-connected toast instead of a request going out.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        BatchCollectionActivity favourites = Robolectric.buildActivity(BatchCollectionActivity.class).setup().get();
        favourites.findViewById(R.id.selectedAll).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
        // The saved network info is put back, so the next refresh broadcast reaches the server and
        // loads the single favourite.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        favourites.sendBroadcast(new Intent("com.yt.mianzhuang.batch.refresh"));
        waitUntil(() -> SearchDataHolder.collects.size() == 1);

        // a page where the list was expected leaves the list as it was
        reloadGettingAPage(favourites, R.id.collectionList);
        assertEquals(1, batchesIn(batchList(favourites)).size());

        // so does a delete that can't reach the server
        server.stop();
        // With the server stopped, the delete fails with the network-error toast. The list is left
        // unchanged and delete stays enabled, so it can be tried again.
        favourites.findViewById(R.id.selectedAll).performClick();
        favourites.findViewById(R.id.deleteSelected).performClick();
        waitUntil(() -> app.getString(R.string.yt_exception_networkexception).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, SearchDataHolder.collects.size());
        assertTrue(favourites.findViewById(R.id.deleteSelected).isEnabled());
    }

    // ---- cart ----

    private ShopCartActivity startCart(int rows) throws Exception {
        // This is the same list startup as for favourites, but it waits on the cart's shared list.
        return startList(ShopCartActivity.class, SearchDataHolder.shopcartlist, rows);
    }

    @Test
    public void cartSelectsWithARunningTotal() throws Exception {
        // Together with the buyer's 65100151005, this gives 3 rows.
        buyerWith("shopCart", "65100161001,61400161004");
        ShopCartActivity cart = startCart(3);
        ListView list = batchList(cart);
        assertEquals("合计：¥0.00", text(cart, R.id.sumAccount));
        assertFalse(cart.findViewById(R.id.settle).isEnabled());

        // The total is price × weight summed over the selected batches.
        rowOf(list, "65100151005").findViewById(R.id.selector).performClick();
        assertEquals("合计：¥595200.60", text(cart, R.id.sumAccount)); // 15300 × 38.902
        assertTrue(cart.findViewById(R.id.settle).isEnabled());
        // Select-all adds 65100161001 (620118.40) to 65100151005 (595200.60), which gives
        // 1215319.00. The out-of-stock 61400161004 is left out.
        cart.findViewById(R.id.selectAll).performClick();
        assertEquals("合计：¥1215319.00", text(cart, R.id.sumAccount)); // + 15800 × 39.248
        // an item out of stock has no selector and can't be selected
        assertEquals(View.GONE, rowOf(list, "61400161004").findViewById(R.id.selector).getVisibility());
        assertFalse(SearchDataHolder.shopcartlist.get(2).isHasSelectedInShopCart());

        // Unselecting 65100161001 takes its 620118.40 away again, which leaves the first batch's
        // total.
        rowOf(list, "65100161001").findViewById(R.id.selector).performClick();
        assertEquals("合计：¥595200.60", text(cart, R.id.sumAccount));
    }

    @Test
    public void cartEditModeDeletesAndClears() throws Exception {
        buyerWith("shopCart", "65100161001,61400161004");
        ShopCartActivity cart = startCart(3);
        ListView list = batchList(cart);
        // Edit mode relabels the button "完成" and swaps the settle bar for the delete/clear bar.
        cart.findViewById(R.id.editBtn).performClick();
        assertEquals("完成", text(cart, R.id.editBtn));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.opLayout).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.settleLayout).getVisibility());

        rowOf(list, "61400161004").findViewById(R.id.selector).performClick();
        assertTrue(cart.findViewById(R.id.delete).isEnabled());
        // Only the selected out-of-stock batch is deleted, so 2 rows remain.
        cart.findViewById(R.id.delete).performClick();
        waitUntil(() -> SearchDataHolder.shopcartlist.size() == 2);
        assertEquals(List.of("65100151005", "65100161001"), onServer(BUYER, "shopCart"));

        // Clear empties the whole cart without any selection, and the no-data notice appears.
        cart.findViewById(R.id.cleanup).performClick();
        waitUntil(() -> SearchDataHolder.shopcartlist.isEmpty());
        assertEquals(List.of(), onServer(BUYER, "shopCart"));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.notice_nodata).getVisibility());

        // filled again, the cart shows its bar again, and selecting all lets the batches be deleted
        addOnServer(BUYER, "shopCart", "65100161001");
        // The sync broadcast reloads from the server. Even though the cart is still in edit mode
        // with no rows, the delete bar shows again.
        cart.sendBroadcast(new Intent("com.yt.mianzhuang.synchronization.shopcart"));
        waitUntil(() -> SearchDataHolder.shopcartlist.size() == 1);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.opLayout).getVisibility());
        cart.findViewById(R.id.selectAll).performClick();
        assertTrue(cart.findViewById(R.id.delete).isEnabled());
        cart.findViewById(R.id.backBtn).performClick();
        assertTrue(cart.isFinishing());
    }

    @Test
    public void cartKeepsItsBatchesWhenAReloadOrADeleteFails() throws Exception {
        buyerWith("shopCart", "65100161001");
        ShopCartActivity cart = startCart(2);
        // The unreadable reply leaves both rows in place.
        reloadGettingAPage(cart, R.id.refreshList);
        assertEquals(2, batchesIn(batchList(cart)).size());
        server.stop();
        // With the server down, a sync fails with the network-error toast and still keeps the
        // rows.
        cart.sendBroadcast(new Intent("com.yt.mianzhuang.synchronization.shopcart"));
        waitUntil(() -> app.getString(R.string.yt_exception_networkexception).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, batchesIn(batchList(cart)).size());

        // The toast is cleared so that the next wait sees the clear's own error, not the one left
        // from the sync.
        ShadowToast.reset();
        cart.findViewById(R.id.editBtn).performClick();
        // Clearing while offline keeps the shared cart and leaves clear enabled.
        cart.findViewById(R.id.cleanup).performClick();
        waitUntil(() -> app.getString(R.string.yt_exception_networkexception).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, SearchDataHolder.shopcartlist.size());
        assertTrue(cart.findViewById(R.id.cleanup).isEnabled());
    }

    @Test
    public void cartSettlesAfterTheLoginItAsksFor() throws Exception {
        // The cart is filled under the device's client id, so it is loaded while the user is
        // logged out.
        addOnServer(app.getClientInfo().getClientId(), "shopCart", "65100161001");
        ShopCartActivity cart = startCart(1);
        rowOf(batchList(cart), "65100161001").findViewById(R.id.selector).performClick();
        cart.findViewById(R.id.settle).performClick();

        Intent login = nextScreen(cart);
        assertEquals(ZhuangLoginActivity.class.getName(), login.getComponent().getClassName());
        ZhuangLoginActivity loginScreen = start(ZhuangLoginActivity.class, login);
        type(loginScreen, R.id.username_input, BUYER);
        type(loginScreen, R.id.password_input, "buyer888");
        loginScreen.findViewById(R.id.login).performClick();
        waitUntil(loginScreen::isFinishing);
        // The login screen's result code is delivered by hand, since Robolectric does not pass
        // results between screens.
        shadowOf(cart).receiveResult(login, shadowOf(loginScreen).getResultCode(), null);

        // back on the cart: the buyer's cart, nothing selected yet
        waitUntil(() -> batchesIn(batchList(cart)).stream().map(BatchModel::getBatchNo).toList().equals(List.of("65100151005")));
        assertEquals("合计：¥0.00", text(cart, R.id.sumAccount));
        assertFalse(cart.findViewById(R.id.settle).isEnabled());
        // The cart now shows the buyer's list, not the device's. The device's 65100161001 stays on
        // the server under the client id, and no merge happens.
        SubmitOrderActivity order = settle(cart, "65100151005");
        assertEquals("合计：¥595200.60", text(cart, R.id.sumAccount));
        assertEquals("65100151005", text(shownRow((ListView) order.findViewById(R.id.orderListView), 1), R.id.batchNoTxt));
        // Settling does not touch the device's list.
        assertEquals(List.of("65100161001"), onServer(app.getClientInfo().getClientId(), "shopCart"));
    }

    // ---- order ----

    /** The cart with one batch selected, settled: the order screen as the cart starts it. */
    private SubmitOrderActivity settle(ShopCartActivity cart, String batchNo) throws Exception {
        // Assumes nothing is selected yet. Tapping an already selected row would unselect it, and
        // settle would stay disabled.
        rowOf(batchList(cart), batchNo).findViewById(R.id.selector).performClick();
        cart.findViewById(R.id.settle).performClick();
        // The order screen is built from the intent the cart sent. The cart gets no result until a
        // test calls `receiveResult`.
        ShadowActivity.IntentForResult order = shadowOf(cart).getNextStartedActivityForResult();
        assertEquals(100, order.requestCode);
        return Robolectric.buildActivity(SubmitOrderActivity.class, order.intent).setup().get();
    }

    @Test
    public void orderIsSubmittedAndLeavesTheCart() throws Exception {
        // The cart holds 65100151005 and 65100161001, and only the first is ordered.
        buyerWith("shopCart", "65100161001");
        ShopCartActivity cart = startCart(2);
        SubmitOrderActivity order = settle(cart, "65100151005");
        // The consignee is filled from the buyer's company info once loading ends. The phone text
        // being set is the sign that this is done.
        waitUntil(() -> text(order, R.id.consignPhoneTxt).length() > 0
                && order.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals("齐鲁纺织", text(order, R.id.companyNameTxt));
        assertEquals("李明", text(order, R.id.consignPersonTxt));
        assertEquals("山东", text(order, R.id.consignProvinceTxt));
        assertEquals("济南市历城区工业北路88号", text(order, R.id.consignAddressTxt));
        View row = shownRow((ListView) order.findViewById(R.id.orderListView), 1);
        assertEquals("65100151005", text(row, R.id.batchNoTxt));
        assertEquals("38.902吨/公重", text(row, R.id.weightTxt));
        row.performClick();
        ShadowActivity.IntentForResult detail = shadowOf(order).getNextStartedActivityForResult();
        assertEquals(RNCommonActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals("65100151005", detail.intent.getStringExtra("productId"));
        assertEquals("65100151005", SearchDataHolder.currentSelectedModel.getBatchNo());

        // a login the server no longer knows is refused
        UserLoginModel user = app.getUserLoginModel();
        // A copy of the stored login is made with its token text replaced. After the refused
        // submit the real login is put back.
        app.setUserLoginModel(MianzhuangAppUtils.fromGson(prefs.getValue("improvementuserModel")
                .replace(user.getAccessToken(), "expired"), UserLoginModel.class));
        order.findViewById(R.id.submitBtn).performClick();
        waitUntil(() -> "用户验证失败".equals(ShadowToast.getTextOfLatestToast()));
        app.setUserLoginModel(user);

        // A successful submit closes the order screen with RESULT_OK, shows the success toast and
        // opens the order summary.
        order.findViewById(R.id.submitBtn).performClick();
        waitUntil(() -> order.isFinishing());
        assertEquals("提交订单成功！", ShadowToast.getTextOfLatestToast());
        Intent summary = nextScreen(order);
        assertEquals(WebViewActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals(ServiceAddress.ORDER_SUMMARY, summary.getStringExtra("url"));
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
        // The ordered batch leaves both the shared cart and the server's cart.
        waitUntil(() -> SearchDataHolder.shopcartlist.size() == 1);
        assertEquals(List.of("65100161001"), onServer(BUYER, "shopCart"));

        // back on the cart: only the batch not ordered is left
        shadowOf(cart).receiveResult(new Intent(cart, SubmitOrderActivity.class), Activity.RESULT_OK, null);
        // On the result, the cart reloads, and the loading view hides when that reload is done.
        waitUntil(() -> cart.findViewById(R.id.loading).getVisibility() == View.GONE);
        idle();
        assertEquals(List.of("65100161001"), batchesIn(batchList(cart)).stream().map(BatchModel::getBatchNo).toList());
        // The summary page needs the user's token and names the batch count and the consignee.
        String page = HttpTools.send("GET", summary.getStringExtra("url"), null, null, app.getUserLoginModel().getAccessToken(), "")[1];
        assertTrue(page.contains("1批，李明"));
    }

    @Test
    public void orderChecksItsFieldsAndTakesTheEditedConsignee() throws Exception {
        // The owner's company has no info on file, which leads to the toast and to the empty phone
        // below.
        logIn(OWNER, "mz123456");
        addOnServer(OWNER, "shopCart", "65200141006");
        SubmitOrderActivity order = settle(startCart(1), "65200141006");
        // the owner's company has no info on file; the postal address gives person and address
        waitUntil(() -> "张建国".equals(text(order, R.id.consignPersonTxt)) && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("公司信息不存在，请联系客服或者手动填写收获信息！", ShadowToast.getTextOfLatestToast());
        // The empty phone is checked on the spot, before any request, so no wait is needed.
        order.findViewById(R.id.submitBtn).performClick();
        assertEquals("联系电话不能为空", ShadowToast.getTextOfLatestToast());

        // The editor is started for a result and is given the current consignee fields as extras.
        order.findViewById(R.id.editBtn).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(order).getNextStartedActivityForResult();
        assertEquals("乌鲁木齐市新市区北京南路256号", edit.intent.getStringExtra("consignAddress"));
        OrderSettingActivity setting = Robolectric.buildActivity(OrderSettingActivity.class, edit.intent).setup().get();
        ((EditText) setting.findViewById(R.id.consignPhoneInput)).setText("13800000001");
        // The province button opens a list popup, and picking item 27 has to give "新疆", as the
        // check below expects.
        setting.findViewById(R.id.consignProvinceBtn).performClick();
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sort_list_sortType)).performItemClick(null, 27, 27);
        setting.findViewById(R.id.saveBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        // The saved fields go back to the order screen as the result intent and replace what it
        // showed.
        shadowOf(order).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(setting).getResultIntent());

        assertEquals("新疆", text(order, R.id.consignProvinceTxt));
        assertEquals("13800000001", text(order, R.id.consignPhoneTxt));
        order.findViewById(R.id.submitBtn).performClick();
        waitUntil(() -> order.isFinishing());
    }

    @Test
    public void orderWithAnExpiredLoginAsksForLogin() throws Exception {
        logIn(BUYER, "buyer888");
        ShopCartActivity cart = startCart(1);
        // the stand-in restarts and no longer knows the token the app holds
        server.stop();
        // Port 0 lets the system pick a free port. The new server starts with no logins, so the
        // old token is unknown to it.
        server = stubserver.StubServer.start(0);
        // The new address is saved where the app reads it on start, and `restartApp` then picks it
        // up.
        prefs.saveStringValueForShared("serverUrl", server.baseUrl());
        restartApp();
        SubmitOrderActivity order = settle(cart, "65100151005");

        // The order screen's first request is refused. It shows the expired-login toast and sends
        // the user to login.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登陆授权已过期，请重新登陆", ShadowToast.getTextOfLatestToast());
        assertEquals(ZhuangLoginActivity.class.getName(), nextScreen(order).getComponent().getClassName());
        order.findViewById(R.id.backBtn).performClick();
        assertTrue(order.isFinishing());
    }

    // ---- consignee ----

    @Test
    public void consigneeChecksThePhoneAndGoesBack() {
        Intent intent = new Intent(app, OrderSettingActivity.class);
        intent.putExtra("companyName", "齐鲁纺织");
        intent.putExtra("consignPerson", "李明");
        // This phone has 10 digits, so saving fails the 11-digit check.
        intent.putExtra("consignPhone", "1390000000");
        intent.putExtra("consignProvince", "山东");
        intent.putExtra("consignAddress", "济南市");
        OrderSettingActivity setting = Robolectric.buildActivity(OrderSettingActivity.class, intent).setup().get();
        setting.findViewById(R.id.saveBtn).performClick();
        assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) setting.findViewById(R.id.consignPersonInput)).setText("");
        // With the person emptied, the person toast shows even though the phone is still wrong, so
        // the person is checked before the phone. Neither failure closes the screen.
        setting.findViewById(R.id.saveBtn).performClick();
        assertEquals("收货人不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(setting.isFinishing());

        // While the province popup is open, the window is dimmed to 0.4 alpha.
        setting.findViewById(R.id.consignProvinceBtn).performClick();
        PopupWindow provinces = shadowOf(app).getLatestPopupWindow();
        assertEquals(0.4f, setting.getWindow().getAttributes().alpha, 0.01);
        ((ListView) provinces.getContentView().findViewById(R.id.sort_list_sortType)).performItemClick(null, 1, 1);
        assertFalse(provinces.isShowing());
        assertEquals("北京", text(setting, R.id.consignProvinceTxt));
        // Picking an item closes the popup, fills the province and brings the window back to full
        // alpha.
        assertEquals(1f, setting.getWindow().getAttributes().alpha, 0.01);
        setting.findViewById(R.id.backBtn).performClick();
        assertTrue(setting.isFinishing());
    }
}
