/*
 * Implements SMS verification by forwarding resendSms and validateSmsCode one-to-one to the
 * RegisterVerificationView given at construction. It keeps no state between calls beyond the two
 * references set in the constructor.
 */
package com.yt.mianzhuang.presenter;

import android.content.Context;

import com.yt.mianzhuang.view.register.RegisterVerificationView;

public class RegisterVerificationPresenterImpl implements RegisterVerificationPresenter {

    private RegisterVerificationView registerVerificationView;
    private Context context;

    public RegisterVerificationPresenterImpl(Context context, RegisterVerificationView registerVerificationView) {
        this.registerVerificationView = registerVerificationView;
        this.context = context;
    }

    @Override
    public void resendSms() {
        registerVerificationView.resendSms();
    }

    @Override
    public void validateSmsCode() {
        registerVerificationView.validateSmsCode();
    }
}
