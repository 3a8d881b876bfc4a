/*
 * Describes one bottom tab: its type, label, icon references for the selected and unselected
 * states, an optional url, and whether it is selected or hidden. The three-argument constructor
 * fills in type, text and url, leaving the icons null and both flags false.
 */
package com.yt.mianzhuang.model;

/**
 * 底部菜单的一项，type 决定显示哪个页面。
 */
public class MenuTabModel {

    private String type;
    private String text;
    /**
     * Icons are kept as strings, one for each selection state.
     */
    private String iconSelected;
    private String iconUnselected;
    /**
     * Used by tabs that show a page by url.
     */
    private String url;
    private boolean selected;
    private boolean hidden;

    /**
     * Leaves every field at its default, to be filled in through the setters.
     */
    public MenuTabModel() {
    }

    public MenuTabModel(String type, String text, String url) {
        this.type = type;
        this.text = text;
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getIconSelected() {
        return iconSelected;
    }

    public void setIconSelected(String iconSelected) {
        this.iconSelected = iconSelected;
    }

    public String getIconUnselected() {
        return iconUnselected;
    }

    public void setIconUnselected(String iconUnselected) {
        this.iconUnselected = iconUnselected;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
