/*
 * Implements the registration actions by forwarding register and sendSms one-to-one to the
 * RegisterView given at construction. Nothing is validated or checked here.
 */
package com.yt.mianzhuang.presenter;

import android.content.Context;

import com.yt.mianzhuang.view.register.RegisterView;

public class RegisterPresenterImpl implements RegisterPresenter {

	private Context context;
    private RegisterView registerView;
	
	public RegisterPresenterImpl(Context context, RegisterView registerView) {
		this.context = context;
        this.registerView = registerView;
	}
	
	@Override
	public void register() {
        registerView.register();
	}
    @Override
    public void sendSms(){
        registerView.sendSms();
    }

}
