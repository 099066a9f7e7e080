package com.lanmeto.anyshare.transport.logic;

import android.content.Context;

import com.lanmeto.anyshare.global.AppConfig;
import com.lanmeto.anyshare.transport.bean.TransferResult;
import com.lanmeto.anyshare.transport.bean.UploadTaskData;
import com.lanmeto.anyshare.transport.db.UploadTaskDBHelper;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.client.TransportClient;
import com.example.asacpubliclibrary.utils.PreferenceHelper;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs one upload through TransportClient: osinitmultiupload (which goes on with part 1), then one
 * osuploadpart and PUT per further part of partSize bytes (one part for a file up to partSize),
 * then oscompleteupload. After each
 * step the resume point is kept in the task's TransferResult (message docid, url rev, token
 * uploadid, code next part, payload part info) and in taskDb. The state is reported to the
 * listener: 3 done (objectItem holds the uploaded file), 5 failed, else progress.
 */
public class UploadTaskRunner implements TransportClient.MultiUploadCallback {
	private final UploadTaskData taskData;
	private final UploadTaskDBHelper taskDb;
	private final TransportClient client;
	private TaskListener<UploadTaskData> listener;
	private boolean stopped;
	private File file;
	private String docId;
	private String rev;
	private String uploadId;
	private int partSize;
	private int partNo;
	private int partCount;
	private JSONObject partInfo;

	public UploadTaskRunner(UploadTaskData data, UploadTaskDBHelper db, Context context) {
		taskData = data;
		taskDb = db;
		client = new TransportClient(context, PreferenceHelper.getUserId(context), PreferenceHelper.getTokenId(context),
				PreferenceHelper.getDomain(context), PreferenceHelper.getString("eacp", AppConfig.DEFAULT_EACP, context),
				PreferenceHelper.getString("efast", AppConfig.DEFAULT_EFAST, context));
		client.addUploadCallback(this);
	}

	/**
	 * New upload of f into the folder docid; ondup says what the server does with a name that
	 * exists (the task's priority).
	 */
	public void start(String docid, File f, int ondup, int size) {
		setFile(docid, f, size);
		partNo = 1;
		partInfo = new JSONObject();
		client.initMultiUpload(docid, f, ondup, partSize, partCount);
	}

	/**
	 * Resumes an upload whose init went through, from part number nextPart on.
	 */
	public void start(String docid, File f, String revision, String fileName, String uploadid, int size, int nextPart) {
		setFile(docid, f, size);
		rev = revision;
		uploadId = uploadid;
		partNo = Math.max(nextPart, 1);
		TransferResult result = taskData.getResult();
		partInfo = result != null && result.payload != null ? result.payload : new JSONObject();
		uploadNextPart();
	}

	private void setFile(String docid, File f, int size) {
		docId = docid;
		file = f;
		partSize = size;
		partCount = f.length() <= size ? 1 : (int) ((f.length() + size - 1) / size);
	}

	private void uploadNextPart() {
		if (stopped)
			return;
		if (partNo > partCount) {
			client.completeMultiUpload(docId, rev, file.getPath(), uploadId, partInfo);
		} else {
			client.uploadPart(docId, file, rev, file.getPath(), uploadId, partSize, partNo);
		}
	}

	private void saveResumePoint() {
		TransferResult result = new TransferResult();
		result.success = true;
		result.message = docId;
		result.url = rev;
		result.token = uploadId;
		result.code = partNo;
		result.payload = partInfo;
		taskData.setResult(result);
		taskData.uploadId = uploadId;
		taskData.progress = (partNo - 1) * 100 / partCount;
		taskDb.update(taskData.taskId, taskData);
	}

	@Override
	public void onMultiSuccess(String docid, String revision, String path, String uploadID) {
		if (stopped)
			return;
		rev = revision;
		uploadId = uploadID;
		saveResumePoint();
		notifyListener();
		// TransportClient.initMultiUpload sends part 1 itself right after this call
	}

	@Override
	public void onPartUploadedWithIndex(String docid, int chunkIndex, String url, int partIndex, int progress) {
		if (stopped)
			return;
		try {
			// Part number -> [the object store's answer, bytes sent]
			partInfo.put(String.valueOf(partNo), new JSONArray().put(url).put(progress));
		} catch (Exception e) {
			// a String key and a JSONArray value are always accepted
		}
		partNo++;
		saveResumePoint();
		notifyListener();
		uploadNextPart();
	}

	@Override
	public void onPartUploaded(String docid, int chunkIndex, String url, int finishLength) {
		onPartUploadedWithIndex(docid, chunkIndex, url, partNo, finishLength);
	}

	@Override
	public void onProgress(long loadedSize, long totalSize, String filePath) {
		if (stopped || totalSize <= 0)
			return;
		taskData.progress = (int) (loadedSize * 100 / totalSize);
		notifyListener();
	}

	/**
	 * The completed upload; response is the server's answer describing the new file.
	 */
	@Override
	public void onUploadSuccess(String fileId, String revision, long size, String response) {
		if (stopped)
			return;
		ANObjectItem item = new ANObjectItem();
		ANObjectItem parent = taskData.getRemoteItem();
		item.docid = fileId;
		item.docname = file.getName();
		item.otag = revision;
		item.size = size;
		try {
			JSONObject info = new JSONObject(response);
			item.docid = info.optString("docid", fileId);
			item.docname = info.optString("name", item.docname);
			item.otag = info.optString("rev", revision);
			item.size = info.optLong("size", size);
			if (info.has("modified"))
				item.mModified = info.getLong("modified");
		} catch (Exception e) {
			// an answer that is no JSON object leaves what the request itself knew
		}
		if (item.mModified == null)
			item.mModified = System.currentTimeMillis() * 1000;
		item.display = item.docname;
		item.mParentDocId = docId;
		if (parent != null) {
			item.doctype = parent.doctype;
			item.typeName = parent.typeName;
		}
		item.originalPath = file.getPath();
		taskData.objectItem = item;
		taskData.progress = 100;
		taskData.state = 3;
		notifyListener();
	}

	@Override
	public void onError(Exception e, ConcreteInfo errorInfo) {
		if (stopped)
			return;
		taskData.state = 5;
		taskData.error = e;
		taskData.errorCode = errorInfo != null ? errorInfo.errorCode : -1;
		taskData.errorMessage = errorInfo != null ? errorInfo.message : null;
		notifyListener();
	}

	@Override
	public void onMultiError(int chunkcount, Exception e, ConcreteInfo errorInfo) {
		onError(e, errorInfo);
	}

	/**
	 * Stops the upload; later answers of the requests already sent are ignored. The resume point
	 * stays in the task.
	 */
	public void stop() {
		stopped = true;
		client.cancelUploads();
		client.removeUploadCallback();
	}

	public void pause() {
		stop();
	}

	public UploadTaskData getTaskData() {
		return taskData;
	}

	public void setListener(TaskListener<UploadTaskData> l) {
		listener = l;
	}

	public void clearListener() {
		listener = null;
	}

	private void notifyListener() {
		if (listener != null)
			listener.onTaskChanged(taskData);
	}
}
