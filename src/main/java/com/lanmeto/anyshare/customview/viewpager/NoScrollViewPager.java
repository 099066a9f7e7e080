/*
 * A ViewPager whose swipe handling can be turned off.
 */
package com.lanmeto.anyshare.customview.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose pages change only through setCurrentItem unless swiping is turned on with
 * setScrollable(true).
 */
public class NoScrollViewPager extends ViewPager {

	private boolean scrollable = false;

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While scrollable is false, the pager neither handles nor intercepts touches, so it never
		// swipes, and its pages still receive their own events.
		return scrollable && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return scrollable && super.onInterceptTouchEvent(ev);
	}
}
