/*
 * Declares the login screen's actions: log in, recover password, open registration.
 */
package com.yt.mianzhuang.presenter;

/**
 * 登陆接口
 * 
 */
public interface LoginPresenter {
    void login();
    void forgetPassword();
    void gotoRegister();

}
