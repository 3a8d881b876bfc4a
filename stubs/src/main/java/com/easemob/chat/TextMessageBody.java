// Stand-in for the Easemob chat SDK's TextMessageBody (the SDK needs its chat server and native
// libraries, which a desktop JVM lacks): the text of a text message.
package com.easemob.chat;

public class TextMessageBody extends MessageBody {

    private final String message;

    public TextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
