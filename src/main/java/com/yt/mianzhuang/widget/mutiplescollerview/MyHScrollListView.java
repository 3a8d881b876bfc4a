/*
 * Declares an empty class in the multiple-scroll widget package.
 */
package com.yt.mianzhuang.widget.mutiplescollerview;

public class MyHScrollListView {
}
