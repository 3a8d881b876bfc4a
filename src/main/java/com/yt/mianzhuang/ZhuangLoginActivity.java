/*
 * Handles sign-in: onCreate wires the inputs, clear icons and buttons to a LoginPresenter, which
 * calls back into login() to send an HTTP GET carrying a Basic authorization header built from the
 * typed user name and password. The request reports back through handler, where msg.what selects
 * success, rejected credentials or server error. On success the parsed UserLoginModel is placed on
 * the app singleton and its client info and persisted to shared preferences, and the cached search
 * lists are reset. A push alias is then registered in the background, an optional chat login runs
 * and refresh broadcasts go out before the screen closes.
 */
package com.yt.mianzhuang;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.yt.mianzhuang.constants.MianzhuangConstants;
import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.easemob.EaseMobHelper;
import com.yt.mianzhuang.http.HttpGetRequest;
import com.yt.mianzhuang.model.improvement.UserLoginModel;
import com.yt.mianzhuang.presenter.LoginPresenter;
import com.yt.mianzhuang.presenter.LoginPresenterImpl;
import com.yt.mianzhuang.utils.MianzhuangAppUtils;
import com.yt.mianzhuang.utils.SharedPreferencesTools;
import com.yt.mianzhuang.view.login.LoginView;

import java.util.HashMap;

public class ZhuangLoginActivity extends BaseActivity implements LoginView {
	private PushAgent mPushAgent;

	private LoginPresenter loginPresenter;

	// views
	private EditText userNameInput;
	private ImageView clearIcon;
	private ImageView clearPasswordIcon;
	private EditText passwordInput;

