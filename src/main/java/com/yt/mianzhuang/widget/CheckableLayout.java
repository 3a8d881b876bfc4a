/*
 * A list row widget that shows a title and marks selection by showing or hiding a selector image.
 * Every constructor inflates the row layout into itself, so setTitle and setChecked can use the
 * views it finds.
 */
package com.yt.mianzhuang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yt.mianzhuang.R;

/**
 * 选择的帐号
 */

public class CheckableLayout extends RelativeLayout implements Checkable {
	private ImageView selectorImg;
	private TextView  titleTxt;
	
	public CheckableLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public CheckableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CheckableLayout(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		// Passing this layout as the parent with attach set to true makes rootView this view, so
		// findViewById searches the freshly inflated children.
		View rootView = LayoutInflater.from(context).inflate(R.layout.item_movehouse, this, true);
		titleTxt         = (TextView) rootView.findViewById(R.id.txtName);
		selectorImg      = (ImageView) rootView.findViewById(R.id.imgSelector);
	}

	@Override
	public void setChecked(boolean checked) {
		// The checked state lives only in the image's visibility, and GONE also removes the
		// image's space from the row.
		selectorImg.setVisibility(checked ?View.VISIBLE : View.GONE);
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public void toggle() {
	}
	
	public void setTitle(final String title){
		titleTxt.setText(title);
	}
}
