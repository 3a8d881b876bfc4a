/*
 * Signs a user in and then loads that user's comparison list. Text watchers on the name and
 * password fields enable the login button only while both fields are non-empty. A tap starts
 * RequestLogin, which posts the credentials. On success it stores them, with the raw response,
 * through SharedPreferencesTools, sets the static SearchDataHolder user model, permission and
 * refresh flags, and starts RequestComparison before closing the screen. RequestComparison
 * rebuilds SearchDataHolder.comparisonBatches from the server reply and sends two broadcasts, and
 * the fast-register link opens RegisterActivity.
 */
package com.yt.mianzhuang;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.yt.mianzhuang.constants.MianzhuangPermission;
import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.model.BatchSummary;
import com.yt.mianzhuang.model.UserModel;
import com.yt.mianzhuang.utils.HttpTools;
import com.yt.mianzhuang.utils.SharedPreferencesTools;
import com.yt.mianzhuang.utils.http.CustomHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText userNameView;
	private Button loginButton;
	private TextView fastRegisted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		TextView cancelView = (TextView) findViewById(R.id.cancel);
		userNameView = (EditText) findViewById(R.id.userName);
		// Both fields are checked whichever one changed, so the button always reflects the pair.
		// For example, name "a" with an empty password gives the registed_normal background and no
		// clicks. loginButton is assigned further down, which works because watchers run only on
		// later edits.
		userNameView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (userPasswordView.getText().toString().isEmpty() || userNameView.getText().toString().isEmpty()) {
					loginButton.setBackground(getResources().getDrawable(R.drawable.registed_normal));
					loginButton.setClickable(false);
				} else {
					loginButton.setBackground(getResources().getDrawable(R.drawable.login_backgroud));
					loginButton.setClickable(true);
				}
			}
		});
		userPasswordView = (EditText) findViewById(R.id.userPassword);
		// Applies the same rule as the name watcher, so an edit to either field re-evaluates both.
		userPasswordView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (userPasswordView.getText().toString().isEmpty() || userNameView.getText().toString().isEmpty()) {
					loginButton.setBackground(getResources().getDrawable(R.drawable.registed_normal));
					loginButton.setClickable(false);
				} else {
					loginButton.setBackground(getResources().getDrawable(R.drawable.login_backgroud));
					loginButton.setClickable(true);
				}
			}
		});
		loginButton = (Button) findViewById(R.id.loginButton);
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label serves as a progress hint; RequestLogin's reply handler sets it back
				// to 登录 or 重新登录 unless the login succeeds and the screen closes.
				loginButton.setText("登录中...");
				new RequestLogin().execute();
			}
		});
		// This must come after setOnClickListener, which makes the view clickable again; the
		// button then stays disabled until the watchers find both fields filled.
		loginButton.setClickable(false);
		cancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
	}

	/**
	 * Declared here but assigned in onCreate, before any watcher or request can read it.
	 */
	private EditText userPasswordView;

	private void initView() {
		fastRegisted = (TextView) findViewById(R.id.fast_registed);
		fastRegisted.setOnClickListener(this);
	}

	/**
	 * Handles only the fast-register link, because the login button and cancel view have their own
	 * listeners.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fast_registed:
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private class RequestLogin extends AsyncTask<Void, Void, String> {

		/**
		 * Builds a form body in which only the name and password are escaped with
		 * HttpTools.encodeParam. Any exception from the post leaves the result as the empty
		 * string.
		 */
		@Override
		protected String doInBackground(Void... params) {
			StringBuffer buffer = new StringBuffer();

			buffer.append("appVersion=").append("1.0").append("&deviceType=").append("android").append("&USERNAME=")
					.append(HttpTools.encodeParam(userNameView.getText().toString())).append("&PASSWORD=")
					.append(HttpTools.encodeParam(userPasswordView.getText().toString()));
			// A stored userId takes precedence as clientId, and the device uuid is sent only when
			// userId is empty; for example, userId "" and uuid "u1" gives &clientId=u1.
			if (SharedPreferencesTools.getInstance(LoginActivity.this).getValue("userId").isEmpty()) {
				buffer.append("&clientId=" + SharedPreferencesTools.getInstance(LoginActivity.this).getValue("uuid"));
			} else {
				buffer.append("&clientId=" + SharedPreferencesTools.getInstance(LoginActivity.this).getValue("userId"));
			}
			String res = "";
			try {
				// The password goes in the body, not the address.
				res = CustomHttpClient.postToWebByHttpClient(ServiceAddress.LOGIN, buffer.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				JSONObject object = new JSONObject(result);
				if (object.getInt("rtCode") == 0) {
					loginButton.setText("登录");
					Toast.makeText(LoginActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
				} else {
					Gson gson = new Gson();
					UserModel model = gson.fromJson(result, UserModel.class);
					// A record without a partyId counts as a failed login, so nothing is stored
					// and the screen stays open.
					if (model == null || model.getPartyId() == null) {
						loginButton.setText("重新登录");
						return;
					}
					SharedPreferencesTools.getInstance(LoginActivity.this).saveStringValueForShared("userName",
							userNameView.getText().toString());
					SharedPreferencesTools.getInstance(LoginActivity.this).saveStringValueForShared("password",
							userPasswordView.getText().toString());

					SharedPreferencesTools.getInstance(LoginActivity.this).saveStringValueForShared("userModel",
							result);
					SearchDataHolder.loginedUserModel = model;
					// Takes the first matching account type in the fixed order Supplier, Sales,
					// VERIFIED_ACCOUNT, ECOMMERCE_CUSTOMER, so a user holding both Sales and
					// Supplier gets Supplier. If none matches, USER_PERMISSION keeps its previous
					// value.
					if (model.getAccountTypes().contains(MianzhuangPermission.Supplier.toString())) {
						SearchDataHolder.USER_PERMISSION = MianzhuangPermission.Supplier.toString();
					} else if (model.getAccountTypes().contains(MianzhuangPermission.Sales.toString())) {
						SearchDataHolder.USER_PERMISSION = MianzhuangPermission.Sales.toString();
					} else if (model.getAccountTypes().contains(MianzhuangPermission.VERIFIED_ACCOUNT.toString())) {
						SearchDataHolder.USER_PERMISSION = MianzhuangPermission.VERIFIED_ACCOUNT.toString();
					} else if (model.getAccountTypes().contains(MianzhuangPermission.ECOMMERCE_CUSTOMER.toString())) {
						SearchDataHolder.USER_PERMISSION = MianzhuangPermission.ECOMMERCE_CUSTOMER.toString();
					}
					SearchDataHolder.isNeedRefreshSearch = true;
					SearchDataHolder.isNeedRefreshMy = true;
					// RequestComparison reads loginedUserModel, so it must start after that field
					// is set. It is started before finish and keeps running after the screen
					// closes.
					new RequestComparison().execute();
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				loginButton.setText("重新登录");
				Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Loads the logged-in user's comparison list and broadcasts the update.
	 */
	private class RequestComparison extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Builds a GET query that always sends the device uuid as clientId, unlike login,
			// which prefers userId. partyId is added only when a logged-in model with a partyId
			// exists.
			StringBuffer buffer = new StringBuffer();

			buffer.append("&appVersion=").append("1.0").append("&deviceType=").append("android").append("&usage=")
					.append("compare");
			if (SearchDataHolder.loginedUserModel == null || SearchDataHolder.loginedUserModel.getPartyId() == null) {
			}else{
				buffer.append("&partyId=").append(SearchDataHolder.loginedUserModel.getPartyId());
			}
			String queryComStr = buffer.toString()+"&clientId=" + SharedPreferencesTools.getInstance(LoginActivity.this).getValue("uuid");

			String res = "";
			try {
				res = CustomHttpClient.getFromWebByHttpClient(LoginActivity.this,
						ServiceAddress.COLLECTION_QUERY + queryComStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// The list is cleared before parsing, so a reply that fails part way leaves only
				// the entries read so far, and one that fails at once leaves the list empty.
				SearchDataHolder.comparisonBatches.clear();
				JSONObject jsonObject = new JSONObject(result);
				JSONArray pdArr = jsonObject.getJSONArray("response");
				for (int i = 0; i < pdArr.length(); i++) {
					JSONObject object = pdArr.getJSONObject(i);
					// Each field is copied only when present and non-null, so absent values keep
					// the model's defaults. productId_s fills both the batch number and the
					// product id.
					BatchModel model = new BatchModel();
					if (!object.isNull("productId_s")) {
						model.setBatchNo(object.getString("productId_s"));
						model.setProductId(object.getString("productId_s"));
					}
					if (!object.isNull("ownerName_s"))
						model.setOwnerName(object.getString("ownerName_s"));
					if (!object.isNull("inventoryStatusId_s"))
						model.setInventorySatus(object.getString("inventoryStatusId_s"));
					if (!object.isNull("warehouseName_s"))
						model.setWareHouseName(object.getString("warehouseName_s"));
					if (!object.isNull("cottonType_zh"))
						model.setCottonType(object.getString("cottonType_zh"));
					if (!object.isNull("defaultPrice"))
						model.setDefaultPrice(object.getDouble("defaultPrice"));
					if (!object.isNull("weightPublic_d"))
						model.setWeightPublic(object.getDouble("weightPublic_d"));
					if (!object.isNull("weightGross_d"))
						model.setWeightGross(object.getDouble("weightGross_d"));
					if (!object.isNull("percentWet_d"))
						model.setPrecentWet(object.getDouble("percentWet_d"));
					if (!object.isNull("priceType_s"))
						model.setPrizeType(object.getString("priceType_s"));

					// Quality figures go into a separate BatchSummary attached to the model,
					// except percentDust_d, which is set on the model itself.
					BatchSummary summary = new BatchSummary();
					if (!object.isNull("percentDust_d"))
						model.setPercentDust(object.getDouble("percentDust_d"));
					if (!object.isNull("description"))
						summary.setQualityFlag(object.getString("description"));
					if (!object.isNull("mainColorLevel_s"))
						summary.setMainColorLevel(object.getString("mainColorLevel_s"));
					if (!object.isNull("pctAvgStrength_d"))
						summary.setPctAvgStrength(object.getDouble("pctAvgStrength_d"));
					if (!object.isNull("avgMicronaireValue_d"))
						summary.setAvgMicronaireValue(object.getDouble("avgMicronaireValue_d"));
					if (!object.isNull("avgLength_d"))
						summary.setAvgLength(object.getDouble("avgLength_d"));

					model.setSummary(summary);
					SearchDataHolder.comparisonBatches.add(model);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Both broadcasts are sent whether or not parsing succeeded, so receivers are told to
			// refresh even when the list was left empty.
			Intent rintent = new Intent();
			rintent.setAction("com.yt.mianzhuang.comparison.update");
			sendBroadcast(rintent);
			
			Intent dintent = new Intent();
			dintent.setAction("com.yt.mianzhuang.viewanddata.update");
			sendBroadcast(dintent);
		}
	}
}
