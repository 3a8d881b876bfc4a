// Stand-in for EaseUI's EaseChatFragment (EaseUI sits on the Easemob chat SDK, which needs its
// server and native libraries): the chat screen with one user, its views built in code. Reads the
// fragment arguments "userId" (chat id) and "titleName" (shown name).
package com.easemob.easeui.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.EaseConstant;
import com.easemob.easeui.domain.EaseEmojicon;
import com.easemob.easeui.widget.EaseChatInputMenu;
import com.easemob.easeui.widget.EaseChatMessageList;
import com.easemob.easeui.widget.EaseTitleBar;
import com.easemob.easeui.widget.EaseVoiceRecorderView;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.io.File;

public class EaseChatFragment extends Fragment {

    /**
     * The real listener also has onSetMessageAttributes, called on each message before it is sent;
     * this one has no such hook, so sendMessage passes messages on unchanged.
     */
    public interface EaseChatFragmentListener {
        void onEnterToChatDetails();

        void onAvatarClick(String username);

        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(EMMessage message);

        boolean onExtendMenuItemClick(int itemId, View view);

        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }

    protected String toChatUserID;
    protected String toChatUserName;
    protected EMConversation conversation;
    protected EaseTitleBar titleBar;
    protected EaseChatMessageList messageList;
    protected EaseChatInputMenu inputMenu;
    protected EaseVoiceRecorderView voiceRecorderView;
    protected ClipboardManager clipboard;
    protected EMMessage contextMenuMessage;
    private EaseChatFragmentListener chatFragmentListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        titleBar = new EaseTitleBar(context);
        messageList = new EaseChatMessageList(context);
        voiceRecorderView = new EaseVoiceRecorderView(context);
        inputMenu = new EaseChatInputMenu(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(titleBar);
        root.addView(messageList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(voiceRecorderView);
        root.addView(inputMenu);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only one-to-one chat: unlike the real fragment, no chat type argument is read, so a
        // group conversation is never set up.
        toChatUserID = getArguments().getString(EaseConstant.EXTRA_USER_ID);
        toChatUserName = getArguments().getString("titleName");
        clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        setUpView();
        messageList.refresh();
    }

    public void setChatFragmentListener(EaseChatFragmentListener chatFragmentListener) {
        this.chatFragmentListener = chatFragmentListener;
    }

    protected void setUpView() {
        titleBar.setTitle(toChatUserName);
        conversation = EMChatManager.getInstance().getConversation(toChatUserID);
        conversation.markAllMessagesAsRead();
        EaseCustomChatRowProvider rowProvider =
                chatFragmentListener == null ? null : chatFragmentListener.onSetCustomChatRowProvider();
        messageList.init(conversation, rowProvider, new EaseChatMessageList.MessageListItemClickListener() {
            @Override
            public boolean onBubbleClick(EMMessage message) {
                return chatFragmentListener != null && chatFragmentListener.onMessageBubbleClick(message);
            }

            @Override
            public void onBubbleLongClick(EMMessage message) {
                contextMenuMessage = message;
                if (chatFragmentListener != null) {
                    chatFragmentListener.onMessageBubbleLongClick(message);
                }
            }
        });
        registerExtendMenuItem();
        setChatInputMenuListner();
    }

    /** This input menu has no extend menu (camera, album, location) to register items in. */
    protected void registerExtendMenuItem() {
    }

    protected void setChatInputMenuListner() {
        inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendMessage(String content) {
                sendTextMessage(content);
            }

            @Override
            public void onBigExpressionClicked(EaseEmojicon emojicon) {
                sendBigExpressionMessage(emojicon.getName(), emojicon.getIdentityCode());
            }

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                return voiceRecorderView.onPressToSpeakBtnTouch(v, event,
                        new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {
                            @Override
                            public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                                sendVoiceMessage(voiceFilePath, voiceTimeLength);
                            }
                        });
            }
        });
    }

    protected void sendTextMessage(String content) {
        sendMessage(EMMessage.createTxtSendMessage(content, toChatUserID));
    }

    /** A text message that also carries batch JSON, under the "batch" attribute of batch cards. */
    protected void sendHtmlTextMessage(String content, String batchJson) {
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUserID);
        message.setAttribute("batch", batchJson);
        sendMessage(message);
    }

    protected void sendBigExpressionMessage(String name, String identityCode) {
        EMMessage message = EMMessage.createTxtSendMessage("[" + name + "]", toChatUserID);
        message.setAttribute(EaseConstant.MESSAGE_ATTR_IS_BIG_EXPRESSION, true);
        if (identityCode != null) {
            message.setAttribute(EaseConstant.MESSAGE_ATTR_EXPRESSION_ID, identityCode);
        }
        sendMessage(message);
    }

    protected void sendVoiceMessage(String filePath, int length) {
        sendMessage(EMMessage.createVoiceSendMessage(filePath, length, toChatUserID));
    }

    /** Sends the file behind a file: or content: uri; a file that isn't there is not sent. */
    protected void sendFileByUri(Uri uri) {
        String filePath = null;
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = getActivity().getContentResolver().query(uri, new String[] {"_data"}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(0);
                }
                cursor.close();
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            filePath = uri.getPath();
        }
        if (filePath != null && new File(filePath).exists()) {
            sendMessage(EMMessage.createFileSendMessage(filePath, toChatUserID));
        }
    }

    protected void sendMessage(EMMessage message) {
        EMChatManager.getInstance().sendMessage(message, null);
        messageList.refresh();
    }
}
