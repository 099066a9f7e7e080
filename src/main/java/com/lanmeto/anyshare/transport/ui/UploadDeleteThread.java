/*
 * Background thread that deletes each queued UploadTaskData and then each uploaded item by its
 * docid through the fragment's uploadApi, then sends an empty message 0 so completion runs on the
 * handler's thread.
 */
package com.lanmeto.anyshare.transport.ui;

import android.os.Handler;

import com.lanmeto.anyshare.transport.bean.UploadTaskData;
import com.example.asacpubliclibrary.bean.ANObjectItem;

import java.util.ArrayList;

class UploadDeleteThread extends Thread {
	final UploadFragment fragment;
	final ArrayList tasks;
	final ArrayList items;
	final Handler handler;

	UploadDeleteThread(UploadFragment uploadFragment, ArrayList tasks, ArrayList items, Handler handler) {
		this.fragment = uploadFragment;
		this.tasks = tasks;
		this.items = items;
		this.handler = handler;
	}

	public void run() {
		super.run();
		for (int i = 0; i < tasks.size(); i++) {
			fragment.uploadApi.deleteTask((UploadTaskData) tasks.get(i));
		}
		for (int j = 0; j < items.size(); j++) {
			fragment.uploadApi.deleteUploadedItem(((ANObjectItem) items.get(j)).docid);
		}
		handler.sendEmptyMessage(0);
	}
}
