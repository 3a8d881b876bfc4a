/*
 * Declares the SMS verification step: resend the code and check it.
 */
package com.yt.mianzhuang.presenter;

/**
 * 短信验证接口
 * 
 */
public interface RegisterVerificationPresenter {
    void resendSms();
    void validateSmsCode();
}
