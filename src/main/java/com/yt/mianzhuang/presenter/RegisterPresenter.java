/*
 * Declares the registration screen's actions: submit registration and send an SMS.
 */
package com.yt.mianzhuang.presenter;

/**
 * 注册接口
 * 
 */
public interface RegisterPresenter {
    void register();
    void sendSms();
}
