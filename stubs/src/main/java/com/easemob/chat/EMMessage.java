// Stand-in for the Easemob chat SDK's EMMessage (the SDK needs its chat server and native
// libraries, which a desktop JVM lacks): a chat message with its body and extra attributes.
package com.easemob.chat;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage implements Serializable {

    /**
     * Three types only; the real enum also has image, video, location and command messages.
     */
    public enum Type {
        TXT, VOICE, FILE
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        CREATE, SUCCESS, FAIL
    }

    public Direct direct;
    public Status status = Status.CREATE;
    boolean unread;

    private final String msgId = UUID.randomUUID().toString();
    private final Type type;
    private final String to;
    private final MessageBody body;
    private final HashMap<String, Object> attributes = new HashMap<String, Object>();

    EMMessage(Type type, Direct direct, String to, MessageBody body) {
        this.type = type;
        this.direct = direct;
        this.to = to;
        this.body = body;
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        return createSendMessage(Type.TXT, username, new TextMessageBody(content));
    }

    public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String username) {
        return createSendMessage(Type.VOICE, username, new VoiceMessageBody(new File(filePath), timeLength));
    }

    public static EMMessage createFileSendMessage(String filePath, String username) {
        return createSendMessage(Type.FILE, username, new NormalFileMessageBody(new File(filePath)));
    }

    private static EMMessage createSendMessage(Type type, String username, MessageBody body) {
        return new EMMessage(type, Direct.SEND, username, body);
    }

    public String getMsgId() {
        return msgId;
    }

    public Type getType() {
        return type;
    }

    public MessageBody getBody() {
        return body;
    }

    String getTo() {
        return to;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, int value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public int getIntAttribute(String key, int defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }
}
