/*
 * Registration screen where the user enters a phone number and asks for a verification code. The
 * Next button becomes clickable only when there is text. Tapping it checks that the text has 11
 * characters and that a network is active, then calls registerPresenter.register(); the activity's
 * own register, sendSms and closeView implement RegisterView. register() asks the server whether
 * the number exists, and verifyPhonehandler either reports the result or, for an unknown number,
 * calls registerPresenter.sendSms(). sendSms() asks for confirmation, requests the SMS code, and
 * sendSmsHandler opens RegisterVerifyActivity on success. The static ref points to the live
 * instance until it is destroyed while finishing.
 */
package com.yt.mianzhuang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yt.mianzhuang.constants.MianzhuangConstants;
import com.yt.mianzhuang.dialog.CommonChooseDialog;
import com.yt.mianzhuang.http.HttpGetRequest;
import com.yt.mianzhuang.presenter.RegisterPresenter;
import com.yt.mianzhuang.presenter.RegisterPresenterImpl;
import com.yt.mianzhuang.utils.MianzhuangAppUtils;
import com.yt.mianzhuang.view.register.RegisterView;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class RegisterActivity extends Activity implements View.OnClickListener,
		RegisterView {

	private TextView back;
	private Button nextButton;
	private EditText inputPhone;
	public static RegisterActivity ref;
	public ConnectivityManager connMgr;
	private NetworkInfo networkInfo;

	private CommonChooseDialog confirmDialog;
	private View loadingBar;
	private RegisterPresenter registerPresenter;
	/** 通过手机号获取该手机号是否已经注册的返回值的Handler操作 */
	Handler verifyPhonehandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// msg.obj is cast to String, so the sender must attach the error text as a String.
			case MianzhuangConstants.ERROR_CODE:
				loadingBar.setVisibility(View.GONE);
				Toast.makeText(RegisterActivity.this,
						(String) msg.obj, Toast.LENGTH_SHORT).show();
				nextButton.setText(R.string.yt_next);
				nextButton.setBackground(getResources().getDrawable(
						R.drawable.login_backgroud));
				nextButton.setClickable(true);
				break;
			case MianzhuangConstants.HTTP_STATUS_OK:
				// 该手机号已被注册
				loadingBar.setVisibility(View.GONE);
				Toast.makeText(RegisterActivity.this,
						"手机号已被注册！", Toast.LENGTH_SHORT).show();
				nextButton.setText(R.string.yt_next);
				nextButton.setBackground(getResources().getDrawable(
						R.drawable.login_backgroud));
				nextButton.setClickable(true);
				break;
			// The loading bar and the disabled button are left as they are here, so the screen
			// still looks busy while the code request is prepared.
			case MianzhuangConstants.HTTP_STATUS_NOTFOUND:
				// 该手机号还没有被注册
				registerPresenter.sendSms();
				break;
			default:
				break;
			}
		};
	};

	/** 发送验证码到指定手机号的返回值的Handler操作 */
	Handler sendSmsHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MianzhuangConstants.HTTP_STATUS_BADREQUEST:
				loadingBar.setVisibility(View.GONE);
				Toast.makeText(RegisterActivity.this,
						(String) msg.obj, Toast.LENGTH_SHORT).show();
				nextButton.setText(R.string.yt_next);

				nextButton.setBackground(getResources().getDrawable(
						R.drawable.login_backgroud));
				nextButton.setClickable(true);
				break;
			case MianzhuangConstants.HTTP_STATUS_FORBIDEN:
				loadingBar.setVisibility(View.GONE);

				Toast.makeText(RegisterActivity.this,
						"验证码发送失败，请不要90秒内重复送！", Toast.LENGTH_SHORT).show();
				nextButton.setText(R.string.yt_next);
				nextButton.setBackground(getResources().getDrawable(
						R.drawable.login_backgroud));
				nextButton.setClickable(true);
				break;
			case MianzhuangConstants.ERROR_CODE:
				loadingBar.setVisibility(View.GONE);

				Toast.makeText(RegisterActivity.this,
						"发送异常，请联系客服！", Toast.LENGTH_SHORT).show();
				nextButton.setText(R.string.yt_next);
				nextButton.setBackground(getResources().getDrawable(
						R.drawable.login_backgroud));
				nextButton.setClickable(true);
				break;
			// The button is restored before starting RegisterVerifyActivity, so it is usable if
			// the user comes back. The typed number goes along as "userPhone".
			case MianzhuangConstants.HTTP_STATUS_OK:
				loadingBar.setVisibility(View.GONE);
				nextButton.setText(R.string.yt_next);
				nextButton.setBackground(getResources().getDrawable(
						R.drawable.login_backgroud));
				nextButton.setClickable(true);
				Intent intent = new Intent(RegisterActivity.this,
						RegisterVerifyActivity.class);
				intent.putExtra("userPhone", inputPhone.getText().toString());
				startActivity(intent);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registed);
		loadingBar = (View) findViewById(R.id.loading);

		registerPresenter = new RegisterPresenterImpl(this, this);
		connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connectivity is read here and read again in onClick before the network check.
		networkInfo = connMgr.getActiveNetworkInfo();
		inputPhone = (EditText) findViewById(R.id.inputPhone);
		nextButton = (Button) findViewById(R.id.next);
		// setOnClickListener makes a view clickable, so the setClickable(false) below must come
		// after it to keep Next disabled until text is typed.
		nextButton.setOnClickListener(this);
		nextButton.setClickable(false);
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		// Published for other code to reach this screen; cleared in onDestroy.
		ref = this;
		initChanged();
	}

	/**
	 * All three callbacks set the background, but afterTextChanged runs last, so its result
	 * decides the final state: non-empty text gives login_backgroud and a clickable button, empty
	 * text gives registered_normal and a disabled one.
	 */
	private void initChanged() {
		inputPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				nextButton.setBackground(getResources().getDrawable(
						R.drawable.registed_normal));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				nextButton.setBackground(getResources().getDrawable(
						R.drawable.login_backgroud));
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!inputPhone.getText().toString().isEmpty()
						&& inputPhone.getText() != null) {
					nextButton.setBackground(getResources().getDrawable(
							R.drawable.login_backgroud));
					nextButton.setClickable(true);
				} else {
					nextButton.setBackground(getResources().getDrawable(
							R.drawable.registed_normal));
					nextButton.setClickable(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.next:
			if (!inputPhone.getText().toString().isEmpty()
					&& inputPhone.getText() != null) {
				// Only the length is checked; for example, "12345" is cleared, which through the
				// text watcher also disables Next, and a toast is shown.
				if (inputPhone.getText().toString().length() != 11) {
					inputPhone.setText(null);
					Toast.makeText(getApplicationContext(),
							R.string.yt_companyedit_mobilephoneError_notice,
							Toast.LENGTH_SHORT).show();
				} else {
					networkInfo = connMgr.getActiveNetworkInfo();
					if (networkInfo != null && networkInfo.isAvailable()
							&& networkInfo.isConnectedOrConnecting()) {
						registerPresenter.register();
					} else
						Toast.makeText(this,
								R.string.yt_exception_networkdisconnect,
								Toast.LENGTH_SHORT).show();
				}

			} else
				Toast.makeText(getApplicationContext(),
						R.string.yt_toast_register_telephone, Toast.LENGTH_LONG)
						.show();
			break;
		}
	}

	@Override
	public void register() {
		loadingBar.setVisibility(View.VISIBLE);
		nextButton.setBackground(getResources().getDrawable(
				R.drawable.registed_normal));
		nextButton.setClickable(false);
		nextButton.setText(R.string.yt_vatify_loading);
		new HttpGetRequest(MianzhuangApp.getInstance().getHttpsBaseURL()+ "/api/user-app/user/"
				+ inputPhone.getText().toString() + "/existence",
				new HashMap<String, String>(), verifyPhonehandler, Boolean.TRUE, "",
				MianzhuangApp.getInstance().getClientInfo()
						.toString()).start();
	}

	@Override
	public void sendSms() {
		loadingBar.setVisibility(View.GONE);

		confirmDialog = new CommonChooseDialog(this, R.style.MyDialogStyle,
				new CommonChooseDialog.ChooseListener() {

					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.cannel_exit:
							nextButton.setText(R.string.yt_next);
							nextButton.setBackground(getResources().getDrawable(
									R.drawable.login_backgroud));
							nextButton.setClickable(true);
							confirmDialog.dismiss();
							break;
						case R.id.sure_exit:
							loadingBar.setVisibility(View.VISIBLE);
							confirmDialog.dismiss();
							nextButton
									.setText(R.string.yt_register_AuthCodeSending);
							nextButton.setBackground(getResources().getDrawable(
									R.drawable.registed_normal));
							nextButton.setClickable(false);
							Map<String, String> params = new HashMap<String, String>();
							params.put("mobileNumber", inputPhone.getText()
									.toString());
							new HttpGetRequest(MianzhuangApp.getInstance().getHttpsBaseURL()
									+ "/api/user-app/user/sms-code", params,
									sendSmsHandler, Boolean.TRUE, "",
									MianzhuangApp.getInstance().getClientInfo()
											.toString()).start();
							break;
						default:
							break;
						}
					}
				}, getString(R.string.yt_register_sendAuthCode_notice)
						+ inputPhone.getText().toString());
		MianzhuangAppUtils.displayDialog(confirmDialog);

	}

	@Override
	public void closeView() {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// Clears ref only when it still points to this instance and the activity is really
		// finishing, so a newer instance that has already taken ref is not cleared by an older
		// one.
		if (ref == this && isFinishing()) {
			ref = null;
		}
		super.onDestroy();
	}
}
