/*
 * Completion callback that posts a TaskEvents.ResultEvent with code 5 and an empty string on the
 * default EventBus, leaves multi-select mode, then hides the loading indicator and shows the
 * loading_text message; the fragment's context must be a BaseActivity.
 */
package com.lanmeto.anyshare.transport.ui;

import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.global.TaskEvents;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;

import org.greenrobot.eventbus.EventBus;

class DownloadRefreshCallback implements TransportFragment.Callback {
	final TransportFragment fragment;

	DownloadRefreshCallback(TransportFragment transportFragment) {
		this.fragment = transportFragment;
	}

	public void onFinished() {
		EventBus.getDefault().post(new TaskEvents.ResultEvent(5, ""));
		fragment.exitMultiSelect();
		((BaseActivity) fragment.context).hideLoading();
		((BaseActivity) fragment.context).showLoadingMessage(ResourceUtil.getString2(R.string.loading_text, fragment.context));
	}
}
