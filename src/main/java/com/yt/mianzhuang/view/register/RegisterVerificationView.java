/*
 * Declares a view that checks an SMS code or resends it.
 */
package com.yt.mianzhuang.view.register;

public interface RegisterVerificationView
{
    void validateSmsCode();

    void resendSms();
}
