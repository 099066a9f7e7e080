/*
 * Fragment that shows the active downloads and the finished downloads in two lists, both read from
 * the DownloadClient singleton. createView registers it on EventBus; each DownloadEvent either
 * shows a toast, queues refresh message 9999, or does both, and the main-looper handler reloads
 * both lists when that message runs. initData starts both adapters empty and posts LoadDataTask
 * one second later, and onDestroy clears pending handler work, drops the adapters and unregisters.
 * Multi-select helpers forward to both adapters, and startBatchAction runs the removal of selected
 * entries on a DownloadDeleteThread that reports back through DownloadFinishHandler.
 */
package com.lanmeto.anyshare.transport.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmeto.anyshare.global.TaskEvents;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.transport.bean.DownloadTaskData;
import com.lanmeto.anyshare.transport.logic.DownloadClient;
import com.lanmeto.anyshare.util.ListUtils;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.base.BaseFragment;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DownloadFragment extends BaseFragment {
	
	/**
	 * Static, so one map is shared by every instance of the fragment and outlives any single one.
	 */
	public static HashMap<String, Bitmap> imageCache = new HashMap<>();
	@ViewInject(R.id.ll_transport_downloading)
	private LinearLayout downloadingLayout;
	@ViewInject(R.id.tv_downloading_num)
	private TextView downloadingNumText;
	@ViewInject(R.id.lv_transport_downloading)
	private ListView downloadingList;
	
	@ViewInject(R.id.ll_transport_downloaded)
	private LinearLayout downloadedLayout;
	@ViewInject(R.id.tv_download_num)
	private TextView downloadedNumText;
	@ViewInject(R.id.lv_transport_download)
	private ListView downloadedList;
	
	@ViewInject(R.id.ll_downloaded_no_data)
	private LinearLayout downloadedNoDataLayout;
	@ViewInject(R.id.ll_download_no_data)
	private LinearLayout downloadNoDataLayout;
	
	private DownLoadingAdapter downloadingAdapter;
	private DownLoadedAdapter downloadedAdapter;
	
	/**
	 * Latest lists fetched from the client; refreshDownloaded reads downloadingTasks to choose its
	 * empty state, so it depends on refreshDownloading having stored the current tasks.
	 */
	private ArrayList<DownloadTaskData> downloadingTasks = new ArrayList<>();
	private ArrayList<ANObjectItem> downloadedItems = new ArrayList<>();
	
	
	DownloadClient transportManager = DownloadClient.getInstance();
	
	/**
	 * Bound to the main looper, so list refreshes run on the UI thread whichever thread sends the
	 * message.
	 */
	private MessageHandler messageHandler = new MessageHandler(Looper.getMainLooper()) ;
	
	private class MessageHandler extends Handler {

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9999:
				// Downloading is refreshed before downloaded because the downloaded empty state
				// checks the task list that refreshDownloading has just stored.
				refreshDownloading();
				refreshDownloaded();
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}
	
	private void sendRefreshMessage(int what) {
		// Dropping any pending message with the same code merges bursts of events; for example
		// three events before the handler runs produce one refresh.
		messageHandler.removeMessages(what);
		Message msg = messageHandler.obtainMessage(what);
		messageHandler.sendMessage(msg);
	}
	
	/**
	 * With no threadMode given, EventBus delivers on the posting thread, so list reloads are
	 * handed to the main-looper handler instead of being done here.
	 */
	@Subscribe
	public void onEventMainThread(TaskEvents.DownloadEvent event) {
		switch (event.code) {
		case 1000:
		case 1001:
		case 1004:
			sendRefreshMessage(9999);
			break;
		// Codes 1000, 1001, 1004, 999 and -2 only queue a refresh, while -1 only shows the network
		// toast and queues nothing.
		case 999:
			sendRefreshMessage(9999);
			break;
		case 1002:		//下载完成，刷新完成列表
			DownloadTaskData task1 = event.task;
			// The finished task is handed to the downloading adapter together with the downloaded
			// adapter and its item, ahead of the full refresh.
			downloadingAdapter.removeTask(task1, downloadedAdapter, task1.objectItem);
			// No completion toast is shown when the task was started to open the file.
			if(!event.task.isOpenFile){
				ToastUtil.showToast(context, R.string.download_status_completed);
			}
			sendRefreshMessage(9999);
			break;
		case 1005:		//下载失败，刷新下载失败列表 
			DownloadTaskData task2 = event.task;
			// Error toasts are skipped when the task status is 7, but the refresh is still queued;
			// any error code not listed falls back to the server-timeout message.
			if(task2.status != 7){
				switch (task2.errorCode) {
				case 403002: //无权限
					String errorMsg = String.format(context.getResources()
							.getString(R.string.dialog_download_no_permission_do_operation),
							task2.objectItem.display);
					ToastUtil.showToast(context, errorMsg);
					break;
				case 403065:
					errorMsg = String.format(context.getResources()
							.getString(R.string.dialog_download_file_level_is_lower_than_doc_classified_evel),
							task2.objectItem.display);
					ToastUtil.showToast(context, errorMsg);
					break;
				case 404006:    //文件或文件夹不存在
					errorMsg = String.format(context.getResources().getString(R.string.dialog_download_object_requested_not_exists),
							task2.objectItem.display);
					ToastUtil.showToast(context, errorMsg);
					break;
				default:
					errorMsg =ResourceUtil.getString2(R.string.login_config_server_timeout, context);
					ToastUtil.showToast(context, errorMsg);
					break;
				}
			}
			sendRefreshMessage(9999);
			break;
		case -1:		//网络连接出现错误
			ToastUtil.showToast(context, R.string.network_connect_failure);
			break;
		case -2:
			sendRefreshMessage(9999);
			break;
		}
	}
	
	@Override
	protected View createView() {
		View view = View.inflate(activity, R.layout.fragment_download, null);
		
		ViewUtils.inject(this, view);
		// Checked first because EventBus throws when the same subscriber is registered twice,
		// which would happen if the view were created again.
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		return view;
	}

	@Override
	protected void initData() {
		downloadingAdapter = new DownLoadingAdapter(context, new ArrayList<DownloadTaskData>());
		downloadingList.setAdapter(downloadingAdapter);
		
		downloadedAdapter = new DownLoadedAdapter(context, new ArrayList<ANObjectItem>());
		downloadedList.setAdapter(downloadedAdapter);
		
		// The first load happens one second after setup, so both lists start empty until
		// LoadDataTask runs.
		messageHandler.postDelayed(new LoadDataTask(this), 1000);
	}

	@Override
	protected void loadData() {
	}
	
	private void showDownloadNoData() {
		downloadNoDataLayout.setVisibility(View.VISIBLE);
	}
	
	private void hideDownloadNoData() {
		downloadNoDataLayout.setVisibility(View.GONE);
	}
	
	private void showDownloadedNoData() {
		downloadedNoDataLayout.setVisibility(View.VISIBLE);
		downloadedList.setVisibility(View.GONE);
		downloadedNumText.setText(R.string.downloaded);
	}
	
	private void showDownloadedList() {
		downloadedNoDataLayout.setVisibility(View.GONE);
		downloadedList.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy() {
		// Clears the pending LoadDataTask and refresh messages so none of them runs after the
		// adapters are set to null below.
		messageHandler.removeCallbacksAndMessages(null);
		downloadingAdapter = null;
		downloadedAdapter = null;
		downloadingTasks = null;
		if (downloadedItems != null) {
			downloadedItems.clear();
			downloadedItems = null;
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * Copies the client's tasks into a new list so the adapter never holds the client's own list.
	 * It posts OperationEvent 5 when there are tasks and 6 when there are none, and in the empty
	 * case it also refreshes the finished list so the empty-state layouts are recalculated.
	 */
	final void refreshDownloading() {
		ArrayList<DownloadTaskData> tasks = new ArrayList<DownloadTaskData>();
		downloadingTasks = transportManager.getTasks();
		if(!ListUtils.isEmpty(downloadingTasks)) {
			tasks.addAll(downloadingTasks);
		}
		downloadingAdapter.setItems(tasks);
		if(!ListUtils.isEmpty(tasks)) {
			downloadingList.setVisibility(View.VISIBLE);
			downloadNoDataLayout.setVisibility(View.GONE);
			downloadingLayout.setVisibility(View.VISIBLE);
			// The count is formatted as a string; for example three tasks fill the title's
			// placeholder with "3".
			String title = String.format(context.getResources().getString(R.string.downloading), tasks.size()+"");
			downloadingNumText.setText(title);
			EventBus.getDefault().post(new TaskEvents.OperationEvent(5) );
		} else {
			downloadingList.setVisibility(View.GONE);
			EventBus.getDefault().post(new TaskEvents.OperationEvent(6) );
			downloadingLayout.setVisibility(View.GONE);
			refreshDownloaded();
		}
	}
	
	/**
	 * Chooses between three states: no finished items and no tasks shows the overall no-data
	 * layout; no finished items while tasks exist shows only the downloaded empty view; otherwise
	 * it shows the list with its count in the title.
	 */
	public void refreshDownloaded() {
		ArrayList<ANObjectItem> items = new ArrayList<ANObjectItem>();
		downloadedItems = transportManager.getItems();
		if(!ListUtils.isEmpty(downloadedItems)) {
			items.addAll(downloadedItems);
		}
		downloadedAdapter.setItems(items);
		if(ListUtils.isEmpty(items)) {
			if(ListUtils.isEmpty(downloadingTasks)) {
				showDownloadNoData();
			} else {
				hideDownloadNoData();
				showDownloadedNoData();
			}
		} else {
			hideDownloadNoData();
			showDownloadedList();
			downloadedLayout.setVisibility(View.GONE);
			downloadedLayout.setVisibility(View.VISIBLE);
			String title = String.format(context.getResources().getString(R.string.downloaded_num), items.size()+"");
			downloadedNumText.setText(title);
		}
	}
	
	/**
	 * Requires the fragment's context to be a MainActivity, because of the cast used to flag
	 * multi-select on the activity.
	 */
	public void enterSelectMode() {
		downloadingAdapter.setMultiSelectMode(true);
		downloadedAdapter.setMultiSelectMode(true);
		((MainActivity) context).setMultiSelecting(true);
	}
	
	public void exitSelectMode() {
		downloadingAdapter.setMultiSelectMode(false);
		downloadedAdapter.setMultiSelectMode(false);
	}

	public void setSelectMode(boolean select) {
		downloadingAdapter.selectAll(select);
		downloadedAdapter.selectAll(select);
	}
	
	/**
	 * The adapters' live selection lists are handed to the delete thread as they are, not copied.
	 */
	public void startBatchAction(TransportFragment.Callback callback) {
		ArrayList<DownloadTaskData> selectedDownloading = downloadingAdapter.getSelectedItems();
		ArrayList<ANObjectItem> selectedDownloaded = downloadedAdapter.getSelectedItems();
		
		DownloadFinishHandler messageHandler = new DownloadFinishHandler(this, callback);
		DownloadDeleteThread deleteThread = new DownloadDeleteThread(this, selectedDownloading, selectedDownloaded, messageHandler);
		deleteThread.start();
	}
	

	public int getSelectedCount() {
		return downloadingAdapter.getSelectedItems().size() + downloadedAdapter.getSelectedItems().size();
	}
	
	/**
	 * Only selected tasks whose status is 1, 2 or 3 count as active; finished items are not
	 * checked.
	 */
	public boolean hasActiveTask() {
		ArrayList<DownloadTaskData> selectedDownloading = downloadingAdapter.getSelectedItems();
		for (DownloadTaskData task : selectedDownloading) {
			if(task.status == 2 
					|| task.status == 3
					|| task.status == 1) {
				return true;
			}
		}
		return false;
	}

	public boolean isAllSelected() {
		// Compares total selected against total rows across both adapters; for example 2 plus 3
		// selected with counts 2 and 3 gives true, and two empty lists also give true because 0
		// equals 0.
		return downloadingAdapter.getSelectedItems().size() + downloadedAdapter.getSelectedItems().size() == downloadingAdapter.getCount() + downloadedAdapter.getCount();
	}

	
	
}
