/*
 * Upload page of the transport screen: it shows two lists, uploads in progress and finished
 * uploads, both read from the UploadAPI singleton into adapters that hold the selection state.
 * Refreshing goes through UploadHandler: initData schedules an UploadRefreshRunnable one second
 * later, and every UploadEvent with a listed code sends message 9999 after any toast it shows.
 * refreshUploadingTasks fills the first list and, when nothing is uploading, falls through to
 * refreshUploadedItems, which chooses between the list and the two empty views. TransportFragment
 * reads the selection through getSelectedCount, isAllSelected and hasActiveUploads, and deletes it
 * with deleteSelected.
 */
package com.lanmeto.anyshare.transport.ui;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmeto.anyshare.global.TaskEvents;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.transport.bean.UploadTaskData;
import com.lanmeto.anyshare.transport.logic.UploadAPI;
import com.lanmeto.anyshare.util.ListUtils;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.base.BaseFragment;
import com.lanmeto.libcommon.customview.CustomDialog;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UploadFragment extends BaseFragment implements
		View.OnClickListener {

	@ViewInject(R.id.ll_transport_uploading)
	private LinearLayout uploadingContainer;

	@ViewInject(R.id.tv_uploading_num)
	private TextView uploadingCount;

	@ViewInject(R.id.lv_transport_uploading)
	private ListView uploadingList;

	@ViewInject(R.id.tv_uploaded_num)
	private TextView uploadedCount;

	@ViewInject(R.id.lv_transport_upload)
	private ListView uploadedList;

	@ViewInject(R.id.ll_upload_no_data)
	private LinearLayout uploadNoDataView;

	@ViewInject(R.id.ll_uploaded_no_data)
	private LinearLayout uploadedNoDataView;

	private UploadingAdapter uploadingAdapter;
	private UpLoadedAdapter uploadedAdapter;

	private CustomDialog progressDialog;

	/**
	 * Replaced by UploadAPI's task list on each refreshUploadingTasks; refreshUploadedItems reads
	 * it to pick between the two empty states.
	 */
	private ArrayList<UploadTaskData> uploadingTasks = new ArrayList<UploadTaskData>();
	private ArrayList<ANObjectItem> uploadedItems = new ArrayList<ANObjectItem>();

	UploadAPI uploadApi = UploadAPI.getInstance();

	private Handler handler = new UploadHandler(this);

	// every handled event asks the handler (message 9999) to refresh the lists
	@Subscribe
	public void onEventMainThread(TaskEvents.UploadEvent event) {
		switch (event.code) {
		case -2:
		case 1000:
		case 1007:
			handler.sendEmptyMessage(9999);
			break;
		case -1:
			handler.sendEmptyMessage(9999);
			break;
		// A finished task is handed, with its uploaded item and the uploaded adapter, to the
		// uploading adapter before the refresh.
		case 1004:
			UploadTaskData doneTask = event.task;
			ANObjectItem doneItem = event.item;
			uploadingAdapter.moveSelectionToUploaded(doneTask, uploadedAdapter, doneItem);
			handler.sendEmptyMessage(9999);
			break;
		// Failure toast: missing-file and illegal-argument errors are split by the message
		// illeaglFilename. Any other error picks a toast by errorCode, falling back to the
		// login_config_server_timeout string.
		case 1005:
			UploadTaskData task = event.task;
			if (task != null) {
				if (task.error instanceof FileNotFoundException
						|| task.error instanceof IllegalArgumentException) {
					if ("illeaglFilename".equals(task.error.getMessage())) {
						ToastUtil.show(
								context,
								R.string.toast_upload_fail_file_filename_illeagal);
					} else {
						ToastUtil.show(
								context,
								R.string.toast_upload_fail_file_is_not_exist,
								new Object[] { task
										.getUploadFileInfo().name });
					}
				} else {
					int errCode = task.errorCode;
					switch (errCode) {
					case 403001:
						ToastUtil
								.show(context,
										R.string.toast_upload_fail_quota_is_insufficient);
						break;
					case 403002:
						ToastUtil
								.show(context,
										R.string.toast_upload_fail_no_permission_do_operation);
						break;
					case 403031:
						// the lock owner sits between "locked" and "错误提供者" in the message
						String lockOwner = "";
						String lockMessage = task.errorMessage;
						if (lockMessage != null && lockMessage.length() > 0) {
							int pos1 = lockMessage.indexOf("locked");
							int pos2 = lockMessage.indexOf("错误提供者");
							// pos1 + 10 skips the word locked and four more characters; e.g.
							// locked at 20 and the marker at 45 give substring(30, 44). A missing
							// marker or too short a gap leaves the owner empty.
							if (pos1 >= 0 && pos2 - 1 >= pos1 + 10) {
								lockOwner = lockMessage
										.substring(pos1 + 10, pos2 - 1);
							}
						}
						ToastUtil.show(context,
								R.string.toast_upload_fail_file_locked,
								new Object[] {
										task.getUploadFileInfo().name,
										lockOwner });
						break;
					case 404006:
						ToastUtil
								.show(context,
										R.string.toast_upload_fail_folder_is_not_exist);
						break;
					case 403059:
						ToastUtil.show(
								context,
								R.string.toast_upload_fail_check_file_size_error,
								new Object[] { task.getUploadFileInfo().name });
						break;
					default:
						ToastUtil.show(context,
								ResourceUtil.getString(
										R.string.login_config_server_timeout,
										context));
						break;
					}
				}
			}
			handler.sendEmptyMessage(9999);
			break;
		// event.path carries the new name. The toast gets the task's old name, then the new one,
		// as format arguments, and only then is the stored name overwritten.
		case 1006:
			UploadTaskData task2 = event.task;
			String fileName = event.path;
			if (task2 != null && !TextUtils.isEmpty(fileName)) {
				String fileName2 = task2.getUploadFileInfo().name;
				String msg2 = String
						.format(context
								.getString(R.string.toast_upload_modify_file_name),
								fileName2, fileName);
				task2.getUploadFileInfo().name = fileName;
				ToastUtil.show(context, msg2);
			}
			handler.sendEmptyMessage(9999);
			break;
		default:
			break;
		}
	}

	@Override
	protected View createView() {
		View view = View.inflate(activity,
				R.layout.fragment_clouddisk_upload, null);
		ViewUtils.inject(this, view);
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		return view;
	}

	@Override
	protected void initData() {
		uploadingAdapter = new UploadingAdapter(context,
				new ArrayList<UploadTaskData>());
		uploadingList.setAdapter(uploadingAdapter);
		uploadedAdapter = new UpLoadedAdapter(context,
				new ArrayList<ANObjectItem>());
		uploadedList.setAdapter(uploadedAdapter);
		
		// Both adapters start empty and are first filled when the UploadRefreshRunnable runs one
		// second later.
		handler.postDelayed(new UploadRefreshRunnable(this), 1000);
	}

	@Override
	protected void loadData() {
	}

	@Override
	public void onDestroy() {
		// Cleared first so no queued refresh reaches the adapters nulled next.
		handler.removeCallbacksAndMessages(null);
		uploadingAdapter = null;
		uploadedAdapter = null;
		uploadingTasks = null;
		if (uploadedItems != null) {
			uploadedItems.clear();
			uploadedItems = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	final void refreshUploadingTasks() {
		// Copied into a fresh list so the adapter never holds UploadAPI's own list.
		ArrayList<UploadTaskData> items = new ArrayList<UploadTaskData>();
		uploadingTasks = uploadApi.getTasks();
		if (!ListUtils.isEmpty(uploadingTasks)) {
			items.addAll(uploadingTasks);
		}
		uploadingAdapter.setItems(items);
		if (!ListUtils.isEmpty(items)) {
			uploadNoDataView.setVisibility(View.GONE);
			uploadingContainer.setVisibility(View.GONE);
			uploadingContainer.setVisibility(View.VISIBLE);
			String information = String.format(context.getResources()
					.getString(R.string.uploading), items.size());
			uploadingCount.setText(information);

			// ErrorEvent 5 is posted while uploads are in progress, 6 when there are none.
			EventBus.getDefault().post(
					new TaskEvents.ErrorEvent(5));
		} else {
			EventBus.getDefault().post(
					new TaskEvents.ErrorEvent(6));

			uploadingContainer.setVisibility(View.GONE);
			// This method refreshes the uploaded list only when nothing is uploading.
			refreshUploadedItems();
		}
	}

	public void refreshUploadedItems() {
		// There are three outcomes. With both lists empty, the whole-page no-data view shows. With
		// only the uploaded list empty, its own empty view shows with the plain uploaded header.
		// Otherwise the list shows with a count, e.g. 3 items formats upload_num with 3. It reads
		// uploadingTasks as left by the last refreshUploadingTasks.
		uploadedItems = uploadApi.getUploadedItems();
		ArrayList<ANObjectItem> items2 = new ArrayList<ANObjectItem>();
		if (!ListUtils.isEmpty(uploadedItems)) {
			items2.addAll(uploadedItems);
		}
		uploadedAdapter.setItems(items2);
		if (ListUtils.isEmpty(items2)) {
			if (ListUtils.isEmpty(uploadingTasks)) {
				showUploadNoData();
			} else {
				hideUploadNoData();
				showUploadedEmpty();
			}
		} else {
			hideUploadNoData();
			showUploadedList();
			String information2 = String.format(context.getResources()
					.getString(R.string.upload_num), items2.size());
			uploadedCount.setText(information2);
		}
	}

	@Override
	public void onClick(View v) {
	}

	private void showUploadNoData() {
		uploadNoDataView.setVisibility(View.VISIBLE);
	}

	private void hideUploadNoData() {
		uploadNoDataView.setVisibility(View.GONE);
	}

	private void showUploadedEmpty() {
		uploadedNoDataView.setVisibility(View.VISIBLE);
		uploadedList.setVisibility(View.GONE);
		uploadedCount.setText(R.string.uploaded);
	}

	private void showUploadedList() {
		uploadedNoDataView.setVisibility(View.GONE);
		uploadedList.setVisibility(View.VISIBLE);
	}

	/**
	 * Also marks MainActivity as multi-selecting; exitSelectMode leaves clearing that to
	 * TransportFragment.exitMultiSelect.
	 */
	public void enterSelectMode() {
		uploadingAdapter.setMultiSelectMode(true);
		uploadedAdapter.setMultiSelectMode(true);
		((MainActivity) context).setMultiSelecting(true);
	}

	public void exitSelectMode() {
		uploadingAdapter.setMultiSelectMode(false);
		uploadedAdapter.setMultiSelectMode(false);
	}

	/**
	 * Applies to both lists together, so select all on this page covers uploading and uploaded
	 * rows.
	 */
	public void selectAll(boolean isSelected) {
		uploadingAdapter.selectAll(isSelected);
		uploadedAdapter.selectAll(isSelected);
	}

	/**
	 * Both selections are captured on the calling thread, then deleted on an UploadDeleteThread.
	 * The local UploadFinishHandler, which hides the refresh handler field, gets the callback.
	 */
	public void deleteSelected(TransportFragment.Callback callback) {
		ArrayList<UploadTaskData> uploadingSel = uploadingAdapter
				.getSelectedItems();
		ArrayList<ANObjectItem> uploadedSel = uploadedAdapter
				.getSelectedItems();
		UploadFinishHandler handler = new UploadFinishHandler(this, callback);
		new UploadDeleteThread(this, uploadingSel, uploadedSel, handler)
				.start();
	}

	public int getSelectedCount() {
		return uploadingAdapter.getSelectedItems().size()
				+ uploadedAdapter.getSelectedItems().size();
	}

	/**
	 * Only selected uploading tasks are checked, and states 0, 1 and 4 count as active, so with
	 * nothing selected the result is false.
	 */
	public boolean hasActiveUploads() {
		ArrayList<UploadTaskData> uploadingSel = uploadingAdapter
				.getSelectedItems();
		for (UploadTaskData upload : uploadingSel) {
			if (upload.state == 1
					|| upload.state == 4
					|| upload.state == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * E.g. 2 of 3 uploading plus 5 of 5 uploaded is 7 against 8, false; with both lists empty it
	 * is 0 == 0, true.
	 */
	public boolean isAllSelected() {
		return uploadingAdapter.getSelectedItems().size()
				+ uploadedAdapter.getSelectedItems().size() == uploadingAdapter
				.getCount() + uploadedAdapter.getCount();
	}

}
