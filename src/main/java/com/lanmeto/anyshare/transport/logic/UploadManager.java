/*
 * Queues file uploads and runs them one at a time. The constructor loads pending tasks and upload
 * history from two databases. addTask, pauseTask, resumeTask and removeTask edit the in-memory
 * task list and persist each change. scheduleTasks starts at most one UploadTaskRunner, chosen by
 * state and network, and runningTasks holds that runner. The listener, network handler and Wi-Fi
 * receiver call back in to stop, re-queue or reschedule. States 8 and 7 are the queue states the
 * code assigns on Wi-Fi and on other links, 0 is idle, 4 is paused, and 1 or 9 follow a start.
 */
package com.lanmeto.anyshare.transport.logic;

import android.content.Context;
import android.text.TextUtils;

import com.lanmeto.anyshare.global.TaskEvents;
import com.lanmeto.anyshare.transport.bean.TransferResult;
import com.lanmeto.anyshare.transport.bean.UploadTaskData;
import com.lanmeto.anyshare.transport.db.UploadHistoryDBHelper;
import com.lanmeto.anyshare.transport.db.UploadTaskDBHelper;
import com.lanmeto.anyshare.util.ListUtils;
import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.libcommon.util.SystemUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.utils.PreferenceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UploadManager extends TransportManagerBase {
	/**
	 * Insertion order is the scan order when scheduling looks for a task of a given state.
	 */
	ArrayList<UploadTaskData> tasks = new ArrayList<UploadTaskData>();
	ArrayList<ANObjectItem> items = new ArrayList<ANObjectItem>();
	/**
	 * Keyed by taskId. Every start path first checks that the map is empty or clears it with
	 * pauseAll, so it holds at most one runner.
	 */
	LinkedHashMap<String, UploadTaskRunner> runningTasks = new LinkedHashMap<String, UploadTaskRunner>();
	private TaskListener<UploadTaskData> uploadListener = new UploadTaskListener(this);
	UploadHistoryDBHelper historyDb = new UploadHistoryDBHelper(context);
	UploadTaskDBHelper taskDb = new UploadTaskDBHelper(context);
	/**
	 * Defaults to 4 MiB (1024 * 1024 * 4) when the preference is unset, and is passed to every
	 * runner start.
	 */
	int partMinSize;

	public UploadManager(Context c) {
		super(c);
		tasks = taskDb.loadAll();
		items = historyDb.loadAll();
		partMinSize = PreferenceHelper.getInt2("part_min_size", 1024 * 1024 * 4, context);
		// A non-empty restored list means uploads were left unfinished; events 999 and ErrorEvent
		// 5 report this to the UI.
		if (ListUtils.isEmpty(tasks)) {
			tasks = new ArrayList<UploadTaskData>();
		} else {
			// 存在未完成的上传任务
			EventBus.getDefault().post(new TaskEvents.UploadEvent(999));
			EventBus.getDefault().post(new TaskEvents.ErrorEvent(5));
		}
		// Restored tasks may start immediately if the network allows.
		scheduleTasks();
	}

	/**
	 * 没有运行中的任务时，重新调度上传任务
	 */
	final void ensureScheduled() {
		// Called after list changes; does nothing while a runner exists.
		if (runningTasks.size() < 1) {
			scheduleTasks();
		}
	}

	/**
	 * 按状态顺序启动等待中的任务，同时只运行一个任务
	 */
	public void scheduleTasks() {
		// The condition reads as Wi-Fi, or mobile with the Wi-Fi-only setting off. With neither,
		// nothing starts.
		if (!tasks.isEmpty() && (NetworkUtil.isWifiConnected(context)
				|| NetworkUtil.isMobileConnected(context) && !NetworkUtil.isWifiOnly(context))) {
			// Priority order is 8, then 7, 9, 1 and 0. Each call returns at once when a runner
			// exists, so only the first state with a match starts a task. For example, with tasks
			// in states 0 and 7 on Wi-Fi, the 8 pass finds nothing, the 7 pass starts that task,
			// and the remaining passes are no-ops.
			startTasksWithState(8);
			startTasksWithState(7);
			startTasksWithState(9);
			startTasksWithState(1);
			startTasksWithState(0);
		}
	}

	private void startTasksWithState(int state) {
		if (runningTasks.size() < 1) {
			for (int i = 0; i < tasks.size(); i++) {
				UploadTaskData taskData = tasks.get(i);
				if (!runningTasks.containsKey(taskData.taskId)) {
					// 根据任务状态判断是否需要开启该任务
					if (taskData.state == state) {
						// startTask turns the state into 1 or 9 and adds the runner, so the size
						// check below ends the scan.
						startTaskAt(i, taskData, taskData.state);
						EventBus.getDefault().post(new TaskEvents.UploadEvent(1000));
						if (runningTasks.size() == 1) {
							return;
						}

					}
				}
			}
		}
	}

	private void startTaskAt(int index, UploadTaskData taskData, int lastState) {
		startTask(taskData);
		// Writes the changed task back at its index, then persists its new state.
		tasks.set(index, taskData);
		taskDb.update(taskData.taskId, taskData);
	}

	public void addTask(UploadTaskData taskData) {
		// 判断是否有可读权限
		File f = new File(taskData.getUploadFileInfo().path);
		// Unreadable files are dropped silently, before the duplicate check or any database
		// insert.
		if (!f.canRead()) {
			return;
		}
		// 判断任务列表中是否已有本地路径相同的任务
		for (UploadTaskData task : tasks) {
			// Duplicates are matched by local path; a second add with the same path returns with
			// nothing changed.
			if (taskData.getPath().equals(task.getPath())) {
				return;
			}
		}


		//判断当前网络
        if(NetworkUtil.isWifiConnected(context)){
			//判断是否已有状态为8的等待任务
			boolean b = false;
			// On Wi-Fi the new task waits as 8 only if no other task already holds 8; otherwise it
			// is idle at 0. The 8 task is then started by ensureScheduled below.
			for (UploadTaskData data : tasks) {
				if(data.state==8){
					b = true;
					break;
				}
			}
			if(!b){
				taskData.state=8;
			}else {
				taskData.state=0;
			}
		}else {
			// Off Wi-Fi, when nothing runs, the task is started here, before it is added to the
			// list and the database.
			if (runningTasks.size() < 1) {
				startTask(taskData);
			}else{
				taskData.state=0;
			}

		}
        tasks.add(taskData);
        taskDb.insert(taskData);
        EventBus.getDefault().post(new TaskEvents.UploadEvent(1000));
        // Starts the task just queued if no runner exists.
        ensureScheduled();
	}

	public void pauseTask(UploadTaskData taskData) {

			// Only states 1, 8 and 7 are paused. Each becomes 4, and any other state leaves the
			// call doing nothing.
			switch (taskData.state) {
				case 1:
					if (runningTasks.containsKey(taskData.taskId)
							&& tasks.contains(taskData)) {
						int index = tasks.indexOf(taskData);
						taskData.state = 4;
						tasks.set(index, taskData);
						UploadTaskRunner runner = runningTasks.get(taskData.taskId);
						runningTasks.remove(taskData.taskId);
						runner.pause();//暂停当前上传的任务
						taskDb.update(taskData.taskId, taskData);
						// This only marks the next idle task as waiting; it does not start it.
						scheduleNext();
						EventBus.getDefault().post(new TaskEvents.UploadEvent(1000));
					}
					break;
				case 8:

					if (tasks.contains(taskData)) {
						int index = tasks.indexOf(taskData);
						taskData.state = 4;
						tasks.set(index, taskData);
						taskDb.update(taskData.taskId, taskData);
						scheduleNext();
						EventBus.getDefault().post(new TaskEvents.UploadEvent(1000));
					}
					break;
				case 7:
					if (tasks.contains(taskData)) {
						int index = tasks.indexOf(taskData);
						taskData.state = 4;
						tasks.set(index, taskData);
						taskDb.update(taskData.taskId, taskData);
						scheduleNext();
						EventBus.getDefault().post(new TaskEvents.UploadEvent(1000));
					}
					break;
			}

	}


	public void resumeTask(UploadTaskData taskData) {
		// Without a network the task is queued rather than started.
		if(!NetworkUtil.isNetworkConnected(context)){
			if (tasks.contains(taskData)) {
				// 其他处于等待状态的任务重置为0
				for (int i = 0; i < tasks.size(); i++) {
					UploadTaskData data = tasks.get(i);
					// Other waiting tasks drop to 0, so this one is the only queued task.
					if(data.state==7||data.state==8){
						data.state=0;
						taskDb.update(data.taskId, data);
						tasks.set(i,data);
					}
				}
				int index = tasks.indexOf(taskData);
				// State 7 if a mobile link is reported, otherwise 8.
				if (NetworkUtil.isMobileConnected(context)) {
					taskData.state = 7;
				} else {
					taskData.state = 8;
				}

				tasks.set(index, taskData);
				taskDb.update(taskData.taskId, taskData);
				EventBus.getDefault().post(
						new TaskEvents.UploadEvent(1000));
			}
		}else {
			// When online, whatever is running is stopped and set to 0, so this task can be the
			// single running one.
			pauseAll();
			if (tasks.contains(taskData)) {
				int index = tasks.indexOf(taskData);
				startTask(taskData);
				tasks.set(index, taskData);
				taskDb.update(taskData.taskId, taskData);
				EventBus.getDefault().post(
						new TaskEvents.UploadEvent(1000));
			}
		}

	}

	private void startTask(UploadTaskData data) {
		// A task in 9 keeps that state. Otherwise it becomes 9 when a stored result succeeded with
		// a payload, and 1 in every other case.
		if(data.state!=9){
			if(data.getResult()!=null && data.getResult().success && data.getResult().payload!=null){
				data.state = 9;
			}else {
				data.state = 1;
			}
		}

		UploadTaskRunner runner = new UploadTaskRunner(data, taskDb, context);
		runningTasks.put(data.taskId, runner);
		runner.setListener(uploadListener);
		File f = new File(data.getUploadFileInfo().path);
		// 有上传信息时按已有信息继续上传
		TransferResult result = data.getResult();
		// No saved result, or no token, means a fresh upload to the remote docid. Otherwise the
		// runner continues with the saved message, url, token and code.
		if (result==null || TextUtils.isEmpty(result.token)) {
			runner.start(data.getRemoteItem().docid, f, data.priority,partMinSize);
		} else {
			runner.start(result.message, f, result.url, data.getUploadFileInfo().name, result.token,partMinSize,result.code);
		}
	}

	final void restartTask(UploadTaskData data) {
		// Clears the running slot, then restarts from scratch with priority 2 after the database
		// record is reset. The task list itself is not updated here.
		pauseAll();
		data.state=1;
		data.priority = 2;
		taskDb.resetTask(data.taskId);
		UploadTaskRunner runner = new UploadTaskRunner(data, taskDb, context);
		runningTasks.put(data.taskId, runner);
		runner.setListener(uploadListener);
		File f = new File(data.getUploadFileInfo().path);
		runner.start(data.getRemoteItem().docid, f, data.priority,partMinSize);
	}

	public void removeTask(UploadTaskData data) {

		if(data!=null){
			try {
				// Database errors are ignored so that the in-memory removal still happens.
				taskDb.delete(data.taskId);
			} catch (Exception e) {
			}
			if(tasks.contains(data))
				tasks.remove(data);
		}
		// The runner is stopped and dropped only when the task is in state 1 or 9.
		if (runningTasks.containsKey(data.taskId)) {
			// 若当前任务处于上传中的状态，则直接移除并stop

				if (data.state == 1 || data.state == 9) {
					UploadTaskRunner runner = runningTasks.get(data.taskId);
					runningTasks.remove(data.taskId);
					runner.stop();
				}
		}

		// Queues the next idle task and refreshes the UI whether or not anything was removed.
		scheduleNext();
		EventBus.getDefault().post(new TaskEvents.UploadEvent(1000));
	}

	private void scheduleNext() {
		// With no tasks there is nothing to queue.
		if (ListUtils.isEmpty(tasks)) {
			return;
		}
		//从头到尾找第一个状态为0的任务，将其改为等待状态，如若没有，则不改变任务状态
		UploadTaskData taskData=null;
		int index=-1;
		// Finds the first task in state 0. When none matches, taskData is left pointing at the
		// last element, which is why index is also checked.
		for (int i = 0; i < tasks.size(); i++) {
				taskData=tasks.get(i);
				if(taskData.state == 0){
					index=i;
				    break;
				}
		}
		if(index!=-1&&taskData!=null){
			// On Wi-Fi the task becomes 8 unless some task already is. Off Wi-Fi it becomes 7,
			// unless the Wi-Fi-only setting is on or some task is already 7.
			if(NetworkUtil.isWifiConnected(context)){
				boolean b =false;
				for (UploadTaskData data : tasks) {
					if(data.state==8){
						b = true;
						break;
					}
				}
				if(!b){
					taskData.state = 8;
					taskDb.update(taskData.taskId, taskData);
				}
			}else{
				if(!NetworkUtil.isWifiOnly(context)){
					boolean b =false;
					for (UploadTaskData data : tasks) {
						if(data.state==7){
							b = true;
							break;
						}
					}
					if(!b){
						taskData.state = 7;
						taskDb.update(taskData.taskId, taskData);
					}
				}

			}
		}
		if(index != -1 && index < tasks.size() && taskData != null)
		tasks.set(index, taskData);
	}

	public ArrayList<UploadTaskData> getTasks() {
		return tasks;
	}

	public ArrayList<ANObjectItem> getItems() {
		return items;
	}

	public void updateItem(ANObjectItem item) {
		// Renames only the first in-memory match, but the database update runs regardless.
		if (!ListUtils.isEmpty(items)) {
			for (int i = 0; i < items.size(); i++) {
				if (!TextUtils.isEmpty(items.get(i).docid)
						&& items.get(i).docid.equals(item.docid)) {
					items.get(i).docname=item.docname;
					items.get(i).display=item.display;
					break;
				}
			}
		}
		historyDb.updateItem(item.docid, item.display, item.docname);
        EventBus.getDefault().post(new TaskEvents.UploadEvent(1000));
	}

	public void deleteItem(String docid) {
		if (!ListUtils.isEmpty(items)) {
			for (ANObjectItem objectItem : items) {
				if (!TextUtils.isEmpty(objectItem.docid)
						&& objectItem.docid.equals(docid)) {
					// The break right after remove ends the loop before the iterator advances over
					// the changed list.
					items.remove(objectItem);
					break;
				}
			}
		}
		historyDb.deleteItem(docid);
		EventBus.getDefault().post(new TaskEvents.UploadEvent(1007));
	}

	public void clearItems() {
		// When the list is already empty, the database clear and the event are skipped.
		if (!ListUtils.isEmpty(items)) {
			items.clear();
			historyDb.clearItems();
			EventBus.getDefault().post(new TaskEvents.UploadEvent(1007));
		}
	}

	public void resetAll() {
		// Runners are stopped before the map and list are emptied. clearItems may post 1007, and
		// 1007 is posted again at the end.
		pauseAll();
		ListUtils.clear(runningTasks);
		ListUtils.clear(tasks);
		taskDb.clearTasks();
		clearItems();
		EventBus.getDefault().post(new TaskEvents.UploadEvent(1007));
	}



	@Override
	public void clearAll() {
		super.clearAll();
		// The in-memory history list is left as it is.
		ListUtils.clear(runningTasks);
		ListUtils.clear(tasks);
		historyDb.clearAll();
		taskDb.clearAll();
	}

	@Override
	public void pauseAll() {
		List<UploadTaskRunner> copy = null;
		// Runners are copied under the lock, then stopped and removed outside it.
		synchronized (runningTasks) {

			if (!runningTasks.isEmpty())
				copy = new ArrayList<UploadTaskRunner>(runningTasks.values());
		}
		if (copy != null) {
					for (UploadTaskRunner r : copy) {
						r.stop();
						r.clearListener();
						UploadTaskData data = r.getTaskData();
						// Stopped runners become idle at 0, not queued, so scheduling reaches them
						// only in its last pass.
						data.state = 0;
						try {
							taskDb.update(data.taskId, data);
						} catch (Exception e) {
						}
						if (runningTasks.containsKey(data.taskId))
							runningTasks.remove(data.taskId);
					}

		}
	}

	@Override
	public void stopAll() {

		List<UploadTaskRunner> copy = null;
		synchronized (runningTasks) {

			if (!runningTasks.isEmpty())
				copy = new ArrayList<UploadTaskRunner>(runningTasks.values());
		}
		if (copy != null) {
			for (UploadTaskRunner r : copy) {
				r.stop();
				r.clearListener();
				UploadTaskData data = r.getTaskData();
				// Stopped runners are re-queued as 8 on Wi-Fi and as 7 otherwise. The UI gets
				// event -2 for each task.
				if(NetworkUtil.isWifiConnected(context)){
					data.state = 8;
				}else {
					data.state = 7;
				}
				taskDb.update(data.taskId, data);
				EventBus.getDefault().post(new TaskEvents.UploadEvent(-2, data));
				if (runningTasks.containsKey(data.taskId))
					runningTasks.remove(data.taskId);
			}
		}
	}

	@Override
	public void onNetworkChanged() {
		scheduleTasks();
	}

	@Override
	public void stopAllOnWifiLost() {
		List<UploadTaskRunner> copy = null;
        synchronized (runningTasks) {
            if (!runningTasks.isEmpty())
                copy = new ArrayList<UploadTaskRunner>(runningTasks.values());
        }
        if (copy != null) {
			for (UploadTaskRunner r : copy) {
				r.stop();
				r.clearListener();
				UploadTaskData data = r.getTaskData();
				// Each stopped runner is re-queued as 8, whatever the current network.
				data.state = 8;
				taskDb.update(data.taskId, data);
				EventBus.getDefault().post(new TaskEvents.UploadEvent(-2, data));
				if (runningTasks.containsKey(data.taskId))
					runningTasks.remove(data.taskId);
			}
		}
	}

	@Override
	public void resumeWifiTasks() {
		if (NetworkUtil.isWifiConnected(context)) {
			// Promotes a task only when nothing is running.
			synchronized (runningTasks) {
                if (!runningTasks.isEmpty())
                    return;
            }
			// An empty list is first reloaded from the database.
			if(ListUtils.isEmpty(tasks))
				tasks = taskDb.loadAll();
			ArrayList<UploadTaskData> copy=tasks;
			 if (!ListUtils.isEmpty(copy)) {
			     for (UploadTaskData data : copy) {
					// Converts only the first task in 7 to 8 and does not start it.
					if(data.state == 7){
						data.state = 8;
						taskDb.update(data.taskId, data);
						EventBus.getDefault().post(new TaskEvents.UploadEvent(-2, data));
						break;
					}
				}
			}

		}
	}

	@Override
	public void resumeMobileTasks() {
		if(NetworkUtil.isMobileConnected(context)){
			synchronized (runningTasks) {
				if (!runningTasks.isEmpty())
					return;
			}
			if(ListUtils.isEmpty(tasks))
				tasks = taskDb.loadAll();
			ArrayList<UploadTaskData> copy=tasks;
			if (!ListUtils.isEmpty(copy)) {
				for (UploadTaskData data : copy) {
					// Mirrors resumeWifiTasks: the first task in 8 becomes 7, with event -1.
					if(data.state==8){
						data.state=7;
						taskDb.update(data.taskId, data);
						EventBus.getDefault().post(new TaskEvents.UploadEvent(-1, data));
						break;
					}
				}
			}
		}
	}


}
