/*
 * Shows the user's favourite batches in a pull-to-refresh list and lets them select rows to share
 * or delete. The list's data is the shared SearchDataHolder.collects list, and each BatchModel
 * carries its own selection flag. RequestCollection reloads that list from the server in the
 * background. It runs at creation, on a pull, and when either of two broadcasts arrives; each
 * success replaces the list contents. CollectionAdapter reports checkbox changes through onCheck,
 * and updateLabelStatus recomputes the bottom bar from the flags. RequestDelete sends the selected
 * batch numbers and, once the server accepts, drops those rows locally.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yt.mianzhuang.adapter.CollectionAdapter;
import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.model.RnDefinitionModel;
import com.yt.mianzhuang.parser.BatchParser;
import com.yt.mianzhuang.reactnative.RNCommonActivity;
import com.yt.mianzhuang.utils.MianzhuangAppUtils;
import com.yt.mianzhuang.utils.SharedPreferencesTools;
import com.yt.mianzhuang.utils.http.CustomHttpClient;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 收藏夹
 */
@SuppressLint("InflateParams")
public class BatchCollectionActivity extends BaseActivity implements View.OnClickListener,CollectionAdapter.CheckedListner {

	public static final int RESULTCODE_BATCHDETAIL=205;
	public static boolean isHasSelctedItem = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only receives while this
	 * activity exists.
	 */
	private RefreshReceiver refreshReceiver;
	
	DecimalFormat df=new DecimalFormat("#####");
	private TextView backBtn;
	private TextView noticeTxtView;//没有数据时 提示
	private PullToRefreshListView refreshListView;
	private ListView collectionView;
	private CollectionAdapter adapter;
	private TextView deleteSelected;   //删除所选商品
	private TextView selectedAll;    //全部选择
	private TextView unSelectedAll;  //全部取消
	private TextView shareView;
	private View loadingBar;
	private boolean isEditStatus=false;
	private ConnectivityManager connMgr;
	private NetworkInfo networkInfo;
	
