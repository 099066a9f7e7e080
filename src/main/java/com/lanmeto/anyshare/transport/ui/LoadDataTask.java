package com.lanmeto.anyshare.transport.ui;

/**
 * First fill of the download page, posted by initData: rebuilds both lists from DownloadClient.
 */
class LoadDataTask implements Runnable {
	final DownloadFragment fragment;

	LoadDataTask(DownloadFragment downloadFragment) {
		this.fragment = downloadFragment;
	}

	public void run() {
		fragment.refreshDownloading();
		fragment.refreshDownloaded();
	}
}
