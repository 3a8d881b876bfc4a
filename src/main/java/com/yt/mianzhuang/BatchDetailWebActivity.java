/*
 * Shows one cotton batch's detail page in a pull-to-refresh WebView and, for a batch, decides
 * whether the signed-in user gets an edit control (as owner) or a chat control (as anyone else).
 * The batch arrives either as a serialized BatchModel in the launching intent or as a bare batch
 * number, which RequestBatchTask fetches and parses into a BatchModel with a BatchSummary before
 * calling updateLabel. The chat partner id is looked up at create time through requestImUserId and
 * requestImHandler, and again on a chat tap through RequestIMUserIdTask while it is still empty.
 * The fields chatClicked and IMUserId link a tap to the response that arrives later. Edits come
 * back through onActivityResult, which patches the model, pushes it into SearchDataHolder's edited
 * lists and reloads the page.
 */
package com.yt.mianzhuang;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChat;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.dialog.CommonChooseDialog;
import com.yt.mianzhuang.easemob.EaseMobHelper;
import com.yt.mianzhuang.easemob.ui.ChatActivity;
import com.yt.mianzhuang.http.HttpGetRequest;
import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.model.BatchSummary;
import com.yt.mianzhuang.parser.ParserHelper;
import com.yt.mianzhuang.utils.MianzhuangAppUtils;
import com.yt.mianzhuang.utils.SharedPreferencesTools;
import com.yt.mianzhuang.utils.http.CustomHttpClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the refresh listener for the WebView, and as the click listener for the back,
 * edit and chat views.
 */
public class BatchDetailWebActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<WebView> {
	private TextView backBtnView;
	private TextView titleTxt;
	private PullToRefreshWebView mPullRefreshWebView;
	private WebView webview;
	private String startUrl;
	private LinearLayout chatLayout;
	private TextView editDetailView;
	/**
	 * Read from the "isBatch" extra, defaulting to true; when false, no batch is loaded and both
	 * the edit and chat controls stay hidden.
	 */
	private boolean isBatch = true;
	private BatchModel selectedBatchModel;
	private String batchNo;
	/**
	 * Set by a chat tap made while IMUserId is still empty, so that whichever lookup answers next
	 * opens the chat; every answer to a pending tap clears it again.
	 */
	private boolean chatClicked = false;// 点击对话标识
	/**
	 * Null until a lookup succeeds; an empty value after success means the owner has no chat
	 * account, and a tap then offers the support account instead.
	 */
	private String IMUserId = null;
	/**
	 * Kept in a field so the dialog's own listener can dismiss it.
	 */
	private CommonChooseDialog confirmedDialog;
	/**
	 * Makes updateLabel keep the chat icon hidden, although it still sets the layout clickable.
	 */
	private boolean qualityBatchFlag = false;// true when opened from the quality batch list