	private CollectionSynchronizationBroadCaster collectionSynchronizationBroadCaster;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.batch_collection);

		connMgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		// Connectivity is read here and again by every RequestCollection before it requests.
		networkInfo = connMgr.getActiveNetworkInfo();

		refreshReceiver = new RefreshReceiver();
		IntentFilter refreshFilter = new IntentFilter();
		refreshFilter.addAction("com.yt.mianzhuang.batch.refresh");
		registerReceiver(refreshReceiver, refreshFilter);

		// The flag is static and outlives any one activity, so each new instance starts it at
		// false.
		isHasSelctedItem=false;
		noticeTxtView = (TextView)findViewById(R.id.collection_notice_nodata);
		loadingBar=(View)findViewById(R.id.batchcollection_loading);
		deleteSelected=(TextView)findViewById(R.id.deleteSelected);
		// Delete and share start disabled because nothing is selected before the first load;
		// updateLabelStatus enables them later.
		deleteSelected.setEnabled(false);
		deleteSelected.setTextColor(getResources().getColor(R.color.yt_tab_text_grey));
		deleteSelected.setOnClickListener(this);
		unSelectedAll=(TextView)findViewById(R.id.unSelectedAll);
		unSelectedAll.setOnClickListener(this);
		selectedAll=(TextView)findViewById(R.id.selectedAll);
		selectedAll.setOnClickListener(this);
		shareView=(TextView)findViewById(R.id.share);
		shareView.setEnabled(false);
		shareView.setOnClickListener(this);
		backBtn=(TextView)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		refreshListView = (PullToRefreshListView)findViewById(R.id.collectionList);
		// Only a pull at the top of the list triggers a reload; there is no load-more from the
		// end.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		collectionView=refreshListView.getRefreshableView();

		collectionView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer added below takes the position just past the last batch. With 3
				// batches the footer is position 3, and 3 > 3 fails, so tapping the footer opens
				// nothing.
				if(SearchDataHolder.collects.size() > position){
					Intent intent = new Intent(BatchCollectionActivity.this, RNCommonActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("productId", SearchDataHolder.collects.get(position)
							.getBatchNo());
					bundle.putSerializable("rnDefinition", new RnDefinitionModel(RnDefinitionModel.Component.BATCH_DETAIL_PAGE.getName()));
					intent.putExtras(bundle);
					// Request code 202 is what onActivityResult checks to redraw the rows when the
					// detail page returns.
					startActivityForResult(intent, 202);
				}
			}

		});
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// THREAD_POOL_EXECUTOR lets reloads run in parallel rather than queueing behind
				// other AsyncTasks, as execute() would.
				new RequestCollection().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		// A null parent is allowed here because addFooterView supplies the layout params; the
		// class-level InflateParams suppression covers this.
		View footerView = LayoutInflater.from(this).inflate(R.layout.collection_footer, null);
		collectionView.addFooterView(footerView);
		collectionView.setFooterDividersEnabled(false);
		collectionSynchronizationBroadCaster = new CollectionSynchronizationBroadCaster();
		IntentFilter synchronizationFilter = new IntentFilter();
		synchronizationFilter.addAction("com.yt.mianzhuang.synchronization.favor");
		registerReceiver(collectionSynchronizationBroadCaster, synchronizationFilter);


		// The first load: loadingBar stays visible until this task's onPostExecute runs.
		new RequestCollection().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; catching it keeps onDestroy from crashing.
		try {
			unregisterReceiver(collectionSynchronizationBroadCaster);
			unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn://退出操作
			finish();
			break;

		case R.id.selectedAll://全部选择
			// Selection lives on the models, so the adapter picks up the new flags on the redraw
			// that follows.
			for (BatchModel model : SearchDataHolder.collects) {
				model.setHasSelectedInCollection(true);
			}
			// Before the first load has set the adapter, there are no rows to redraw.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			selectedAll.setVisibility(View.GONE);
			unSelectedAll.setVisibility(View.VISIBLE);
			// Recomputes the buttons from the models. With an empty list nothing is selected, so
			// delete and share stay disabled.
			updateLabelStatus();
			break;
		case R.id.unSelectedAll://全部取消
			for (BatchModel model : SearchDataHolder.collects) {
				model.setHasSelectedInCollection(false);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			
			unSelectedAll.setVisibility(View.GONE);
			selectedAll.setVisibility(View.VISIBLE);
			updateLabelStatus();
			break;
		case R.id.share:
			postShare();
			break;
		case R.id.deleteSelected:
			// Disabled so a second tap can't start another delete while one is pending.
			// updateLabelStatus enables it again in RequestDelete.onPostExecute if rows are still
			// selected.
			deleteSelected.setEnabled(false);
			new RequestDelete().execute();
			break;

		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 202){
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * 更新删除 全部选择和全部取消的状态
	 */
	private void updateLabelStatus(){
		// Delete and share are enabled and disabled together, whenever at least one model is
		// selected.
		if(hasCheckedValue()){
			deleteSelected.setEnabled(true);
			deleteSelected.setTextColor(getResources().getColor(R.color.yt_tab_text_blue));
			shareView.setEnabled(true);
			shareView.setTextColor(getResources().getColor(R.color.yt_tab_text_blue));
		}else{
			deleteSelected.setEnabled(false);
			deleteSelected.setTextColor(getResources().getColor(R.color.yt_tab_text_grey));
			shareView.setEnabled(false);
			shareView.setTextColor(getResources().getColor(R.color.yt_tab_text_grey));
		}
		// checkedAllValue is true for an empty list, so an empty favourites list shows the
		// unselect-all label.
		if(checkedAllValue()){
			selectedAll.setVisibility(View.GONE);
			unSelectedAll.setVisibility(View.VISIBLE);
		}else{
			unSelectedAll.setVisibility(View.GONE);
			selectedAll.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Stops at the first selected model; false for an empty list.
	 */
	private boolean hasCheckedValue(){
		boolean isHasValue = false;
		
		for (BatchModel batchModel : SearchDataHolder.collects) {
			if(batchModel.isHasSelectedInCollection()){
				isHasValue = true;
				break;
			}
		}
		return isHasValue;
	}
	
	/**
	 * Stops at the first unselected model. It is vacuously true when the list is empty.
	 */
	private boolean checkedAllValue(){
		boolean isAllValue = true;
		for (BatchModel batchModel : SearchDataHolder.collects) {
			if(!batchModel.isHasSelectedInCollection()){
				isAllValue = false;
				break;
			}
		}
		return isAllValue;
	}
	
	private void updateEditBatches(){
		for (int i = 0 ; i < SearchDataHolder.collects.size() ; i++) {
			for (BatchModel batchModel : SearchDataHolder.editedCollectionPageBatches) {
				if(SearchDataHolder.collects.get(i).getBatchNo().equals(batchModel.getBatchNo())){
					SearchDataHolder.collects.get(i).setInventorySatus(batchModel.getInventorySatus());
					SearchDataHolder.collects.get(i).setDefaultPrice(batchModel.getDefaultPrice());
					SearchDataHolder.collects.get(i).setPrizeType(batchModel.getPrizeType());
					SearchDataHolder.collects.get(i).setWareHouseName(batchModel.getWareHouseName());
					View view = MianzhuangAppUtils.getViewByPosition(i, collectionView);
					if(view == null){
						continue;
					}
					CollectionAdapter.ViewHolder holder = (CollectionAdapter.ViewHolder)view.getTag();
					if(SearchDataHolder.collects.get(i).getInventorySatus().equals("INV_ON_HOLD")){
						holder.status.setText(R.string.yt_product_status_hold);
						holder.status.setBackground(getResources().getDrawable(R.drawable.status_backgroud_orange));
					}else if(SearchDataHolder.collects.get(i).getInventorySatus().equals("INV_AVAILABLE")){
						holder.status.setText(R.string.yt_product_status_active);
						holder.status.setBackground(getResources().getDrawable(R.drawable.status_backgroud_green));
					}else if(SearchDataHolder.collects.get(i).getInventorySatus().equals("INV_DEACTIVATED")){
						holder.status.setText(R.string.yt_product_status_deactive);
						holder.status.setBackground(getResources().getDrawable(R.drawable.status_backgroud_grey));
					}else{
						holder.status.setBackground(getResources().getDrawable(R.drawable.status_backgroud_grey));
						holder.status.setText(R.string.yt_batchedit_unknown);
					}
					if(SearchDataHolder.collects.get(i).getPrizeType().equals("GROSS")){
						holder.priceType.setText(R.string.yt_product_weight_rough);
						holder.priceType.setBackground(getResources().getDrawable(R.drawable.status_backgroud_green));
					}else if(SearchDataHolder.collects.get(i).getPrizeType().equals("PUBLIC")){
						holder.priceType.setText(R.string.yt_product_weight_net);
						holder.priceType.setBackground(getResources().getDrawable(R.drawable.status_backgroud_orange));
					}else{
						holder.priceType.setText(R.string.yt_batchedit_unknown);
						holder.priceType.setBackground(getResources().getDrawable(R.drawable.status_backgroud_grey));
					}
					if(SearchDataHolder.collects.get(i).getDefaultPrice()==0){
						holder.defaultPrice.setText(R.string.yt_product_price_face);
					}else{
						holder.defaultPrice.setText(df.format(SearchDataHolder.collects.get(i).getDefaultPrice()));
					}
				}
			}
		}
		SearchDataHolder.editedCollectionPageBatches.clear();
	}

	@Override
	public void onCheck() {
		updateLabelStatus();
	}


	/**
	 * Reloads the whole list on every matching broadcast and ignores the intent's contents.
	 */
	class CollectionSynchronizationBroadCaster extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			new RequestCollection().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}


	/**
	 * Joins the selected batch numbers, each followed by a comma. Batches A and B give "A,B,". The
	 * string is passed with a null and the usage "favor" to the shared share helper.
	 */
	private void postShare() {
		StringBuffer batchNoBuffer = new StringBuffer();
		for (BatchModel batchModel : SearchDataHolder.collects) {
			if(batchModel.isHasSelectedInCollection()){
				batchNoBuffer.append(batchModel.getBatchNo()).append(",");
			}
		}
		String BatchNos = batchNoBuffer.toString();
		MianzhuangAppUtils.postShareForCollection(this, BatchNos, null, "favor");

	}
	/**
	 * The result is the server's answer text. It is "" when the request throws, and "netclose"
	 * when no usable network is seen.
	 */
	private class RequestCollection extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			String s;
			networkInfo = connMgr.getActiveNetworkInfo();
			// Requires a network that is both available and connected or connecting; anything else
			// takes the "netclose" branch without a request.
			if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting()) {
				StringBuffer buffer=new StringBuffer();
				// Every parameter starts with '&' and is appended directly to
				// ServiceAddress.COLLECTION_QUERY.
				buffer.append("&appVersion=").append("3.2")
				.append("&deviceType=").append("android")
				.append("&usage=favor");
				// The party and login ids are sent only when a login model with a partyId exists.
				// Otherwise the query identifies the device only, through clientId.
				if(MianzhuangApp.getInstance().getUserLoginModel() != null
						&& MianzhuangApp.getInstance().getUserLoginModel().getPartyId() != null){
					buffer.append("&partyId=").append(
							MianzhuangApp.getInstance().getUserLoginModel().getPartyId());
					buffer.append("&userLoginId="+MianzhuangApp.getInstance().getUserLoginModel().getUserLoginId());
				}

				String queryStr=buffer.toString()
						+ "&clientId=" + SharedPreferencesTools.getInstance(BatchCollectionActivity.this).getValue("uuid");
				// Stays "" if the request throws, which onPostExecute reports as a network
				// exception.
				s="";
				try {
					s=CustomHttpClient.getFromWebByHttpClient(ServiceAddress.COLLECTION_QUERY+queryStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				s="netclose";
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			// Ends the pull spinner in every outcome, including failures.
			refreshListView.onRefreshComplete();
			// Only the first load shows the loading bar; it is hidden after the first result,
			// whatever that result was.
			if(loadingBar.isShown()){
				loadingBar.setVisibility(View.GONE);
			}
			// "netclose" is the marker set in doInBackground when no network is seen; a failed
			// request ("") is reported without touching the list, any other result is parsed.
			if(result.equals("netclose")){
				Toast.makeText(BatchCollectionActivity.this, 
						R.string.yt_exception_networkdisconnect, Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(result)){
				Toast.makeText(BatchCollectionActivity.this,
						R.string.yt_exception_networkexception, Toast.LENGTH_SHORT).show();
			}else{
				try {
					// The answer is parsed before the list is cleared, so an answer that can't be
					// parsed leaves the list as it was.
					List<BatchModel> parsed = BatchParser.collectionParse(result);
					SearchDataHolder.collects.clear();
					SearchDataHolder.collects.addAll(parsed);

					// The adapter is created on the first successful parse and bound to the same
					// shared list. Later loads change that list in place and only notify.
					if(adapter==null){
						adapter=new CollectionAdapter(BatchCollectionActivity.this, SearchDataHolder.collects, BatchCollectionActivity.this, "favor");
						collectionView.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Decided from the list as it stands, so after a parse failure the notice keeps
				// matching the old content.
				if (!SearchDataHolder.collects.isEmpty()) {
					noticeTxtView.setVisibility(View.GONE);
				} else {
					noticeTxtView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Deletes all selected favourites in one request, started with execute() from the delete
	 * button. Local rows are removed only after the server's answer is accepted.
	 */
	private class RequestDelete extends AsyncTask<Void, Void, String>{

		/**
		 * Copied on the UI thread when the task is constructed, so the background loop iterates
		 * its own list. The selection flags are still read from the shared model objects.
		 */
		private final List<BatchModel> snapshot = new ArrayList<BatchModel>(SearchDataHolder.collects);

		@Override
		protected String doInBackground(Void... params) {
			String res="";
			StringBuffer buffer=new StringBuffer();
			buffer.append("&appVersion=").append("3.2")
			.append("&deviceType=").append("android")
			.append("&usage=favor")
			.append("&clientId=")
			.append(SharedPreferencesTools.getInstance(BatchCollectionActivity.this).getValue("uuid"));
			if(MianzhuangApp.getInstance().getUserLoginModel() != null
					&& MianzhuangApp.getInstance().getUserLoginModel().getPartyId() != null){
				buffer.append("&partyId=").append(
						MianzhuangApp.getInstance().getUserLoginModel().getPartyId());
				buffer.append("&userLoginId="+MianzhuangApp.getInstance().getUserLoginModel().getUserLoginId());
			}
			StringBuffer bufferIds=new StringBuffer();
			// Each selected batch number is also recorded in SearchDataHolder.collectionUpdateNos
			// before the request is sent.
			for(BatchModel batchModel:snapshot){
				if(batchModel.isHasSelectedInCollection()){
					SearchDataHolder.collectionUpdateNos.add(batchModel.getBatchNo());
					bufferIds.append(batchModel.getBatchNo()+",");
				}
			}
			// The productId value keeps a trailing comma; two selected batches A and B give
			// "&productId=A,B,".
			String queryString=buffer.toString()+"&productId="+bufferIds.toString();
			try {
				res=CustomHttpClient.getFromWebByHttpClient(ServiceAddress.DELETE_FAV+queryString);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A delete that the server did not confirm keeps the rows and says why.
			if (MianzhuangAppUtils.showRefusal(BatchCollectionActivity.this, result)) {
				// The selection is unchanged, so this re-enables delete after the button was
				// disabled on tap.
				updateLabelStatus();
				return;
			}
			// Selected rows are dropped locally. The iterator's remove avoids a
			// ConcurrentModificationException from removing inside a for-each loop.
			Iterator<BatchModel> it=SearchDataHolder.collects.iterator();
			while(it.hasNext()) {
				BatchModel checkedModel=it.next();
				if(checkedModel.isHasSelectedInCollection()) {
					// The shared comparison data is told about each removed batch before its row
					// leaves the list.
					SearchDataHolder.sychComparisonDataFromRemovedCollection(checkedModel.getBatchNo());
					it.remove();
				}
			}
			// Redraws, updates the empty-list notice, and then recomputes the buttons. After
			// removing every selected row nothing is selected, so delete and share become
			// disabled.
			adapter.notifyDataSetChanged();
			if (!SearchDataHolder.collects.isEmpty()) {
				noticeTxtView.setVisibility(View.GONE);
			} else {
				noticeTxtView.setVisibility(View.VISIBLE);
			}
			updateLabelStatus();
		}
	}

	/**
	 * 收到刷新广播时重新请求收藏列表，或仅刷新列表显示
	 */
	final class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// needRequest defaults to true, so a broadcast without that extra reloads from the
			// server. False only redraws the rows from the current list.
			if (intent.getBooleanExtra("needRequest",true)) {
				new RequestCollection().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				adapter.notifyDataSetChanged();
			}


		}

	}
}
