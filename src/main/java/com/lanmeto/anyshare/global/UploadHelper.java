package com.lanmeto.anyshare.global;

import android.content.Context;
import android.util.Log;

import com.lanmeto.anyshare.transport.bean.UploadTaskData;
import com.lanmeto.anyshare.transport.logic.UploadAPI;
import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.IdGenerator;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.upload.UploadFileInfo;
import com.example.asacpubliclibrary.client.ApiService;

import java.io.File;
import java.util.Date;

public class UploadHelper {
    public static boolean isSyncing = false;
    public static String parentDocType;
    public static ANObjectItem parentItem;
    public static long uploadStartTime;
    Context context;
    private ApiService apiClient;
    private ANObjectItem targetItem;
    private int largeFileThreshold;

    public UploadHelper(Context context, ApiService apiClient, int threshold) {
        this.context = context;
        this.apiClient = apiClient;
        largeFileThreshold = threshold;
    }

    public void prepareTarget(final UploadFileInfo fileInfo) {
        targetItem = new ANObjectItem();
        targetItem.docid = parentItem.mParentDocId;
        targetItem.doctype = parentItem.doctype;
        targetItem.typeName = parentItem.typeName;

        if (targetItem.docid != null && ((targetItem.docid == null) || (!"oldbase".equals(targetItem.docid)))) {
            fileInfo.name = new File(fileInfo.path).getName();
            if (NetworkUtil.isAvailable(context) && targetItem != null) {
                apiClient.checkPermission(targetItem.docid, 8, new UploadCallback(this, fileInfo));
            }
        } else {
            Log.i("CommonEditUploadUtils", " " + (targetItem.docid != null ? targetItem.docid : "null"));
        }
    }

    public void startUpload(final UploadFileInfo fileInfo) {
        if (!fileExists(fileInfo.path)) {
            ToastUtil.show(context, R.string.toast_upload_fail_file_is_not_exist);
            return;
        }

        ToastUtil.show(context, R.string.toast_sync_uploading);
        UploadTaskData mTaskData = new UploadTaskData();
        if (fileInfo.size > largeFileThreshold) {
            mTaskData.setLargeFile(true);
        } else {
            mTaskData.setLargeFile(false);
        }
        mTaskData.setTargetItem(targetItem);
        mTaskData.setStatus(0);
        mTaskData.setProgress(0);
        mTaskData.setTaskId("" + IdGenerator.generateId());
        mTaskData.setFileInfo(fileInfo);

        mTaskData.size = new Date().getTime();
        mTaskData.priority = 3;
        UploadAPI.getInstance().addTask(mTaskData);
    }

    private boolean fileExists(String path) {
        File file = new File(path);
        return file != null && file.exists();
    }
}
