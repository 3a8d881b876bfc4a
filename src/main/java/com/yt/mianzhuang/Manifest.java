/*
 * Holds the app's custom permission names as string constants in a nested permission class.
 */
package com.yt.mianzhuang;

/** Permission definitions */
public final class Manifest { 
	
	
public static final class permission {
	public static final String C2D_MESSAGE="com.yt.mianzhuang.permission.C2D_MESSAGE";
	public static final String MIPUSH_RECEIVE="com.yt.mianzhuang.permission.MIPUSH_RECEIVE";
}





}
