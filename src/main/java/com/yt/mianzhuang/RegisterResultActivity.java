/*
 * Signs in straight after registration with the phone number and password received as extras,
 * using HTTP Basic, and waits for the result in handler. On success it stores the user model in
 * the app singleton and shared preferences, clears cached search data and registers a push alias.
 * It may also sign in to the chat service, then sends refresh broadcasts and a React Native
 * "userDidLogin" event. Both buttons stay hidden until the sign-in succeeds; one opens the React
 * Native user verification screen and the other just closes.
 */
package com.yt.mianzhuang;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.yt.mianzhuang.constants.MianzhuangConstants;
import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.easemob.EaseMobHelper;
import com.yt.mianzhuang.http.HttpGetRequest;
import com.yt.mianzhuang.model.RnDefinitionModel;
import com.yt.mianzhuang.model.improvement.UserLoginModel;
import com.yt.mianzhuang.reactnative.RNCommonActivity;
import com.yt.mianzhuang.utils.MianzhuangAppUtils;
import com.yt.mianzhuang.utils.SharedPreferencesTools;

import java.util.HashMap;

public class RegisterResultActivity extends BaseActivity{

	private Button gotoCertificationBtn;
	private TextView gotoMianzhuangBtn;
	private String userLoginId;
	private String password;
	private View loadingBar;
	/**
	 * Enabled in onCreate and used later by AddAliasTask to bind the user's party id as an alias.
	 */
	private PushAgent mPushAgent;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_result);
		
		loadingBar = findViewById(R.id.loading);

		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		// Enabled a second time with mRegisterCallback attached.
		mPushAgent.enable(mRegisterCallback);
		
		userLoginId = getIntent().getStringExtra("userLoginId");
		password =  getIntent().getStringExtra("password");
		gotoCertificationBtn = (Button)findViewById(R.id.gotoCertification);
		// Hidden until the OAuth response succeeds, so the user cannot move on before the session
		// is stored.
		gotoCertificationBtn.setVisibility(View.GONE);
		gotoMianzhuangBtn = (TextView)findViewById(R.id.gotoMianzhuang);
		gotoMianzhuangBtn.setVisibility(View.GONE);
		
		// log in with the newly registered credentials via basic auth
		String basicAuthorization = userLoginId + ":" + password;
		// NO_WRAP keeps the encoded "id:password" on one line, as a header value needs.
		new HttpGetRequest(MianzhuangApp.getInstance().getHttpsBaseURL() + "/api/user-app/user/oauth",
				new HashMap<String, String>(), handler, true, "Basic " + Base64.encodeToString(basicAuthorization.getBytes(),Base64.NO_WRAP),
				MianzhuangApp.getInstance().getClientInfo().toString()).start();
		
		gotoCertificationBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterResultActivity.this,RNCommonActivity.class);
				Bundle bundle = new Bundle();
				// The React Native screen learns which component to show from the "rnDefinition"
				// extra.
				bundle.putSerializable("rnDefinition", new RnDefinitionModel(RnDefinitionModel.Component.RNUSER_VERIFICATION.getName()));
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});
		
		gotoMianzhuangBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MianzhuangConstants.HTTP_STATUS_OK:
				loadingBar.setVisibility(View.GONE);
				gotoMianzhuangBtn.setVisibility(View.VISIBLE);
				gotoCertificationBtn.setVisibility(View.VISIBLE);
				
				// The parsed model may be null; when present its login id is overwritten with the
				// phone number used to sign in.
				UserLoginModel userLoginModel = MianzhuangAppUtils
						.fromGson((String) msg.obj, UserLoginModel.class);
				if (userLoginModel != null) {
					userLoginModel.setUserLoginId(userLoginId);
				}
				// Stored even when null, which leaves the client info untouched by the next block.
				MianzhuangApp.getInstance().setUserLoginModel(userLoginModel);
				// Copies party id, user name and roles into the client info, whose string form is
				// sent with requests.
				if (MianzhuangApp.getInstance().getUserLoginModel() != null
						&& MianzhuangApp.getInstance().getClientInfo() != null) {
					MianzhuangApp
							.getInstance()
							.getClientInfo()
							.setPartyId(
									MianzhuangApp.getInstance()
											.getUserLoginModel()
											.getPartyId());
					MianzhuangApp
					.getInstance()
					.getClientInfo()
					.setUserName(MianzhuangApp.getInstance().getUserLoginModel().getUserLoginId());
					MianzhuangApp
					.getInstance()
					.getClientInfo()
					.setRoles(MianzhuangApp.getInstance().getUserLoginModel().getRoles());
				}
				// Written whether or not the model has a party id.
				SharedPreferencesTools.getInstance(RegisterResultActivity.this).saveStringValueForShared(
						"improvementuserModel",
						MianzhuangAppUtils.toGson(userLoginModel));
				// Everything below counts as a full login only when the server returned a party
				// id.
				if (userLoginModel != null
						&& userLoginModel.getPartyId() != null) {
					SharedPreferencesTools.getInstance(RegisterResultActivity.this)
					.saveStringValueForShared("userName", userLoginId);
					
					SharedPreferencesTools.getInstance(RegisterResultActivity.this).saveStringValueForShared("password", password);
					
					SharedPreferencesTools.getInstance(RegisterResultActivity.this).saveStringValueForShared("userModel",
							MianzhuangAppUtils.toGson(userLoginModel));
					// Drops cached lists and flags the search and "my" pages to reload for the new
					// user.
					SearchDataHolder.yearSortList.clear();
					SearchDataHolder.myStoreList.clear();
					SearchDataHolder.myAreaList.clear();
					SearchDataHolder.isNeedRefreshSearch = true;
					SearchDataHolder.isNeedRefreshMy = true;
					SharedPreferencesTools.getInstance(RegisterResultActivity.this).saveStringValueForShared("userLoginId", userLoginModel.getUserLoginId());
					
					if(SearchDataHolder.openAppConfig){
						Intent intent = new Intent();  
			            intent.setAction("com.yt.mianzhuang.tab.update"); 
			            sendBroadcast(intent); 
					}
					if(MianzhuangApp.getInstance().getUserLoginModel() != null){
						if(MianzhuangApp.getInstance().getUserLoginModel().getPartyId() != null){
							// addAlias runs in the background, with the party id as alias and
							// "mianzhuang" as alias type.
							new AddAliasTask(MianzhuangApp.getInstance().getUserLoginModel().getPartyId(), "mianzhuang").execute();
						}
						if(SearchDataHolder.isOpenIM){
							// Uses the user name just saved to preferences and the shared chat
							// password.
							EMChatManager.getInstance().login(SharedPreferencesTools.getInstance(RegisterResultActivity.this).getValue("userName"), 
									SearchDataHolder.imPassword, new EMCallBack() {//回调
								@Override
								public void onSuccess() {
									EaseMobHelper.getInstance().setCurrentUserName(SharedPreferencesTools.getInstance(RegisterResultActivity.this).getValue("userName"));
									// Loads conversations, caches the unread count, sets the
									// nickname from the party name and fetches the profile.
									EMChatManager.getInstance().loadAllConversations();
									SearchDataHolder.unreadChatCount = EMChatManager.getInstance().getUnreadMsgsCount();
									EMChatManager.getInstance().updateCurrentUserNick(MianzhuangApp.getInstance().getUserLoginModel().getPartyName());
									EaseMobHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
									EaseMobHelper.isConflict = false;
								}
	                                
								@Override
								public void onProgress(int progress, String status) {
								}
								
								@Override
								public void onError(int code, String message) {
									// The conflict flag is cleared whether the chat login succeeds
									// or fails.
									EaseMobHelper.isConflict = false;
								}
							});
						}
	                    // Runs right after starting the chat login, without waiting for its
	                    // callback.
	                    updateOtherPages();
					}
				}
				break;
			case MianzhuangConstants.HTTP_STATUS_UNAUTHORIZED:
				loadingBar.setVisibility(View.GONE);
				Toast.makeText(RegisterResultActivity.this, "用户名或密码不正确", Toast.LENGTH_SHORT).show();
				break;
			case MianzhuangConstants.ERROR_CODE:
				loadingBar.setVisibility(View.GONE);
				// For this code the message carries a displayable string.
				Toast.makeText(RegisterResultActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Catches any exception and returns false; onPostExecute ignores the result.
	 */
	class AddAliasTask extends AsyncTask<Void, Void, Boolean> {  
        String aliasType,alias;
        public AddAliasTask(String aliasString,String aliasTypeString){  
            this.alias = aliasString;  
            this.aliasType = aliasTypeString; 
        }  
        @Override  
        protected Boolean doInBackground(Void... params) {  
            try {  
                return mPushAgent.addAlias(alias, aliasType);  
            } catch (Exception e) {  
                e.printStackTrace();  
            }  
            return false;  
              
        }  
        @Override  
        protected void onPostExecute(Boolean result) {  
        }  
    } 
	
	/**
	 * The registration id is not used; the posted runnable does nothing.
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
    
    /**
     * Tells other screens to refresh and emits "userDidLogin" to JavaScript; this needs
     * MainActivity's React instance to have a current context.
     */
    private void updateOtherPages(){
    	Intent intent3 = new Intent();  
        intent3.setAction("com.yt.mianzhuang.tab.update"); 
        sendBroadcast(intent3); 
        Intent intent = new Intent();
		intent.setAction("com.yt.mianzhuang.batch.refresh");
		sendBroadcast(intent); 
		MainActivity.mReactInstanceManager.getCurrentReactContext()
		.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
		.emit("userDidLogin", new WritableNativeMap());
    }
}
