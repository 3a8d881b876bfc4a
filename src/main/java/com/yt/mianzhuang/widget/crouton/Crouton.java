/*
 * Builds its whole view in the constructor: a row with the message and, when clickable, the button
 * text to its right. show first cancels any crouton of the same activity found in the static
 * showing list. It then adds this view on top of the activity's content and schedules its own hide
 * runnable on a main-looper Handler. cancel undoes all three steps, and calling it again has no
 * further effect. The configuration must be set before show, because the duration is read there.
 */
package com.yt.mianzhuang.widget.crouton;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示在界面顶部的提示条：一行文字，可带一个跳转按钮的文字，显示一段时间后自动消失。
 */
public class Crouton {

	private static final List<Crouton> showing = new ArrayList<Crouton>();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private final Activity activity;
	private final LinearLayout view;
	private Configuration configuration = Configuration.DEFAULT;
	/**
	 * Each instance has its own runnable, so removeCallbacks in cancel drops only this crouton's
	 * pending hide.
	 */
	private final Runnable hide = new Runnable() {
		@Override
		public void run() {
			cancel();
		}
	};

	private Crouton(Activity activity, String text, Style style, boolean clickable, String buttonText) {
		this.activity = activity;
		view = new LinearLayout(activity);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setPadding(20, 20, 20, 20);
		view.setBackgroundColor(style.backgroundColor);
		TextView textView = new TextView(activity);
		textView.setTextSize(16);
		textView.setTextColor(0xffffffff);
		textView.setText(text);
		// Width 0 with weight 1 gives the message all the space the button leaves, pushing the
		// button text to the right edge.
		view.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		// 可跳转时右边显示按钮文字
		if (clickable) {
			TextView button = new TextView(activity);
			button.setTextSize(16);
			button.setTextColor(0xffffffff);
			button.setText(buttonText);
			view.addView(button);
		}
	}

	public static Crouton makeText(Activity activity, String text, Style style, boolean clickable,
			String buttonText) {
		return new Crouton(activity, text, style, clickable, buttonText);
	}

	public void setOnClickListener(View.OnClickListener listener) {
		// The listener goes on the whole row, not only on the button text.
		view.setOnClickListener(listener);
	}

	public Crouton setConfiguration(Configuration configuration) {
		this.configuration = configuration;
		return this;
	}

	/** 同一界面只显示最新的一条 */
	public void show() {
		// The loop works on a copy because cancel removes entries from showing.
		for (Crouton crouton : new ArrayList<Crouton>(showing)) {
			if (crouton.activity == activity) {
				crouton.cancel();
			}
		}
		activity.addContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		showing.add(this);
		handler.postDelayed(hide, configuration.durationInMilliseconds);
	}

	public void cancel() {
		handler.removeCallbacks(hide);
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		showing.remove(this);
	}

	public static void cancelAllCroutons() {
		for (Crouton crouton : new ArrayList<Crouton>(showing)) {
			crouton.cancel();
		}
	}
}
