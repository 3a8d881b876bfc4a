/*
 * Declares a registration view that sends SMS, registers and can close.
 */
package com.yt.mianzhuang.view.register;

import com.yt.mianzhuang.view.GenericView;

public interface RegisterView extends GenericView
{
    void sendSms();

    void register();

}
