/*
 * Implements the registration password step with no logic of its own: register is forwarded
 * straight to the RegisterForPasswordView supplied to the constructor, which must not be null.
 */
package com.yt.mianzhuang.presenter;

import android.content.Context;

import com.yt.mianzhuang.view.register.RegisterForPasswordView;

public class RegisterForPasswordPresenterImpl implements RegisterForPasswordPresenter {

	private Context context;
    private RegisterForPasswordView registerForPasswordView;
	
	public RegisterForPasswordPresenterImpl(Context context, RegisterForPasswordView registerForPasswordView) {
		this.context = context;
        this.registerForPasswordView = registerForPasswordView;
	}
	
	@Override
	public void register() {
        registerForPasswordView.register();
	}
	

}
