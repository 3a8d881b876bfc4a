/*
 * Base screen for the app that adds two input checks; each is false for null and must match the
 * whole string.
 */
package com.yt.mianzhuang;

import android.support.v4.app.FragmentActivity;

/**
 * 所有界面的基类。
 */
public class BaseActivity extends FragmentActivity {

    /** 11位手机号，以1开头 */
    protected boolean isValidMobile(String mobile) {
        // matches tests the entire string, so "13800138000" passes while "138001380001" (12
        // digits) fails.
        return mobile != null && mobile.matches("1[0-9]{10}");
    }

    /** 4到6位数字的短信验证码 */
    protected boolean isValidCaptcha(String captcha) {
        return captcha != null && captcha.matches("[0-9]{4,6}");
    }
}
