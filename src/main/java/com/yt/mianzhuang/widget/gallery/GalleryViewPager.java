/*
 * Adds only the constructor that layout inflation calls, so the pager can be declared in XML. All
 * paging behaviour comes from ViewPager.
 */
package com.yt.mianzhuang.widget.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 看大图用的 ViewPager，每页一张图。
 */
public class GalleryViewPager extends ViewPager {

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
