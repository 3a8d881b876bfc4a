/*
 * Lets the user enter a new mobile number, get an SMS code for it and submit both to change the
 * account's number. The mobile field's watcher enables the timer label only for a number that
 * isValidMobile accepts. Tapping that label runs ChangeMobileSendSmsTask, and a confirmed send
 * starts the 60-second ChangeMobileCountDownTimer, which locks the label while it runs. The
 * captcha watcher enables submit, which runs ChangeMobileSubmitTask; on success the new number
 * goes into CompanyInforActivity.mobile and the screen closes.
 */
package com.yt.mianzhuang;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.utils.SharedPreferencesTools;
import com.yt.mianzhuang.utils.http.CustomHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMobile  extends BaseActivity{

	EditText mobileInput;
	EditText captchaInput;
	Button submitButton;
	ChangeMobileCountDownTimer countDownTimer;
	TextView timerText;
	/**
	 * Base address for the change request; the submit task appends its query parameters directly
	 * onto it.
	 */
	String serviceUrl = ServiceAddress.CHANGE_MOBILE;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_mobile);
		// Counts down 60 000 ms in 1 000 ms steps. It is started only after the server confirms
		// that a code was sent.
		countDownTimer = new ChangeMobileCountDownTimer(60000, 1000);
		
		TextView backButton = (TextView) findViewById(R.id.back);
		backButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				ChangeMobile.this.finish();	
			}
		});
		timerText = (TextView) findViewById(R.id.timer);
		// Disabled views get no clicks, so no code can be requested until the mobile watcher
		// accepts the typed number.
		timerText.setEnabled(false);
		timerText.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				new ChangeMobileSendSmsTask().execute();
			}
		});
		submitButton = (Button) findViewById(R.id.submit);
		submitButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				new ChangeMobileSubmitTask().execute();
			}
		});
		mobileInput = (EditText) findViewById(R.id.mobile);
		mobileInput.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// This runs on every edit, so breaking the number disables sending again, even
				// after a countdown has ended.
				boolean validMobile = isValidMobile(s.toString());
				if(validMobile){
					timerText.setEnabled(true);
				}else {
					timerText.setEnabled(false);
				}
			}
		});
		captchaInput = (EditText) findViewById(R.id.captcha);
		captchaInput.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				boolean validCaptcha= isValidCaptcha(s.toString());
				if(validCaptcha){
					submitButton.setEnabled(true);
					submitButton.setTextColor(Color.WHITE);
				}
				else {
					submitButton.setEnabled(false);
					submitButton.setTextColor(Color.GRAY);
				}
			}
		});
	}
	
	@Override
	public void onDestroy() {
		// Stops pending callbacks so the timer no longer updates timerText after the activity is
		// destroyed.
		countDownTimer.cancel();
		super.onDestroy();
	}

	class ChangeMobileCountDownTimer extends CountDownTimer {

		public ChangeMobileCountDownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			timerText.setClickable(true);
			timerText.setText("重新发送");
			timerText.setTextColor(getResources().getColor(R.color.yt_tab_text_blue));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			timerText.setClickable(false);
			// Integer division truncates, e.g. 59 999 ms left shows "59s".
			timerText.setText(millisUntilFinished / 1000 + "s");
			timerText.setTextColor(getResources().getColor(R.color.yt_tab_text_grey));
		}

	}
	
	class ChangeMobileSendSmsTask extends AsyncTask<Void, Void, String> {		
		
		@Override
		protected String doInBackground(Void... params) {
			return requestSmsCode(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleSmsResult(result);
		}
		
		protected String requestSmsCode(Void... params){
			// Builds cellPhone=<typed number>&appVersion=1.5.1&deviceType=android&clientId=<stored
			// uuid>. The base address supplies anything that comes before the first parameter.
			StringBuffer buffer = new StringBuffer();
			buffer.append("cellPhone=").append(mobileInput.getText().toString())
			.append("&appVersion=").append("1.5.1")
			.append("&deviceType=").append("android")
			.append("&clientId=").append(SharedPreferencesTools.getInstance(ChangeMobile.this).getValue("uuid"));
			
			// Stays empty if the request throws, and the handler then fails to parse it as JSON.
			String result = "";
			try {
				String url = ServiceAddress.COMMON_SEND_SMS + buffer.toString();
				result = CustomHttpClient.getFromWebByHttpClient(ChangeMobile.this, url);
			} catch (Exception e) { e.printStackTrace(); }
			return result;
		}
		
		protected void handleSmsResult(String result) {
			// Inside this helper, super reaches AsyncTask's own onPostExecute rather than the
			// override above, so the call does not recurse.
			super.onPostExecute(result);
			// Only a reply with responseMessage "success", as ChangeMobileVerify reads the same
			// call, shows the toast. An empty result or any other reply shows nothing.
			try {
				if(new JSONObject(result).getString("responseMessage").equals("success")){
					Toast.makeText(ChangeMobile.this, "验证码已发送！",Toast.LENGTH_LONG).show();
					countDownTimer.start();
				}
			} catch (JSONException e) { e.printStackTrace(); }
		}
	}
	
	class ChangeMobileSubmitTask extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			return submitMobileChange(params);
		}

		@Override
		protected void onPostExecute(String result) {		
			handleChangeResult(result);
		}
		
		/**
		 * Sends the captcha as activateCode and the typed number as phoneNum, along with the same
		 * version, device and uuid fields as the SMS request.
		 */
		protected String submitMobileChange(Void... params){
			StringBuffer buffer = new StringBuffer();
			buffer.append("appVersion=").append("1.5.1")
			.append("&deviceType=").append("android")
			.append("&clientId=").append(SharedPreferencesTools.getInstance(ChangeMobile.this).getValue("uuid"))
			.append("&activateCode=" + captchaInput.getText().toString())
			.append("&phoneNum=" + mobileInput.getText().toString());
			String result = "";
			try {
				result = CustomHttpClient.getFromWebByHttpClient(ChangeMobile.this, serviceUrl + buffer.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		/**
		 * A non-success reply, a missing responseMessage, or an unparseable result (including an
		 * empty one) all show the same failure toast.
		 */
		protected void handleChangeResult(String result){
			super.onPostExecute(result);
			try {
				JSONObject json = new JSONObject(result);
				if(json.getString("responseMessage").equals("success")){
					// Stores the new number in CompanyInforActivity's static field before closing,
					// so code that reads that field sees the change.
					CompanyInforActivity.mobile=mobileInput.getText().toString();
					ChangeMobile.this.finish();
					
				}else{
					Toast.makeText(ChangeMobile.this, "更新手机信息失败", Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				Toast.makeText(ChangeMobile.this, "更新手机信息失败", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			} 
		}
	}	

}
