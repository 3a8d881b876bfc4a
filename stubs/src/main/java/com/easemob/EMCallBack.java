// Stand-in for the Easemob chat SDK's EMCallBack (the SDK needs its chat server and native
// libraries, which a desktop JVM lacks): the answer to a login, logout or send.
package com.easemob;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
