/*
 * Public-field holder for a menu entry's url, value, icon, title, type and needAuth flag.
 */
package com.yt.mianzhuang.model;

public class MenuItemModel  {

    public String url;
    public String value;
    public String icon;
    public String title;
    public String type;
    public boolean needAuth;
    
}
