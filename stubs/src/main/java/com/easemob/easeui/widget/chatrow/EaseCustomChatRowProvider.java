// Stand-in for EaseUI's EaseCustomChatRowProvider (EaseUI sits on the Easemob chat SDK, which
// needs its server and native libraries): lets the app draw some messages with its own rows.
package com.easemob.easeui.widget.chatrow;

import android.widget.BaseAdapter;

import com.easemob.chat.EMMessage;

public interface EaseCustomChatRowProvider {

    int getCustomChatRowTypeCount();

    /** 0 for a message EaseUI draws itself, otherwise 1 to getCustomChatRowTypeCount(). */
    int getCustomChatRowType(EMMessage message);

    EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
