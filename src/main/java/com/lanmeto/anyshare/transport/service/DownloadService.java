/*
 * Bound Android service that owns a DownloadManager for its own lifetime and exposes download
 * operations to clients that bind to it. onCreate builds the manager with the service as its
 * context and onDestroy calls destroy on it and drops the reference, so the operation methods are
 * only usable between those two callbacks. Clients get the instance by casting the binder from
 * onBind to DownloadBinder and calling getService. Each operation forwards straight to the
 * manager; isDownloaded alone checks for a null item or a missing manager and answers false
 * instead.
 */
package com.lanmeto.anyshare.transport.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lanmeto.anyshare.transport.bean.DownloadTaskData;
import com.lanmeto.anyshare.transport.logic.DownloadManager;
import com.example.asacpubliclibrary.bean.ANObjectItem;

import java.util.ArrayList;

public class DownloadService extends Service {

	private DownloadManager downloadManager;
	
	/**
	 * A single binder instance is created with the service and returned to every client that
	 * binds.
	 */
	private Binder binder = new DownloadBinder();
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onCreate() {
		downloadManager = new DownloadManager(this);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		downloadManager.destroy();
		// After this only isDownloaded stays callable, because it is the one method that checks
		// for a missing manager.
		downloadManager = null;
		super.onDestroy();
	}
	
	/**
	 * 下载文件
	 * @param task
	 * @param createNewTask
	 */
	public void startDownload(DownloadTaskData task, boolean createNewTask){
		downloadManager.startTask(task, createNewTask);
	}
	
	/**
	 * 加入队列并立刻开始下载
	 * @param task
	 */
	public void startDownloadNow(DownloadTaskData task){
		downloadManager.startTaskNow(task);
	}
	
	/**
	 * 暂停下载文件
	 * @param task
	 * @param needExit
	 */
	public void pauseDownload(DownloadTaskData task, boolean needExit){
		downloadManager.pauseTask(task, needExit);
	}
	
	/**
	 * 取消文件下载
	 * @param task
	 */
	public void cancelDownload(DownloadTaskData task){
		downloadManager.cancelTask(task);
	}
	
	/**
	 * 删除已下载的文件
	 * @param item
	 */
	public void deleteDownloadedItem(ANObjectItem item) {
		downloadManager.deleteItem(item);
	}
	
	/**
	 * 从下载列表中删除任务
	 * @param item
	 */
	public void removeFromList(ANObjectItem item) {
		downloadManager.removeFromList(item);
	}
	
	/**
	 * 更新下载完成的列表中文件的名称
	 * @param item
	 */
	public void updateDownloadedName(ANObjectItem item) {
		downloadManager.updateDownloadedName(item);
	}
	
	/**
	 * 判断文件是否由下载任务创建，未删除的
	 * @param item
	 * @return
	 */
	public boolean isDownloaded(ANObjectItem item) {
		// A null item or a service that has already been destroyed both count as not downloaded
		// rather than reaching the manager.
		if(item == null || null == downloadManager ) {
			return false;
		}
		return downloadManager.isDownloaded(item);
	}
	
	/**
	 * 获取文件在文件系统中的存储路径
	 * @param resPath
	 * @return
	 */
	public ArrayList<String> getDownloadingDocIds(String resPath) {
		return downloadManager.getDownloadingDocIds(resPath);
	}
	
	/**
	 * 判断资源是否正在下载
	 * @param resPath
	 * @return
	 */
	public boolean isDownloading(String resPath) {
		return downloadManager.isDownloading(resPath);
	}
	
	/**
	 * 获取下载列表
	 * @return
	 */
	public ArrayList<DownloadTaskData> getDownloadingTasks(){
		return downloadManager.getTasks();
	}
	
	/**
	 * 获取已下载列表
	 * @return
	 */
	public ArrayList<ANObjectItem> getDownloadedItems(){
		return downloadManager.getItems();
	}
	
	/**
	 * 清除队列
	 */
	public void clearDownloadTasks(){
		downloadManager.clearTasks();
	}
	
	/**
	 * 获取下载列表中项
	 * @param item
	 * @return
	 */
	public ANObjectItem getDownloadingItem(ANObjectItem item){
		return downloadManager.getDownloadingItem(item);
	}
	
	/**
	 * 获取已下载列表中项
	 * @param item
	 * @return
	 */
	public ANObjectItem getDownloadedItem(ANObjectItem item){
		return downloadManager.getDownloadedItem(item);
	}
	
	/**
	 * Declared as an inner, non-static class so getService can hand back the enclosing service
	 * instance to the bound client.
	 */
	public class DownloadBinder extends Binder {
		
		public DownloadService getService() {
            return DownloadService.this;
        }
	} 
}
