/*
 * Passes a preview URL from FileClient to the loader's ResultCallback. Both error callbacks are
 * empty, so a failure produces no call to the view.
 */
package com.lanmeto.anyshare.preview.player;

import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.client.FileClient;

class RemoteUrlCallback implements FileClient.PreviewCallback {

	RemoteUrlLoader owner;
	RemoteUrlCallback(RemoteUrlLoader context) {
		owner = context;
	}

	@Override
	public void onErrorMessage(Exception error, String errorMessage) {

	}

	@Override
	public void onError(Exception error,ConcreteInfo errorInfo) {

	}

	@Override
	public void onUrl(String url) {
		owner.view.onResult(url);
	}

}
