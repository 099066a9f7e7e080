/*
 * Background thread that deletes each queued DownloadTaskData and then each downloaded
 * ANObjectItem through the fragment's transportManager, and afterwards sends an empty message 0 so
 * completion is handled on the handler's thread.
 */
package com.lanmeto.anyshare.transport.ui;

import android.os.Handler;

import com.lanmeto.anyshare.transport.bean.DownloadTaskData;
import com.example.asacpubliclibrary.bean.ANObjectItem;

import java.util.ArrayList;

class DownloadDeleteThread extends Thread {
	final DownloadFragment fragment;
	final ArrayList tasks;
	final ArrayList items;
	final Handler handler;

	DownloadDeleteThread(DownloadFragment downloadFragment, ArrayList tasks, ArrayList items, Handler handler) {
		this.fragment = downloadFragment;
		this.tasks = tasks;
		this.items = items;
		this.handler = handler;
	}

	public void run() {
		super.run();
		for (int i = 0; i < tasks.size(); i++)
			fragment.transportManager.deleteTask((DownloadTaskData) tasks.get(i));
		for (int j = 0; j < items.size(); j++)
			fragment.transportManager.deleteDownloadedItem((ANObjectItem) items.get(j));
		handler.sendEmptyMessage(0);
	}
}
