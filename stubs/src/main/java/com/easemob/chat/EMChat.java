// Stand-in for the Easemob chat SDK's EMChat (the SDK needs its chat server and native libraries,
// which a desktop JVM lacks): tells whether a chat user is logged in.
package com.easemob.chat;

public class EMChat {

    private static final EMChat INSTANCE = new EMChat();

    public static EMChat getInstance() {
        return INSTANCE;
    }

    public boolean isLoggedIn() {
        return EMChatManager.getInstance().getCurrentUser() != null;
    }
}
