// Stand-in for Umeng push's PushAgent (push needs Umeng's servers): takes the calls and sends
// nothing. With no server, registration never completes, so the register callback is not called.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent instance;

    private final TagManager tagManager = new TagManager();

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable() {
    }

    public void enable(IUmengRegisterCallback callback) {
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    public boolean addAlias(String alias, String aliasType) {
        return true;
    }

    public boolean removeAlias(String alias, String aliasType) {
        return true;
    }

    public class TagManager {

        public void add(String tag) {
        }

        public void delete(String tag) {
        }
    }
}
