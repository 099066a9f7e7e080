/*
 * Shows a progress bar while a file downloads and opens it through FileOpenUtil when it is done.
 * initViews opens an already downloaded copy at once; otherwise it resumes or restarts the file's
 * task from DownloadTaskDBHelper, depending on its stored status. Progress arrives as
 * DownloadEvent over EventBus, which is registered in createContentView and unregistered in
 * onDestroy, and is handed to progressHandler as message 9999. Opening a file also writes the
 * shared static UploadHelper fields.
 */
package com.lanmeto.anyshare.preview.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.ProgressBar;

import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.global.UploadHelper;
import com.lanmeto.anyshare.global.TaskEvents.DownloadEvent;
import com.lanmeto.anyshare.recently.db.CommonHistoryDBHelper;
import com.lanmeto.anyshare.transport.bean.DownloadTaskData;
import com.lanmeto.anyshare.transport.db.DownloadTaskDBHelper;
import com.lanmeto.anyshare.transport.logic.DownloadClient;
import com.lanmeto.anyshare.util.CacheUtil;
import com.lanmeto.anyshare.util.FileOpenUtil;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressLint({"DefaultLocale", "HandlerLeak"})
public class OtherFileDownOpenActivity extends BaseActivity {
	ANObjectItem item;
	@ViewInject(R.id.pb_download)
	private ProgressBar progressBar;
	private CacheUtil cacheUtil;
	private CommonHistoryDBHelper historyDBHelper;
	//任务管理
	DownloadClient taskManager = DownloadClient.getInstance();
	//下载表任务
	DownloadTaskDBHelper downloadDBHelper;

	/**
	 * 下载进度
	 */
	@Subscribe
	public void onEventMainThread(DownloadEvent event) {
		// Events for other files are ignored.
		if (item == null || (event.task != null && event.task.objectItem != null
				&& !item.docid.equals(event.task.objectItem.docid))) {
			return;
		}
		// Progress comes from the cache file's current length, not from the event. Example: 512 KB
		// on disk of a 2048 KB item gives 25, and an item.size of 0 counts as 100. Events with no
		// task or no objectItem pass the filter above.
		File localPath = new File(cacheUtil.getCachePath(item));
		long localSize = localPath.length();

		int progress = item.size == 0 ? 100 : (int) (localSize * 1.0f / item.size * 100.0f);
		String text = String.format("%s / %s",
				SdcardFileUtil.formatSize(localSize), SdcardFileUtil.formatSize(item.size));
		// Codes not listed here, and 1005 with task status 7, give no feedback.
		switch (event.code) {
			case -1:
				ToastUtil.show(context, R.string.network_connect_failure);
				break;
			// Shows the final progress, opens the file and closes this screen.
			case 1002:
				// 结束
				DownloadTaskData dtask = event.task;
				sendProgressMessage(progress, text);
				openDownloadedFile();
				this.finish();
				break;

			case -2:
			case 999:
			case 1000:
			case 1001:
			case 1004:
				sendProgressMessage(progress, text);
				break;

			case 1005: {
				final DownloadTaskData detectDeleted = event.task;
				// The toast is chosen by errorCode; any unlisted code falls back to the timeout
				// message.
				if (detectDeleted.status != 7) {
					switch (detectDeleted.errorCode) {
						case 403002:// 有关文档没有操作权限
							ToastUtil.show(context, String.format(context
											.getResources()
											.getString(
													R.string.dialog_download_no_permission_do_operation),
									detectDeleted.objectItem.display));
							break;
						case 403065:// 文件的密级低于文档分级底标，不允许下载预览
							ToastUtil.show(context, String
									.format(context
													.getResources()
													.getString(
															R.string.dialog_download_file_level_is_lower_than_doc_classified_evel),
											detectDeleted.objectItem.display));
							break;
						case 404006:// 错误：请求的对象不存在
							ToastUtil.show(context, String.format(context
											.getResources()
											.getString(
													R.string.dialog_download_object_requested_not_exists),
									detectDeleted.objectItem.display));
							break;
						default:
							ToastUtil.show(
									context,
									ResourceUtil
											.getString(
													R.string.login_config_server_timeout,
													context));
							break;
					}
				}
				break;
			}
			default:
				break;
		}
	}


