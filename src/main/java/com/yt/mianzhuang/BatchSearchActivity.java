/*
 * Searches batches by a typed term and shows them in a pull-to-refresh list, ten rows per page.
 * Typing schedules mFilterNumTask on FilterHandler after 800 ms without further changes. That task
 * and both pull gestures start a RequstBatchTask on the thread pool, passing the current text and
 * pageIndex. The task builds the query URL, fetches the body and uncompresses it when
 * SearchDataHolder.gzipFlag says so. onPostExecute drops stale answers, hands the text to
 * parseBatch, which turns each element of the "response" array into a BatchModel with a
 * BatchSummary, then replaces seatchDatalist for page 0 or appends to it for later pages.
 */
package com.yt.mianzhuang;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yt.mianzhuang.adapter.QualityBatchAdapter;
import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.model.BatchSummary;
import com.yt.mianzhuang.utils.MianzhuangAppUtils;
import com.yt.mianzhuang.utils.SharedPreferencesTools;
import com.yt.mianzhuang.utils.http.CustomHttpClient;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the back button and the clear icon, told apart by view id
 * in onClick.
 */
public class BatchSearchActivity extends BaseActivity implements View.OnClickListener{
	private EditText batchNoInput;
	private TextView backBtn,notice_nodata;
	private View loadingBar;
	private ListView batchListView;
	private PullToRefreshListView refreshListView;
	private ImageView clearIcon;
	private QualityBatchAdapter adapter;
	/**
	 * Backing rows for the adapter; onPostExecute clears it only for a page-0 result and otherwise
	 * appends to it, then tells the adapter.
	 */
	private List<BatchModel> seatchDatalist = new ArrayList<BatchModel>();
	/**
	 * Zero-based page number, sent as the row offset "start" (page * 10); pull-down sets it to 0 and
	 * pull-up increments it.
	 */
	private int pageIndex = 0;
	/**
	 * Taken from the launching intent's "batchNos" extra and passed unchanged to the adapter; it
	 * is null when the extra is absent.
	 */
	private String batchNos = "";

