// Stand-in for the Easemob chat SDK's VoiceMessageBody (the SDK needs its chat server and native
// libraries, which a desktop JVM lacks): the recorded file and length of a voice message.
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends MessageBody {

    private final String localUrl;
    private final int length;

    public VoiceMessageBody(File voiceFile, int length) {
        this.localUrl = voiceFile.getAbsolutePath();
        this.length = length;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public int getLength() {
        return length;
    }
}
