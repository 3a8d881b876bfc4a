/*
 * Shows the signed-in owner's batches as a paged, pull-to-refresh list. The list can be narrowed
 * by a store dropdown, a warehouse dropdown and a popup of year, category and status filters. A
 * bulk mode lets several batches be moved to another warehouse, shared, repriced, or switched
 * between saleable and not saleable. Startup is a chain of calls: onCreate calls initSortData,
 * which starts RequestStoreTask for stores and year codes; that starts RequestWarehouseTask, which
 * finally starts RequestBatchTask. Every batch request builds its query in buildSearchKey from the
 * shared sortCondition array, the three filter lists and the paging offset index. Edits made in
 * the move-house and change-price screens come back through onActivityResult, which patches the
 * local models and SearchDataHolder and sets dataChanged, so leaving the screen reports result
 * 500.
 */
package com.yt.mianzhuang;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.PaintDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ta.utdid2.android.utils.StringUtils;
import com.yt.mianzhuang.adapter.MyBatchListAdapter;
import com.yt.mianzhuang.adapter.SortTypeAdapter;
import com.yt.mianzhuang.constants.InventoryStatus;
import com.yt.mianzhuang.constants.MianzhuangConstants;
import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.dialog.CommonChooseDialog;
import com.yt.mianzhuang.http.HttpPutRequest;
import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.model.FilterModel;
import com.yt.mianzhuang.model.GridViewAdapter;
import com.yt.mianzhuang.model.SortTypeModel;
import com.yt.mianzhuang.model.WarehouseModel;
import com.yt.mianzhuang.model.improvement.BatchUpdateModel;
import com.yt.mianzhuang.model.improvement.message.ErrorMessage;
import com.yt.mianzhuang.model.view.MyBatchViewModel;
import com.yt.mianzhuang.parser.AreaParser;
import com.yt.mianzhuang.parser.BatchParser;
import com.yt.mianzhuang.parser.ParserHelper;
import com.yt.mianzhuang.parser.StoreParser;
import com.yt.mianzhuang.utils.MianzhuangAppUtils;
import com.yt.mianzhuang.utils.NetManager;
import com.yt.mianzhuang.utils.http.CustomHttpClient;
import com.yt.mianzhuang.widget.MyGridView;
import com.yt.mianzhuang.widget.popwindow.CustomShareBoard;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

