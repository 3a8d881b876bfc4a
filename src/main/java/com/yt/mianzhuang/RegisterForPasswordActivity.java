/*
 * Collects the new password twice for the phone number and activation code passed in by the
 * previous screen, then registers the account with a JSON POST. The button hands off to the
 * presenter; this activity's register() checks the input, shows the loading bar and starts the
 * request. The request thread reports back through registerHandler by status code. On success it
 * closes the two earlier registration screens and opens RegisterResultActivity with the phone
 * number and password.
 */
package com.yt.mianzhuang;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.yt.mianzhuang.constants.MianzhuangConstants;
import com.yt.mianzhuang.http.HttpPostRequest;
import com.yt.mianzhuang.model.improvement.RegisterCreateModel;
import com.yt.mianzhuang.presenter.RegisterForPasswordPresenter;
import com.yt.mianzhuang.presenter.RegisterForPasswordPresenterImpl;
import com.yt.mianzhuang.utils.MianzhuangAppUtils;
import com.yt.mianzhuang.view.register.RegisterForPasswordView;

import java.util.HashMap;

@SuppressLint("NewApi")
public class RegisterForPasswordActivity extends BaseActivity implements RegisterForPasswordView{

	private EditText inputPasswordEt;
	private EditText inputPasswordAgainEt;
	private Button registerBtn;
	/**
	 * Shown while the request runs and hidden only in the created and error branches of
	 * registerHandler, so any other status leaves it visible.
	 */
	private View loadingBar;
	
	/**
	 * Built in onCreate with this activity passed for both constructor arguments.
	 */
	private RegisterForPasswordPresenter registerForPasswordPresenter;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_for_password);
		
		loadingBar = findViewById(R.id.loading);
		
		registerForPasswordPresenter = new RegisterForPasswordPresenterImpl(this,this);
		
		// Both extras go unchanged into the request body, and userPhone is also handed on as the
		// login id.
		userPhone = getIntent().getStringExtra("userPhone");
		activateCode = getIntent().getStringExtra("activateCode");
		
		inputPasswordAgainEt = (EditText)findViewById(R.id.inputPasswordAgain);
		inputPasswordEt = (EditText)findViewById(R.id.inputPassword);
		registerBtn = (Button)findViewById(R.id.gotoRegister);
		
		registerBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				registerForPasswordPresenter.register();
			}
		});
	}
	
	/**
	 * Checks run in order, so the length message wins: "12345" and "123456" report the length
	 * error, not the mismatch; only two equal strings of at least 6 characters reach the request.
	 */
	@Override
	public void register() {
		String inputPassword = inputPasswordEt.getText().toString();
		String inputPasswordAgain = inputPasswordAgainEt.getText().toString();
		
		if((inputPassword != null && inputPassword.length() < 6) || (inputPasswordAgain != null && inputPasswordAgain.length() < 6)){
			Toast.makeText(this, "密码长度不能小于6位！", Toast.LENGTH_SHORT).show();
		}else if (!validatePassword(inputPassword,inputPasswordAgain)){
			Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			loadingBar.setVisibility(View.VISIBLE);
			RegisterCreateModel createModel = new RegisterCreateModel(userPhone,inputPassword,activateCode);
			// Sends empty extra headers, an empty authorization value, the client info string, the
			// json content type and the Gson body of createModel.
			new HttpPostRequest(MianzhuangApp.getInstance().getHttpsBaseURL() + "/api/user-app/user",
					new HashMap<String, String>(), registerHandler, true, "",
					MianzhuangApp.getInstance().getClientInfo().toString(), "json",
					MianzhuangAppUtils.toGson(createModel)).start();
		}
	}
	
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread even though the request runs on its own thread.
	 */
	Handler registerHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MianzhuangConstants.HTTP_STATUS_CREATED:
				loadingBar.setVisibility(View.GONE);
				Toast.makeText(RegisterForPasswordActivity.this, "注册成功！", Toast.LENGTH_SHORT).show();
				// Ends the earlier registration screens through their static references so they
				// are not left behind this flow.
				RegisterActivity.ref.finish();
				RegisterVerifyActivity.ref.finish();
				Intent intent = new Intent(RegisterForPasswordActivity.this,RegisterResultActivity.class);
				// Reads the password field as it is when the response arrives.
				intent.putExtra("password", inputPasswordEt.getText().toString());
				intent.putExtra("userLoginId", userPhone);
				startActivity(intent);
				finish();
				break;
			case MianzhuangConstants.ERROR_CODE:
				loadingBar.setVisibility(View.GONE);
				Toast.makeText(RegisterForPasswordActivity.this, "注册失败，请联系客服！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	private String userPhone;
	private String activateCode;

	/**
	 * Case-sensitive equality; either null gives false.
	 */
	private boolean validatePassword(String inputPassword,String inputPasswordAgain) {
		if(inputPassword != null && inputPasswordAgain != null && inputPassword.equals(inputPasswordAgain)){
			return true;
		}else{
			return false;
		}
	}
	@Override
	public void closeView() {
		finish();
	}
}
