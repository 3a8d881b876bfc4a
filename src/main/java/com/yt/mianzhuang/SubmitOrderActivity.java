/*
 * Shows an order-confirmation screen for the shopping-cart batches the user has selected, with a
 * header of consignee fields above them. Two background lookups fill that header: the party
 * record, fetched through HttpGetRequest and delivered to handler, and the first postal address
 * from RequestAddressTask; whichever arrives last wins for the address field. The edit button
 * sends the five fields to OrderSettingActivity with request code 100 and reads them back in
 * onActivityResult. Submitting checks that every field is non-empty, then CerateOrderTask posts
 * the order as JSON. On a reply with a non-empty newId it opens the order summary, starts
 * RequestDelete to remove the ordered batches from the shared SearchDataHolder.shopcartlist, and
 * finishes with RESULT_OK.
 */
package com.yt.mianzhuang;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.yt.mianzhuang.adapter.BatchForOrderAdapter;
import com.yt.mianzhuang.constants.MianzhuangConstants;
import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.http.HttpGetRequest;
import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.model.improvement.PartyModel;
import com.yt.mianzhuang.utils.HttpTools;
import com.yt.mianzhuang.utils.MianzhuangAppUtils;
import com.yt.mianzhuang.utils.SharedPreferencesTools;
import com.yt.mianzhuang.utils.http.CustomHttpClient;

