/*
 * Completion callback that leaves multi-select mode, hides the loading indicator and then shows
 * the loading_text message; unlike DownloadRefreshCallback it posts no event.
 */
package com.lanmeto.anyshare.transport.ui;

import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;

class LoadingCallback implements TransportFragment.Callback {
	final TransportFragment fragment;

	LoadingCallback(TransportFragment transportFragment) {
		this.fragment = transportFragment;
	}

	public void onFinished() {
		fragment.exitMultiSelect();
		((BaseActivity) fragment.context).hideLoading();
		((BaseActivity) fragment.context).showLoadingMessage(ResourceUtil.getString2(R.string.loading_text, fragment.context));
	}
}
