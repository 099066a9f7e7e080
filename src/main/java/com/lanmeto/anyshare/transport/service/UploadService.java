/*
 * Bound Android service that owns an UploadManager for its lifetime and forwards upload operations
 * to it, in the same shape as the download service. onCreate creates the manager, and onDestroy
 * calls clearAll on it before dropping the reference, so the operation methods only work between
 * those callbacks. Clients reach the instance through UploadBinder.getService after binding.
 * Task-level calls take an UploadTaskData, while finished uploads are deleted by document id or
 * updated by item.
 */
package com.lanmeto.anyshare.transport.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lanmeto.anyshare.transport.bean.UploadTaskData;
import com.lanmeto.anyshare.transport.logic.UploadManager;
import com.example.asacpubliclibrary.bean.ANObjectItem;

import java.util.ArrayList;

public class UploadService extends Service {
	
	private UploadManager uploadManager;
	private UploadBinder binder = new UploadBinder();
	
	@Override
	public IBinder onBind(Intent intent) {
        return binder;
	}
	
	@Override
	public void onCreate() {
		uploadManager = new UploadManager(this);
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only delegates, so the service uses the default start behaviour that Service provides.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		uploadManager.clearAll();
		uploadManager = null;
		super.onDestroy();
	}
	
	public ArrayList<UploadTaskData> getUploadingTasks(){
		return uploadManager.getTasks();
	}
	
	public ArrayList<ANObjectItem> getUploadedItems(){
		return uploadManager.getItems();
	}
	
	/**
	 * 上传文件
	 * @param task
	 */
	public void startUpload(UploadTaskData task){
		uploadManager.addTask(task);
	}
	
	/**
	 * 暂停上传文件
	 * @param task
	 */
	public void pauseUpload(UploadTaskData task){
		uploadManager.pauseTask(task);
	}
	
	/**
	 * 恢复上传文件
	 * @param task
	 */
	public void resumeUpload(UploadTaskData task){
		uploadManager.resumeTask(task);
	}
	
	/**
	 * 删除上传文件
	 * @param task
	 */
	public void deleteUpload(UploadTaskData task) {
		// Works on an upload task, whereas deleteUploadedItem below removes a finished record by
		// its document id.
		uploadManager.removeTask(task);
	}
	/**
	 * 删除已上传文件的记录
	 * @param docid
	 */
	public void deleteUploadedItem(String docid) {
		uploadManager.deleteItem(docid);
	}
	
	public void updateUploadedItem(ANObjectItem item) {
		uploadManager.updateItem(item);
	}
	
	public void clearUploadTasks(){
		// Goes through the manager's resetAll, which is a separate call from the clearAll used on
		// destroy.
		uploadManager.resetAll();
	}
	
	public class UploadBinder extends Binder {
		public UploadService getService() {
            return UploadService.this;
        }
	}
}
