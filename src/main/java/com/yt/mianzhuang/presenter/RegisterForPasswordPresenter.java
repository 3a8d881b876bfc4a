/*
 * Declares a single action for the registration password step.
 */
package com.yt.mianzhuang.presenter;

/**
 * 密码接口
 * 
 */
public interface RegisterForPasswordPresenter {
    void register();
}
