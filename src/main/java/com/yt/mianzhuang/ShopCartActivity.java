/*
 * Shows the shopping cart held in the shared SearchDataHolder.shopcartlist, loads it from the
 * server, and lets the user select batches, see their total price, delete them or go on to place
 * an order. RequestShopcart fetches and parses the cart, replaces the shared list's contents and
 * then calls updateLabelStatus, which recomputes the sum and the state of the settle, delete and
 * select-all controls from each batch's selection flag. Selection flags live on the BatchModel
 * objects themselves, so the select-all listener, the adapter callback onCheck, the edit toggle
 * and RequestDelete all read and write the same state. Deletion sends the selected batch numbers
 * to the server and, once the server confirms, removes those batches locally and reruns
 * updateLabelStatus. A broadcast, a pull-to-refresh or a successful login triggers a reload, and
 * the receiver is unregistered in onDestroy.
 */
package com.yt.mianzhuang;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yt.mianzhuang.adapter.CollectionAdapter;
import com.yt.mianzhuang.constants.InventoryStatus;
import com.yt.mianzhuang.constants.PriceType;
import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.parser.BatchParser;
import com.yt.mianzhuang.utils.MianzhuangAppUtils;
import com.yt.mianzhuang.utils.SharedPreferencesTools;
import com.yt.mianzhuang.utils.http.CustomHttpClient;

import cz.msebera.android.httpclient.util.TextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the adapter's CheckedListner so a selection change on a single row reaches this
 * activity through onCheck.
 */
@SuppressLint("InflateParams")
public class ShopCartActivity extends BaseActivity implements View.OnClickListener, CollectionAdapter.CheckedListner {

	private TextView backBtn;
	private TextView editBtn;
	private TextView noticeTxtView;

	private PullToRefreshListView refreshListView;
	private ListView batchListView;

	private TextView cleanupTxt;
	private TextView deleteTxt;
	private TextView settleTxt;
	private CheckBox selectAllBox;
	private TextView sumAccountTxt;

	private RelativeLayout opLayout;
	private RelativeLayout settleLayout;

	private List<BatchModel> shopCartBatches = new ArrayList<BatchModel>();
	private CollectionAdapter adapter;
	private View loadingBar;

	private ShopcartBroadcaster shopcartBroadcaster;

	/**
	 * Total price of the selected in-stock batches, rebuilt from zero on each recomputation and
	 * rounded to two decimals before it is shown.
	 */
	private double sumAccount = 0;

	/**
	 * Taken once in onCreate and taken again at the start of each RequestShopcart, so the
	 * connectivity check uses the current network.
	 */
	private NetworkInfo networkInfo;
	private ConnectivityManager connMgr;

