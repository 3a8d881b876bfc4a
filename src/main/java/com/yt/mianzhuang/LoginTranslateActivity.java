/*
 * Asks the user to log in. The back control just closes the screen. The login button opens
 * ZhuangLoginActivity and closes this screen, so going back from login does not return here. A
 * non-empty "back" extra replaces the back control's label.
 */
package com.yt.mianzhuang;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class LoginTranslateActivity extends BaseActivity implements View.OnClickListener {

	private TextView backBtn;
	private Button loginBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set no title
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_logintranslate);

		this.backBtn = (TextView) findViewById(R.id.backBtn);
		this.loginBtn = (Button) findViewById(R.id.btn_login);

		if (!TextUtils.isEmpty(getIntent().getStringExtra("back"))) {
			this.backBtn.setText(getIntent().getStringExtra("back"));
		}
		this.backBtn.setOnClickListener(this);
		this.loginBtn.setOnClickListener(this);


	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id; clicks from any other id are ignored.
		switch (v.getId()) {
		case R.id.backBtn:
		finish();
			break;
		case R.id.btn_login:
			Intent intent = new Intent(LoginTranslateActivity.this, ZhuangLoginActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}
}
