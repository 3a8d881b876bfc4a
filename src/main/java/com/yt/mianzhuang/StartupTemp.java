package com.yt.mianzhuang;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.umeng.analytics.MobclickAgent;
import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.database.KeyWordDBManager;
import com.yt.mianzhuang.easemob.EaseMobHelper;
import com.yt.mianzhuang.parser.ParserHelper;
import com.yt.mianzhuang.parser.SensitiveWordParser;
import com.yt.mianzhuang.utils.NetManager;
import com.yt.mianzhuang.utils.SharedPreferencesTools;
import com.yt.mianzhuang.utils.http.CustomHttpClient;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页面
 */
public class StartupTemp extends BaseActivity {
    private NetManager netManager;
    private boolean waitingForNetwork;
    private ImageView logoView;
    private KeyWordDBManager dbManager;
    private TextView first, second, third, forth, fifth, sixth, seven;
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startup);

        netManager = new NetManager(this);
        logoView = (ImageView) findViewById(R.id.logo);
        dbManager = new KeyWordDBManager(this);
        new LoadSensitiveWordsTask().execute();// 更新本地敏感词集合
        // 百度统计 key
        if(MianzhuangApp.getInstance().getCurrentBaseUrl().startsWith("http://www.app-main.example")){
            StatService.setAppKey("YOUR_BAIDU_STAT_KEY_PRODUCTION");
        }else{
            StatService.setAppKey("YOUR_BAIDU_STAT_KEY_TEST");
        }

        synchronizedUserInfo();
        initTextView();
        new RequestIMsettingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        goToMain();
    }

    private void initTextView() {
        first = (TextView) this.findViewById(R.id.first);
        second = (TextView) this.findViewById(R.id.second);
        third = (TextView) this.findViewById(R.id.third);
        forth = (TextView) this.findViewById(R.id.forth);
        fifth = (TextView) this.findViewById(R.id.fifth);
        sixth = (TextView) this.findViewById(R.id.sixth);
        seven = (TextView) this.findViewById(R.id.seven);
    }

    private void synchronizedUserInfo() {
        if (MianzhuangApp.getInstance().getUserLoginModel() != null) {
            new RequestMessagesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (waitingForNetwork) {
            waitingForNetwork = false;
            goToMain();
        }
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    private void goToMain() {
        if (!netManager.isOpenNetwork() && !netManager.isOpenWifi()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(StartupTemp.this);
            builder.setTitle(R.string.yt_openNetwork);
            builder.setMessage(R.string.yt_openNetwork_notice);
            builder.setPositiveButton(R.string.yt_sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        String sdkVersion = android.os.Build.VERSION.SDK;
                        if (Integer.valueOf(sdkVersion) > 10) {
                            startActivity(new Intent(
                                    android.provider.Settings.ACTION_SETTINGS));
                        } else {
                            startActivity(new Intent(
                                    android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                        }
                        waitingForNetwork = true;
                        dialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.setNegativeButton(R.string.yt_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
        } else {
            // logo 动画结束后进入主界面
            Animation operatingAnim = AnimationUtils.loadAnimation(this,
                    R.anim.logo_anim);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);

            Animation firstAnimation = AnimationUtils.loadAnimation(this,R.anim.text_translate_alpha);
            firstAnimation.setInterpolator(lin);
            first.setAnimation(firstAnimation);
            firstAnimation.setStartOffset(0);

            Animation secondAnimation = AnimationUtils.loadAnimation(this,R.anim.text_translate_alpha);
            secondAnimation.setInterpolator(lin);
            secondAnimation.setStartOffset(200);
            second.setAnimation(secondAnimation);

            Animation thirdAnimation = AnimationUtils.loadAnimation(this,R.anim.text_translate_alpha);
            thirdAnimation.setInterpolator(lin);
            thirdAnimation.setStartOffset(300);
            third.setAnimation(thirdAnimation);

            Animation forthAnimation = AnimationUtils.loadAnimation(this,R.anim.text_translate_alpha);
            forthAnimation.setInterpolator(lin);
            forthAnimation.setStartOffset(400);
            forth.setAnimation(forthAnimation);

            Animation fifthAnimation = AnimationUtils.loadAnimation(this,R.anim.text_translate_alpha);
            fifthAnimation.setInterpolator(lin);
            fifthAnimation.setStartOffset(500);
            fifth.setAnimation(fifthAnimation);

            Animation sixthAnimation = AnimationUtils.loadAnimation(this,R.anim.text_translate_alpha);
            sixthAnimation.setInterpolator(lin);
            sixthAnimation.setStartOffset(600);
            sixth.setAnimation(sixthAnimation);

            Animation sevenAnimation = AnimationUtils.loadAnimation(this,R.anim.text_translate_alpha);
            sevenAnimation.setInterpolator(lin);
            sevenAnimation.setStartOffset(700);

            seven.startAnimation(sevenAnimation);
            first.startAnimation(firstAnimation);
            second.startAnimation(secondAnimation);
            third.startAnimation(thirdAnimation);
            forth.startAnimation(forthAnimation);
            fifth.startAnimation(fifthAnimation);
            sixth.startAnimation(sixthAnimation);
            seven.startAnimation(sevenAnimation);
            logoView.startAnimation(operatingAnim);
            operatingAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    startActivity(new Intent(StartupTemp.this, MainActivity.class));
                    finish();
                }
            });
        }
    }

    class LoadSensitiveWordsTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            if (netManager.isOpenNetwork() || netManager.isOpenWifi()) {
                try {
                    String res = CustomHttpClient.getFromWebByHttpClient(ServiceAddress.LOAD_SENSITIVE_WORDS + "?timeStamp=" + SearchDataHolder.timeStamp);
                    JSONObject jsonObject = new JSONObject(res);
                    if (jsonObject.isNull("responseMessage")
                            || jsonObject.getString("responseMessage")
                            .equals("error")) {// 网络或信息错误
                        return null;
                    } else {
                        SensitiveWordParser.dataParse(res, dbManager);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "";
        }
    }

    class RequestIMsettingTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String res = "";
            try {
                res = CustomHttpClient
                        .getFromWebByHttpClient(ServiceAddress.GENERAL_IM_SETTING);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(final String result) {
            try {
                if (!result.equals("")) {
                    Map<String, String> resultMap = ParserHelper
                            .ParserUnit(
                                    result,
                                    new String[]{"responseMessage",
                                            "isIMEnabled"});
                    if (resultMap.get("isIMEnabled") != null
                            && resultMap.get("isIMEnabled").equals("1")) {// 已启用即时通讯
                        SearchDataHolder.isOpenIM = true;
                        if (MianzhuangApp.getInstance().getUserLoginModel() != null
                                && "userName" != null
                                && SearchDataHolder.isOpenIM) {
                            EMChatManager
                                    .getInstance()
                                    .login(SharedPreferencesTools
                                                    .getInstance(StartupTemp.this)
                                                    .getValue("userName"),
                                            SearchDataHolder.imPassword,
                                            new EMCallBack() {
                                                @Override
                                                public void onSuccess() {
                                                    EaseMobHelper.getInstance()
                                                            .setCurrentUserName(
                                                                    SharedPreferencesTools
                                                                            .getInstance(StartupTemp.this)
                                                                            .getValue("userName"));
                                                    EMChatManager.getInstance().loadAllConversations();
                                                    if (MianzhuangApp
                                                            .getInstance()
                                                            .getUserLoginModel() != null) {
                                                        EMChatManager.getInstance().updateCurrentUserNick(MianzhuangApp.getInstance().getUserLoginModel().getPartyName());
                                                        EaseMobHelper
                                                                .getInstance()
                                                                .getUserProfileManager()
                                                                .asyncGetCurrentUserInfo();
                                                        EaseMobHelper.isConflict = false;
                                                    }
                                                }

                                                @Override
                                                public void onProgress(int progress,
                                                                       String status) {
                                                }

                                                @Override
                                                public void onError(int code, String message) {
                                                    EaseMobHelper.isConflict = false;
                                                }
                                            });
                        }
                    } else {
                        SearchDataHolder.isOpenIM = false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    class RequestMessagesTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String s = "";
            if (MianzhuangApp.getInstance().getUserLoginModel() == null
                    || TextUtils.isEmpty(MianzhuangApp.getInstance().getUserLoginModel().getPartyId())) {
                return s;
            }
            StringBuffer requestParams = new StringBuffer();
            requestParams.append("?").append("partyId=")
                    .append(MianzhuangApp.getInstance().getUserLoginModel().getPartyId())
                    .append("&start=0").append("&rows=0");
            try {
                s = CustomHttpClient.getFromWebByHttpClient(ServiceAddress.GET_USER_MESSAGE_LIST + requestParams.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.isNull("responseMessage")
                        || jsonObject.getString("responseMessage").equals(
                        "error")) {// 网络或信息错误
                    return;
                } else {
                    SearchDataHolder.unreadMessageCount = jsonObject
                            .getInt("unreadNumFound");
                    if (EMChatManager.getInstance().isConnected()) {
                        SearchDataHolder.unreadChatCount = EMChatManager
                                .getInstance().getUnreadMsgsCount();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
