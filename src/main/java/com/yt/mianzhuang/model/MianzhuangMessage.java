/*
 * Data holder for one message in the message list, with plain getters and setters for each field.
 * Read state and time are kept as text, so callers compare readInd with "Y" or "N" and parse
 * dateTime themselves.
 */
package com.yt.mianzhuang.model;

/**
 * 一条推送消息；readInd 为 "Y" 或 "N"，dateTime 为毫秒时间戳文本。
 */
public class MianzhuangMessage {

    /**
     * Numeric id, 0 until set.
     */
    private int id;
    private String messageType;
    private String readInd;
    private String title;
    private String subTitle;
    private String dateTime;
    /**
     * Display name kept alongside messageType.
     */
    private String typeName;
    /**
     * Extra data kept as a raw string; this class does not parse it.
     */
    private String extras;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getReadInd() {
        return readInd;
    }

    public void setReadInd(String readInd) {
        this.readInd = readInd;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }
}
