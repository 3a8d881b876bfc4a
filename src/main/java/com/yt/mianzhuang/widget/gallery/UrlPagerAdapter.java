/*
 * Creates a fresh ImageView for each page, adds it to the pager, and lets ImageLoader fill it from
 * the address with the cached options. The page object returned is the view itself, so
 * isViewFromObject compares by identity and destroyItem removes that same view.
 */
package com.yt.mianzhuang.widget.gallery;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yt.mianzhuang.utils.Options;

import java.util.List;

/**
 * 按图片地址（网络地址或 file://）一页一张显示图片。
 */
public class UrlPagerAdapter extends PagerAdapter {

	private Context context;
	private List<String> urls;

	public UrlPagerAdapter(Context context, List<String> urls) {
		this.context = context;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		// The count follows the list passed in; after that list changes, the pager must be told
		// through notifyDataSetChanged.
		return urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setTag(urls.get(position));
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ImageLoader.getInstance().displayImage(urls.get(position), imageView, Options.getCachedOptions());
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