	private TextView registerBtn;
	private TextView loginBtn;
	private TextView forgetPasswordBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuang_login);

		// The push agent is kept in a field because AddAliasTask uses it after a successful login;
		// the second enable call hooks mRegisterCallback.
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		mPushAgent.enable(mRegisterCallback);
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The activity is passed as the LoginView whose login() and closeView() are overridden
		// below.
		loginPresenter = new LoginPresenterImpl(this, this);
		userNameInput = (EditText) findViewById(R.id.username_input);
		clearIcon = (ImageView) findViewById(R.id.clearIcon);
		// A user name saved by an earlier successful login prefills the field, and a null result
		// means nothing was saved.
		String savedUserLoginId = SharedPreferencesTools.getInstance(
				ZhuangLoginActivity.this).getValue("userName");
		if (savedUserLoginId != null) {
			userNameInput.setText(savedUserLoginId);
			clearIcon.setVisibility(View.VISIBLE);
		}
		passwordInput = (EditText) findViewById(R.id.password_input);
		clearIcon = (ImageView) findViewById(R.id.clearIcon);
		clearIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userNameInput.setText("");
			}
		});

		clearPasswordIcon = (ImageView) findViewById(R.id.clearPasswordIcon);
		clearPasswordIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				passwordInput.setText("");
			}
		});
		passwordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the password clear icon only while the field has text.
				if (s.length() > 0) {
					clearPasswordIcon.setVisibility(View.VISIBLE);
				} else {
					clearPasswordIcon.setVisibility(View.GONE);
				}
			}
		});
		// This runs after the prefill, so a saved but empty name still ends with the clear icon
		// hidden.
		if (userNameInput.getText() == null
				|| userNameInput.getText().toString().isEmpty()) {
			clearIcon.setVisibility(View.GONE);
		}
		userNameInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					clearIcon.setVisibility(View.VISIBLE);
				} else {
					clearIcon.setVisibility(View.GONE);
				}
			}
		});

		registerBtn = (TextView) findViewById(R.id.goto_register);
		registerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginPresenter.gotoRegister();
			}
		});

		loginBtn = (TextView) findViewById(R.id.login);
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label changes before the presenter call; each handler branch and the
				// empty-input path in login() set it back.
				ZhuangLoginActivity.this.loginBtn.setText("登录中...");
				loginPresenter.login();
			}
		});

		forgetPasswordBtn = (TextView) findViewById(R.id.forget_password);
		forgetPasswordBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginPresenter.forgetPassword();
			}
		});
	}

	private void updateOtherPages() {
		Intent intent = new Intent();
		intent.setAction("com.yt.mianzhuang.tab.update");
		sendBroadcast(intent); // 发送广播
		intent = new Intent();
		intent.setAction("com.yt.mianzhuang.batch.refresh");
		sendBroadcast(intent);
		intent = new Intent();
		intent.setAction("com.yt.mianzhuang.user.login.react");
		sendBroadcast(intent);
	}

	/**
	 * msg.what carries the request outcome and msg.obj the response text or an error text; the
	 * views are touched here, so messages must arrive on the thread that created the activity.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 登录成功
			case MianzhuangConstants.HTTP_STATUS_OK: {

				ZhuangLoginActivity.this.loginBtn.setText("登录");
				// 把结果转成UserLoginModel
				UserLoginModel userLoginModel = MianzhuangAppUtils
						.fromGson((String) msg.obj, UserLoginModel.class);
				// 保存用户名
				if (userLoginModel != null) {
					// The null check covers a response that fromGson could not turn into a model;
					// the typed name overrides any login id from the response, so the stored and
					// saved model use what the user entered.
					userLoginModel.setUserLoginId(userNameInput.getText()
							.toString());
				}

				// The model is stored on the singleton even when null, but client info only takes
				// party id, user name and roles when both the model and client info exist.
				MianzhuangApp.getInstance().setUserLoginModel(userLoginModel);
				if (MianzhuangApp.getInstance().getUserLoginModel() != null
						&& MianzhuangApp.getInstance().getClientInfo() != null) {
					MianzhuangApp
							.getInstance()
							.getClientInfo()
							.setPartyId(
									MianzhuangApp.getInstance()
											.getUserLoginModel().getPartyId());
					MianzhuangApp
							.getInstance()
							.getClientInfo()
							.setUserName(
									MianzhuangApp.getInstance()
											.getUserLoginModel()
											.getUserLoginId());
					MianzhuangApp.getInstance().getClientInfo()
							.setRoles(MianzhuangApp.getInstance().getUserLoginModel().getRoles());
				}
				// 把userModel保存到本地
				SharedPreferencesTools.getInstance(ZhuangLoginActivity.this)
						.saveStringValueForShared(
								"improvementuserModel",
								MianzhuangAppUtils
										.toGson(userLoginModel));
				// Only a model with a party id counts as a real login; without one, none of the
				// saving, alias or chat steps run and the screen just closes below.
				if (userLoginModel != null && userLoginModel.getPartyId() != null) {
					// 保存userName和password
					SharedPreferencesTools.getInstance(ZhuangLoginActivity.this)
							.saveStringValueForShared("userName",
									userNameInput.getText().toString());
					SharedPreferencesTools.getInstance(ZhuangLoginActivity.this)
							.saveStringValueForShared("password",
									passwordInput.getText().toString());
					// 如果换一个账号登录，清除缓存数据
					SearchDataHolder.yearSortList.clear();
					SearchDataHolder.myStoreList.clear();
					SearchDataHolder.myAreaList.clear();
					// The refresh flags make the search and personal pages reload, since the
					// cached lists were just emptied.
					SearchDataHolder.isNeedRefreshSearch = true;
					SearchDataHolder.isNeedRefreshMy = true;

					SharedPreferencesTools.getInstance(ZhuangLoginActivity.this)
							.saveStringValueForShared("userLoginId",
									userLoginModel.getUserLoginId());
					// With openAppConfig set, the app is marked installed and a tab-update
					// broadcast goes out here in addition to the one in updateOtherPages.
					if (SearchDataHolder.openAppConfig) {
						MianzhuangApp.isInstalled = true;
						Intent intent = new Intent();
						intent.setAction("com.yt.mianzhuang.tab.update");
						sendBroadcast(intent); // 发送广播
					}
					if (MianzhuangApp.getInstance().getUserLoginModel() != null) {
						if (MianzhuangApp.getInstance().getUserLoginModel()
								.getUserLoginId() != null) {
							// Alias registration runs in AddAliasTask off the main thread, using
							// the user login id as the alias.
							new AddAliasTask(MianzhuangApp.getInstance()
									.getUserLoginModel().getUserLoginId(),
									"mianzhuang").execute();
						}
						// The chat login uses the saved user name rather than the field and the
						// fixed imPassword from SearchDataHolder; its callbacks arrive
						// asynchronously, possibly after this activity has finished.
						if (SearchDataHolder.isOpenIM) {
							// 环信登陆
							EMChatManager.getInstance().login(
									SharedPreferencesTools.getInstance(
											ZhuangLoginActivity.this).getValue(
											"userName"),
									SearchDataHolder.imPassword, new EMCallBack() {// 回调
												@Override
												public void onSuccess() {
													EaseMobHelper
															.getInstance()
															.setCurrentUserName(
																	SharedPreferencesTools
																			.getInstance(
																					ZhuangLoginActivity.this)
																			.getValue(
																					"userName"));
													EMChatManager
															.getInstance()
															.loadAllConversations();
													// Conversations are loaded first, then the unread
													// total is cached in SearchDataHolder for other
													// screens.
													SearchDataHolder.unreadChatCount = EMChatManager
															.getInstance()
															.getUnreadMsgsCount();
													EMChatManager
															.getInstance()
															.updateCurrentUserNick(
																	MianzhuangApp
																			.getInstance()
																			.getUserLoginModel()
																			.getPartyName());
													EaseMobHelper.getInstance()
															.getUserProfileManager()
															.asyncGetCurrentUserInfo();
													// The conflict flag is cleared on success and on
													// error alike.
													EaseMobHelper.isConflict = false;
												}

												@Override
												public void onProgress(
														int progress,
														String status) {

												}

												@Override
												public void onError(int code,
														String message) {
													EaseMobHelper.isConflict = false;
												}
											});
						}
						// 更新其他页面
						updateOtherPages();
						// RESULT_OK tells a caller that started this screen for a result that the
						// login succeeded.
						setResult(RESULT_OK);
						if (!SearchDataHolder.openAppConfig) {
							finish();
						}
					}
				}
				// Every success message ends here, including a null model or one without a party
				// id.
				finish();

				break;
			}
			// 用户名或密码错误
			case MianzhuangConstants.HTTP_STATUS_UNAUTHORIZED: {
				// Rejected credentials leave both inputs as typed and only relabel the button so
				// the user can retry.
				ZhuangLoginActivity.this.loginBtn.setText("重新登录");
				Toast.makeText(ZhuangLoginActivity.this, "用户名或者密码错误！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// 服务器错误
			case MianzhuangConstants.ERROR_CODE: {
				ZhuangLoginActivity.this.loginBtn.setText("登录");
				// For ERROR_CODE, msg.obj holds displayable text rather than JSON.
				Toast.makeText(ZhuangLoginActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			}
		}
	};

	/**
	 * Registers the push tag and alias on a background thread; any exception is printed and the
	 * result stays false, and onPostExecute ignores the result.
	 */
	class AddAliasTask extends AsyncTask<Void, Void, Boolean> {
		String alias;
		String aliasType;

		public AddAliasTask(String alias, String aliasType) {
			this.alias = alias;
			this.aliasType = aliasType;

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean result = false;
			try {
				// The tag is the party id read from the app singleton when the task runs, not a
				// value captured in the constructor.
				mPushAgent.getTagManager().add(
						MianzhuangApp.getInstance().getUserLoginModel()
								.getPartyId());
				result = mPushAgent.addAlias(alias, aliasType);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;

		}

		@Override
		protected void onPostExecute(Boolean result) {
		}

	}

	/**
	 * 友盟注册
	 */
	public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

		@Override
		public void onRegistered(String registrationId) {
			handler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	};

	@Override
	public void login() {
		String password = passwordInput.getText().toString();
		String userName = userNameInput.getText().toString();
		// Empty input never reaches the network; the toast asks for both fields and the label set
		// on click is restored.
		if (password.isEmpty() || userName.isEmpty()) {
			Toast.makeText(this, "请输入完整的用户名和密码！", Toast.LENGTH_SHORT).show();
			loginBtn.setText("登录");
			return;
		}
		// HTTP Basic credentials join name and password with a colon and Base64-encode them with
		// NO_WRAP so no newline enters the header; for example a:b becomes Basic YTpi.
		String basicAuthorization = userName + ":" + password;
		// The GET goes to the oauth path under the HTTPS base URL with an empty parameter map; its
		// outcome comes back through handler, and the client info string travels with the request.
		new HttpGetRequest(MianzhuangApp.getInstance().getHttpsBaseURL()
				+ "/api/user-app/user/oauth", new HashMap<String, String>(),
				handler, Boolean.TRUE,
				"Basic "
						+ Base64.encodeToString(basicAuthorization.getBytes(),
								Base64.NO_WRAP), MianzhuangApp.getInstance()
						.getClientInfo().toString()).start();
	}

	@Override
	public void closeView() {
		// Lets the LoginView caller close the screen.
		finish();
	}
}
