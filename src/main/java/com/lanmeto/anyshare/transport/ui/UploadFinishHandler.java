/*
 * Handler that calls the stored callback's onFinished for any message, ignoring its content, on
 * the Looper of the thread that created it.
 */
package com.lanmeto.anyshare.transport.ui;

import android.os.Handler;
import android.os.Message;

class UploadFinishHandler extends Handler {
	final UploadFragment fragment;
	final TransportFragment.Callback callback;

	UploadFinishHandler(UploadFragment uploadFragment, TransportFragment.Callback callback) {
		this.fragment = uploadFragment;
		this.callback = callback;
	}

	public void handleMessage(Message message) {
		super.handleMessage(message);
		callback.onFinished();
	}
}
