/*
 * Final registration step: it collects a company name and a password typed twice, then registers
 * the account. The phone number and activation code arrive as intent extras from the screen that
 * started it. Tapping the register button first asks the server, through RequestVerifyCompany,
 * whether the company name is free. Only a reply of "0" chains into RequestRegister, which posts
 * the full form. On success it closes RegisterVerifyActivity and RegisterActivity through their
 * static ref fields, then closes this screen.
 */
package com.yt.mianzhuang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.utils.HttpTools;
import com.yt.mianzhuang.utils.SharedPreferencesTools;
import com.yt.mianzhuang.utils.http.CustomHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns off lint's NewApi check for the whole class, which covers the setBackground calls in the
 * watchers.
 */
@SuppressLint("NewApi")
public class RegisterLastActivity extends Activity implements View.OnClickListener {
	private TextView back;
	private Button registedButton;
	private EditText companyNameEditText;
	private EditText inputPasswordEditText;
	private EditText inputPasswordAgainEditText;

	/**
	 * Both values are set once in onCreate from the launching intent and sent unchanged in the
	 * register request. Either is null if its extra is absent.
	 */
	private String userPhone;
	private String activateCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registed_success);
		userPhone = getIntent().getStringExtra("userPhone");
		activateCode = getIntent().getStringExtra("activateCode");
		initView();
		initChanged();
	}

	private void initChanged() {
		companyNameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Each of the three watchers re-checks all three fields on every edit, and the button
			// gets login_backgroud only when none is empty. Only the background changes here, and
			// the click listener set in initView stays active either way.
			@Override
			public void afterTextChanged(Editable s) {
				if (companyNameEditText.getText().toString().isEmpty()
						|| companyNameEditText.getText().toString() == null
						|| inputPasswordEditText.getText().toString().isEmpty()
						|| inputPasswordEditText.getText().toString() == null
						|| inputPasswordAgainEditText.getText().toString().isEmpty()
						|| inputPasswordAgainEditText.getText().toString() == null) {
					registedButton.setBackground(getResources().getDrawable(R.drawable.registed_normal));
				} else {
					registedButton.setBackground(getResources().getDrawable(R.drawable.login_backgroud));
				}
			}
		});

		inputPasswordEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (companyNameEditText.getText().toString().isEmpty()
						|| companyNameEditText.getText().toString() == null
						|| inputPasswordEditText.getText().toString().isEmpty()
						|| inputPasswordEditText.getText().toString() == null
						|| inputPasswordAgainEditText.getText().toString().isEmpty()
						|| inputPasswordAgainEditText.getText().toString() == null) {
					registedButton.setBackground(getResources().getDrawable(R.drawable.registed_normal));
				} else {
					registedButton.setBackground(getResources().getDrawable(R.drawable.login_backgroud));
				}
			}
		});

		inputPasswordAgainEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (companyNameEditText.getText().toString().isEmpty()
						|| companyNameEditText.getText().toString() == null
						|| inputPasswordEditText.getText().toString().isEmpty()
						|| inputPasswordEditText.getText().toString() == null
						|| inputPasswordAgainEditText.getText().toString().isEmpty()
						|| inputPasswordAgainEditText.getText().toString() == null) {
					registedButton.setBackground(getResources().getDrawable(R.drawable.registed_normal));
				} else {
					registedButton.setBackground(getResources().getDrawable(R.drawable.login_backgroud));
				}
			}
		});

	}

	private void initView() {
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		registedButton = (Button) findViewById(R.id.registed);
		registedButton.setOnClickListener(this);
		companyNameEditText = (EditText) findViewById(R.id.companyName);
		inputPasswordEditText = (EditText) findViewById(R.id.inputPassword);
		inputPasswordAgainEditText = (EditText) findViewById(R.id.inputPasswordAgain);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.registed:
			// Registration always goes through the name check first, because RequestRegister is
			// started only from RequestVerifyCompany's reply handler.
			new RequestVerifyCompany().execute();
			break;
		default:
			break;
		}
	}

	/**
	 * 先进行账号唯一性验证！
	 *
	 */
	private class RequestVerifyCompany extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {

			// Sends a GET with the company name escaped by HttpTools.encodeParam. The reply is
			// compared as plain text, not parsed as JSON.
			StringBuffer buffer = new StringBuffer();
			buffer.append("companyMobile=")
					.append("company")
					.append("&partyName=").append(HttpTools.encodeParam(companyNameEditText.getText().toString())).append("&appVersion=")
					.append("1.0").append("&deviceType=").append("android").append("&clientId=")
					.append(SharedPreferencesTools.getInstance(RegisterLastActivity.this).getValue("uuid"));
			String res = HttpTools.requestByGet(ServiceAddress.MOBILE_VERIFY + buffer.toString());

			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// "0" means the name is free and registration proceeds, while "1" means it is taken.
			// Any other reply does nothing and leaves the user on this screen.
			if (result.equals("0")) {
				new RequestRegister().execute();
			} else if (result.equals("1")) {
				Toast.makeText(RegisterLastActivity.this, "公司名称已被注册！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class RequestRegister extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {

			// Both password entries are sent, each escaped, as password and passwordVerify,
			// together with the phone and activation code taken from the intent.
			StringBuffer buffer = new StringBuffer();
			buffer.append("companyName=").append(HttpTools.encodeParam(companyNameEditText.getText().toString())).append("&cellPhone=")
					.append(userPhone).append("&activateCode=").append(activateCode).append("&password=")
					.append(HttpTools.encodeParam(inputPasswordEditText.getText().toString())).append("&passwordVerify=")
					.append(HttpTools.encodeParam(inputPasswordAgainEditText.getText().toString())).append("&appVersion=").append("1.0")
					.append("&deviceType=").append("android").append("&clientId=")
					.append(SharedPreferencesTools.getInstance(RegisterLastActivity.this).getValue("uuid"));

			// If an exception occurs, the empty string is returned, which onPostExecute cannot
			// parse, so it shows the network-error toast.
			String res = "";
			try {
				// The password goes in the body, not the address.
				res = CustomHttpClient.postToWebByHttpClient(ServiceAddress.REGISTER, buffer.toString());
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

				// A result of 1 closes the whole registration flow, first the verify and first
				// register screens through their static ref fields and then this one. A result of
				// 0 shows a failure toast, and any other value shows nothing.
				if (object.getInt("result") == 1) {
					RegisterVerifyActivity.ref.finish();
					RegisterActivity.ref.finish();
					RegisterLastActivity.this.finish();
				} else if (object.getInt("result") == 0) {
					Toast.makeText(RegisterLastActivity.this, "注册失败！", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(RegisterLastActivity.this, "注册失败，请检查网络后重试！", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
