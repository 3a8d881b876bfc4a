/*
 * Checks that the user can receive a code on the current mobile number before the change screen
 * opens. The number arrives as the "mobile" Intent extra and is shown in the label. Tapping the
 * timer text runs VerifySendSmsTask to text a code to that number, and a confirmed send starts the
 * 60-second VerifyCountDownTimer. Once isValidCaptcha accepts the typed code, submit runs
 * VerifySmsTask. A success reply opens ChangeMobile and closes this screen; any other result shows
 * a toast.
 */
package com.yt.mianzhuang;

import android.content.Intent;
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

public class ChangeMobileVerify extends BaseActivity {

	EditText captchaInput;
	Button submitButton;
	private TextView timerText;
	VerifyCountDownTimer countDownTimer;
	/**
	 * Number taken from the launching Intent. It may be null, and the send request appends it as
	 * it is.
	 */
	private String mobile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_mobile_verify);
		// Same 60 s / 1 s countdown as in ChangeMobile, started only after a confirmed send.
		countDownTimer = new VerifyCountDownTimer(60000, 1000);

		TextView backButton = (TextView) findViewById(R.id.back);
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ChangeMobileVerify.this.finish();
			}
		});
		TextView mobileLable = (TextView) findViewById(R.id.mobileLable);
		mobile = getIntent().getStringExtra("mobile");
		// Without the extra, the label keeps the text from its layout.
		if (mobile != null) {
			mobileLable.setText("验证你的手机号码" + mobile);
		}
		timerText = (TextView) findViewById(R.id.timer);
		// This label is left enabled from the start, because the number to text comes from the
		// Intent and not from typing.
		timerText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new VerifySendSmsTask().execute();
			}
		});

		submitButton = (Button) findViewById(R.id.submit);
		submitButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new VerifySmsTask().execute();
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
				// This runs on every edit, so deleting characters can disable submit again.
				boolean validCaptcha = isValidCaptcha(s.toString());
				if (validCaptcha) {
					submitButton.setEnabled(true);
					submitButton.setTextColor(Color.WHITE);
				} else {
					submitButton.setEnabled(false);
					submitButton.setTextColor(Color.GRAY);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// Cancelling keeps ticks from reaching timerText once the activity is gone.
		countDownTimer.cancel();
		super.onDestroy();
	}

	class VerifyCountDownTimer extends CountDownTimer {

		public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// After 60 seconds, restores a clickable, blue resend label.
			timerText.setClickable(true);
			timerText.setText("重新发送");
			timerText.setTextColor(getResources().getColor(
					R.color.yt_tab_text_blue));
		}

		@Override
		public void onTick(long millisUntilFinished) {

			timerText.setClickable(false);
			// Shows whole seconds left by integer division, e.g. 30 500 ms shows "30s".
			timerText.setText(millisUntilFinished / 1000 + "s");
			timerText.setTextColor(getResources().getColor(
					R.color.yt_tab_text_grey));

		}

	}

	class VerifySendSmsTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return requestSmsCode(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleSmsResult(result);
		}

		protected String requestSmsCode(Void... params) {

			StringBuffer buffer = new StringBuffer();
			// Texts the code to the Intent's number, not to a typed one. A null number is appended
			// as the text "null".
			buffer.append("cellPhone=")
					.append(mobile)
					.append("&appVersion=")
					.append("1.5.1")
					.append("&deviceType=").append("android")
					.append("&clientId=")
					.append(SharedPreferencesTools.getInstance(ChangeMobileVerify.this).getValue("uuid"));

			// Stays empty when the request throws, and handleSmsResult then reports it through the
			// failure toast.
			String result = "";

			try {
				String url = ServiceAddress.COMMON_SEND_SMS + buffer.toString();
				result = CustomHttpClient.getFromWebByHttpClient(ChangeMobileVerify.this, url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * The reply is parsed as JSON with responseMessage "success". An empty body from a failed
		 * request throws and shows the failure toast.
		 */
		protected void handleSmsResult(String result) {
			// super here reaches AsyncTask's empty onPostExecute, not the override above, so there
			// is no recursion.
			super.onPostExecute(result);
			try {
				JSONObject json = new JSONObject(result);
				if (json.getString("responseMessage").equals("success")) {
					Toast.makeText(ChangeMobileVerify.this, "验证码已发送！",
							Toast.LENGTH_LONG).show();
					countDownTimer.start();
				} else {
					Toast.makeText(ChangeMobileVerify.this, "验证码发送失败！", Toast.LENGTH_LONG)
							.show();
				}
			} catch (JSONException e) {
				Toast.makeText(ChangeMobileVerify.this, "验证码发送失败！", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	}

	class VerifySmsTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return verifySmsCode(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleVerifyResult(result);
		}

		protected String verifySmsCode(Void... params) {

			StringBuffer buffer = new StringBuffer();
			// No phone number is sent here. The typed code goes with the same clientId that the
			// send request used.
			buffer.append("activateCode=")
					.append(captchaInput.getText().toString())
					.append("&appVersion=")
					.append("1.5.1")
					.append("&deviceType=").append("android")
					.append("&clientId=")
					.append(SharedPreferencesTools.getInstance(ChangeMobileVerify.this).getValue("uuid"));

			String result = "";

			try {
				String url = ServiceAddress.COMMON_VERIFY_SMS + buffer
						.toString();
				result = CustomHttpClient.getFromWebByHttpClient(ChangeMobileVerify.this, url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * A non-success reply shows the mismatch toast. A parse error, including one from an empty
		 * result, shows the verification-failure toast instead.
		 */
		protected void handleVerifyResult(String result) {
			try {
				JSONObject json = new JSONObject(result);
				if (json.getString("responseMessage").equals("success")) {
					Intent intent = new Intent(ChangeMobileVerify.this,
							ChangeMobile.class);

					// ChangeMobile is opened before this screen finishes, so pressing back from
					// ChangeMobile does not return to this verification step.
					startActivity(intent);
					ChangeMobileVerify.this.finish();
				} else {
					Toast.makeText(ChangeMobileVerify.this, "短信验证码不匹配！", Toast.LENGTH_LONG)
							.show();
				}
			} catch (JSONException e) {
				Toast.makeText(ChangeMobileVerify.this, "短信验证码验证失败！", Toast.LENGTH_LONG)
						.show();
				e.printStackTrace();
			}
		}
	}

}
