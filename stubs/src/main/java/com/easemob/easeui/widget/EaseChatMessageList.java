// Stand-in for EaseUI's EaseChatMessageList (EaseUI sits on the Easemob chat SDK, which needs its
// server and native libraries): lists a conversation's messages, using the app's rows where its
// provider has one and a plain text row otherwise.
package com.easemob.easeui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.widget.chatrow.EaseChatRow;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;

public class EaseChatMessageList extends ListView {

    public interface MessageListItemClickListener {
        boolean onBubbleClick(EMMessage message);

        void onBubbleLongClick(EMMessage message);
    }

    private EMConversation conversation;
    private EaseCustomChatRowProvider rowProvider;
    private MessageListItemClickListener itemClickListener;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return conversation == null ? 0 : conversation.getAllMessages().size();
        }

        @Override
        public EMMessage getItem(int position) {
            return conversation.getAllMessages().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 1 + (rowProvider == null ? 0 : rowProvider.getCustomChatRowTypeCount());
        }

        @Override
        public int getItemViewType(int position) {
            return rowProvider == null ? 0 : rowProvider.getCustomChatRowType(getItem(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage message = getItem(position);
            EaseChatRow row = (EaseChatRow) convertView;
            if (row == null && getItemViewType(position) > 0) {
                row = rowProvider.getCustomChatRow(message, position, this);
            }
            if (row == null) {
                // Any message the provider gives no row for gets this one plain text row in this
                // stub, unlike EaseUI, which has its own rows for text, image, voice and other
                // message types. A non-text message therefore shows only its type's name.
                row = new TextRow(getContext(), message, position, this);
            }
            row.setUpView(message, itemClickListener);
            return row;
        }
    };

    public EaseChatMessageList(Context context) {
        super(context);
        // As in EaseUI, the newest message is scrolled into view when one comes.
        setTranscriptMode(TRANSCRIPT_MODE_ALWAYS_SCROLL);
    }

    public void init(EMConversation conversation, EaseCustomChatRowProvider rowProvider,
            MessageListItemClickListener itemClickListener) {
        this.conversation = conversation;
        this.rowProvider = rowProvider;
        this.itemClickListener = itemClickListener;
        setAdapter(adapter);
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    private static class TextRow extends EaseChatRow {
        private TextView textView;

        TextRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
            super(context, message, position, adapter);
        }

        @Override
        protected void onInflatView() {
            textView = new TextView(context);
            addView(textView);
        }

        @Override
        protected void onFindViewById() {
        }

        @Override
        protected void onUpdateView() {
        }

        @Override
        protected void onSetUpView() {
            if (message.getBody() instanceof TextMessageBody) {
                textView.setText(((TextMessageBody) message.getBody()).getMessage());
            } else {
                textView.setText(message.getType().name());
            }
            setGravity(message.direct == EMMessage.Direct.SEND ? Gravity.END : Gravity.START);
        }

        @Override
        protected void onBubbleClick() {
        }
    }
}
