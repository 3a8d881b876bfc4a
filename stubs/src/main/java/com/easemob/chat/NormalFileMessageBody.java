// Stand-in for the Easemob chat SDK's NormalFileMessageBody (the SDK needs its chat server and
// native libraries, which a desktop JVM lacks): the file of a file message.
package com.easemob.chat;

import java.io.File;

public class NormalFileMessageBody extends MessageBody {

    private final String localUrl;

    public NormalFileMessageBody(File file) {
        this.localUrl = file.getAbsolutePath();
    }

    public String getLocalUrl() {
        return localUrl;
    }
}
