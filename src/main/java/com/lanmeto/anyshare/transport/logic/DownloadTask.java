/*
 * Wraps one download and holds its DownloadTaskData. It builds a TransportClient from the saved
 * user id, token, domain and two server settings, with defaults for the last two, and reports
 * status changes through a single TaskListener. start hands the client a DownloadTaskCallback that
 * writes progress back into taskData. pause and cancel stop the client and notify the listener
 * synchronously.
 */
package com.lanmeto.anyshare.transport.logic;

import android.content.Context;

import com.lanmeto.anyshare.transport.bean.DownloadTaskData;
import com.example.asacpubliclibrary.client.TransportClient;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.lanmeto.anyshare.global.AppConfig;

public class DownloadTask {
	DownloadTaskData taskData;
	Context context;
	private TaskListener<DownloadTaskData> listener;
	/**
	 * Set true by the callback when it marks the task as status 4.
	 */
	boolean finished;
	private TransportClient client;

	public DownloadTask(DownloadTaskData td, Context c) {
		taskData = td;
		context = c;
		client = new TransportClient(context, PreferenceHelper.getUserId(context), PreferenceHelper.getTokenId(context),
				PreferenceHelper.getDomain(context), PreferenceHelper.getString("eacp", AppConfig.DEFAULT_EACP, context),
				PreferenceHelper.getString("efast", AppConfig.DEFAULT_EFAST, context));
	}

	public DownloadTaskData getTaskData() {
		return taskData;
	}

	public void start(String id, String save) {
		client.downloadFile(id, save, new DownloadTaskCallback(this));
	}

	public void cancel() {
		// The status is set before notifyListener, so the listener sees 6.
		taskData.status = 6;
		client.cancelDownloads();
		client.removeDownloadCallback();
		notifyListener();
	}

	public void pause() {
		taskData.status = 3;
		client.cancelDownloads();
		client.removeDownloadCallback();
		notifyListener();
	}

	// 出现这些错误码时不更新任务状态
	boolean isFatalError(int errorcode) {
		// On any of these codes, the callback's onError returns before changing status or
		// notifying.
		return (errorcode == 401009 || errorcode == 401010 || errorcode == 401001 || errorcode == 401031 || errorcode == 401011 || errorcode == 401033);
	}

	public void setListener(TaskListener<DownloadTaskData> l) {
		listener = l;
	}

	final void notifyListener() {
		if (listener != null)
			listener.onTaskChanged(taskData);
	}

	public void clearListener() {
		// After this, notifyListener does nothing, so later state changes no longer reach the
		// manager.
		if (listener != null)
			listener = null;
	}

}