@SuppressLint("InflateParams")
public class MyBatchlistActivity extends BaseActivity implements View.OnClickListener,
		MyBatchListAdapter.ItemOperateListener {

	/**
	 * Positions into sortAdapters, sortModels and sortCondition: 0 is the store dropdown and 1 is
	 * the warehouse dropdown, so these values must match the order of those arrays.
	 */
	private static final int SORTTYPE_STORE = 0;
	private static final int SORTTYPE_WAREHOUSE = 1;

	private View loadingBar;
	private TextView backTxt;
	private TextView bulkOptTxt;
	private TextView selectAllTxt;
	private ImageView optWarehouseImg;
	private ImageView optShareImg;
	private ImageView optPriceImg;
	private ImageView optActiveImg;
	private ImageView optDeactiveImg;
	private TextView optWarehouseTxt;
	private TextView optShareTxt;
	private TextView optPriceTxt;
	private TextView optActiveTxt;
	private TextView optDeactiveTxt;
	private TextView titleTxt;
	private TextView nodataTxt;
	private LinearLayout sortLayout;
	private View dividerView;
	private TextView txtStore;
	private TextView txtWarehouse;
	private TextView txtFilter;
	private PullToRefreshListView batchListView;
	private LinearLayout optLayout;
	private LinearLayout optWareHouseLayout;
	private LinearLayout optShareLayout;
	private LinearLayout optPriceLayout;
	private LinearLayout optActiveLayout;
	private LinearLayout optDeactiveLayout;
	private MyBatchListAdapter batchAdapter;
	private TextView clearBtn;
	private TextView finishBtn;
	private MyGridView yearGridView;
	private MyGridView categoryGridView;
	private MyGridView statusGridView;
	private View filterWindowView;
	private PopupWindow filterPopupWindow;
	private GridViewAdapter yearAdapter;
	private GridViewAdapter categoryAdapter;
	private GridViewAdapter statusAdapter;
	private SortTypeAdapter warehouseSortAdapter;
	private SortTypeAdapter ginnerySortAdapter;
	private PopupWindow sortPopupWindow;
	/**
	 * Holds every page loaded so far, in server order. The adapter is built on this same list
	 * object, so clearing it or adding to it followed by notifyDataSetChanged is enough to update
	 * the view.
	 */
	private List<BatchModel> batchlist = new ArrayList<BatchModel>();
	/**
	 * Holds the batches ticked in bulk mode. It is a subset of batchlist, and onBatchSelected's
	 * contains check keeps each batch in it at most once.
	 */
	private List<BatchModel> selectBatchlist = new ArrayList<BatchModel>();
	private List<FilterModel> yearsList = new ArrayList<FilterModel>();
	private List<FilterModel> categoryList = new ArrayList<FilterModel>();
	private List<FilterModel> statusList = new ArrayList<FilterModel>();
	private List<SortTypeModel> storeSortlist = new ArrayList<SortTypeModel>();
	private List<SortTypeModel> warehouseSortlist = new ArrayList<SortTypeModel>();
	/**
	 * Indexed by SORTTYPE_STORE and SORTTYPE_WAREHOUSE, so showPopupWindow can pick the right
	 * adapter straight from its argument.
	 */
	private SortTypeAdapter[] sortAdapters;
	/**
	 * Stays empty until a warehouse response parses successfully. Until then, tapping an item in
	 * either dropdown only closes the popup.
	 */
	private SparseArray<List<SortTypeModel>> sortModels = new SparseArray<List<SortTypeModel>>();
	private String partyID;
	private String partyName;
	private String selectStatus;
	/**
	 * Slot 0 holds the chosen store id and slot 1 the chosen warehouse facility name. The value
	 * "all" means no restriction, and buildSearchKey then leaves that parameter out.
	 */
	private String[] sortCondition = { "all", "all" };
	/**
	 * These values serve as request codes, but onActivityResult switches on the resultCode the
	 * child screen returns, so the child must set the same value for its edit to be applied.
	 */
	public static final int RESULTCODE_MOVEHOUSE = 200;
	public static final int RESULTCODE_BATCHDETAIL = 205;
	public static final int RESULTCODE_CHANGEPRICE = 300;

	/**
	 * True while the bulk toolbar is shown. It decides whether results and status updates apply to
	 * the ticked rows or only to selectedBatch.
	 */
	private boolean bulkOperation = false;
	private boolean HasSelectedAll = false;
	/**
	 * Set after any move, reprice or status change. On exit it pushes loaded batches into
	 * SearchDataHolder and sets result 500.
	 */
	private boolean dataChanged = false;
	/**
	 * Set when a move-house result arrives. The next warehouse response then keeps the current
	 * warehouse choice and does not reload the batch list; a successful parse clears it.
	 */
	private boolean movehouseResult = false;
	/**
	 * The start offset for the next batch request. Zero means the response replaces the list; any
	 * other value means the response is appended after the rows already loaded.
	 */
	private int index = 0;
	private final static int ROWS_PER_PAGE = 10;
	/**
	 * Comma-joined batch numbers built at click time. Some builders leave a leading comma, for
	 * example ",A,B", and requestUpdate drops the empty pieces.
	 */
	private String batchNos = "";
	/**
	 * The target state for the last status change. updateHandler reads it to write INV_AVAILABLE
	 * or INV_DEACTIVATED into the local models.
	 */
	private boolean isSaleable;
	private NetManager netManager;
	private ConnectivityManager connMgr;
	private NetworkInfo networkInfo;
	private RefreshReceiver refreshReceiver;
	private CommonChooseDialog confirmDialog;
	/**
	 * The row that a single-row move, reprice or status change acts on. onActivityResult and
	 * updateHandler write the results back into it when not in bulk mode.
	 */
	private BatchModel selectedBatch;
	/**
	 * Only used to delay refreshTask by postDelayed; its handleMessage adds no behaviour.
	 */
	private static Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybatchlist);
		// The receiver stays registered until onDestroy, and each broadcast reloads the first
		// page.
		refreshReceiver = new RefreshReceiver();
		IntentFilter refreshIntentFilter = new IntentFilter();
		refreshIntentFilter.addAction("com.yt.mianzhuang.batch.refresh");
		registerReceiver(refreshReceiver, refreshIntentFilter);
		connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		networkInfo = connMgr.getActiveNetworkInfo();
		// The type extra picks a preset: 1 ticks the first category, 2 ticks the second, 3 presets
		// the store to partyID and 4 presets the warehouse to partyName. Any other value leaves
		// everything unfiltered.
		int flag = getIntent().getIntExtra("type", 0);
		partyID = getIntent().getStringExtra("partyID");
		partyName = getIntent().getStringExtra("partyName");
		selectStatus = getIntent().getStringExtra("inventoryStatusId");
		netManager = new NetManager(this);
		// The order matters here. initView must bind loadingBar before initSortData shows it, and
		// the filter lists must be filled before initFilterWindow wraps them in adapters and
		// before the switch indexes categoryList.
		initView();
		initSortData();
		initYears();
		initCatagory();
		initStatus();
		filterWindowView = LayoutInflater.from(this).inflate(R.layout.window_mybatch_filtrate, null);
		initFilterWindow(filterWindowView);
		switch (flag) {
		case 1:
			categoryList.get(0).setFilterStatus(true);
			break;
		case 2:
			categoryList.get(1).setFilterStatus(true);
			break;
		case 3:
			sortCondition[0] = partyID;
			txtStore.setText(partyName);
			txtStore.setTextColor(getResources().getColor(R.color.yt_tab_text_blue));
			break;
		case 4:
			sortCondition[1] = partyID;
			txtWarehouse.setText(partyName);
			txtWarehouse.setTextColor(getResources().getColor(R.color.yt_tab_text_blue));
			break;
		default:
			break;
		}
		// The badge counts every ticked filter. For example, type 1 with inventoryStatusId
		// INV_AVAILABLE ticks one category and one status, so the label ends in "(2)".
		if (checkSelectedValue() > 0) {
			txtFilter.setText(Html.fromHtml(getString(R.string.yt_title_filter) + "<font color=red>(" + checkSelectedValue() + ")</font>"));
		} else {
			txtFilter.setText(getString(R.string.yt_title_filter));
		}
		// Cleared so that the first onResume does not start a second load; the first page arrives
		// through the store and warehouse chain.
		SearchDataHolder.isRefreshMyBatch = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Another screen sets this flag to request a reload. The reload is skipped in bulk mode,
		// because resetting index to 0 would clear the ticked selection.
		if (SearchDataHolder.isRefreshMyBatch && !bulkOperation) {
			if (!loadingBar.isShown()) {
				loadingBar.setVisibility(View.VISIBLE);
			}
			index = 0;
			dataChanged = true;
			new RequestBatchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Ends a pending pull-to-refresh animation whose request may still be running.
		if (batchListView.isRefreshing()) {
			batchListView.onRefreshComplete();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshReceiver);
	}

	private void initView() {
		loadingBar = findViewById(R.id.loading);
		backTxt = (TextView) findViewById(R.id.back);
		bulkOptTxt = (TextView) findViewById(R.id.bulkOperation);
		selectAllTxt = (TextView) findViewById(R.id.selectAll);
		titleTxt = (TextView) findViewById(R.id.title);
		nodataTxt = (TextView) findViewById(R.id.nodataNotice);
		sortLayout = (LinearLayout) findViewById(R.id.sortLayout);
		dividerView = (View) findViewById(R.id.divider);
		txtStore = (TextView) findViewById(R.id.txtGinnery);
		txtWarehouse = (TextView) findViewById(R.id.txtWarehouse);
		txtFilter = (TextView) findViewById(R.id.txtFilter);
		batchListView = (PullToRefreshListView) findViewById(R.id.lvBatch);
		optLayout = (LinearLayout) findViewById(R.id.optLayout);
		optWareHouseLayout = (LinearLayout) findViewById(R.id.optWarehouseLayout);
		optWarehouseImg = (ImageView) findViewById(R.id.optWarehouseImg);
		optWarehouseTxt = (TextView) findViewById(R.id.optWarehouseTxt);
		optShareLayout = (LinearLayout) findViewById(R.id.optShareLayout);
		optShareImg = (ImageView) findViewById(R.id.optShareImg);
		optShareTxt = (TextView) findViewById(R.id.optShareTxt);
		optPriceLayout = (LinearLayout) findViewById(R.id.optPriceLayout);
		optPriceImg = (ImageView) findViewById(R.id.optPriceImg);
		optPriceTxt = (TextView) findViewById(R.id.optPriceTxt);
		optActiveLayout = (LinearLayout) findViewById(R.id.optActiveLayout);
		optActiveImg = (ImageView) findViewById(R.id.optActiveImg);
		optActiveTxt = (TextView) findViewById(R.id.optActiveTxt);
		optDeactiveLayout = (LinearLayout) findViewById(R.id.optDeactiveLayout);
		optDeactiveImg = (ImageView) findViewById(R.id.optDeactiveImg);
		optDeactiveTxt = (TextView) findViewById(R.id.optDeactiveTxt);
		backTxt.setOnClickListener(this);
		bulkOptTxt.setOnClickListener(this);
		selectAllTxt.setOnClickListener(this);
		txtStore.setOnClickListener(this);
		txtWarehouse.setOnClickListener(this);
		txtFilter.setOnClickListener(this);
		optWareHouseLayout.setOnClickListener(this);
		optShareLayout.setOnClickListener(this);
		optPriceLayout.setOnClickListener(this);
		optActiveLayout.setOnClickListener(this);
		optDeactiveLayout.setOnClickListener(this);
		// The store adapter gets an extra true argument that the warehouse adapter does not get.
		warehouseSortAdapter = new SortTypeAdapter(this, warehouseSortlist);
		ginnerySortAdapter = new SortTypeAdapter(this, storeSortlist, true);
		// The order must match SORTTYPE_STORE (0) and SORTTYPE_WAREHOUSE (1).
		sortAdapters = new SortTypeAdapter[] { ginnerySortAdapter, warehouseSortAdapter };
		// BOTH lets a pull from the top reload the list and a pull from the bottom load the next
		// page.
		batchListView.setMode(PullToRefreshBase.Mode.BOTH);
		batchListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.yt_pull_loading));
		batchListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.yt_pull_loading));
		batchListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.yt_pull_loading));
		batchListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull at the bottom sets index to the loaded count, so with 20 rows the request
				// asks for start=20. A pull at the top sets index to 0 and replaces the list. Both
				// run refreshTask after 500 ms.
				if (batchListView.isFooterShown()) {
					index = batchlist.size();
					refreshHandler.postDelayed(refreshTask, 500);
				} else if (batchListView.isHeaderShown()) {
					index = 0;
					refreshHandler.postDelayed(refreshTask, 500);
				}
			}
		});
	}

	/**
	 * Shared by both pull directions. It reads index when buildSearchKey runs on the background
	 * thread.
	 */
	Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			new RequestBatchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	};

	@Override
	public void onBackPressed() {
		// When something was edited, this syncs SearchDataHolder's comparison copies from
		// selectedBatch and, if any rows are ticked, from every loaded batch. It then flags the
		// search screen for refresh, broadcasts the same action this activity's own receiver
		// listens for, and sets result 500.
		if (dataChanged) {
			if (selectedBatch != null) {
				SearchDataHolder
						.updateEditBatchModelForComparision(selectedBatch.getBatchNo(), selectedBatch.getPrizeType(),
								selectedBatch.getInventorySatus(), selectedBatch.getWareHouseId(),
								selectedBatch.getWareHouseName(), String.valueOf(selectedBatch.getDefaultPrice()));
			}
			if (!selectBatchlist.isEmpty()) {
				for (BatchModel batch : batchlist) {
					SearchDataHolder.updateEditBatchModelForComparision(batch.getBatchNo(), batch.getPrizeType(),
							batch.getInventorySatus(), batch.getWareHouseId(), batch.getWareHouseName(),
							String.valueOf(batch.getDefaultPrice()));
				}
			}
			SearchDataHolder.isNeedRefreshSearch = true;
			Intent finishRefresh = new Intent();
			finishRefresh.setAction("com.yt.mianzhuang.batch.refresh");
			sendBroadcast(finishRefresh);
			setResult(500);
		}
		// Empties both lists before the activity closes.
		batchlist.clear();
		selectBatchlist.clear();
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Does the same sync as onBackPressed, but sets isRefreshMyBatch instead of sending
			// the broadcast.
			if (dataChanged) {
				if (selectedBatch != null) {
					SearchDataHolder
							.updateEditBatchModelForComparision(selectedBatch.getBatchNo(),
									selectedBatch.getPrizeType(), selectedBatch.getInventorySatus(),
									selectedBatch.getWareHouseId(), selectedBatch.getWareHouseName(),
									String.valueOf(selectedBatch.getDefaultPrice()));
				}
				if (!selectBatchlist.isEmpty()) {
					for (BatchModel batch : batchlist) {
						SearchDataHolder.updateEditBatchModelForComparision(batch.getBatchNo(), batch.getPrizeType(),
								batch.getInventorySatus(), batch.getWareHouseId(), batch.getWareHouseName(),
								String.valueOf(batch.getDefaultPrice()));
					}
				}
				SearchDataHolder.isNeedRefreshSearch = true;
				SearchDataHolder.isRefreshMyBatch = true;
				setResult(500);
			}
			finish();
			break;
		case R.id.selectAll:
			// Flips every loaded row to the opposite of the current select-all state, then
			// rebuilds selectBatchlist. The result is either all of batchlist or nothing.
			for (BatchModel batch : batchlist) {
				batch.setHasSelectedInMyBatch(!HasSelectedAll);
			}
			HasSelectedAll = !HasSelectedAll;
			batchAdapter.notifyDataSetChanged();
			selectBatchlist.clear();
			if (HasSelectedAll) {
				selectBatchlist.addAll(batchlist);
			}
			setOptEnabled();
			int count = selectBatchlist.size();
			titleTxt.setText(count == 0 ? getString(R.string.yt_mybatch_noSelectCount) : getString(
					R.string.yt_mybatch_hasSelectCount, count));
			selectAllTxt.setText(HasSelectedAll ? R.string.yt_selectClear : R.string.yt_selectAll);
			break;
		case R.id.bulkOperation:
			// The visibility of sortLayout tells which mode is current: visible means normal mode,
			// so this click enters bulk mode.
			if (sortLayout.isShown()) {
				bulkOperation = true;
				// Entering bulk mode starts with nothing ticked. The pull mode is limited to
				// PULL_FROM_END so a pull from the top cannot reload and lose the selection.
				selectBatchlist.clear();
				for (BatchModel batch : batchlist) {
					batch.setHasSelectedInMyBatch(false);
				}
				sortLayout.setVisibility(View.GONE);
				bulkOptTxt.setText(R.string.yt_cancel);
				backTxt.setVisibility(View.GONE);
				selectAllTxt.setVisibility(View.VISIBLE);
				selectAllTxt.setText(HasSelectedAll ? R.string.yt_selectClear : R.string.yt_selectAll);
				optLayout.setVisibility(View.VISIBLE);
				batchAdapter.openBulkOperation(true);
				batchListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				count = selectBatchlist.size();
				titleTxt.setText(count == 0 ? getString(R.string.yt_mybatch_noSelectCount) : getString(
						R.string.yt_mybatch_hasSelectCount, count));
				setOptEnabled();
			} else {
				// Leaving bulk mode restores the sort bar and the two-way pull, and hides the
				// operation toolbar.
				bulkOperation = false;
				HasSelectedAll = false;
				sortLayout.setVisibility(View.VISIBLE);
				bulkOptTxt.setText(R.string.yt_bulkOperation);
				backTxt.setVisibility(View.VISIBLE);
				selectAllTxt.setVisibility(View.GONE);
				titleTxt.setText(R.string.yt_batchlist);
				optLayout.setVisibility(View.GONE);
				batchAdapter.openBulkOperation(false);
				batchListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			batchAdapter.notifyDataSetChanged();
			break;
		case R.id.txtGinnery:
			showPopupWindow(SORTTYPE_STORE);
			break;
		case R.id.txtWarehouse:
			showPopupWindow(SORTTYPE_WAREHOUSE);
			break;
		case R.id.txtFilter:
			showFilterWindow();
			break;
		case R.id.optWarehouseLayout:
			if (selectBatchlist.size() != 0) {
				// Builds a leading-comma list such as ",A,B" and passes it as productID together
				// with the bulkOperation flag. Rows with an empty batch number are skipped.
				batchNos = "";
				for (BatchModel batch : selectBatchlist) {
					if (!TextUtils.isEmpty(batch.getBatchNo())) {
						batchNos = batchNos + "," + batch.getBatchNo();
					}
				}
				Intent intent = new Intent(this, MoveHouseActivity.class);
				intent.putExtra("productID", batchNos);
				intent.putExtra("bulkOperation", true);
				startActivityForResult(intent, RESULTCODE_MOVEHOUSE);
			}
			break;
		case R.id.optShareLayout:
			if (selectBatchlist.size() != 0) {
				// Collects product ids, each followed by a comma, but only from selected rows that
				// have a batch number. These ids go to the share board in "many" mode.
				StringBuffer ids = new StringBuffer();
				for (BatchModel batch : selectBatchlist) {
					if (!TextUtils.isEmpty(batch.getBatchNo())) {
						ids.append(batch.getProductId()).append(",");
					}
				}
				String title = getString(R.string.yt_mybatchshare_title_singlebatch, MianzhuangApp.getInstance()
						.getUserLoginModel().getPartyName());
				String desc = getString(R.string.yt_mybatchshare_content_multibatch);
				String circleContent = getString(R.string.yt_mybatchshare_circleTitle_multibatch, MianzhuangApp
						.getInstance().getUserLoginModel().getPartyName());
				CustomShareBoard shareBoard = new CustomShareBoard(this, title, desc, circleContent, ids.toString(),
						null, "many");
				shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.optPriceLayout:
			// This builder joins without a leading comma. isGuochu becomes true if any selected
			// batch has the category "国储棉". The layout is made unclickable by setOptEnabled when
			// nothing is selected.
			batchNos = "";
			boolean isGuochu = false;
			for (BatchModel batch : selectBatchlist) {
				if (!TextUtils.isEmpty(batch.getCategory()) && batch.getCategory().equals("国储棉")) {
					isGuochu = true;
				}
				if (!TextUtils.isEmpty(batch.getBatchNo())) {
					if (batchNos.isEmpty()) {
						batchNos = batch.getBatchNo();
					} else {
						batchNos = batchNos + "," + batch.getBatchNo();
					}
				}
			}
			Intent intent = new Intent(this, ChangePriceActivity.class);
			intent.putExtra("isGuochu", isGuochu);
			intent.putExtra("batchNo", batchNos);
			// A current price is passed only when exactly one batch is selected, because several
			// batches may have different prices.
			if (selectBatchlist.size() == 1) {
				intent.putExtra("defaultPrice", selectBatchlist.get(0).getDefaultPrice());
			}
			intent.putExtra("bulkOperation", true);
			startActivityForResult(intent, RESULTCODE_CHANGEPRICE);
			break;
		case R.id.optActiveLayout:
			// Records the target state for updateHandler before the confirmation dialog opens.
			isSaleable = true;
			batchNos = "";
			for (BatchModel batch : selectBatchlist) {
				if (!TextUtils.isEmpty(batch.getBatchNo())) {
					batchNos = batchNos + "," + batch.getBatchNo();
				}
			}
			showDialog(true);
			break;
		case R.id.optDeactiveLayout:
			isSaleable = false;
			batchNos = "";
			for (BatchModel batch : selectBatchlist) {
				if (!TextUtils.isEmpty(batch.getBatchNo())) {
					batchNos = batchNos + "," + batch.getBatchNo();
				}
			}
			showDialog(false);
			break;
		case R.id.clear:
			clearSelectedData();
			break;
		// Applies the current popup selections by reloading from offset 0, then closes the filter
		// popup.
		case R.id.finish:
			index = 0;
			new RequestBatchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			filterPopupWindow.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the code the child screen returned, not on the request code.
		switch (resultCode) {
		case RESULTCODE_MOVEHOUSE:
			dataChanged = true;
			movehouseResult = true;
			// Reloads the warehouse list so a newly used warehouse appears. Because
			// movehouseResult is set, the task keeps the current warehouse choice and does not
			// reload the batch list.
			new RequestWarehouseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, MianzhuangApp.getInstance()
					.getUserLoginModel().getPartyId());
			if (bulkOperation) {
				// Copies the returned warehouse id and name onto each ticked row. In single mode
				// it copies them onto selectedBatch instead.
				for (BatchModel batch : batchlist) {
					if (batch.isHasSelectedInMyBatch()) {
						batch.setWareHouseId(data.getStringExtra("selectedWareHouseId"));
						batch.setWareHouseName(data.getStringExtra("selectedWareHouseName"));
					}
				}
				batchAdapter.notifyDataSetChanged();
			} else {
				selectedBatch.setWareHouseId(data.getStringExtra("selectedWareHouseId"));
				selectedBatch.setWareHouseName(data.getStringExtra("selectedWareHouseName"));
				batchAdapter.notifyDataSetChanged();
			}

			break;
		case RESULTCODE_CHANGEPRICE:
			dataChanged = true;
			if (bulkOperation) {
				for (BatchModel batch : batchlist) {
					if (batch.isHasSelectedInMyBatch()) {
						// A missing price extra becomes 0.
						batch.setDefaultPrice(data.getDoubleExtra("selectedDefaultPrice", 0));
						batch.setPrizeType(data.getStringExtra("selectedPriceType"));
					}
				}
				batchAdapter.notifyDataSetChanged();
			} else {
				selectedBatch.setDefaultPrice(data.getDoubleExtra("selectedDefaultPrice", 0));
				selectedBatch.setPrizeType(data.getStringExtra("selectedPriceType"));
				batchAdapter.notifyDataSetChanged();
			}
			break;
		case RESULTCODE_BATCHDETAIL:
			break;
		default:
			break;

		}
		// For each comparison batch in SearchDataHolder, finds the loaded batch with the same
		// number and pushes its current price type, status, warehouse and price. The cost grows as
		// comparison count times loaded count.
		if (dataChanged) {
			for (int i = 0; i < SearchDataHolder.comparisonBatches.size(); i++) {
				BatchModel batchModel = SearchDataHolder.comparisonBatches.get(i);
				for (int j = 0; j < batchlist.size(); j++) {
					if (batchModel.getBatchNo().equals(batchlist.get(j).getBatchNo())) {
						SearchDataHolder.updateEditBatchModelForComparision(batchlist.get(j).getBatchNo(),
								batchlist.get(j).getPrizeType(), batchlist.get(j).getInventorySatus(), batchlist.get(j)
										.getWareHouseId(), batchlist.get(j).getWareHouseName(),
								String.valueOf(batchlist.get(j).getDefaultPrice()));
					}
				}
			}
		}
	}

	/**
	 * Binds the popup content that onCreate inflated once. The adapters wrap the same list objects
	 * that buildSearchKey and checkSelectedValue read, so ticks made in the grids take effect
	 * directly.
	 */
	private void initFilterWindow(View contentView) {
		clearBtn = (TextView) contentView.findViewById(R.id.clear);
		clearBtn.setOnClickListener(this);
		finishBtn = (TextView) contentView.findViewById(R.id.finish);
		finishBtn.setOnClickListener(this);
		yearGridView = (MyGridView) contentView.findViewById(R.id.yearGrid);
		yearAdapter = new GridViewAdapter(this, yearsList);
		yearGridView.setAdapter(yearAdapter);
		categoryGridView = (MyGridView) contentView.findViewById(R.id.typeGrid);
		categoryAdapter = new GridViewAdapter(this, categoryList);
		categoryGridView.setAdapter(categoryAdapter);
		statusGridView = (MyGridView) contentView.findViewById(R.id.statusGrid);
		statusAdapter = new GridViewAdapter(this, statusList);
		statusGridView.setAdapter(statusAdapter);
	}

	/**
	 * Unticks every year, category and status entry, refreshes all three grids, and disables the
	 * clear button. The list is not reloaded until the finish button is pressed.
	 */
	private void clearSelectedData() {
		for (FilterModel filterModel : yearsList) {
			filterModel.setFilterStatus(false);
		}
		yearAdapter.notifyDataSetChanged();
		for (FilterModel filterModel : categoryList) {
			filterModel.setFilterStatus(false);
		}
		categoryAdapter.notifyDataSetChanged();
		for (FilterModel filterModel : statusList) {
			filterModel.setFilterStatus(false);
		}
		statusAdapter.notifyDataSetChanged();
		updateFilterLable();
	}

	/**
	 * 
	 * 方法说明:统计年份、类型、状态中已选中的筛选条件数量
	 * 
	 * @return 已选中的数量
	 */
	private int checkSelectedValue() {
		int count = 0;
		for (FilterModel filterModel : yearsList) {
			if (filterModel.isFilterStatus()) {
				count++;
			}
		}
		for (FilterModel filterModel : categoryList) {
			if (filterModel.isFilterStatus()) {
				count++;
			}
		}
		for (FilterModel filterModel : statusList) {
			if (filterModel.isFilterStatus()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Makes the clear button clickable, with the active background, only while at least one filter
	 * is ticked.
	 */
	private void updateFilterLable() {
		if (checkSelectedValue() > 0) {
			clearBtn.setBackground(getResources().getDrawable(R.drawable.login_backgroud));
			clearBtn.setClickable(true);
		} else {
			clearBtn.setBackground(getResources().getDrawable(R.drawable.registed_normal));
			clearBtn.setClickable(false);
		}
	}

	/**
	 * Rebuilds the year entries from the shared SearchDataHolder.yearSortList, skipping its "all"
	 * entry and keeping each entry's selection. In onCreate the shared list may still be empty, so
	 * RequestStoreTask calls this again after fetching year codes.
	 */
	private void initYears() {
		yearsList.clear();
		for (SortTypeModel sortTypeModel : SearchDataHolder.yearSortList) {
			if (!sortTypeModel.getCode().equals("all")) {
				FilterModel model = new FilterModel();
				model.setFilterValue(sortTypeModel.getContent());
				model.setFilterCode(sortTypeModel.getCode());
				model.setFilterStatus(sortTypeModel.isSelected());
				yearsList.add(model);
			}
		}
	}

	/**
	 * The two category entries use the same string as both label and filter code. The order
	 * matters because onCreate's type 1 and type 2 index into this list.
	 */
	private void initCatagory() {
		categoryList.clear();
		FilterModel model = new FilterModel();
		model.setFilterValue("国储棉");
		model.setFilterCode("国储棉");
		categoryList.add(model);
		model = new FilterModel();
		model.setFilterValue("非国储棉");
		model.setFilterCode("非国储棉");
		categoryList.add(model);
	}

	/**
	 * The three statuses map to the INV_* codes sent as inventoryStatusId. At most one is
	 * preticked from the intent extra, and an unrecognised value ticks none.
	 */
	private void initStatus() {
		statusList.clear();
		FilterModel model = new FilterModel();
		model.setFilterValue("在售");
		model.setFilterCode("INV_AVAILABLE");
		statusList.add(model);
		model = new FilterModel();
		model.setFilterValue("已售");
		model.setFilterCode("INV_DEACTIVATED");
		statusList.add(model);
		model = new FilterModel();
		model.setFilterValue("待定");
		model.setFilterCode("INV_ON_HOLD");
		statusList.add(model);
		if (selectStatus.equals("INV_AVAILABLE")) {
			statusList.get(0).setFilterStatus(true);
		}
		if (selectStatus.equals("INV_DEACTIVATED")) {
			statusList.get(1).setFilterStatus(true);
		}
		if (selectStatus.equals("INV_ON_HOLD")) {
			statusList.get(2).setFilterStatus(true);
		}
	}

	private void showFilterWindow() {
		// Click listeners are attached again on every open. Each tap toggles one entry and
		// refreshes the enabled state of the clear button.
		yearGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (yearsList.get(position).isFilterStatus()) {
					yearsList.get(position).setFilterStatus(false);
				} else {
					yearsList.get(position).setFilterStatus(true);
				}
				yearAdapter.notifyDataSetChanged();
				updateFilterLable();
			}
		});
		categoryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (categoryList.get(position).isFilterStatus()) {
					categoryList.get(position).setFilterStatus(false);
				} else {
					categoryList.get(position).setFilterStatus(true);
				}
				categoryAdapter.notifyDataSetChanged();
				updateFilterLable();
			}
		});
		statusGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (statusList.get(position).isFilterStatus()) {
					statusList.get(position).setFilterStatus(false);
				} else {
					statusList.get(position).setFilterStatus(true);
				}
				statusAdapter.notifyDataSetChanged();
				updateFilterLable();
			}
		});
		if (checkSelectedValue() > 0) {
			clearBtn.setBackground(getResources().getDrawable(R.drawable.login_backgroud));
			clearBtn.setClickable(true);
		} else {
			clearBtn.setBackground(getResources().getDrawable(R.drawable.registed_normal));
			clearBtn.setClickable(false);
		}
		WindowManager wm = getWindowManager();
		final int width = wm.getDefaultDisplay().getWidth();
		final int height = wm.getDefaultDisplay().getHeight();
		// A new focusable popup is created on each open, using the full screen width and 80
		// percent of the height. For example, a height of 1920 gives 1536.
		filterPopupWindow = new PopupWindow(filterWindowView, width, (int) (height * 0.8), true);
		filterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Closing the popup updates the filter badge and undims the window, but it does
				// not reload. Ticks made without pressing finish stay and are used by the next
				// request.
				if (checkSelectedValue() > 0) {
					txtFilter.setText(Html.fromHtml(getString(R.string.yt_title_filter) + "<font color=red>("
							+ checkSelectedValue() + ")</font>"));
				} else {
					txtFilter.setText(getString(R.string.yt_title_filter));
				}
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		// Dims the activity window to 40 percent while the popup is open; the dismiss listener
		// restores full opacity.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		filterPopupWindow.setFocusable(true);
		filterPopupWindow.setOutsideTouchable(true);
		filterPopupWindow.setBackgroundDrawable(new PaintDrawable());
		filterPopupWindow.showAsDropDown(dividerView);
	}

	private void showPopupWindow(final int sortType) {
		// The sort popup is inflated anew on each open, but it reuses the long-lived adapter for
		// the chosen dropdown.
		View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_sort, null);
		ListView sortTypeLv = (ListView) contentView.findViewById(R.id.sort_list_sortType);
		sortTypeLv.setAdapter(sortAdapters[sortType]);
		sortTypeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Before the warehouse response fills sortModels, a tap only closes the popup.
				if (sortModels.get(sortType) == null) {
					sortPopupWindow.dismiss();
				} else {
					setSingleChoice(sortModels.get(sortType), position);
					// The chosen entry's code becomes the condition: a store id in slot 0, or a
					// facility name in slot 1. "all" removes the restriction.
					sortCondition[sortType] = sortModels.get(sortType).get(position).getCode();
					switch (sortType) {
					case SORTTYPE_STORE:
						// The store label shows the chosen entry's code, not its display name. The
						// warehouse label shows the content.
						if (!storeSortlist.get(position).getCode().equals("all")) {
							txtStore.setTextColor(getResources().getColor(R.color.defaultprice_blue));
							txtStore.setText(storeSortlist.get(position).getCode());
						} else {
							txtStore.setText(storeSortlist.get(position).getContent());
							txtStore.setTextColor(getResources().getColor(R.color.defaultprice_grey));
						}
						break;
					case SORTTYPE_WAREHOUSE:
						txtWarehouse.setText(warehouseSortlist.get(position).getContent());
						if (!warehouseSortlist.get(position).getCode().equals("all")) {
							txtWarehouse.setTextColor(getResources().getColor(R.color.defaultprice_blue));
						} else {
							txtWarehouse.setTextColor(getResources().getColor(R.color.defaultprice_grey));
						}
						break;
					}
					// Any new sort choice restarts paging at offset 0, so the response replaces
					// the list.
					index = 0;
					if (!loadingBar.isShown()) {
						loadingBar.setVisibility(View.VISIBLE);
					}
					new RequestBatchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					sortPopupWindow.dismiss();
				}

			}
		});
		sortPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		sortPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}

		});
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		sortPopupWindow.setFocusable(true);
		sortPopupWindow.setOutsideTouchable(true);
		sortPopupWindow.setBackgroundDrawable(new PaintDrawable());
		sortPopupWindow.showAsDropDown(dividerView);
	}

	/**
	 * Unticks every entry and then ticks the one at position, so exactly one entry is selected. A
	 * null list is ignored.
	 */
	private void setSingleChoice(List<SortTypeModel> list, int position) {
		if (list != null) {
			for (SortTypeModel model : list) {
				model.setSelected(false);
			}
			list.get(position).setSelected(true);
		}
	}

	/**
	 * Starts the startup chain: stores, then warehouses, then the first batch page. The loading
	 * bar stays visible until RequestBatchTask finishes.
	 */
	private void initSortData() {
		if (!loadingBar.isShown()) {
			loadingBar.setVisibility(View.VISIBLE);
		}
		new RequestStoreTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, MianzhuangApp.getInstance()
				.getUserLoginModel().getPartyId());
	}

	/**
	 * Builds the query string. For example, owner P1, store "all", warehouse W1, one ticked year
	 * 2015, status INV_AVAILABLE and index 0 give
	 * "ownerId=P1&warehouseName=W1&yearCode=2015&inventoryStatusId=INV_AVAILABLE&start=0&rows=10".
	 * Several ticked entries repeat their parameter.
	 */
	private String buildSearchKey() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		sb.append("ownerId=").append(MianzhuangApp.getInstance().getUserLoginModel().getPartyId());
		if (!sortCondition[0].equals("all")) {
			sb.append("&partyId=").append(sortCondition[0]);
		}
		if (!sortCondition[1].equals("all")) {
			sb.append("&warehouseName=").append(URLEncoder.encode(sortCondition[1], "utf-8"));
		}

		// Only years, categories and the warehouse name are URL-encoded. The store id and status
		// codes are appended as they are.
		for (FilterModel filterModel : yearsList) {
			if (filterModel.isFilterStatus()) {
				if (!filterModel.getFilterCode().equals("all")) {
					sb.append("&yearCode=").append(URLEncoder.encode(filterModel.getFilterCode(), "utf-8"));
				}
			}
		}
		for (FilterModel filterModel : categoryList) {
			if (filterModel.isFilterStatus()) {
				sb.append("&category=").append(URLEncoder.encode(filterModel.getFilterCode(), "utf-8"));
			}
		}
		for (FilterModel filterModel : statusList) {
			if (filterModel.isFilterStatus()) {
				sb.append("&inventoryStatusId=").append(filterModel.getFilterCode());
			}
		}
		// The offset and page size drive paging: the next bottom pull uses the count already
		// loaded.
		sb.append("&start=").append(index);
		sb.append("&rows=").append(ROWS_PER_PAGE);
		return sb.toString();
	}

	@Override
	public void onMoveWarehouse(int position) {
		// Single-row move: passes this batch's number as productID plus its current warehouse id.
		// The bulk path passes a comma list and the bulkOperation flag instead.
		selectedBatch = batchlist.get(position);
		Intent intent = new Intent(this, MoveHouseActivity.class);
		intent.putExtra("productID", batchlist.get(position).getBatchNo());
		intent.putExtra("warehouseID", batchlist.get(position).getWareHouseId());
		startActivityForResult(intent, RESULTCODE_MOVEHOUSE);
	}

	@Override
	public void onShare(int position) {
		// Shares one batch in "single" mode, titled with the logged-in party name. The selection
		// is not touched.
		MianzhuangAppUtils.postShareFoMyBatch(MyBatchlistActivity.this, MianzhuangApp.getInstance().getUserLoginModel()
				.getPartyName(), batchlist.get(position).getBatchNo(), null, "single");
	}

	@Override
	public void onChangePrice(int position) {
		selectedBatch = batchlist.get(position);
		Intent intent = new Intent(this, ChangePriceActivity.class);
		// isGuochu is true only when the category is exactly "国储棉". The current price and price
		// type are passed as well, so the price screen can show them.
		if (!TextUtils.isEmpty(selectedBatch.getCategory()) && selectedBatch.getCategory().equals("国储棉")) {
			intent.putExtra("isGuochu", true);
		} else {
			intent.putExtra("isGuochu", false);
		}
		intent.putExtra("batchNo", batchlist.get(position).getBatchNo());
		intent.putExtra("defaultPrice", batchlist.get(position).getDefaultPrice());
		intent.putExtra("priceType", batchlist.get(position).getPrizeType());
		startActivityForResult(intent, RESULTCODE_CHANGEPRICE);
	}

	@Override
	public void onChangeStatus(int position) {
		selectedBatch = batchlist.get(position);
		// A batch that is INV_AVAILABLE gets the deactivate prompt. Any other status, including
		// null, gets the activate prompt.
		if (selectedBatch.getInventorySatus() != null
				&& selectedBatch.getInventorySatus().equals(InventoryStatus.INV_AVAILABLE.toString())) {
			showDialog(false);
		} else {
			showDialog(true);
		}
	}

	/**
	 * Only the confirm button sends an update. In bulk mode it uses the batchNos and isSaleable
	 * set at click time; in single mode it sets isSaleable here and sends only selectedBatch's
	 * number.
	 */
	private void showDialog(final boolean isChangeActive) {
		confirmDialog = new CommonChooseDialog(this, R.style.MyDialogStyle, new CommonChooseDialog.ChooseListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.cannel_exit:
					confirmDialog.dismiss();
					break;
				case R.id.sure_exit:
					if (!loadingBar.isShown()) {
						loadingBar.setVisibility(View.VISIBLE);
					}
					if (bulkOperation) {
						requestUpdate(batchNos, String.valueOf(isChangeActive));
						confirmDialog.dismiss();
					} else {
						isSaleable = isChangeActive;
						requestUpdate(selectedBatch.getBatchNo(), String.valueOf(isChangeActive));
						confirmDialog.dismiss();
					}
					break;
				}

			}
		}, isChangeActive ? getString(R.string.yt_mybatch_changeStatusActive) : getString(R.string.yt_mybatch_changeStatusDeactive));
		MianzhuangAppUtils.displayDialog(confirmDialog);
	}

	private void requestUpdate(String batchNos, String isChangeActive) {
		BatchUpdateModel batchUpdateModel = new BatchUpdateModel();
		// Splitting ",A,B" gives "", "A" and "B". The empty piece is skipped, so leading commas do
		// no harm. The request is sent as JSON by PUT on its own thread, and the result arrives in
		// updateHandler.
		String[] batchIDs = batchNos.split(",");
		for (String batch : batchIDs) {
			if (!StringUtils.isEmpty(batch)) {
				batchUpdateModel.getProductIdList().add(batch);
			}
		}
		batchUpdateModel.setIsSaleable(isChangeActive);
		batchUpdateModel.setOwnerId(MianzhuangApp.getInstance().getUserLoginModel().getPartyId());
		new HttpPutRequest(ServiceAddress.UPDATE_BATCH_DATA_URL, new HashMap<String, String>(), updateHandler,
				Boolean.FALSE, MianzhuangApp.getInstance().getUserLoginModel().getAccessToken(), MianzhuangApp
						.getInstance().getClientInfo().toString(), "json",
				MianzhuangAppUtils.toGson(batchUpdateModel)).start();
	}

	@Override
	public void onBatchSelected(boolean hasSelected, BatchModel batch) {
		// Keeps selectBatchlist and each row's ticked flag in step. The select-all label shows
		// clear only when the ticked count equals the loaded count.
		if (hasSelected) {
			if (!selectBatchlist.contains(batch)) {
				selectBatchlist.add(batch);
			}
			batch.setHasSelectedInMyBatch(true);
		} else {
			selectBatchlist.remove(batch);
			batch.setHasSelectedInMyBatch(false);
		}
		int count = selectBatchlist.size();
		titleTxt.setText(count == 0 ? getString(R.string.yt_mybatch_noSelectCount) : getString(
				R.string.yt_mybatch_hasSelectCount, count));
		if (count == batchlist.size()) {
			HasSelectedAll = true;
			selectAllTxt.setText(R.string.yt_selectClear);
		} else {
			HasSelectedAll = false;
			selectAllTxt.setText(R.string.yt_selectAll);
		}
		setOptEnabled();
	}

	/**
	 * Move, share and reprice need at least one selection. Activate is enabled if any selected
	 * batch is on hold, has no status, or is deactivated. Deactivate is enabled if any is on hold,
	 * has no status, or is available. For example, one deactivated and one available batch enable
	 * both.
	 */
	private void setOptEnabled() {
		if (selectBatchlist.isEmpty()) {
			optWareHouseLayout.setClickable(false);
			optWarehouseImg.setImageResource(R.drawable.icon_movewarehouse_grey);
			optWarehouseTxt.setTextColor(getResources().getColor(R.color.defaultprice_grey));
			optShareLayout.setClickable(false);
			optShareImg.setImageResource(R.drawable.icon_wechartshare_grey);
			optShareTxt.setTextColor(getResources().getColor(R.color.defaultprice_grey));
			optPriceLayout.setClickable(false);
			optPriceImg.setImageResource(R.drawable.icon_changeprice_grey);
			optPriceTxt.setTextColor(getResources().getColor(R.color.defaultprice_grey));
			optActiveLayout.setClickable(false);
			optActiveImg.setImageResource(R.drawable.icon_active_grey);
			optActiveTxt.setTextColor(getResources().getColor(R.color.defaultprice_grey));
			optDeactiveLayout.setClickable(false);
			optDeactiveImg.setImageResource(R.drawable.icon_deactive_grey);
			optDeactiveTxt.setTextColor(getResources().getColor(R.color.defaultprice_grey));
		} else {
			optWareHouseLayout.setClickable(true);
			optWarehouseImg.setImageResource(R.drawable.icon_movewarehouse);
			optWarehouseTxt.setTextColor(getResources().getColor(R.color.defaultprice_blue));
			optShareLayout.setClickable(true);
			optShareImg.setImageResource(R.drawable.icon_wechartshare);
			optShareTxt.setTextColor(getResources().getColor(R.color.defaultprice_blue));
			optPriceLayout.setClickable(true);
			optPriceImg.setImageResource(R.drawable.icon_changeprice);
			optPriceTxt.setTextColor(getResources().getColor(R.color.defaultprice_blue));
			boolean active = false;
			boolean deactive = false;
			for (BatchModel batch : selectBatchlist) {
				if (TextUtils.isEmpty(batch.getInventorySatus())
						|| batch.getInventorySatus().equals(InventoryStatus.INV_ON_HOLD.toString())) {
					active = true;
					deactive = true;
				} else if (batch.getInventorySatus().equals(InventoryStatus.INV_DEACTIVATED.toString())) {
					active = true;
				} else if (TextUtils.isEmpty(batch.getInventorySatus())
						|| batch.getInventorySatus().equals(InventoryStatus.INV_AVAILABLE.toString())) {
					deactive = true;
				}
			}
			if (active) {
				optActiveLayout.setClickable(true);
				optActiveImg.setImageResource(R.drawable.icon_active);
				optActiveTxt.setTextColor(getResources().getColor(R.color.defaultprice_blue));
			} else {
				optActiveLayout.setClickable(false);
				optActiveImg.setImageResource(R.drawable.icon_active_grey);
				optActiveTxt.setTextColor(getResources().getColor(R.color.defaultprice_grey));
			}
			if (deactive) {
				optDeactiveLayout.setClickable(true);
				optDeactiveImg.setImageResource(R.drawable.icon_deactive);
				optDeactiveTxt.setTextColor(getResources().getColor(R.color.defaultprice_blue));
			} else {
				optDeactiveLayout.setClickable(false);
				optDeactiveImg.setImageResource(R.drawable.icon_deactive_grey);
				optDeactiveTxt.setTextColor(getResources().getColor(R.color.defaultprice_grey));
			}
		}
	}

	/**
	 * Created on the main thread, so it handles the PUT result there and can touch views.
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MianzhuangConstants.HTTP_STATUS_OK:
				if (loadingBar.isShown()) {
					loadingBar.setVisibility(View.GONE);
				}
				dataChanged = true;
				SearchDataHolder.isNeedRefreshSearch = true;
				SearchDataHolder.isRefreshMyBatch = true;
				// In bulk mode this writes the new status both onto each ticked batch and onto the
				// first loaded batch whose number matches it, ignoring case. It then refreshes the
				// list and recomputes which toolbar actions are enabled.
				if (bulkOperation) {
					for (BatchModel batch : selectBatchlist) {
						for (BatchModel batchModel : batchlist) {
							if (batchModel.getBatchNo().equalsIgnoreCase(batch.getBatchNo())) {
								batchModel.setInventorySatus(isSaleable ? InventoryStatus.INV_AVAILABLE.toString()
										: InventoryStatus.INV_DEACTIVATED.toString());
								break;
							}
						}
						batch.setInventorySatus(isSaleable ? InventoryStatus.INV_AVAILABLE.toString()
								: InventoryStatus.INV_DEACTIVATED.toString());
					}
				} else {
					selectedBatch.setInventorySatus(isSaleable ? InventoryStatus.INV_AVAILABLE.toString()
							: InventoryStatus.INV_DEACTIVATED.toString());
				}
				batchAdapter.notifyDataSetChanged();
				setOptEnabled();
				break;
			// On 401 it asks the user to sign in again and opens the login screen; this activity
			// stays open.
			case MianzhuangConstants.HTTP_STATUS_UNAUTHORIZED:
				if (loadingBar.isShown()) {
					loadingBar.setVisibility(View.GONE);
				}
				Toast.makeText(MyBatchlistActivity.this, "登陆授权已过期，请重新登陆", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(MyBatchlistActivity.this, ZhuangLoginActivity.class);
				startActivity(intent);
				break;
			case MianzhuangConstants.HTTP_STATUS_FORBIDEN:
				if (loadingBar.isShown()) {
					loadingBar.setVisibility(View.GONE);
				}
				// On 403 it shows the server's message, parsed from the response body in msg.obj.
				ErrorMessage info = ErrorMessage.parseFromResponse((String) msg.obj);
				Toast.makeText(MyBatchlistActivity.this, info.getMessage(), Toast.LENGTH_SHORT).show();
				break;
			case MianzhuangConstants.ERROR_CODE:
				if (loadingBar.isShown()) {
					loadingBar.setVisibility(View.GONE);
				}
				Toast.makeText(MyBatchlistActivity.this, "批次信息更新失败，请联系客服", Toast.LENGTH_SHORT).show();
				break;
			default:
				if (loadingBar.isShown()) {
					loadingBar.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	/**
	 * Reloads the first page on each refresh broadcast. That includes the broadcast this activity
	 * sends itself in onBackPressed.
	 */
	class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			index = 0;
			new RequestBatchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private class RequestWarehouseTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String res = "";
			networkInfo = connMgr.getActiveNetworkInfo();
			// "netclose" marks no connection. An exception leaves the empty string, which
			// onPostExecute ignores.
			if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting()) {
				// The network counts as off when the manager reports neither a mobile nor a Wi-Fi
				// connection.
				if (!netManager.isOpenNetwork() && !netManager.isOpenWifi()) {
					res = "netclose";
				} else {
					try {
						// The warehouse list is requested for the logged-in party as ownerId.
						res = CustomHttpClient.getFromWebByHttpClient(ServiceAddress.FINDAREAWAREHOUSE_MYBATCH
								+ "?ownerId=" + params[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				res = "netclose";
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("netclose")) {
				Toast.makeText(MyBatchlistActivity.this, R.string.yt_exception_networkdisconnect, Toast.LENGTH_SHORT)
						.show();
			} else {
				if (!TextUtils.isEmpty(result) && !result.equals("{}")) {
					try {
						// During startup this is where the first batch page is requested. It is
						// skipped after a move-house result so the list and its selection stay.
						if (!movehouseResult) {
							new RequestBatchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
						// Index 0 of the parsed result holds the status string and index 1 the
						// warehouse list.
						SparseArray<Object> resultMap = AreaParser.warehouseParse(result);
						if (resultMap.get(0).equals("success") && resultMap.get(1) != null) {
							warehouseSortlist.clear();
							// With no preset warehouse every entry starts unselected. With one,
							// the entry whose facility name equals partyName (or, after a
							// move-house result, the current choice) is marked and the condition
							// is set to it.
							if (sortCondition[1].equals("all")) {
								for (WarehouseModel warehouseModel : (List<WarehouseModel>) resultMap.get(1)) {
									warehouseSortlist.add(new SortTypeModel(warehouseModel.getFacilityName(),
											warehouseModel.getFacilityName(), false));
								}
								txtWarehouse.setText(R.string.yt_allWarehouse);
								txtWarehouse.setTextColor(getResources().getColor(R.color.defaultprice_grey));
							} else {
								String presetWarehouse = movehouseResult ? sortCondition[1] : partyName;
								for (WarehouseModel warehouseModel : (List<WarehouseModel>) resultMap.get(1)) {
									warehouseSortlist.add(new SortTypeModel(warehouseModel.getFacilityName(),
											warehouseModel.getFacilityName(), warehouseModel.getFacilityName().equals(
													presetWarehouse)));
								}
								sortCondition[1] = presetWarehouse;
								txtWarehouse.setText(presetWarehouse);
								txtWarehouse.setTextColor(getResources().getColor(R.color.defaultprice_blue));
							}
							// The "all" entry is always appended last, and it is ticked only when
							// no warehouse is chosen.
							warehouseSortlist.add(new SortTypeModel("all", getString(R.string.yt_allWarehouse), sortCondition[1].equals("all")));
							// The only place sortModels is filled. As a result, the store dropdown
							// also responds only after the warehouses have loaded.
							sortModels.append(SORTTYPE_STORE, storeSortlist);
							sortModels.append(SORTTYPE_WAREHOUSE, warehouseSortlist);
							movehouseResult = false;
							
						} else {
							// If the warehouses cannot be parsed, bulk operations are hidden.
							bulkOptTxt.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Fetches the owner's stores. While the shared year list is empty, it also fetches and caches
	 * the year codes in SearchDataHolder, so later opens reuse them.
	 */
	private class RequestStoreTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String res = "";
			networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting()) {
				if (!netManager.isOpenNetwork() && !netManager.isOpenWifi()) {
					res = "netclose";
				} else {
					try {
						res = CustomHttpClient.getFromWebByHttpClient(ServiceAddress.FINDSUBSTORE_MYBATCH + "?partyId="
								+ params[0] + "&deviceType=android");
						// If the year request fails, the store response already read is still
						// returned; only the exception is printed.
						if (SearchDataHolder.yearSortList.isEmpty()) {
							SearchDataHolder.yearSortList.addAll(ParserHelper.yearCodeParse(CustomHttpClient
									.getFromWebByHttpClient(ServiceAddress.GETYEARCODE_MYBATCH + "?ownerId=" + params[0])));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				res = "netclose";
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("netclose")) {
				Toast.makeText(MyBatchlistActivity.this, R.string.yt_exception_networkdisconnect, Toast.LENGTH_SHORT)
						.show();
			} else {
				// Rebuilds the year grid from the cache and starts the warehouse step, even when
				// the store response is empty or cannot be parsed.
				initYears();
				yearAdapter.notifyDataSetChanged();
				new RequestWarehouseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, MianzhuangApp.getInstance()
						.getUserLoginModel().getPartyId());
				if (!TextUtils.isEmpty(result) && !result.equals("{}")) {
					try {
						SparseArray<Object> resultMap = StoreParser.listParse(result);
						// Index 1 must be non-null, but the store entries are read from index 2.
						if (resultMap.get(0).equals("success") && resultMap.get(1) != null) {
							storeSortlist.clear();
							// With a preset store, the entry whose id equals partyID is ticked and
							// becomes the condition. Otherwise all entries start unticked and the
							// label reads all stores.
							if (!sortCondition[0].equals("all")) {
								for (MyBatchViewModel myBatchViewModel : (List<MyBatchViewModel>) resultMap.get(2)) {
									storeSortlist.add(new SortTypeModel(myBatchViewModel.getId(), myBatchViewModel
											.getName(), myBatchViewModel.getId().equals(partyID)));
								}
								sortCondition[0] = partyID;
								txtStore.setText(partyID);
								txtStore.setTextColor(getResources().getColor(R.color.defaultprice_blue));
							} else {
								for (MyBatchViewModel myBatchViewModel : (List<MyBatchViewModel>) resultMap.get(2)) {
									storeSortlist.add(new SortTypeModel(myBatchViewModel.getId(), myBatchViewModel
											.getName(), false));
								}
								txtStore.setText(R.string.yt_allStore);
								txtStore.setTextColor(getResources().getColor(R.color.defaultprice_grey));
							}
							// The "all" entry goes last and is ticked only when no store is
							// chosen.
							storeSortlist.add(new SortTypeModel("all", getString(R.string.yt_allStore), sortCondition[0].equals("all")));
						} else {
							bulkOptTxt.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private class RequestBatchTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// buildSearchKey runs here on the pool thread and reads sortCondition, the filter
			// lists and index as they are at that moment.
			String res = "";
			networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting()) {
				if (!netManager.isOpenNetwork() && !netManager.isOpenWifi()) {
					res = "netclose";
				} else {
					try {
						res = CustomHttpClient.getFromWebByHttpClient(ServiceAddress.FINDOWNERPRODUCT_MYBATCH + "?"
								+ buildSearchKey());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				res = "netclose";
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The pull indicator and loading bar are always cleared, including when the request
			// fails.
			batchListView.onRefreshComplete();
			if (loadingBar.isShown()) {
				loadingBar.setVisibility(View.GONE);
			}
			if (result.equals("netclose")) {
				Toast.makeText(MyBatchlistActivity.this, R.string.yt_exception_networkdisconnect, Toast.LENGTH_SHORT)
						.show();
			} else {
				if (!TextUtils.isEmpty(result) && !result.equals("{}")) {
					try {
						SparseArray<Object> resultMap = BatchParser.listParse(result);
						if (resultMap.get(0).equals("success")) {
							// Offset 0 replaces the list and drops every selection. It also clears
							// the shared reload flag, since the data is now current.
							if (index == 0) {
								batchlist.clear();
								selectBatchlist.clear();
								HasSelectedAll = false;
								SearchDataHolder.isRefreshMyBatch = false;
							} else {
								// Appended rows arrive unticked, so a non-empty page ends the
								// select-all state.
								if (((List<BatchModel>) resultMap.get(2)).size() > 0) {
									HasSelectedAll = false;
									selectAllTxt.setText(R.string.yt_selectAll);
								}
							}
							batchlist.addAll((List<BatchModel>) resultMap.get(2));
							// Advances the offset by the rows received. For example, 10 loaded
							// plus a page of 7 gives 17, and the next bottom pull asks for
							// start=17.
							index = batchlist.size();
							// The adapter is created on the first successful response around
							// batchlist itself. Later responses only notify it.
							if (batchAdapter == null) {
								batchAdapter = new MyBatchListAdapter(MyBatchlistActivity.this, batchlist,
										MyBatchlistActivity.this);
								batchListView.setAdapter(batchAdapter);
							} else {
								batchAdapter.notifyDataSetChanged();
							}
							// An empty result hides the list and shows the no-data notice.
							if (batchlist.size() == 0) {
								batchListView.setVisibility(View.GONE);
								nodataTxt.setVisibility(View.VISIBLE);
							} else {
								batchListView.setVisibility(View.VISIBLE);
								nodataTxt.setVisibility(View.GONE);
								// The pull mode is set again so that bulk mode keeps allowing only
								// bottom pulls.
								if (bulkOperation) {
									batchListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
								} else {
									batchListView.setMode(PullToRefreshBase.Mode.BOTH);
								}
							}
						} else {
							// When the server reports failure, index 1 holds the message shown to
							// the user.
							Toast.makeText(MyBatchlistActivity.this, resultMap.get(1).toString(), Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
