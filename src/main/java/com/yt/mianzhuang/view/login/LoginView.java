/*
 * Declares the view contract for the login screen: closing plus login.
 */
package com.yt.mianzhuang.view.login;

import com.yt.mianzhuang.view.GenericView;

public interface LoginView extends GenericView
{

    void login();
}
