/*
 * One row of a sort or choice popup: a code, the text shown and a selection flag. The constructor
 * fixes code and content; only the flag can change afterwards.
 */
package com.yt.mianzhuang.model;

/**
 * 排序或选择弹窗的一项。
 */
public class SortTypeModel {

    /**
     * In SearchFragment this is the value stored as the batch sort, while content is the label
     * from the names array.
     */
    private String code;
    private String content;
    private boolean selected;

    public SortTypeModel(String code, String content, boolean selected) {
        this.code = code;
        this.content = content;
        this.selected = selected;
    }

    public String getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
