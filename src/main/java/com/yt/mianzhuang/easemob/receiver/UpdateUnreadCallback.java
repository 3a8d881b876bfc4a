/*
 * Callback interface with one method that receives an int count.
 */
package com.yt.mianzhuang.easemob.receiver;

public interface UpdateUnreadCallback {
    void updateMessageUnread(int unreadMessage);
}
