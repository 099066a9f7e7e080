/*
 * Handler that calls the stored callback's onFinished for any message it receives, ignoring its
 * content, on the Looper of the thread that created it.
 */
package com.lanmeto.anyshare.transport.ui;

import android.os.Handler;
import android.os.Message;

class DownloadFinishHandler extends Handler {
	final DownloadFragment fragment;
	final TransportFragment.Callback callback;

	DownloadFinishHandler(DownloadFragment downloadFragment, TransportFragment.Callback callback) {
		this.fragment = downloadFragment;
		this.callback = callback;
	}

	public void handleMessage(Message message) {
		super.handleMessage(message);
		callback.onFinished();
	}
}
