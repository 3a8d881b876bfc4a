/*
 * Lazy singleton that remembers the current chat user name and holds a profile manager. The
 * manager's info becomes that name once asyncGetCurrentUserInfo runs, and logout clears both
 * before calling EMChatManager.
 */
package com.yt.mianzhuang.easemob;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/**
 * 环信聊天的帮助类：记住当前聊天用户及其资料，并负责退出登录。
 */
public class EaseMobHelper {

    /** 账号在别处登录后为 true，重新登录成功或失败后置回 false。 */
    public static boolean isConflict = false;

    private static EaseMobHelper instance;

    private String currentUserName;
    private UserProfileManager userProfileManager = new UserProfileManager();

    /**
     * synchronized ensures that threads racing on the first call all get the same instance.
     */
    public static synchronized EaseMobHelper getInstance() {
        if (instance == null) {
            instance = new EaseMobHelper();
        }
        return instance;
    }

    public void setCurrentUserName(String userName) {
        currentUserName = userName;
    }

    public UserProfileManager getUserProfileManager() {
        return userProfileManager;
    }

    /**
     * 聊天用户的资料：本地只有当前登录用户的资料，别的用户为 null。
     */
    public String getUserInfo(String username) {
        // Info comes back only for the current user, and only after asyncGetCurrentUserInfo has
        // copied it; every other name gets null.
        return username != null && username.equals(currentUserName) ? userProfileManager.currentUserInfo : null;
    }

    /**
     * 退出聊天服务，清除当前用户及其资料。
     */
    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        currentUserName = null;
        userProfileManager.currentUserInfo = null;
        EMChatManager.getInstance().logout(unbindDeviceToken, callback);
    }

    /**
     * 当前用户的资料：聊天服务上的资料只有用户名一项。
     */
    public class UserProfileManager {

        private String currentUserInfo;

        public void asyncGetCurrentUserInfo() {
            // Copies currentUserName at once on the calling thread; if setCurrentUserName has not
            // been called yet, it stores null.
            currentUserInfo = currentUserName;
        }
    }
}
