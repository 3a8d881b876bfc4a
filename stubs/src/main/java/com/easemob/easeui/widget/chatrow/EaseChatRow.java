// Stand-in for EaseUI's EaseChatRow (EaseUI sits on the Easemob chat SDK, which needs its server
// and native libraries): one message row of the chat list; a tap or long press goes to the list's
// click listener.
package com.easemob.easeui.widget.chatrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.easemob.chat.EMMessage;
import com.easemob.easeui.widget.EaseChatMessageList;

public abstract class EaseChatRow extends LinearLayout {

    protected Context context;
    protected LayoutInflater inflater;
    protected EMMessage message;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.message = message;
        this.inflater = LayoutInflater.from(context);
        onInflatView();
        onFindViewById();
    }

    /** Shows the message; called for each message the row is used for. */
    public void setUpView(EMMessage message, final EaseChatMessageList.MessageListItemClickListener itemClickListener) {
        this.message = message;
        onSetUpView();
        onUpdateView();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener == null || !itemClickListener.onBubbleClick(EaseChatRow.this.message)) {
                    onBubbleClick();
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onBubbleLongClick(EaseChatRow.this.message);
                }
                return true;
            }
        });
    }

    protected abstract void onInflatView();

    protected abstract void onFindViewById();

    /** Shows the message's sending state, which is final by the time a row shows it. */
    protected abstract void onUpdateView();

    protected abstract void onSetUpView();

    protected abstract void onBubbleClick();
}