import cz.msebera.android.httpclient.util.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitOrderActivity extends BaseActivity implements View.OnClickListener {
	private TextView backBtn, consignPersonTxt, consignPhoneTxt, consignProvinceTxt, consignAddressTxt, companyNameTxt;
	private TextView editBtn;
	private Button submitBtn;
	private ListView orderListView;
	private BatchForOrderAdapter adapter;
	/**
	 * Holds only the cart entries flagged as selected when initView ran; it feeds both the list
	 * display and the order payload, so later cart changes do not reach it.
	 */
	private List<BatchModel> batchlist=new ArrayList<BatchModel>();
	/**
	 * loading is shown during the address lookup and during order submission. headerView carries
	 * the consignee fields and is inflated without a parent because ListView attaches it as a
	 * header.
	 */
	private View loading,headerView,footerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submitorder);
		initView();
		
		// Made visible here and hidden in RequestAddressTask.onPostExecute. THREAD_POOL_EXECUTOR
		// lets the task run alongside other AsyncTasks instead of queueing behind them on the
		// serial default executor.
		loading.setVisibility(View.VISIBLE);
		new RequestAddressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private void initView(){
		backBtn = (TextView) findViewById(R.id.backBtn);
		loading = findViewById(R.id.loading);
		headerView=LayoutInflater.from(this).inflate(R.layout.header_submitorder, null);
		// Header widgets are not part of the content view until the header is attached, so they
		// must be looked up through headerView rather than the activity's findViewById.
		editBtn=(TextView) headerView.findViewById(R.id.editBtn);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		orderListView=(ListView)findViewById(R.id.orderListView);
		
		companyNameTxt = (TextView) headerView.findViewById(R.id.companyNameTxt);
		consignPersonTxt = (TextView) headerView.findViewById(R.id.consignPersonTxt);
		consignProvinceTxt = (TextView) headerView.findViewById(R.id.consignProvinceTxt);
		consignAddressTxt = (TextView) headerView.findViewById(R.id.consignAddressTxt);
		consignPhoneTxt = (TextView) headerView.findViewById(R.id.consignPhoneTxt);
		
		// Returns at once; the party reply arrives later through handler and fills person, phone,
		// province and address, but not the company name.
		getCompanyInfo();
		// The company name from the login model is skipped when it contains the given marker text.
		// The field then stays empty, and submitting asks the user to fill it in.
		if(MianzhuangApp.getInstance().getUserLoginModel()!=null)
			if(!MianzhuangApp.getInstance().getUserLoginModel().getPartyName().contains("未审核用户"))
				companyNameTxt.setText(MianzhuangApp.getInstance().getUserLoginModel().getPartyName());
		backBtn.setOnClickListener(this);
		editBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		for (BatchModel model : SearchDataHolder.shopcartlist) {
			if (model.isHasSelectedInShopCart()) {
				batchlist.add(model);
			}
		}
		adapter=new BatchForOrderAdapter(this, batchlist);
		// The header is added before setAdapter, because older ListView versions reject
		// addHeaderView once an adapter is set.
		orderListView.addHeaderView(headerView);
		orderListView.setAdapter(adapter);
	}
	
	private void getCompanyInfo(){
		// Requests the party record by partyId, sending the access token and client info; handler
		// receives the status code in msg.what and the body in msg.obj.
		new HttpGetRequest(MianzhuangApp.getInstance().getHttpsBaseURL()+"/api/user-app/party/"+MianzhuangApp.getInstance().getUserLoginModel().getPartyId(), new HashMap<String, String>(),handler, true,MianzhuangApp.getInstance().getUserLoginModel().getAccessToken(),MianzhuangApp.getInstance().getClientInfo().toString()).start();
	}
	
	/**
	 * Created during construction on the main thread, so it binds to the main looper and can touch
	 * the views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MianzhuangConstants.HTTP_STATUS_OK:
				// A null field becomes an empty string, so the submit checks later report it as
				// missing.
				PartyModel partyModel=MianzhuangAppUtils.fromGson((String) msg.obj, PartyModel.class);
				consignPersonTxt.setText(partyModel.getManagerName()==null?"":partyModel.getManagerName());
				consignPhoneTxt.setText(partyModel.getManagerMobile()==null?"":partyModel.getManagerMobile());
				consignProvinceTxt.setText(partyModel.getProvince()==null?"":partyModel.getProvince());
				consignAddressTxt.setText(partyModel.getPartyAddress()==null?"":partyModel.getPartyAddress());
				break;
			case MianzhuangConstants.HTTP_STATUS_NOTFOUND:
				Toast.makeText(SubmitOrderActivity.this, "公司信息不存在，请联系客服或者手动填写收获信息！", Toast.LENGTH_SHORT).show();
				break;
			case MianzhuangConstants.HTTP_STATUS_UNAUTHORIZED:
				Toast.makeText(SubmitOrderActivity.this, "登陆授权已过期，请重新登陆", Toast.LENGTH_SHORT).show();
				// Opens the login screen but leaves this screen on the back stack.
				Intent loginIntent=new Intent(SubmitOrderActivity.this, ZhuangLoginActivity.class);
				startActivity(loginIntent);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 100 matches the startActivityForResult call in the editBtn branch.
		if(requestCode==100&(resultCode==RESULT_OK)){
			if(!data.getStringExtra("companyName").contains("未审核用户"))
				companyNameTxt.setText(data.getStringExtra("companyName"));
			consignPersonTxt.setText(data.getStringExtra("consignPerson"));
			consignPhoneTxt.setText(data.getStringExtra("consignPhone"));
			consignProvinceTxt.setText(data.getStringExtra("consignProvince"));
			consignAddressTxt.setText(data.getStringExtra("consignAddress"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.submitBtn:
			// A logged-out user, or one without a partyId, is sent to login and no order is
			// attempted.
			if(MianzhuangApp.getInstance().getUserLoginModel()==null||MianzhuangApp.getInstance().getUserLoginModel().getPartyId()==null){
				Intent intent=new Intent(this, ZhuangLoginActivity.class);
				startActivity(intent);
			}else{
				// Fields are checked in this fixed order, and only the first empty one is
				// reported; for example, with both person and phone empty, only the contact-person
				// message appears.
				if(TextUtils.isEmpty(companyNameTxt.getText())) {
					Toast.makeText(this, "企业名称不能为空", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(consignPersonTxt.getText())) {
					Toast.makeText(this, "联系人不能为空", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(consignPhoneTxt.getText())) {
					Toast.makeText(this, "联系电话不能为空", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(consignAddressTxt.getText())) {
					Toast.makeText(this, "收货地址不能为空", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(consignProvinceTxt.getText())) {
					Toast.makeText(this, "所在省份不能为空", Toast.LENGTH_SHORT).show();
				}else{
					loading.setVisibility(View.VISIBLE);
					// Blocks repeat taps while the order is in flight;
					// CerateOrderTask.onPostExecute makes the button clickable again whatever the
					// outcome.
					submitBtn.setClickable(false);
					// The argument order (company, person, phone, address, province) must match
					// params[0] to params[4] in doInBackground.
					new CerateOrderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,companyNameTxt.getText().toString(),consignPersonTxt.getText().toString(),
							consignPhoneTxt.getText().toString(),consignAddressTxt.getText().toString(),consignProvinceTxt.getText().toString());
				}
			}
			break;
		case R.id.editBtn:
			Intent editIntent=new Intent(this, OrderSettingActivity.class);
			editIntent.putExtra("companyName", companyNameTxt.getText().toString());
			editIntent.putExtra("consignPerson", consignPersonTxt.getText().toString());
			editIntent.putExtra("consignPhone", consignPhoneTxt.getText().toString());
			editIntent.putExtra("consignProvince", consignProvinceTxt.getText().toString());
			editIntent.putExtra("consignAddress", consignAddressTxt.getText().toString());
			startActivityForResult(editIntent,100);
			break;
		}
	}
	private final class CerateOrderTask extends AsyncTask<String, Void, String> {
		/**
		 * Each task instance gets its own buffer, so the header string is built fresh for every
		 * submission.
		 */
		StringBuffer clientInfo=new StringBuffer();
		@Override
		protected String doInBackground(String... params) {
			String res = "";
			try {
				JSONObject jsonroot=new JSONObject();
				jsonroot.put("ownerPartyId", MianzhuangApp.getInstance().getUserLoginModel().getPartyId());
				if(!TextUtils.isEmpty(params[0])) jsonroot.put("ownerPartyName", params[0]);
				if(!TextUtils.isEmpty(params[1])) jsonroot.put("contactPersonName", params[1]);
				if(!TextUtils.isEmpty(params[2])) jsonroot.put("contactCellphone", params[2]);
				if(!TextUtils.isEmpty(params[3])) jsonroot.put("shippingAddress", params[3]);
				if(!TextUtils.isEmpty(params[4])) jsonroot.put("shippingProvince", params[4]);
				// batchCount is always sent, even when it is 0, while orderItemList is added only
				// when there is at least one batch.
				jsonroot.put("batchCount", batchlist.size());
				JSONArray jsonBatchList=null;
				if(!batchlist.isEmpty()){
					jsonBatchList=new JSONArray();
					JSONObject jsonItem=null;
					for(BatchModel model:batchlist){
						jsonItem=new JSONObject();
						// The batch number is sent as the product id; the warehouse and owner keys
						// are left out when their values are empty.
						jsonItem.put("productId", model.getBatchNo());
						if(!TextUtils.isEmpty(model.getWareHouseId()))
						jsonItem.put("warehouseId", model.getWareHouseId());
						if(!TextUtils.isEmpty(model.getWareHouseName()))
							jsonItem.put("warehouseName", model.getWareHouseName());
						if(!TextUtils.isEmpty(model.getOwnerName()))
							jsonItem.put("ownerName", model.getOwnerName());
						if(!TextUtils.isEmpty(model.getOwnerId()))
							jsonItem.put("ownerId", model.getOwnerId());
						jsonBatchList.put(jsonItem);
					}
					jsonroot.put("orderItemList", jsonBatchList);
				}
				// Builds a semicolon-separated key=value string, for example
				// userName=…;roles=…;partyId=…;version=3.2;deviceType=android;clientId=….
				clientInfo.append("userName=").append(SharedPreferencesTools.getInstance(SubmitOrderActivity.this).getValue("userName"))
				.append(";roles="+MianzhuangApp.getInstance().getUserLoginModel().getRoles())
				.append(";partyId="+MianzhuangApp.getInstance().getUserLoginModel().getPartyId())
				.append(";version=").append("3.2")
				.append(";deviceType=").append("android")
				.append(";clientId="+SharedPreferencesTools.getInstance(SubmitOrderActivity.this).getValue("uuid"));
				// Any exception leaves res empty, which onPostExecute reports as a failure.
				res=HttpTools.postHttps(ServiceAddress.CREATE_INTENTORDER,jsonroot.toString(),clientInfo.toString(), MianzhuangApp.getInstance().getUserLoginModel().getAccessToken());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			submitBtn.setClickable(true);
			// An empty result re-enables the button, hides the loading view and shows a failure message.
			if(TextUtils.isEmpty(result)){
				Toast.makeText(SubmitOrderActivity.this, "提交订单失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}else{
				// The literal body "401" is treated as an authentication failure and not parsed as
				// JSON.
				if(result.equals("401")){
					Toast.makeText(SubmitOrderActivity.this, "用户验证失败", Toast.LENGTH_SHORT).show();
				}else{
					try {
						JSONObject jsonroot=new JSONObject(result);
						// Success requires a non-null, non-empty newId. Any other JSON reply, or a
						// parse error, leaves the user on this screen with no message shown.
						if(!jsonroot.isNull("newId")&&!TextUtils.isEmpty(jsonroot.getString("newId"))){
							Toast.makeText(SubmitOrderActivity.this, "提交订单成功！", Toast.LENGTH_SHORT).show();	
							Intent myOrderIntent=new Intent(SubmitOrderActivity.this, WebViewActivity.class);
							myOrderIntent.putExtra("url", ServiceAddress.ORDER_SUMMARY);
							startActivity(myOrderIntent);
							// The task is constructed here on the main thread, so its cart
							// snapshot is taken before finish().
							new RequestDelete().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							setResult(RESULT_OK);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	private final class RequestDelete extends AsyncTask<Void, Void, String> {
		/**
		 * Copies the shared cart list at construction, so the background loop iterates its own
		 * list while the main thread may change the original. The BatchModel objects themselves
		 * are shared, not copied.
		 */
		private final List<BatchModel> snapshot = new ArrayList<BatchModel>(SearchDataHolder.shopcartlist);
		@Override
		protected String doInBackground(Void... params) {
			String res = "";
			StringBuffer buffer=new StringBuffer();
			buffer.append("&appVersion=").append("3.2")
			.append("&deviceType=").append("android")
			.append("&usage=shopCart")
			.append("&clientId=").append(SharedPreferencesTools.getInstance(SubmitOrderActivity.this).getValue("uuid"));
			if (MianzhuangApp.getInstance().getUserLoginModel()!=null&&MianzhuangApp.getInstance().getUserLoginModel().getPartyId()!=null){
				buffer.append("&partyId=").append(MianzhuangApp.getInstance().getUserLoginModel().getPartyId());
				buffer.append("&userLoginId="+MianzhuangApp.getInstance().getUserLoginModel().getUserLoginId());
			}
			StringBuffer bufferIds = new StringBuffer();
			for (BatchModel model : snapshot){
				if(model.isHasSelectedInShopCart()){
					// Each selected batch number is recorded in shopcartUpdateNos before the
					// request runs, whatever the request's outcome.
					SearchDataHolder.shopcartUpdateNos.add(model.getBatchNo());
					// Ids are joined with a trailing comma; for example, batches A1 and B2 give
					// "A1,B2,".
					bufferIds.append(model.getBatchNo()+",");
				}
			}	
			String queryString=buffer.toString()+"&productId="+bufferIds.toString();
			try {
				res = CustomHttpClient.getFromWebByHttpClient(ServiceAddress.DELETE_FAV+queryString);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the main thread, and takes the batches out of the cart only when the server
			// confirmed the delete. Removing through the iterator avoids a
			// ConcurrentModificationException while walking the shared list.
			if (HttpTools.refusal(result) != null) {
				return;
			}
			// Removal rechecks the selection flag on the live list at this moment, so it acts on
			// the current flags rather than on the snapshot.
			for(Iterator<BatchModel> it=SearchDataHolder.shopcartlist.iterator();it.hasNext();){
				BatchModel checkedModel=it.next();
				if(checkedModel.isHasSelectedInShopCart()){
					// The comparison data is synced for each batch number before that entry is
					// removed from the cart.
					SearchDataHolder.sychComparisonDataFromRemovedShopcart(checkedModel.getBatchNo());
					it.remove();
				}
			}
		}
	}
	
	/** 
	* 取得用户地址信息
	* @Title: RequestAddressTask 
	*/
	private final class RequestAddressTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String res = "";
			try {
				// Unlike the party lookup and the order post, this request is sent without an
				// access token or client info.
				res = CustomHttpClient.getFromWebByHttpClient(ServiceAddress.GET_POSTAL_ADDRESS_LIST);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(result)){
				try {
					JSONObject jsonroot=new JSONObject(result);	
					// Proceeds only when responseMessage is "success" and result is not the
					// literal "[]". For example, a reply of
					// {"responseMessage":"success","result":[{"toName":"…"}]} fills only the
					// contact person from element 0.
					if(!jsonroot.isNull("responseMessage")&&jsonroot.getString("responseMessage").equals("success")&&
							!jsonroot.isNull("result")&&!jsonroot.getString("result").equals("[]")){
						JSONObject jsonitem=jsonroot.getJSONArray("result").getJSONObject(0);
						// Each key is applied only if present, and it overwrites any value handler
						// set earlier.
						if(!jsonitem.isNull("address1"))
							consignAddressTxt.setText(jsonitem.getString("address1"));
						if(!jsonitem.isNull("toName"))
							consignPersonTxt.setText(jsonitem.getString("toName"));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
