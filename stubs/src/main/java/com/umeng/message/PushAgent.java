// Stand-in for Umeng push's PushAgent (push needs Umeng's servers): records the calls. With no
// server, registration never completes, so the register callback is not called.
package com.umeng.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PushAgent {

    private static PushAgent instance;

    private final List<String> calls = new ArrayList<String>();
    private final TagManager tagManager = new TagManager();

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public synchronized void enable() {
        calls.add("enable");
    }

    public synchronized void enable(IUmengRegisterCallback callback) {
        calls.add("enable with callback");
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    public synchronized boolean addAlias(String alias, String aliasType) {
        calls.add("addAlias " + alias + " " + aliasType);
        return true;
    }

    public synchronized boolean removeAlias(String alias, String aliasType) {
        calls.add("removeAlias " + alias + " " + aliasType);
        return true;
    }

    /** The calls made so far, e.g. "addAlias <alias> <aliasType>" or "tag add <tag>". */
    public synchronized List<String> getCalls() {
        return Collections.unmodifiableList(new ArrayList<String>(calls));
    }

    public class TagManager {

        public void add(String tag) {
            synchronized (PushAgent.this) {
                calls.add("tag add " + tag);
            }
        }

        public void delete(String tag) {
            synchronized (PushAgent.this) {
                calls.add("tag delete " + tag);
            }
        }
    }
}
