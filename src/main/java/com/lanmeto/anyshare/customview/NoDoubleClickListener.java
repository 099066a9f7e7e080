/*
 * Base click listener that drops clicks arriving within 500 ms of the last accepted one;
 * subclasses put their action in onThrottledClick.
 */
package com.lanmeto.anyshare.customview;

import android.view.View;

public abstract class NoDoubleClickListener implements View.OnClickListener {
	private static final int MIN_CLICK_DELAY_TIME = 500;   //设置点击间隔时间
	private long lastClickTime = 0;                        //设置上一次点击时间

	@Override
	public void onClick(View v) {
		long currentTime = System.currentTimeMillis();
		// Strictly greater: with the last accepted click at 1000 ms, a click at 1500 is dropped
		// and one at 1501 passes and becomes the new reference.
		if ((currentTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
			onThrottledClick(v);
		}
	}

	public abstract void onThrottledClick(View v);   //对外暴露的方法
}