	/**
	 * Created with the activity on the main thread, so runnables posted here run on the UI thread
	 * and may touch views; only posted runnables are used, not messages.
	 */
	private Handler FilterHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	// Runs the search once the input has been idle for a moment
	private Runnable mFilterNumTask = new Runnable() {
		@Override
		public void run() {
			// The spinner is shown only for typed searches; onPostExecute hides it whatever the
			// outcome.
			if(!loadingBar.isShown()){
				loadingBar.setVisibility(View.VISIBLE);
			}
			RequstBatchTask batchRefreshTask = new RequstBatchTask();
			// A new term starts again from its first page.
			pageIndex = 0;
			// The text is read when the runnable fires, not when it was posted, so the latest
			// input is searched.
			batchRefreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,batchNoInput.getText().toString(),String.valueOf(pageIndex));

		}
	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchbatch);

		// Read before initView, which does not use it; it is only needed later, when the adapter
		// is built.
		batchNos = getIntent().getStringExtra("batchNos");
		initView();
	}


	private void initView() {
		loadingBar = findViewById(R.id.loading);
		backBtn = (TextView) findViewById(R.id.backBtn);
		notice_nodata = (TextView) findViewById(R.id.notice_nodata);
		notice_nodata.setVisibility(View.GONE);
		batchNoInput = (EditText) findViewById(R.id.batchNoInput);
		batchNoInput.setFocusable(true);
		batchNoInput.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) batchNoInput.getContext().getSystemService(BatchSearchActivity.this.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard so it comes up beside the focused input when the screen opens.
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		
		clearIcon = (ImageView) findViewById(R.id.clearIcon);
		clearIcon.setVisibility(View.GONE);
		refreshListView = (PullToRefreshListView) findViewById(R.id.refreshListView);
		// The inner ListView receives the adapter; the wrapper handles the pull gestures.
		batchListView = refreshListView.getRefreshableView();
		// BOTH: pull down reloads page 0, pull up asks for the next page
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		backBtn.setOnClickListener(this);
		clearIcon.setOnClickListener(this);
		
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down resets to page 0, so onPostExecute replaces the list instead of
				// appending.
				pageIndex = 0;
				RequstBatchTask batchRefreshTask = new RequstBatchTask();
				batchRefreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,batchNoInput.getText().toString(),String.valueOf(pageIndex));
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is raised before the request so the task carries the new number.
				// Example: after pages 0 and 1 are shown, a pull-up sends page 2, i.e. start=20;
				// if the answer is empty, onPostExecute sets pageIndex back to 1.
				pageIndex++;
				RequstBatchTask batchRefreshTask = new RequstBatchTask();
				batchRefreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,batchNoInput.getText().toString(),String.valueOf(pageIndex));
			}
		});
		

	   batchNoInput.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
					// Each change cancels the pending search and posts it again, so it runs 800 ms
					// after the last keystroke. Typing "A1" then "A12" within 800 ms searches only
					// "A12".
					if (!TextUtils.isEmpty(s)) {
						FilterHandler.removeCallbacks(mFilterNumTask);
						clearIcon.setVisibility(View.VISIBLE);
		                FilterHandler.postDelayed(mFilterNumTask, 800);  
					} else {
						// Empty text starts no search and cancels a pending one; the clear icon
						// and the no-data notice are hidden.
						FilterHandler.removeCallbacks(mFilterNumTask);
						clearIcon.setVisibility(View.GONE);
						notice_nodata.setVisibility(View.GONE);
					}
				}
		
		});
	}

	@Override
	protected void onDestroy() {
		// Removes a pending search so it cannot fire after the activity is gone and touch its
		// views.
		FilterHandler.removeCallbacks(mFilterNumTask);
		super.onDestroy();
	}

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.clearIcon:
			// Setting null gives empty text, which goes through afterTextChanged's empty branch
			// and cancels any pending search.
			batchNoInput.setText(null);
			break;
		default:
			break;
		}
	}
    
    /**
     * Builds a fresh list from one response body; it does not touch seatchDatalist. Required keys
     * are read with getString/getDouble, which throw JSONException when the key is missing, while
     * optional ones are guarded with isNull and left at the model's defaults.
     */
    private List<BatchModel> parseBatch(String content){
    	List<BatchModel> list = new ArrayList<BatchModel>();
		JSONObject jsonResult = null;
		try {
			jsonResult = new JSONObject(content);
			// A body without a "response" array throws here, and the method returns an empty list.
			JSONArray parseArray = jsonResult.getJSONArray("response");
			list.clear();
			for (int i = 0; i < parseArray.length(); i++) {
				JSONObject json = parseArray.getJSONObject(i);
				BatchModel model = new BatchModel();
				model.setOriginalSource(json.toString());
				// The product id is filled from "batchNo", the same value as the batch number
				// below.
				model.setProductId(json.getString("batchNo"));
				model.setOwnerName(json.getString("ownerName"));
				model.setBatchNo(json.getString("batchNo"));
				model.setOwnerId(json.getString("ownerId"));
				model.setInventorySatus(json.getString("inventoryStatusId"));
				model.setWareHouseName(json.getString("warehouseName"));
				model.setWareHouseId(json.getString("warehouseId"));
				model.setCompanyProduce(json.getString("companyProduce"));
				model.setCompanyStorage(json.getString("companyStorage"));
				model.setCompanyCheck(json.getString("companyCheck"));
				model.setCottonType(json.getString("cottonType"));
				model.setDefaultPrice(json.getDouble("defaultPrice"));
				// A present, non-empty value marks the batch as a bundle whatever its content. For
				// example, a value of 0 reads as "0", which is non-empty and gives true.
				if (!json.isNull("isBundle") && !TextUtils.isEmpty(json.getString("isBundle"))) {
					model.setBundle(true);
				}else {
					model.setBundle(false);
				}
				if (!json.isNull("bundleNo")) {
					model.setBundleNo(json.getString("bundleNo"));
				}
				if (!json.isNull("category")) {
					model.setCategory(json.getString("category"));
				}
				if (!json.isNull("type")) {
					model.setType(json.getString("type"));
				}
				if (!json.isNull("displayType")) {
					model.setDisplayType(json.getString("displayType"));
				}
				if (!json.isNull("colorLevelPctDetail")) {
					model.setColorLevelPctDetail(json.getString("colorLevelPctDetail"));
				}
				if (!json.isNull("batchSizeInBundle")) {
					model.setBatchSizeInBundle(json.getString("batchSizeInBundle"));
				}
				// "isChecked" must exist, or getString throws. It is applied only when non-empty;
				// getBoolean accepts true/false or the strings "true"/"false".
				if ( !json.getString("isChecked").isEmpty() ) {
					model.setChecked( json.getBoolean("isChecked"));
				}
				
				model.setWeightPublic(json.getDouble("weightPublic"));
				model.setWeightGross(json.getDouble("weightGross"));
				model.setWeightScale(json.getDouble("weightScale"));
				model.setWeightTare(json.getDouble("weightTare"));
				if (!json.isNull("weightNetPackage")) {
					model.setWeightNetPackage(json.getDouble("weightNetPackage"));
				}
				
				if (!json.isNull("packageSize")) {
					model.setPackageSize(json.getInt("packageSize"));
				}
				if (!json.isNull("percentWet")) {
					model.setPrecentWet(json.getDouble("percentWet"));
				}
				if (!json.isNull("weightNoPackage")) {
					model.setWeightNoPackage(json.getInt("weightNoPackage"));
				}
				if (!json.isNull("weightTruck")) {
					model.setWeightTrunk(json.getDouble("weightTruck"));
				}
				if (!json.isNull("priceType")) {
					model.setPrizeType(json.getString("priceType"));
				}
				if (!json.isNull("checkDate")) {
					// Dates arrive as nested objects, and only their "time" member is kept, as a
					// string.
					model.setCheckDate(json.getJSONObject("checkDate").getString("time"));
				}
				if (!json.isNull("defaultPriceLastUpdateTime")) {
					model.setDefaultPriceLastUpdateTime(json.getJSONObject("defaultPriceLastUpdateTime").getString("time"));
				}
				// Quality figures go into this summary, which is attached to the model after all
				// its fields are read.
				BatchSummary summary = new BatchSummary();
				
				if (!json.isNull("percentDust") ) {
					model.setPercentDust(json.getDouble("percentDust"));
				}
				if (!json.isNull("description") ) {
					summary.setQualityFlag(json.getString("description"));
				}
				if (!json.isNull("yellowLevel1")) {
					summary.setYellowLevel1(json.getDouble("yellowLevel1"));
				}
				if (!json.isNull("yellowLevel2")) {
					summary.setYellowLevel2(json.getDouble("yellowLevel2"));
				}
				if (!json.isNull("whiteLevel1")) {
					summary.setWhiteLevel1(json.getDouble("whiteLevel1"));
				}
				if (!json.isNull("whiteLevel2")) {
					summary.setWhiteLevel2(json.getDouble("whiteLevel2"));
				}
				if (!json.isNull("whiteLevel3")) {
					summary.setWhiteLevel3(json.getDouble("whiteLevel3"));
				}
				if (!json.isNull("whiteLevel4")) {
					summary.setWhiteLevel4(json.getDouble("whiteLevel4"));
				}
				if (!json.isNull("whiteLevel5")) {
					summary.setWhiteLevel5(json.getDouble("whiteLevel5"));
				}
				if (!json.isNull("lightYelLevel1")) {
					summary.setLightYelLevel1(json.getDouble("lightYelLevel1"));
				}
				if (!json.isNull("lightYelLevel2")) {
					summary.setLightYelLevel2(json.getDouble("lightYelLevel2"));
				}
				if (!json.isNull("lightYelLevel3")) {
					summary.setLightYelLevel3(json.getDouble("lightYelLevel3"));
				}
				if (!json.isNull("mm25Length")) {
					summary.setMm25Length(json.getDouble("mm25Length"));
				}
				if (!json.isNull("mm26Length")) {
					summary.setMm26Length(json.getDouble("mm26Length"));
				}
				if (!json.isNull("mm27Length")) {
					summary.setMm27Length(json.getDouble("mm27Length"));
				}
				if (!json.isNull("mm28Length")) {
					summary.setMm28Length(json.getDouble("mm28Length"));
				}
				if (!json.isNull("mm29Length")) {
					summary.setMm29Length(json.getDouble("mm29Length"));
				}
				if (!json.isNull("mm30Length")) {
					summary.setMm30Length(json.getDouble("mm30Length"));
				}
				if (!json.isNull("mm31Length")) {
					summary.setMm31Length(json.getDouble("mm31Length"));
				}
				if (!json.isNull("mm32Length")) {
					summary.setMm32Length(json.getDouble("mm32Length"));
				}
				if (!json.isNull("pctMaxLength")) {
					summary.setPctMaxLength(json.getDouble("pctMaxLength"));
				}
				if (!json.isNull("numberChecked")) {
					summary.setNumberChecked(json.getInt("numberChecked"));
				}
				if (!json.isNull("pctAvgPlusB")) {
					summary.setPctAvgPlusB(json.getDouble("pctAvgPlusB"));
				}
				if (!json.isNull("micronaireLevelC2")) {
					summary.setMicronaireLevelC2(json.getDouble("micronaireLevelC2"));
				}
				if (!json.isNull("micronaireLevelC1")) {
					summary.setMicronaireLevelC1(json.getDouble("micronaireLevelC1"));
				}
				if (!json.isNull("micronaireLevelA")) {
					summary.setMicronaireLevelA(json.getDouble("micronaireLevelA"));
				}
				if (!json.isNull("micronaireLevelB1")) {
					summary.setMicronaireLevelB1(json.getDouble("micronaireLevelB1"));
				}
				if (!json.isNull("micronaireLevelB2")) {
					summary.setMicronaireLevelB2(json.getDouble("micronaireLevelB2"));
				}
				if (!json.isNull("pctMaxStrength")) {
					summary.setPctMaxStrength(json.getDouble("pctMaxStrength"));
				}
				if (!json.isNull("mainColorLevel")) {
					summary.setMainColorLevel(json.getString("mainColorLevel"));
				}
				if (!json.isNull("numberProduce")) {
					summary.setNumberProduce(json.getInt("numberProduce"));
				}
				if (!json.isNull("percentAvgWet")) {
					summary.setPercentAvgWet(json.getDouble("percentAvgWet"));
				}
				if (!json.isNull("lessDtyLevel1")) {
					summary.setLessDtyLevel1(json.getDouble("lessDtyLevel1"));
				}
				if (!json.isNull("lessDtyLevel2")) {
					summary.setLessDtyLevel2(json.getDouble("lessDtyLevel2"));
				}
				if (!json.isNull("lessDtyLevel3")) {
					summary.setLessDtyLevel3(json.getDouble("lessDtyLevel3"));
				}
				if (!json.isNull("pctAvgRd")) {
					summary.setPctAvgRd(json.getDouble("pctAvgRd"));
				}
				if (!json.isNull("pctAvgStrength")) {
					summary.setPctAvgStrength(json.getDouble("pctAvgStrength"));
				}
				if (!json.isNull("qtySumNet")) {
					summary.setQtySumNet(json.getDouble("qtySumNet"));
				}
				if (!json.isNull("avgMicronaireValue")) {
					summary.setAvgMicronaireValue(json.getDouble("avgMicronaireValue"));
				}
				if (!json.isNull("pctMinStrength")) {
					summary.setPctMinStrength(json.getDouble("pctMinStrength"));
				}
				if (!json.isNull("mainMicronaireLevel")) {
					summary.setMainMicronaireLevel(json.getString("mainMicronaireLevel"));
				}
				if (!json.isNull("pctMinLength")) {
					summary.setPctMinLength(json.getDouble("pctMinLength"));
				}
				if (!json.isNull("mainLengthLevel")) {
					summary.setMainLengthLevel(json.getDouble("mainLengthLevel"));
				}
				if (!json.isNull("avgLength")) {
					summary.setAvgLength(json.getDouble("avgLength"));
				}
				if (!json.isNull("pctAvgLength")) {
					summary.setPctAvgLength(json.getDouble("pctAvgLength"));
				}
				// Marks rows already in the comparison, favourites or cart, per SearchDataHolder,
				// looked up by batch number.
				if (SearchDataHolder.checkComparisonStatus(model.getBatchNo())) {
					model.setHasAddComparison(true);
				}
				if (SearchDataHolder.hasCollected(model.getBatchNo())) {
					model.setHasAddFav(true);
				}
				if (SearchDataHolder.hasShopCart(model.getBatchNo())) {
					model.setHasAddShopcart(true);
				}
				model.setSummary(summary);
				list.add(model);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
    }
    
	/**
	 * Takes two string arguments: the search term and the page number as decimal text.
	 * doInBackground returns the raw body, or null on any failure.
	 */
	final class RequstBatchTask extends AsyncTask<String,Void ,String> {
		private String term;
		private int page;
		@Override
		protected String doInBackground(String... params) {
			// The term and page are kept so onPostExecute can compare them with the screen state
			// once the request finishes.
			term = params[0];
			page = Integer.parseInt(params[1]);
			String resultStr = null;
			// With page 3 the query carries start=30 and rows=10, plus fixed appVersion,
			// deviceType and sort values and the stored "uuid" as clientId.
			StringBuffer param = new StringBuffer();
			// Each request asks for 10 rows, with "start" the row offset of the page.
			param.append("&appVersion=").append("3.2").append("&deviceType=")
			.append("android").append("&start=" + Integer.parseInt(params[1]) * 10).append("&rows=10").append("&sort=综合排序").append("&clientId=")
					.append(SharedPreferencesTools.getInstance(BatchSearchActivity.this).getValue("uuid")); // 客户端编号
			// partyId is added only when a login model with a non-null party id exists; otherwise
			// it is left out of the query.
			if (MianzhuangApp.getInstance().getUserLoginModel() != null
					&& MianzhuangApp.getInstance().getUserLoginModel().getPartyId() != null) // 经销商编号
				param.append("&partyId").append("=")
						.append(MianzhuangApp.getInstance().getUserLoginModel().getPartyId());
			
			try {
				// The search term is appended last, URL-encoded.
				String url = ServiceAddress.BATCH_QUERY  + param.toString()+"&searchTerm="+URLEncoder.encode(params[0], "UTF-8");
					String response = CustomHttpClient.getFromWebByHttpClientGzip(url);
					// The shared flag is reset after use, so a later response is uncompressed only
					// if the flag reads "gzip" again.
					if (SearchDataHolder.gzipFlag != null && SearchDataHolder.gzipFlag.equals("gzip")) {
						response = MianzhuangAppUtils.uncompress(response);
						SearchDataHolder.gzipFlag = null;
					}
					resultStr = response;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The refresh indicator and spinner are cleared before the stale check, so even a
			// dropped response stops them.
			refreshListView.onRefreshComplete();
			loadingBar.setVisibility(View.GONE);
			// A response for a term or page that is no longer current is dropped.
			if (!term.equals(batchNoInput.getText().toString()) || page != pageIndex) {
				return;
			}
			// A failed pull-up gives its page back, so the next pull-up asks for it again.
			if (TextUtils.isEmpty(result) && page > 0) {
				pageIndex--;
			}
			if (!TextUtils.isEmpty(result)) {
				// The page the task was started with decides whether the list is replaced.
				if (page == 0) {
					seatchDatalist.clear();
				}
				// Parsing errors give fewer or no rows, never an exception here, since parseBatch
				// catches JSONException.
				seatchDatalist.addAll(parseBatch(result));
				// The adapter is built on the first non-empty response; after that only the list
				// content changes and the adapter is notified.
				if (adapter == null) {
					adapter = new QualityBatchAdapter(BatchSearchActivity.this,seatchDatalist,true,batchNos);
					batchListView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// The notice depends on the whole list, so an empty later page keeps earlier rows
				// and no notice is shown.
				if (!seatchDatalist.isEmpty()){
					notice_nodata.setVisibility(View.GONE);
				}else {
					notice_nodata.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
