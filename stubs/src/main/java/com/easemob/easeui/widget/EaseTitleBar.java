// Stand-in for EaseUI's EaseTitleBar (EaseUI sits on the Easemob chat SDK, which needs its server
// and native libraries): the chat screen's title, built in code.
package com.easemob.easeui.widget;

import android.content.Context;
import android.widget.TextView;

public class EaseTitleBar extends TextView {

    public EaseTitleBar(Context context) {
        super(context);
    }

    public void setTitle(String title) {
        setText(title);
    }
}