	final void openDownloadedFile() {
		// Blocks the calling thread for 100 ms before the file is touched.
		SystemClock.sleep(100);
		// These static fields record the file's path, its item and the file's modification time at
		// the moment it is opened.
		UploadHelper.isSyncing = true;
		UploadHelper.uploadStartTime = new File(cacheUtil.getCachePath(item)).lastModified();
		UploadHelper.parentItem = item;

		CacheUtil dowloadCacheUtil = new CacheUtil(context);
		UploadHelper.filePath = dowloadCacheUtil.getCachePath(item);

		ANObjectItem doenloadedItem = DownloadClient.getInstance().getDownloadedItem(item);
		//原文件
		ANObjectItem originalItem = DownloadClient.getInstance().getDownloadingItem(item);

		// Prefers the downloaded copy, then the original file of a downloading item. With neither,
		// a toast is shown and the screen closes. Both opening paths save the item to the common
		// history.
		if (doenloadedItem != null) {
			File file = cacheUtil.getDownloadedFile(doenloadedItem);
			FileOpenUtil.open(FileOpenUtil.context, file);
			if (item != null)
				historyDBHelper.saveItem(item);
		} else if (originalItem != null) {
			// 之前有同名原文件，或者被重命名
			File file = cacheUtil.getOriginalFile(originalItem);
			FileOpenUtil.open(FileOpenUtil.context, file);

			if (item != null)
				historyDBHelper.saveItem(item);
		} else {
			ToastUtil.show(context, R.string.open_file_error_original_not_exist);
			this.finish();
		}
	}

	@Override
	public View createContentView() {
		View view = View.inflate(context, R.layout.activity_onther_file_down_open, null);

		// Guarded because registering the same subscriber twice makes EventBus throw.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		return view;
	}


	@Override
	public void initViews() {
		ViewUtils.inject(this);
		// progressHandler is a field initializer, so it is already built when this runs.
		netReceiver.register(progressHandler);
		historyDBHelper = new CommonHistoryDBHelper(context);
		downloadDBHelper = new DownloadTaskDBHelper(context);
		cacheUtil = new CacheUtil(context);

		//获取需要查看的文件
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			item = (ANObjectItem) bundle.getSerializable("file");
			ANObjectItem downloadedItem = DownloadClient.getInstance().getDownloadedItem(item);
			if (downloadedItem != null) {
				//文件已下载完成，直接打开
				if (item.size == 0) {
					// 部分文件 size 为 0
					File f = cacheUtil.getDownloadedFile(downloadedItem);
					if (f.exists()) {
						item.size = f.length();
					}
				}
				updateProgress(item.size, item.size);
				//已下载，直接打开
				this.finish();
				openDownloadedFile();
			} else {
				updateProgress(0, item.size);
			}
			// Tasks in status 3, 1, 7 or 8 are resumed; a task in status 2 is paused and then
			// resumed.
			if (item != null && downloadDBHelper.getTask(item.docid) != null &&
					(downloadDBHelper.getTask(item.docid).status == 3
							|| downloadDBHelper.getTask(item.docid).status == 1
							|| downloadDBHelper.getTask(item.docid).status == 7
							|| downloadDBHelper.getTask(item.docid).status == 8)) {
				taskManager.resumeTask(downloadDBHelper.getTask(item.docid), true);
			}
			if (item != null && downloadDBHelper.getTask(item.docid) != null && downloadDBHelper.getTask(item.docid).status == 2) {
				taskManager.pauseTask(downloadDBHelper.getTask(item.docid));
				taskManager.resumeTask(downloadDBHelper.getTask(item.docid), true);
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Only a task in status 2 is paused on leaving. super.onBackPressed is not called; the
		// screen closes through finish.
		if (item != null && downloadDBHelper.getTask(item.docid) != null && downloadDBHelper.getTask(item.docid).status == 2) {
			taskManager.pauseTask(downloadDBHelper.getTask(item.docid));
		}
		this.finish();
		slideToPrevious();
	}

	@Override
	protected void onDestroy() {
		item = null;
		cacheUtil = null;
		netReceiver.unregister();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 更新进度
	 */
	void updateProgress(long localSize, long size) {
		int progress;
		// Same rule as the event handler: 0 of 0 is 100 percent, otherwise the plain ratio, so 3
		// MB of 4 MB gives 75.
		if (localSize == size && size == 0) {
			progress = 100;
			progressBar.setProgress(progress);
		} else {
			progress = (int) ((float) localSize
					/ (float) size * 100.0f);
			progressBar.setProgress(progress);
		}
		String text = SdcardFileUtil.formatSize(localSize)
				+ " / " + SdcardFileUtil.formatSize(size);
		return;
	}

	void setProgress(int progress, String text) {
		progressBar.setProgress(progress);
		return;
	}

	private Handler progressHandler = new OtherFileDownHandler(this);


	// Pending message 9999 is removed before the new one is sent, so at most one progress update
	// waits in the queue; arg1 carries the percentage and obj the size text.
	private void sendProgressMessage(int progress, String text) {
		//先移除所有.
		progressHandler.removeMessages(9999);
		//再增加该条.
		Message message = progressHandler.obtainMessage(9999);
		message.arg1 = progress;
		message.obj = text;
		progressHandler.sendMessage(message);
	}
}
