// Stand-in for the Easemob chat SDK's EMChatManager (the SDK needs its chat server and native
// libraries, which a desktop JVM lacks): logs a user in and out and keeps the conversations in
// memory. There is no server, so a sent message is only stored; receiveMessage() plays the server
// delivering one.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.LinkedHashMap;
import java.util.Map;

public class EMChatManager {

    private static final EMChatManager INSTANCE = new EMChatManager();

    private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
    private String currentUser;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    public void login(String userName, String password, EMCallBack callback) {
        if (userName == null || userName.isEmpty() || password == null || password.isEmpty()) {
            callback.onError(-1, "user name or password is empty");
            return;
        }
        if (!userName.equals(currentUser)) {
            conversations.clear();
        }
        currentUser = userName;
        callback.onSuccess();
    }

    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        currentUser = null;
        conversations.clear();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public boolean isConnected() {
        return currentUser != null;
    }

    String getCurrentUser() {
        return currentUser;
    }

    /** The conversations are already in memory; there is no store to load them from. */
    public void loadAllConversations() {
    }

    public int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : conversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /** The nick only labels push notifications, which need the server; answers whether a user is in. */
    public boolean updateCurrentUserNick(String nick) {
        return currentUser != null;
    }

    public EMConversation getConversation(String username) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation();
            conversations.put(username, conversation);
        }
        return conversation;
    }

    /** Stores the message in its conversation; it fails when no user is logged in. */
    public void sendMessage(EMMessage message, EMCallBack callback) {
        getConversation(message.getTo()).addMessage(message);
        if (currentUser == null) {
            message.status = EMMessage.Status.FAIL;
            if (callback != null) {
                callback.onError(-1, "not logged in");
            }
        } else {
            message.status = EMMessage.Status.SUCCESS;
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    /** Delivers an unread text message from the given user to the logged-in user, if any. */
    public EMMessage receiveMessage(String from, String text) {
        if (currentUser == null) {
            return null;
        }
        EMMessage message = new EMMessage(EMMessage.Type.TXT, EMMessage.Direct.RECEIVE, currentUser,
                new TextMessageBody(text));
        message.status = EMMessage.Status.SUCCESS;
        message.unread = true;
        getConversation(from).addMessage(message);
        return message;
    }
}
