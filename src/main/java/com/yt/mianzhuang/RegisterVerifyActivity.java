/*
 * Lets the user enter the SMS code sent to the phone number passed in the launching intent, resend
 * the code, and move on to the password step once the server accepts it. A 90-second countdown in
 * the timer view starts when the screen opens and restarts on each resend; when it finishes, the
 * timer view becomes a tappable resend link. A text watcher and the two HTTP result handlers
 * decide whether Next is clickable, and flagReSend keeps it disabled while a resend is pending.
 * The countdown and the current instance are held in static fields, so a new instance can cancel a
 * countdown left by an earlier one.
 */
package com.yt.mianzhuang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.yt.mianzhuang.http.HttpGetRequest;
import com.yt.mianzhuang.presenter.RegisterVerificationPresenter;
import com.yt.mianzhuang.presenter.RegisterVerificationPresenterImpl;
import com.yt.mianzhuang.utils.MianzhuangAppUtils;
import com.yt.mianzhuang.view.register.RegisterVerificationView;

import java.util.HashMap;
import java.util.Map;

/**
 * Clicks on Back, Next and the timer view all go through the single onClick below, and the view
 * methods resendSms and validateSmsCode build the GET requests whose results arrive in the two
 * handlers.
 */
@SuppressLint("NewApi")
public class RegisterVerifyActivity extends Activity implements View.OnClickListener, RegisterVerificationView {

