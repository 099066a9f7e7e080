/*
 * Runs on the fragment's handler thread and serves two message codes: 1001 recomputes the cache
 * size and writes it to the cache label, and 1002 sets the wifi checkbox from a Boolean in
 * msg.obj.
 */
package com.lanmeto.anyshare.setting.ui;

import android.os.Handler;
import android.os.Message;

import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;

class SettingMessageHandler extends Handler {

	final SettingFragment fragment;

	SettingMessageHandler(SettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1001: {
			String text = String.format(ResourceUtil.getString(
					R.string.system_current_cache, fragment.context),
					fragment.getCacheSize());
			fragment.cacheTotalText.setText(text);
		}
			break;
		case 1002: {
			// Unboxing needs a non-null Boolean, which setWifiSetting always supplies.
			boolean setting = (Boolean) msg.obj;
			fragment.wifiCheckBox.setChecked(setting);
		}
			break;
		default:
			break;
		}
	}

}
