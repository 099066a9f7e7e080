/*
 * Clears the fragment's clearingCache flag when the clear-cache dialog closes by either button, so
 * the clear-cache row can open it again.
 */
package com.lanmeto.anyshare.setting.ui;

import android.content.DialogInterface;

class ClearCacheDismissListener implements DialogInterface.OnDismissListener {

	final SettingFragment fragment;

	ClearCacheDismissListener(SettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		fragment.clearingCache = false;
	}

}
