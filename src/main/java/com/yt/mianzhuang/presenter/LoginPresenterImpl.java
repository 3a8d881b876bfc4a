/*
 * Backs the login screen: login is handed to the LoginView, while password recovery and
 * registration start new activities from the stored Context.
 */
package com.yt.mianzhuang.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yt.mianzhuang.RegisterActivity;
import com.yt.mianzhuang.model.RnDefinitionModel;
import com.yt.mianzhuang.reactnative.RNCommonActivity;
import com.yt.mianzhuang.view.login.LoginView;

public class LoginPresenterImpl implements LoginPresenter {

	private LoginView loginView;
	private Context context;
	
	public LoginPresenterImpl(Context context,LoginView loginView) {
		this.loginView = loginView;
		this.context = context;
	}
	
	@Override
	public void login() {
		loginView.login();
	}

	@Override
	public void forgetPassword() {
		Intent forgetPasswordIntent = new Intent(context, RNCommonActivity.class);
		Bundle bundle = new Bundle();
		// The recovery screen is a React Native component; RNCommonActivity reads this model from
		// the "rnDefinition" extra, so the key must stay equal to its RNDEFINATION constant.
		RnDefinitionModel rnDefinition = new RnDefinitionModel(RnDefinitionModel.Component.RNFIND_PASSEORD.getName());
		bundle.putSerializable("rnDefinition", rnDefinition);
		forgetPasswordIntent.putExtras(bundle);
		context.startActivity(forgetPasswordIntent);
	}

	@Override
	public void gotoRegister() {
		Intent registerIntent = new Intent(context, RegisterActivity.class);
		context.startActivity(registerIntent);
	}
}