	// handles the IM user id response of requestImUserId()
	Handler requestImHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The response body is expected as a String; an empty string is treated as a failed
			// request.
			String result = (String) msg.obj;
			if (!result.equals("")) {
				// Only these three keys are read from the parsed response.
				String[] keys = { "responseMessage", "IMUserId", "IMMZUserId" };
				try {
					final Map<String, String> resultMap = ParserHelper.ParserUnit(result, keys);
					// Only a "success" message updates IMUserId; any other message, a parse error
					// or an empty body goes to cancelChatClick, which stays silent unless a tap is
					// waiting.
					if (resultMap.get("responseMessage").equals("success")) {
						IMUserId = resultMap.get("IMUserId");
						// With no tap pending, the id is only cached, and the next tap opens the
						// chat directly from onClick.
						if (chatClicked) {
							chatClicked = false;
							// An empty id means the owner cannot be reached by chat, so the
							// confirm dialog offers a chat with the support account (IMMZUserId)
							// under a fixed title.
							if (TextUtils.isEmpty(IMUserId)) {
								confirmedDialog = new CommonChooseDialog(BatchDetailWebActivity.this,
										R.style.MyDialogStyle, new CommonChooseDialog.ChooseListener() {
											@Override
											public void onClick(View v) {
												switch (v.getId()) {
												case R.id.cannel_exit:
													confirmedDialog.dismiss();
													break;
												case R.id.sure_exit:
													confirmedDialog.dismiss();
													Intent cnvsIntent = new Intent(BatchDetailWebActivity.this, ChatActivity.class);
													cnvsIntent.putExtra("selectedBatch", selectedBatchModel);
													// resultMap is final so the listener can still read
													// the support id when the user confirms, after this
													// method has returned.
													cnvsIntent.putExtra("userId", resultMap.get("IMMZUserId"));
													cnvsIntent.putExtra("titleName", "棉庄客服");
													startActivity(cnvsIntent);
													break;
												default:
													break;
												}
											}
										}, getString(R.string.yt_dialog_cannotchat));
								MianzhuangAppUtils.displayDialog(confirmedDialog);
							} else if (selectedBatchModel != null) {
								Intent cnvsIntent = new Intent(BatchDetailWebActivity.this, ChatActivity.class);
								cnvsIntent.putExtra("selectedBatch", selectedBatchModel);
								cnvsIntent.putExtra("userId", IMUserId);
								cnvsIntent.putExtra("titleName", selectedBatchModel.getOwnerName());
								startActivity(cnvsIntent);
							} else {
								Toast.makeText(BatchDetailWebActivity.this, R.string.yt_exception_openIMexception, Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						cancelChatClick();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					cancelChatClick();
				}
			} else {
				cancelChatClick();
			}
		}
	};

	/** A pending chat tap that gets no IM id ends with the IM error toast. */
	private void cancelChatClick() {
		// Without a pending tap, a failed lookup, such as the one started at create time, shows
		// nothing.
		if (chatClicked) {
			chatClicked = false;
			Toast.makeText(BatchDetailWebActivity.this, R.string.yt_exception_openIMexception, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call, or every lookup below returns null.
		setContentView(R.layout.activity_batchdetailweb);
		backBtnView = (TextView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(this);
		titleTxt = (TextView) findViewById(R.id.title);
		editDetailView = (TextView) findViewById(R.id.editDetail);
		editDetailView.setOnClickListener(this);
		chatLayout = (LinearLayout) findViewById(R.id.chatLayout);
		chatLayout.setOnClickListener(this);
		mPullRefreshWebView = (PullToRefreshWebView) this.findViewById(R.id.mPullRefreshWebView);
		// Page loads and reloads go through the inner WebView that the pull-to-refresh wrapper
		// holds.
		webview = mPullRefreshWebView.getRefreshableView();
		isBatch = getIntent().getBooleanExtra("isBatch", true);
		if (isBatch) {
			// There are two entry paths: a full serialized model, shown at once, or only a batch
			// number, which must be fetched first.
			if (getIntent().getSerializableExtra("selectedBatchModel") != null) {
				selectedBatchModel = (BatchModel) getIntent().getSerializableExtra("selectedBatchModel");
				batchNo = selectedBatchModel.getBatchNo();
				// check whether the batch was opened from the quality batch list or the batch list
				if (getIntent().getExtras() != null && getIntent().getExtras().getString("from") != null
						&& getIntent().getExtras().getString("from").equals("QualityBatchAdapter")) {
					chatLayout.setVisibility(View.INVISIBLE);
					qualityBatchFlag = true;
				}
				else if (getIntent().getExtras() != null && getIntent().getExtras().getString("from") != null
						&& getIntent().getExtras().getString("from").equals("BatchAdapter")) {
					chatLayout.setVisibility(View.INVISIBLE);
					qualityBatchFlag = false;
				}
				// The model is already here, so the controls are set now; on the fetch path this
				// waits for onPostExecute.
				updateLabel();
			} else {
				batchNo = getIntent().getStringExtra("selectedBatchNo");
				// THREAD_POOL_EXECUTOR lets the fetch run in parallel, instead of queuing behind
				// other AsyncTasks on the default serial executor.
				RequestBatchTask requestBatchTask = new RequestBatchTask();
				requestBatchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			// batchNo is set on both paths, so the title never waits for the fetch.
			titleTxt.setText("批次·" + batchNo);
			// requestImUserId reads the login model's access token, so it only runs for a
			// signed-in user.
			if (MianzhuangApp.getInstance().getUserLoginModel() != null) {
				requestImUserId();
			}
		} else {
			// Non-batch pages show neither control and never look up a chat id.
			chatLayout.setVisibility(View.INVISIBLE);
			editDetailView.setVisibility(View.INVISIBLE);
		}
		webview.loadUrl(startUrl);
	}

	private void requestImUserId() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The lookup is keyed by batch number, plus client id, version and device type from the
		// app's client info.
		params.put("batchNo", batchNo);
		params.put("clientId", MianzhuangApp.getInstance().getClientInfo().getClientId());
		params.put("appVersion", MianzhuangApp.getInstance().getClientInfo().getVersion());
		params.put("deviceType", MianzhuangApp.getInstance().getClientInfo().getDeviceType());
		HttpGetRequest accountQueryRequest;
		accountQueryRequest = new HttpGetRequest(ServiceAddress.GET_IMUSER_BYBATCHNO, params, requestImHandler,
				false, MianzhuangApp.getInstance().getUserLoginModel().getAccessToken(),
				MianzhuangApp.getInstance().getClientInfo().toString());
		// The response is delivered to requestImHandler, which caches IMUserId or answers a
		// pending tap.
		accountQueryRequest.start();
	}

	/**
	 * Shows the edit or chat controls depending on who owns the batch.
	 */
	private void updateLabel() {
		// compare people is supply or purchase
		if (MianzhuangApp.getInstance().getUserLoginModel() != null&&MianzhuangApp.getInstance().getUserLoginModel().getPartyId()!=null) {
			// Ownership is a string match between the batch owner id and the user's party id; the
			// owner sees edit and never chat.
			if (selectedBatchModel.getOwnerId().equals(MianzhuangApp.getInstance().getUserLoginModel().getPartyId())) {
				editDetailView.setVisibility(View.VISIBLE);
				chatLayout.setVisibility(View.INVISIBLE);
				chatLayout.setClickable(false);
			} else {
				editDetailView.setVisibility(View.GONE);
				// The global isOpenIM switch decides whether non-owners can chat at all.
				if (SearchDataHolder.isOpenIM) {
					if (!qualityBatchFlag)//优质批次专区不显示chat图标
					    chatLayout.setVisibility(View.VISIBLE);
					chatLayout.setClickable(true);
				}
				else {
					chatLayout.setVisibility(View.INVISIBLE);
					chatLayout.setClickable(false);
				}
			}
		} else {
			chatLayout.setClickable(false);
		}
	}

	// request batch detail json data from server
	private class RequestBatchTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// On any exception the result stays "", and new JSONObject("") then throws, so a
			// network failure ends in the JSON error toast.
			String res = "";
			try {
				// The batch number is appended to the query URL as is, without encoding.
				res = CustomHttpClient.getFromWebByHttpClient(ServiceAddress.BATCH_QUERY + "productId=" + batchNo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject object = new JSONObject(result);
				// A reply that is not "success", or that reports zero matches, shows the
				// batch-not-found toast.
				if (object.getString("responseMessage").equals("success") && object.getInt("numFound") != 0) {
					JSONArray array = object.getJSONArray("response");
					// selectedBatchModel is assigned only inside the mainColorLevel branch, so a
					// record without that key is parsed and then dropped; when several records
					// qualify, the last one wins.
					for (int i = 0; i < array.length(); i++) {
						JSONObject batchObject = array.getJSONObject(i);
						BatchModel batchModel = new BatchModel();
						// The product id is filled from the record's batchNo field.
						batchModel.setProductId(batchObject.getString("batchNo"));
						batchModel.setOwnerName(batchObject.getString("ownerName"));
						batchModel.setBatchNo(batchObject.getString("batchNo"));
						batchModel.setOwnerId(batchObject.getString("ownerId"));
						batchModel.setInventorySatus(batchObject.getString("inventoryStatusId"));
						batchModel.setWareHouseName(batchObject.getString("warehouseName"));
						batchModel.setWareHouseId(batchObject.getString("warehouseId"));
						batchModel.setCompanyProduce(batchObject.getString("companyProduce"));
						batchModel.setCompanyStorage(batchObject.getString("companyStorage"));
						batchModel.setCompanyCheck(batchObject.getString("companyCheck"));
						batchModel.setCottonType(batchObject.getString("cottonType"));
						// Required keys are read with getString or getDouble, which throw
						// JSONException when a key is absent, so one missing field aborts the
						// whole load with the JSON toast.
						batchModel.setDefaultPrice(batchObject.getDouble("defaultPrice"));
						// isChecked is first read as a string, so an empty value leaves the
						// model's default instead of failing in getBoolean.
						if (!batchObject.getString("isChecked").isEmpty())
							batchModel.setChecked(batchObject.getBoolean("isChecked"));
						batchModel.setWeightPublic(batchObject.getDouble("weightPublic"));
						batchModel.setWeightGross(batchObject.getDouble("weightGross"));
						batchModel.setWeightScale(batchObject.getDouble("weightScale"));
						batchModel.setWeightTare(batchObject.getDouble("weightTare"));
						// isNull is true both for an absent key and for JSON null, so optional
						// fields keep the model's defaults in either case.
						if (!batchObject.isNull("weightNetPackage"))
							batchModel.setWeightNetPackage(batchObject.getDouble("weightNetPackage"));
						if (!batchObject.isNull("packageSize"))
							batchModel.setPackageSize(batchObject.getInt("packageSize"));
						if (!batchObject.isNull("percentWet"))
							batchModel.setPrecentWet(batchObject.getDouble("percentWet"));
						if (!batchObject.isNull("weightNoPackage"))
							batchModel.setWeightNoPackage(batchObject.getInt("weightNoPackage"));
						if (!batchObject.isNull("weightTruck"))
							batchModel.setWeightTrunk(batchObject.getDouble("weightTruck"));
						if (!batchObject.isNull("priceType"))
							batchModel.setPrizeType(batchObject.getString("priceType"));
						if (!batchObject.isNull("checkDate")) {
							// checkDate arrives as an object, and only its "time" member is
							// stored, as a string.
							batchModel.setCheckDate(batchObject.getJSONObject("checkDate").getString("time"));
						}
						BatchSummary summary = new BatchSummary();
						if(!batchObject.isNull("percentDust"))
							batchModel.setPercentDust(batchObject.getDouble("percentDust"));// 含尘量
						if (!batchObject.isNull("description"))
							summary.setQualityFlag(batchObject.getString("description"));// 品质量
						if (!batchObject.isNull("yellowLevel1"))
							summary.setYellowLevel1(batchObject.getDouble("yellowLevel1"));
						if (!batchObject.isNull("yellowLevel2"))
							summary.setYellowLevel2(batchObject.getDouble("yellowLevel2"));
						if (!batchObject.isNull("whiteLevel1"))
							summary.setWhiteLevel1(batchObject.getDouble("whiteLevel1"));
						if (!batchObject.isNull("whiteLevel2"))
							summary.setWhiteLevel2(batchObject.getDouble("whiteLevel2"));
						if (!batchObject.isNull("whiteLevel3"))
							summary.setWhiteLevel3(batchObject.getDouble("whiteLevel3"));
						if (!batchObject.isNull("whiteLevel4"))
							summary.setWhiteLevel4(batchObject.getDouble("whiteLevel4"));
						if (!batchObject.isNull("whiteLevel5"))
							summary.setWhiteLevel5(batchObject.getDouble("whiteLevel5"));
						if (!batchObject.isNull("lightYelLevel1"))
							summary.setLightYelLevel1(batchObject.getDouble("lightYelLevel1"));
						if (!batchObject.isNull("lightYelLevel2"))
							summary.setLightYelLevel2(batchObject.getDouble("lightYelLevel2"));
						if (!batchObject.isNull("lightYelLevel3"))
							summary.setLightYelLevel3(batchObject.getDouble("lightYelLevel3"));
						if (!batchObject.isNull("mm25Length"))
							summary.setMm25Length(batchObject.getDouble("mm25Length"));
						if (!batchObject.isNull("mm26Length"))
							summary.setMm26Length(batchObject.getDouble("mm26Length"));
						if (!batchObject.isNull("mm27Length"))
							summary.setMm27Length(batchObject.getDouble("mm27Length"));
						if (!batchObject.isNull("mm28Length"))
							summary.setMm28Length(batchObject.getDouble("mm28Length"));
						if (!batchObject.isNull("mm29Length"))
							summary.setMm29Length(batchObject.getDouble("mm29Length"));
						if (!batchObject.isNull("mm30Length"))
							summary.setMm30Length(batchObject.getDouble("mm30Length"));
						if (!batchObject.isNull("mm31Length"))
							summary.setMm31Length(batchObject.getDouble("mm31Length"));
						if (!batchObject.isNull("mm32Length"))
							summary.setMm32Length(batchObject.getDouble("mm32Length"));
						if (!batchObject.isNull("pctMaxLength"))
							summary.setPctMaxLength(batchObject.getDouble("pctMaxLength"));
						if (!batchObject.isNull("numberChecked"))
							summary.setNumberChecked(batchObject.getInt("numberChecked"));
						if (!batchObject.isNull("pctAvgPlusB"))
							summary.setPctAvgPlusB(batchObject.getDouble("pctAvgPlusB"));
						if (!batchObject.isNull("micronaireLevelC2"))
							summary.setMicronaireLevelC2(batchObject.getDouble("micronaireLevelC2"));
						if (!batchObject.isNull("micronaireLevelC1"))
							summary.setMicronaireLevelC1(batchObject.getDouble("micronaireLevelC1"));
						if (!batchObject.isNull("micronaireLevelA"))
							summary.setMicronaireLevelA(batchObject.getDouble("micronaireLevelA"));
						if (!batchObject.isNull("micronaireLevelB1"))
							summary.setMicronaireLevelB1(batchObject.getDouble("micronaireLevelB1"));
						if (!batchObject.isNull("micronaireLevelB2"))
							summary.setMicronaireLevelB2(batchObject.getDouble("micronaireLevelB2"));
						if (!batchObject.isNull("pctMaxStrength"))
							summary.setPctMaxStrength(batchObject.getDouble("pctMaxStrength"));
						// mainColorLevel acts as the gate: without it, the summary and the list
						// flags below are never applied and the record is not kept.
						if (!batchObject.isNull("mainColorLevel")) {
							summary.setMainColorLevel(batchObject.getString("mainColorLevel"));
							if (!batchObject.isNull("numberProduce"))
								summary.setNumberProduce(batchObject.getInt("numberProduce"));
							if (!batchObject.isNull("percentAvgWet"))
								summary.setPercentAvgWet(batchObject.getDouble("percentAvgWet"));
							if (!batchObject.isNull("lessDtyLevel1"))
								summary.setLessDtyLevel1(batchObject.getDouble("lessDtyLevel1"));
							if (!batchObject.isNull("lessDtyLevel2"))
								summary.setLessDtyLevel2(batchObject.getDouble("lessDtyLevel2"));
							if (!batchObject.isNull("lessDtyLevel3"))
								summary.setLessDtyLevel3(batchObject.getDouble("lessDtyLevel3"));
							if (!batchObject.isNull("pctAvgRd"))
								summary.setPctAvgRd(batchObject.getDouble("pctAvgRd"));
							if (!batchObject.isNull("pctAvgStrength"))
								summary.setPctAvgStrength(batchObject.getDouble("pctAvgStrength"));
							if (!batchObject.isNull("qtySumNet"))
								summary.setQtySumNet(batchObject.getDouble("qtySumNet"));
							if (!batchObject.isNull("avgMicronaireValue"))
								summary.setAvgMicronaireValue(batchObject.getDouble("avgMicronaireValue"));
							if (!batchObject.isNull("pctMinStrength"))
								summary.setPctMinStrength(batchObject.getDouble("pctMinStrength"));
							if (!batchObject.isNull("mainMicronaireLevel"))
								summary.setMainMicronaireLevel(batchObject.getString("mainMicronaireLevel"));
							if (!batchObject.isNull("pctMinLength"))
								summary.setPctMinLength(batchObject.getDouble("pctMinLength"));
							if (!batchObject.isNull("mainLengthLevel"))
								summary.setMainLengthLevel(batchObject.getDouble("mainLengthLevel"));
							if (!batchObject.isNull("avgLength"))
								summary.setAvgLength(batchObject.getDouble("avgLength"));
							if (!batchObject.isNull("pctAvgLength"))
								summary.setPctAvgLength(batchObject.getDouble("pctAvgLength"));
							// compare shopCart collectBatch subcribeBatch data
							if (SearchDataHolder.checkComparisonStatus(batchModel.getBatchNo())) {
								batchModel.setHasAddComparison(true);
							}
							if (SearchDataHolder.hasCollected(batchModel.getBatchNo())) {
								batchModel.setHasAddFav(true);
							}
							if (SearchDataHolder.hasShopCart(batchModel.getBatchNo())) {
								batchModel.setHasAddShopcart(true);
							}
							batchModel.setSummary(summary);
							selectedBatchModel = batchModel;
						}
					}
					// This runs once after the loop, and only if a record qualified.
					if (selectedBatchModel != null) {
						// The controls can only be set now, because ownership depends on the
						// fetched ownerId.
						updateLabel();
					} else {
						Toast.makeText(BatchDetailWebActivity.this, R.string.yt_exception_batchfind, Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(BatchDetailWebActivity.this, R.string.yt_exception_batchfind, Toast.LENGTH_LONG)
							.show();
				}
			} catch (JSONException e) {
				Toast.makeText(BatchDetailWebActivity.this, R.string.yt_exception_jsonexception, Toast.LENGTH_LONG)
						.show();
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Edit does nothing until a model is loaded; request code 101 is the one onActivityResult
		// checks.
		case R.id.editDetail:
			// to check the info for edit
			if (selectedBatchModel != null) {
				// open the edit screen for the selected batch
				Intent intent = new Intent(this, BatchEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("selectedBatchModel", selectedBatchModel);
				intent.putExtras(bundle);
				startActivityForResult(intent, 101);
			}
			break;
		case R.id.chatLayout:
			// check whether the user login or not
			if (MianzhuangApp.getInstance().getUserLoginModel() != null) {
				// With no id yet, the flag is set before the task starts, so its onPostExecute
				// sees the tap and opens the chat or the fallback dialog.
				if (TextUtils.isEmpty(IMUserId)) {
					chatClicked = true;
					new RequestIMUserIdTask().execute();
				}
				else if (selectedBatchModel != null
						&& EMChat.getInstance().isLoggedIn()
						&& EaseMobHelper
								.getInstance()
								.getUserInfo(
										SharedPreferencesTools.getInstance(this).getValue("userName")) != null) {
					Intent cnvsIntent = new Intent(BatchDetailWebActivity.this, ChatActivity.class);
					cnvsIntent.putExtra("selectedBatch", selectedBatchModel);
					cnvsIntent.putExtra("userId", IMUserId);
					cnvsIntent.putExtra("titleName", selectedBatchModel.getOwnerName());
					startActivity(cnvsIntent);
				} else {
					Toast.makeText(BatchDetailWebActivity.this,R.string.yt_exception_openIMexception, Toast.LENGTH_SHORT).show();
				}
			} else {
				// A signed-out user is sent to the login screen, and no result is awaited here.
				Intent chatIntent = new Intent(this, LoginTranslateActivity.class);
				startActivity(chatIntent);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Does the same lookup as requestImUserId, but only on a tap: a plain GET with just the batch
	 * number, run on the default serial executor, and its result is handled the same way as in
	 * requestImHandler.
	 */
	class RequestIMUserIdTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// An exception leaves "", which onPostExecute treats as failure through
			// cancelChatClick.
			String res = "";
			try {
				res = CustomHttpClient.getFromWebByHttpClient(ServiceAddress.GET_IMUSER_BYBATCHNO + "?batchNo="
						+ batchNo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!result.equals("")) {
				String[] keys = { "responseMessage", "IMUserId", "IMMZUserId" };
				try {
					final Map<String, String> resultMap = ParserHelper.ParserUnit(result, keys);
					if (resultMap.get("responseMessage").equals("success")) {
						IMUserId = resultMap.get("IMUserId");
						if (chatClicked) {
							chatClicked = false;
							if (TextUtils.isEmpty(IMUserId)) {
								confirmedDialog = new CommonChooseDialog(BatchDetailWebActivity.this,
										R.style.MyDialogStyle, new CommonChooseDialog.ChooseListener() {
											@Override
											public void onClick(View v) {
												switch (v.getId()) {
												case R.id.cannel_exit:
													confirmedDialog.dismiss();
													break;
												case R.id.sure_exit:
													confirmedDialog.dismiss();
													Intent cnvsIntent = new Intent(BatchDetailWebActivity.this, ChatActivity.class);
													cnvsIntent.putExtra("selectedBatch", selectedBatchModel);
													cnvsIntent.putExtra("userId", resultMap
															.get("IMMZUserId"));
													cnvsIntent.putExtra("titleName","棉庄客服");
													startActivity(cnvsIntent);
													break;
												default:
													break;
												}
											}
										}, getString(R.string.yt_dialog_cannotchat));
								MianzhuangAppUtils.displayDialog(confirmedDialog);
							} else if (selectedBatchModel != null) {
								Intent cnvsIntent = new Intent(BatchDetailWebActivity.this, ChatActivity.class);
								cnvsIntent.putExtra("selectedBatch", selectedBatchModel);
								cnvsIntent.putExtra("userId", IMUserId);
								cnvsIntent.putExtra("titleName", selectedBatchModel.getOwnerName());
								startActivity(cnvsIntent);
							} else {
								Toast.makeText(BatchDetailWebActivity.this, R.string.yt_exception_openIMexception, Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						cancelChatClick();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					cancelChatClick();
				}
			} else
			{
				cancelChatClick();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the edit screen's answer, request 101 with result 102, updates the model.
		if (requestCode == 101 && resultCode == 102) {
			// update selectedBatchModel
			selectedBatchModel.setDefaultPrice(data.getDoubleExtra("editPrice", 0.0));/*
																			 * update
																			 * price
																			 */
			int unitPrice = (int) data.getDoubleExtra("editPrice", 0.0);
			String priceType = data.getStringExtra("priceType");
			selectedBatchModel.setPrizeType(priceType);
			String selectedWareHouseId = data.getStringExtra("selectedWareHouseId");/*
																						 * update
																						 * warehouse
																						 * ID
																						 */
			if (selectedWareHouseId != null && !selectedWareHouseId.isEmpty()) {
				selectedBatchModel.setWareHouseId(selectedWareHouseId);
			}
			String selectedWareHouseName = data.getStringExtra("selectedWareHouseName");/*
																							 * update
																							 * warehouse
																							 * name
																							 */
			if (selectedWareHouseName != null && !selectedWareHouseName.isEmpty()
					&& !selectedWareHouseName.equals("null")) {
				selectedBatchModel.setWareHouseName(selectedWareHouseName);
			}
			String status = data.getStringExtra("status");
			// The status is set whether or not the extra was present, so it becomes null when the
			// extra is absent.
			selectedBatchModel.setInventorySatus(status);

			// update batch collections
			SearchDataHolder.updateAlreadyAddedbatch(SearchDataHolder.editedCollectionPageBatches, selectedBatchModel);
			SearchDataHolder.updateAlreadyAddedbatch(SearchDataHolder.editedSearchPageBatches, selectedBatchModel);
			SearchDataHolder.updateAlreadyAddedbatch(SearchDataHolder.editedQualityPageBatches, selectedBatchModel);

			// Reloading the current URL makes the page show the server's updated data.
			webview.loadUrl(webview.getUrl());
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<WebView> refreshView) {
		// A pull gesture reloads whatever URL is currently shown, not the start URL.
		webview.loadUrl(webview.getUrl());
	}

}