	/**
	 * Set by onCheck just before updateLabelStatus may uncheck selectAllBox, so the select-all
	 * listener keeps the other selections; the listener resets it to false at the end of each run.
	 */
	private boolean isUnCheckedFromSingle = false;
	/**
	 * True while editing, when opLayout with cleanup and delete replaces settleLayout; it starts
	 * false.
	 */
	private boolean editFlag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopcart);

		connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		networkInfo = connMgr.getActiveNetworkInfo();

		initView();
		// Stays visible until the first RequestShopcart finishes, because its onPostExecute hides
		// it for every result.
		loadingBar.setVisibility(View.VISIBLE);

		// 注册动态广播，主要用于其他界面收藏、添加购物车支持可立即刷新购物车列表
		shopcartBroadcaster = new ShopcartBroadcaster();
		IntentFilter shopcartIntentFilter = new IntentFilter();
		shopcartIntentFilter.addAction("com.yt.mianzhuang.synchronization.shopcart");
		// Any broadcast with this exact action reaches ShopcartBroadcaster until onDestroy
		// unregisters it.
		registerReceiver(shopcartBroadcaster, shopcartIntentFilter);

		// The thread pool executor lets this load run alongside other AsyncTasks instead of
		// queuing behind them on the default serial executor.
		new RequestShopcart().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void initView() {
		backBtn = (TextView) findViewById(R.id.backBtn);
		editBtn = (TextView) findViewById(R.id.editBtn);
		noticeTxtView = (TextView) findViewById(R.id.notice_nodata);
		refreshListView = (PullToRefreshListView) findViewById(R.id.refreshList);
		loadingBar = findViewById(R.id.loading);
		// The adapter is set on this inner ListView, not on the pull-to-refresh wrapper.
		batchListView = refreshListView.getRefreshableView();

		opLayout = (RelativeLayout) findViewById(R.id.opLayout);
		settleLayout = (RelativeLayout) findViewById(R.id.settleLayout);
		cleanupTxt = (TextView) findViewById(R.id.cleanup);
		deleteTxt = (TextView) findViewById(R.id.delete);
		settleTxt = (TextView) findViewById(R.id.settle);
		selectAllBox = (CheckBox) findViewById(R.id.selectAll);
		sumAccountTxt = (TextView) findViewById(R.id.sumAccount);

		backBtn.setOnClickListener(this);
		editBtn.setOnClickListener(this);
		settleTxt.setOnClickListener(this);
		cleanupTxt.setOnClickListener(this);
		deleteTxt.setOnClickListener(this);

		// The sum starts at zero with settle disabled, because no batch is known or selected yet.
		sumAccountTxt.setText(getString(R.string.yt_shopcart_sumAccount, 0.0));
		settleTxt.setBackgroundResource(R.color.yt_tab_text_grey);
		settleTxt.setEnabled(false);

		// Only pulling down from the top of the list starts a reload.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new RequestShopcart().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				// Selecting all flags only in-stock batches and leaves the flags of the others as
				// they were. For example, a PUBLIC batch at price 10.5 and weight 3 adds 31.5, and
				// a GROSS batch at 2.25 and weight 4.333 adds 9.74925, for 41.24925, shown as
				// 41.25. A batch with any other price type is flagged but adds nothing.
				if (checked) {
					sumAccount = 0.0;
					selectAllBox.setText(R.string.yt_selectClear);
					// This is the same list the adapter shows, so flags set here appear once
					// notifyDataSetChanged runs below.
					List<BatchModel> temp = SearchDataHolder.shopcartlist;
					for (BatchModel b : temp) {
						// only batches in stock can be selected
						if (b.getInventorySatus() != null && b.getInventorySatus().equals(InventoryStatus.INV_AVAILABLE.toString())) {
							b.setHasSelectedInShopCart(true);
							if (!TextUtils.isEmpty(b.getPrizeType()) && b.getPrizeType().equals(PriceType.PUBLIC.toString())) {
								sumAccount += b.getDefaultPrice() * b.getWeightPublic();
							} else if (!TextUtils.isEmpty(b.getPrizeType()) && b.getPrizeType().equals(PriceType.GROSS.toString())) {
								sumAccount += b.getDefaultPrice() * b.getWeightGross();
							}
						}
					}
					// BigDecimal is used only to round half up to two places. For example,
					// 41.24925 becomes 41.25.
					BigDecimal bg = new BigDecimal(sumAccount);
					sumAccount = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					sumAccountTxt.setText(getString(R.string.yt_shopcart_sumAccount, sumAccount));
				} else {
					selectAllBox.setText(R.string.yt_selectAll);
					// When deselecting one batch unchecks this box, the other selections and the
					// sum updateLabelStatus computed are kept. When the user unchecks it, every
					// batch is deselected and the sum reset.
					if (!isUnCheckedFromSingle) {
						List<BatchModel> temp = SearchDataHolder.shopcartlist;
						for (BatchModel b : temp) {
							b.setHasSelectedInShopCart(false);
						}
						sumAccount = 0;
						sumAccountTxt.setText(getString(R.string.yt_shopcart_sumAccount, sumAccount));
					}
				}

				// Settle and delete are enabled whenever any batch is flagged, including an
				// out-of-stock batch that is still flagged.
				if (hasCheckedValue()) {
					settleTxt.setBackgroundResource(R.color.yt_tab_text_blue);
					settleTxt.setEnabled(true);
					deleteTxt.setTextColor(getResources().getColor(R.color.yt_tab_text_blue));
					deleteTxt.setEnabled(true);
				} else {
					settleTxt.setBackgroundResource(R.color.yt_tab_text_grey);
					settleTxt.setEnabled(false);
					deleteTxt.setTextColor(getResources().getColor(R.color.yt_tab_text_grey));
					deleteTxt.setEnabled(false);
				}
				isUnCheckedFromSingle = false;
				// The adapter stays null until the first successful load creates it.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The order screen is started with code 100. Its OK result (the order was placed) deletes the
		// currently selected batches from the cart. The login screen is started with code 101; after
		// a login the cart is loaded again, now the user's.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			loadingBar.setVisibility(View.VISIBLE);
			// The new RequestDelete copies the list when it is built and sends every batch flagged
			// at that moment.
			new RequestDelete().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else if (requestCode == 101 && resultCode == RESULT_OK) {
			new RequestShopcart().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.editBtn:
			// Each tap swaps the bottom bar and the button label between edit mode and settle
			// mode.
			editFlag = editFlag ? false : true;
			editBtn.setText(editFlag ? R.string.yt_finish : R.string.yt_edit);
			settleLayout.setVisibility(editFlag ? View.GONE : View.VISIBLE);
			opLayout.setVisibility(editFlag ? View.VISIBLE : View.GONE);
			if (adapter != null) {
				adapter.setEditable(editFlag);
			}
			if (!editFlag) {
				List<BatchModel> temp = SearchDataHolder.shopcartlist;
				for (BatchModel b : temp) {
					// batches not in stock lose their selection when editing ends
					if (b.getInventorySatus() == null || !b.getInventorySatus().equals(InventoryStatus.INV_AVAILABLE.toString())) {
						b.setHasSelectedInShopCart(false);
					}
				}
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.cleanup:
			// Cleanup flags every batch, whatever its stock, so RequestDelete sends the whole cart
			// and, once the server confirms, removes all of it.
			List<BatchModel> temp = SearchDataHolder.shopcartlist;
			for (BatchModel b : temp) {
				b.setHasSelectedInShopCart(true);
			}
			// Both buttons stay disabled while the request runs. updateLabelStatus turns cleanup
			// back on, and turns delete back on only if a selection remains.
			cleanupTxt.setEnabled(false);
			deleteTxt.setEnabled(false);
			loadingBar.setVisibility(View.VISIBLE);
			new RequestDelete().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		case R.id.delete:
			cleanupTxt.setEnabled(false);
			deleteTxt.setEnabled(false);
			loadingBar.setVisibility(View.VISIBLE);
			new RequestDelete().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		case R.id.settle:
			// 判断当前是否已登录，如有登录直接进入下单界面，如果未登录跳转至登录界面
			if (MianzhuangApp.getInstance().getUserLoginModel() == null || MianzhuangApp.getInstance().getUserLoginModel().getPartyId() == null) {
				Intent intent = new Intent(this, ZhuangLoginActivity.class);
				// Request code 101 makes onActivityResult reload the cart after a successful
				// login.
				startActivityForResult(intent, 101);

			} else {
				Intent settleIntent = new Intent(this, SubmitOrderActivity.class);
				startActivityForResult(settleIntent, 100);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheck() {
		// updateLabelStatus may call selectAllBox.setChecked(false). With this flag set, the
		// listener keeps the remaining selections and the sum computed here.
		isUnCheckedFromSingle = true;
		updateLabelStatus();
	}

	private void updateLabelStatus() {
		// The sum is rebuilt from zero. On an empty cart, both bars and the edit button are
		// hidden, select-all is disabled, and the sum shows 0.
		sumAccount = 0;
		if (SearchDataHolder.shopcartlist.isEmpty()) {
			opLayout.setVisibility(View.GONE);
			settleLayout.setVisibility(View.GONE);
			selectAllBox.setEnabled(false);
			editBtn.setVisibility(View.GONE);
		} else {
			settleLayout.setVisibility(editFlag ? View.GONE : View.VISIBLE);
			opLayout.setVisibility(editFlag ? View.VISIBLE : View.GONE);
			cleanupTxt.setEnabled(true);
			selectAllBox.setEnabled(true);
			editBtn.setVisibility(View.VISIBLE);
			if (hasCheckedValue()) {
				settleTxt.setBackgroundResource(R.color.yt_tab_text_blue);
				settleTxt.setEnabled(true);

				deleteTxt.setTextColor(getResources().getColor(R.color.yt_tab_text_blue));
				deleteTxt.setEnabled(true);

				settleTxt.setBackgroundResource(R.color.yt_tab_text_blue);
				List<BatchModel> temp = SearchDataHolder.shopcartlist;
				for (BatchModel b : temp) {
					// only selected batches in stock count towards the sum
					if (b.isHasSelectedInShopCart() && b.getInventorySatus() != null && b.getInventorySatus().equals(InventoryStatus.INV_AVAILABLE.toString())) {
						if (!TextUtils.isEmpty(b.getPrizeType()) && b.getPrizeType().equals(PriceType.PUBLIC.toString())) {
							sumAccount += b.getDefaultPrice() * b.getWeightPublic();
						} else if (!TextUtils.isEmpty(b.getPrizeType()) && b.getPrizeType().equals(PriceType.GROSS.toString())) {
							sumAccount += b.getDefaultPrice() * b.getWeightGross();
						}
					}
				}
				BigDecimal bg = new BigDecimal(sumAccount);
				sumAccount = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			} else {
				settleTxt.setBackgroundResource(R.color.yt_tab_text_grey);
				settleTxt.setEnabled(false);
				sumAccountTxt.setText(getString(R.string.yt_shopcart_sumAccount, sumAccount));
				deleteTxt.setTextColor(getResources().getColor(R.color.yt_tab_text_grey));
				deleteTxt.setEnabled(false);
			}
		}
		sumAccountTxt.setText(getString(R.string.yt_shopcart_sumAccount, sumAccount));

		// The box is checked only when every batch, in stock or not, is flagged. Android calls the
		// listener only when the state actually changes, and with checked true the listener
		// recomputes the sum over in-stock batches.
		if (!SearchDataHolder.shopcartlist.isEmpty()) {
			boolean allSelected = true;
			for (BatchModel b : SearchDataHolder.shopcartlist) {
				if (!b.isHasSelectedInShopCart()) {
					allSelected = false;
				}
			}
			if (allSelected) {
				selectAllBox.setChecked(true);
			} else {
				selectAllBox.setChecked(false);
			}
		}
	}

	/**
	 * Stops at the first flagged batch; an empty cart gives false.
	 */
	private boolean hasCheckedValue() {
		boolean temp = false;
		for (BatchModel b : SearchDataHolder.shopcartlist) {
			if (b.isHasSelectedInShopCart()) {
				temp = true;
				break;
			}
		}
		return temp;

	}

	/**
	 * Loads the cart with a GET to COLLECTION_QUERY. The query carries appVersion, deviceType,
	 * usage=shopCart, the partyId and userLoginId when a user is logged in, and the stored "uuid"
	 * value as clientId. Any exception leaves the result as the empty string.
	 */
	final class RequestShopcart extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			// Refreshes the connectivity snapshot so the current network state is used.
			networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting()) {
				String response = "";

				StringBuffer buffer = new StringBuffer();
				buffer.append("&appVersion=").append("3.2").append("&deviceType=").append("android").append("&usage=").append("shopCart");
				if (MianzhuangApp.getInstance().getUserLoginModel() != null && MianzhuangApp.getInstance().getUserLoginModel().getPartyId() != null) {
					buffer.append("&partyId=").append(MianzhuangApp.getInstance().getUserLoginModel().getPartyId());// partyId
					buffer.append("&userLoginId=" + MianzhuangApp.getInstance().getUserLoginModel().getUserLoginId());
				}
				String queryStr = buffer.toString() + "&clientId=" + SharedPreferencesTools.getInstance(ShopCartActivity.this).getValue("uuid");
				try {
					response = CustomHttpClient.getFromWebByHttpClient(ServiceAddress.COLLECTION_QUERY + queryStr);

				} catch (Exception e) {
					e.printStackTrace();
				}
				return response;
			}
			// "netclose" is a marker checked in onPostExecute. A failed request returns an empty
			// string, which onPostExecute reports as a network error without touching the list.
			return "netclose";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Ends the pull-to-refresh animation for every result, errors included.
			refreshListView.onRefreshComplete();
			loadingBar.setVisibility(View.GONE);
			if (result.equals("netclose")) {
				Toast.makeText(ShopCartActivity.this, R.string.yt_exception_networkdisconnect, Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(result)) {
				Toast.makeText(ShopCartActivity.this, R.string.yt_exception_networkexception, Toast.LENGTH_SHORT).show();
			} else {
				try {
					// Parsed before the cart is cleared, so an answer that can't be parsed leaves it.
					List<BatchModel> parsed = BatchParser.collectionParse(result);
					// clear plus addAll keeps the same list object that the adapter holds, so
					// after the first load notifyDataSetChanged is enough.
					SearchDataHolder.shopcartlist.clear();
					SearchDataHolder.shopcartlist.addAll(parsed);
					if (adapter == null) {
						adapter = new CollectionAdapter(ShopCartActivity.this, SearchDataHolder.shopcartlist, ShopCartActivity.this, "shopCart");
						batchListView.setAdapter(adapter);

					} else {
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The empty-cart notice also appears if parsing fails while the list is already
				// empty.
				if (!SearchDataHolder.shopcartlist.isEmpty()) {
					noticeTxtView.setVisibility(View.GONE);
				} else {
					noticeTxtView.setVisibility(View.VISIBLE);
				}
				updateLabelStatus();
			}
		}
	}

	/**
	 * 删除
	 */
	private final class RequestDelete extends AsyncTask<Void, Void, String> {

		/**
		 * The copy is made on the UI thread when the task is built, so doInBackground iterates its
		 * own list. The flags it reads still belong to the shared BatchModel objects.
		 */
		private final List<BatchModel> snapshot = new ArrayList<BatchModel>(SearchDataHolder.shopcartlist);

		@Override
		protected String doInBackground(Void... params) {
			String res = "";
			StringBuffer buffer = new StringBuffer();
			buffer.append("&appVersion=").append("3.2").append("&deviceType=").append("android").append("&usage=shopCart").append("&clientId=")
					.append(SharedPreferencesTools.getInstance(ShopCartActivity.this).getValue("uuid"));
			if (MianzhuangApp.getInstance().getUserLoginModel() != null && MianzhuangApp.getInstance().getUserLoginModel().getPartyId() != null) {
				buffer.append("&partyId=").append(MianzhuangApp.getInstance().getUserLoginModel().getPartyId());// partyId
				buffer.append("&userLoginId=" + MianzhuangApp.getInstance().getUserLoginModel().getUserLoginId());
			}
			StringBuffer bufferIds = new StringBuffer();
			// Each flagged batch number is recorded in shopcartUpdateNos and joined with a
			// trailing comma. For example, batches A1 and B2 give productId=A1,B2, and an empty
			// selection gives an empty productId.
			for (BatchModel model : snapshot) {
				if (model.isHasSelectedInShopCart()) {
					// 同步数据源的状态
					SearchDataHolder.shopcartUpdateNos.add(model.getBatchNo());
					bufferIds.append(model.getBatchNo() + ",");
				}
			}
			String queryString = buffer.toString() + "&productId=" + bufferIds.toString();
			try {
				// Any exception leaves res empty, and showRefusal then decides how that result is
				// handled.
				res = CustomHttpClient.getFromWebByHttpClient(ServiceAddress.DELETE_FAV + queryString);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loadingBar.setVisibility(View.GONE);
			// A delete that the server did not confirm keeps the batches and says why.
			if (MianzhuangAppUtils.showRefusal(ShopCartActivity.this, result)) {
				updateLabelStatus();
				return;
			}
			// The iterator's remove lets selected batches be dropped during traversal without a
			// ConcurrentModificationException. Which batches are removed depends on the selection
			// flags.
			for (Iterator<BatchModel> it = SearchDataHolder.shopcartlist.iterator(); it.hasNext();) {
				BatchModel checkedModel = it.next();
				if (checkedModel.isHasSelectedInShopCart()) {
					// Each removed batch number is passed to SearchDataHolder before the batch
					// leaves the list.
					SearchDataHolder.sychComparisonDataFromRemovedShopcart(checkedModel.getBatchNo());
					it.remove();
				}
			}
			// The list has already been changed in place, so this redraw shows the remaining
			// batches before the labels are recomputed.
			adapter.notifyDataSetChanged();
			if (!SearchDataHolder.shopcartlist.isEmpty()) {
				noticeTxtView.setVisibility(View.GONE);
			} else {
				noticeTxtView.setVisibility(View.VISIBLE);
			}
			updateLabelStatus();
		}
	}

	/**
	 * 
	 * 广播接收器，主要用于其他界面对购物车中数据的影响需要立即显示更新效果
	 *
	 */
	class ShopcartBroadcaster extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent's contents are ignored, and each broadcast reloads the whole cart from
			// the server.
			new RequestShopcart().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws if the receiver is not registered, so the exception is
			// caught and only printed.
			unregisterReceiver(shopcartBroadcaster);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
