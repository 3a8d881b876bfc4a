/*
 * Declares a view that can register and close, for password registration.
 */
package com.yt.mianzhuang.view.register;

import com.yt.mianzhuang.view.GenericView;

public interface RegisterForPasswordView extends GenericView
{

    void register();
}
