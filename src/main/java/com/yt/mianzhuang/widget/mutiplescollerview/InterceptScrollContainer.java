/*
 * A LinearLayout that takes touch gestures away from its children once a move goes sideways from
 * the down point. While an external flag says scrolling is in progress, it takes every gesture.
 */
package com.yt.mianzhuang.widget.mutiplescollerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class InterceptScrollContainer extends LinearLayout {

	int downX = 0, downy = 0;
	boolean interceptStatus;
	boolean mIsScrolling;

	public InterceptScrollContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InterceptScrollContainer(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While setmIsScrolling(true) is in force, every event is intercepted and the down point
		// is not updated.
		if (mIsScrolling)
			return mIsScrolling;
		// The flag is reset on each event, so DOWN, UP and other actions return false and only a
		// qualifying MOVE returns true.
		interceptStatus = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			downy = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) (ev.getX() - downX);
			int dy = (int) (ev.getY() - downy);
			System.out.println(dx + "***" + dy);
			// For example, down at x=100 and a move to x=102 gives dx=2, which is enough to
			// intercept the gesture.
			if (Math.abs(dx) > 1 && Math.abs(dy) >= 0)
				interceptStatus = true;
			break;
		}
		return interceptStatus;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public boolean ismIsScrolling() {
		return mIsScrolling;
	}

	public void setmIsScrolling(boolean mIsScrolling) {
		this.mIsScrolling = mIsScrolling;
	}

}
