/*
 * Formats the current cache size on a background thread and hands the text to the fragment's
 * cacheTextHandler, which sets the label on the handler's thread.
 */
package com.lanmeto.anyshare.setting.ui;

import android.os.Message;

import com.lanmeto.eshare.R;

class CacheSizeThread extends Thread {

	final SettingFragment fragment;

	CacheSizeThread(SettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		super.run();

		// getCacheSize walks the account folder, so it runs here instead of on the UI thread.
		String text = String.format(fragment.getResources().getString(
				R.string.system_current_cache),
				fragment.getCacheSize());

		Message msg = Message.obtain();
		msg.obj = text;
		fragment.cacheTextHandler.sendMessage(msg);
	}

}