    private NetworkInfo networkInfo;
    private EditText captchaEditText;
    private Button nextButton;
    private TextView timerView;
    private TextView back;
    private TextView userPhoneView;
    private String userPhone;
    private RegisterVerificationPresenter registerVerificationPresenter;
    /**
     * Static, so the countdown outlives the instance that started it; onCreate cancels any running
     * one before starting its own, and onDestroy clears it only for the instance that ref points
     * at.
     */
    private static  TimeCount time;
    /**
     * Set to the latest instance in onCreate and whenever a resend creates a new timer; onDestroy
     * compares against it, so destroying an older instance does not cancel the countdown the newer
     * one shows.
     */
    public static RegisterVerifyActivity ref;
    /**
     * Handed to MianzhuangAppUtils.showToast for each notice; onStop cancels it and sets it to
     * null when it is non-null.
     */
    public Toast authCodeToast;
    public ConnectivityManager connMgr;
    /**
     * While true, a resend is in flight and the text watcher keeps Next disabled whatever is
     * typed. The send result (code 200, 400 or 500) clears it.
     */
    boolean flagReSend = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registed_verify);
        // Kept so onClick can read connectivity again on every click.
        connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connectivity is read here and again in onClick, so the checks there use the state at
        // click time.
        networkInfo = connMgr.getActiveNetworkInfo();
        captchaEditText = (EditText) findViewById(R.id.captcha);
        nextButton = (Button) findViewById(R.id.next);
        nextButton.setOnClickListener(this);
        // Next starts disabled; only the text watcher and the result handlers enable it.
        nextButton.setClickable(false);
        timerView = (TextView) findViewById(R.id.timer);
        timerView.setOnClickListener(this);
        userPhoneView = (TextView) findViewById(R.id.user_phone);
        back = (TextView) findViewById(R.id.back);
        back.setOnClickListener(this);
        initChanged();
        registerVerificationPresenter = new RegisterVerificationPresenterImpl(this, this);
        // A missing extra leaves userPhone null, and that null is then sent in both requests and
        // forwarded to the password step.
        userPhone = getIntent().getStringExtra("userPhone");
        userPhoneView.setText(userPhone);

        // The ticks of an older timer write to the timer view of the instance that created it, so
        // it is stopped before this instance starts its own.
        if (time != null) {
            time.cancel();
        }
        // 页面开启时，计时器开始计时
        time = new TimeCount(90000, 1000);
        time.start();
        ref = this;
    }


    /**
     * Sends userPhone to the sms-code endpoint; the outcome arrives on sendSmsHandler as a message
     * code.
     */
    @Override
    public void resendSms() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("mobileNumber", userPhone);
        new HttpGetRequest(MianzhuangApp.getInstance().getHttpsBaseURL() + "/api/user-app/user/sms-code", params, sendSmsHandler, true, "", MianzhuangApp.getInstance().getClientInfo().toString()).start();
    }

    /**
     * Created with the activity on the main thread, so its messages run there and may update
     * views. Each of the three handled codes restores Next's label and clickability and clears
     * flagReSend; any other code leaves Next disabled and flagReSend set.
     */
    Handler sendSmsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MianzhuangConstants.HTTP_STATUS_OK:
                    nextButton.setText(R.string.yt_next);
                    nextButton.setClickable(true);
                    flagReSend = false;
                    MianzhuangAppUtils.showToast(authCodeToast, RegisterVerifyActivity.this, getString(R.string.yt_register_sendAuthCodeSuccess_notice));
                    break;
                case MianzhuangConstants.HTTP_STATUS_BADREQUEST:
                    nextButton.setText(R.string.yt_next);
                    nextButton.setClickable(true);
                    flagReSend = false;
                    // On a bad request, msg.obj is cast to String and shown as the server's
                    // message.
                    Toast.makeText(RegisterVerifyActivity.this,(String)msg.obj,Toast.LENGTH_SHORT).show();
                    break;
                // On a transport error the countdown stops at once and the timer view becomes the
                // blue resend link again, so the user can retry without waiting out the 90
                // seconds.
                case MianzhuangConstants.ERROR_CODE:
                    nextButton.setText(R.string.yt_next);
                    nextButton.setClickable(true);
                    flagReSend = false;
                    if (time != null) {
                        time.cancel();
                    }
                    timerView.setClickable(true);
                    timerView.setText(R.string.yt_register_authCodeReSend);
                    timerView.setTextColor(getResources().getColor(R.color.yt_tab_text_blue));
                    MianzhuangAppUtils.showToast(authCodeToast, RegisterVerifyActivity.this, getString(R.string.yt_register_sendAuthCodeError_notice));
                    break;
            }

        }
    };

    /**
     * Reads the field at call time, after onClick has already checked that it is non-empty, and
     * sends it with the phone number to the verify endpoint.
     */
    @Override
    public void validateSmsCode() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("mobileNumber", userPhone);
        params.put("verifySmsCode", captchaEditText.getText().toString());
        new HttpGetRequest(MianzhuangApp.getInstance().getHttpsBaseURL() + "/api/user-app/user/sms-code/verify", params, verifySmsCodeHandler, true, "", MianzhuangApp.getInstance().getClientInfo().toString()).start();

    }

    Handler verifySmsCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MianzhuangConstants.HTTP_STATUS_OK:
                    // The code is copied into the intent before the field is cleared. Clearing it
                    // also fires the watcher, which disables Next again for when the user comes
                    // back.
                    Intent intent = new Intent(RegisterVerifyActivity.this, RegisterForPasswordActivity.class);
                    intent.putExtra("userPhone", userPhone);
                    intent.putExtra("activateCode", captchaEditText.getText().toString());
                    captchaEditText.setText(null);
                    startActivity(intent);
                    break;
                case MianzhuangConstants.HTTP_STATUS_BADREQUEST:
                    // Both failure codes restore Next in the same way and differ only in the
                    // notice shown.
                    nextButton.setBackground(getResources().getDrawable(R.drawable.login_backgroud));
                    nextButton.setClickable(true);
                    nextButton.setText(R.string.yt_next);
                    MianzhuangAppUtils.showToast(authCodeToast, RegisterVerifyActivity.this, getString(R.string.yt_register_sendAuthCodeFail_notice));
                    break;
                case MianzhuangConstants.ERROR_CODE:
                    nextButton.setBackground(getResources().getDrawable(R.drawable.login_backgroud));
                    nextButton.setClickable(true);
                    nextButton.setText(R.string.yt_next);
                    MianzhuangAppUtils.showToast(authCodeToast, RegisterVerifyActivity.this, getString(R.string.yt_register_authCodeNotCompare_notice));
                    break;
                // Any other code leaves Next disabled with its verifying label.
                default:
                    break;
            }
        }
    };


    /**
     * Cancels a pending notice so it does not stay over the next screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (authCodeToast != null) {
            authCodeToast.cancel();
            authCodeToast = null;
        }
    }

    /**
     * Only an instance that is finishing and is still ref tears down the shared timer. A destroy
     * without finishing, or the destroy of an older instance, leaves the timer running.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ref == this && isFinishing()) {
            time.cancel();
            time = null;
            ref = null;
        }
    }

    private void initChanged() {
        captchaEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                // Next is disabled while a resend is pending or the field is empty. For example,
                // typing 1234 during a resend still leaves it disabled until the send result
                // enables it.
                if (flagReSend || captchaEditText.getText().toString().isEmpty() || captchaEditText.getText() == null) {
                    nextButton.setBackground(getResources().getDrawable(R.drawable.registed_normal));
                    nextButton.setClickable(false);
                } else {
                    nextButton.setBackground(getResources().getDrawable(R.drawable.login_backgroud));
                    nextButton.setClickable(true);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Refreshed first, so both the Next and timer branches see connectivity as of this click.
        networkInfo = connMgr.getActiveNetworkInfo();

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.next:
                // An empty field only shows a notice and sends no request.
                if (captchaEditText.getText().toString().isEmpty() || captchaEditText.getText() == null) {
                    MianzhuangAppUtils.showToast(authCodeToast, RegisterVerifyActivity.this, getString(R.string.yt_register_authCodeNotEmpty));
                } else {
                    // The check uses the state read at click time. When it fails, the button
                    // keeps its current state.
                    if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting()) {
                        // Next is greyed, relabelled and made unclickable before the request, so a
                        // second tap cannot start another verification; verifySmsCodeHandler
                        // restores it.
                        nextButton.setBackground(getResources().getDrawable(R.drawable.registed_normal));
                        nextButton.setText(R.string.yt_register_authCodeVerifying);
                        nextButton.setClickable(false);
                        registerVerificationPresenter.validateSmsCode();
                    } else {
                        Toast.makeText(RegisterVerifyActivity.this, R.string.yt_exception_networkdisconnect, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Reached only while the timer view is clickable, which is after onFinish or after a
            // send error.
            case R.id.timer:
                if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting()) {
                    timerView.setClickable(false);
                    timerView.setTextColor(getResources().getColor(R.color.yt_tab_text_grey));
                    nextButton.setClickable(false);
                    nextButton.setText(R.string.yt_register_AuthCodeSending);
                    nextButton.setBackground(getResources().getDrawable(R.drawable.registed_normal));

                    // If onDestroy has already cleared the static timer, a new one is made and
                    // this instance becomes ref; otherwise the existing timer is restarted from
                    // the full 90 seconds.
                    if (time == null) {
                        time = new TimeCount(90000, 1000);
                        ref = this;
                    }
                    time.start();
                    // Set along with the request, so edits made before the result arrives cannot
                    // enable Next through the watcher.
                    flagReSend = true;
                    registerVerificationPresenter.resendSms();
                } else {
                    Toast.makeText(this, R.string.yt_exception_networkdisconnect, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * An inner class, so its callbacks update the timer view of the instance that created it.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            timerView.setClickable(true);
            timerView.setText(R.string.yt_register_authCodeReSend);
            timerView.setTextColor(getResources().getColor(R.color.yt_tab_text_blue));
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            timerView.setClickable(false);
            // Integer division drops the fraction, so 45300 ms left shows as 45s.
            timerView.setText(millisUntilFinished / 1000 + "s");
            timerView.setTextColor(getResources().getColor(R.color.yt_tab_text_grey));

        }
    }
}
