/*
 * Takes the cache-size text posted by CacheSizeThread and writes it into the fragment's cache
 * label, so the view is only touched on this handler's thread.
 */
package com.lanmeto.anyshare.setting.ui;

import android.os.Handler;
import android.os.Message;

class CacheTextHandler extends Handler {

	final SettingFragment fragment;

	CacheTextHandler(SettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		String text = (String) msg.obj;
		fragment.cacheTotalText.setText(text);
	}

}
