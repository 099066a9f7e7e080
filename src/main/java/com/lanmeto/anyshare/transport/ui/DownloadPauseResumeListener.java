/*
 * Pause/resume button of one row in the downloading list: on click it reads that row's task and,
 * from its status, asks the adapter's api to pause or resume it.
 */
package com.lanmeto.anyshare.transport.ui;

import android.view.View;

import com.lanmeto.anyshare.transport.bean.DownloadTaskData;

class DownloadPauseResumeListener implements View.OnClickListener {

	final DownLoadingAdapter adapter;
	final int position;
	
	DownloadPauseResumeListener(DownLoadingAdapter adapter, int position){
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public void onClick(View view) {
		// The task is fetched at click time by the stored position, and a null result is ignored.
		DownloadTaskData task = this.adapter.getItem(this.position);
		if (task != null) {
			// Status 2, 7 and 8 go to pauseTask, 1 and 3 to resumeTask; any other status does
			// nothing.
			if (task.status == 2) {
				this.adapter.api.pauseTask(task);
			} else if (task.status == 3 || task.status == 1) {
				this.adapter.api.resumeTask(task, false);
			} else if (task.status == 7 || task.status == 8) {
				this.adapter.api.pauseTask(task);
			}
		}
	}
}
