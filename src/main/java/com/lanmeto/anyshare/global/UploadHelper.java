/*
 * Uploads a local file into the folder described by the static parentItem. prepareTarget builds
 * the target from parentItem, fills in the file name and asks the server for a permission check.
 * UploadCallback then calls startUpload, which builds an UploadTaskData and adds it to UploadAPI.
 * syncBack starts this chain from the static fields, which all instances share.
 */
package com.lanmeto.anyshare.global;

import android.content.Context;
import android.util.Log;

import com.lanmeto.anyshare.transport.bean.UploadTaskData;
import com.lanmeto.anyshare.transport.logic.UploadAPI;
import com.lanmeto.anyshare.util.CacheUtil;
import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.IdGenerator;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.upload.UploadFileInfo;
import com.example.asacpubliclibrary.client.ApiService;
import com.example.asacpubliclibrary.utils.PreferenceHelper;

import java.io.File;
import java.util.Date;

public class UploadHelper {
    public static boolean isSyncing = false;
    public static String parentDocType;
    public static ANObjectItem parentItem;
    public static long uploadStartTime;
    public static String filePath;
    Context context;
    private ApiService apiClient;
    private ANObjectItem targetItem;
    /**
     * Size in bytes above which a task is marked multipart.
     */
    private int largeFileThreshold;

    public UploadHelper(Context context, ApiService apiClient, int threshold) {
        this.context = context;
        this.apiClient = apiClient;
        largeFileThreshold = threshold;
    }

    /**
     * Throws if parentItem is null; the target's docid is parentItem.mParentDocId, not
     * parentItem's own docid.
     */
    public void prepareTarget(final UploadFileInfo fileInfo) {
        targetItem = new ANObjectItem();
        targetItem.docid = parentItem.mParentDocId;
        targetItem.doctype = parentItem.doctype;
        targetItem.typeName = parentItem.typeName;

        // The condition amounts to: docid is non-null and is not "oldbase"; otherwise the call
        // only logs.
        if (targetItem.docid != null && ((targetItem.docid == null) || (!"oldbase".equals(targetItem.docid)))) {
            fileInfo.name = new File(fileInfo.path).getName();
            // Offline, nothing is sent and no toast is shown, so the upload silently does not
            // start.
            if (NetworkUtil.isAvailable(context) && targetItem != null) {
                apiClient.checkPermission(targetItem.docid, 8, new UploadCallback(this, fileInfo));
            }
        } else {
            Log.i("CommonEditUploadUtils", " " + (targetItem.docid != null ? targetItem.docid : "null"));
        }
    }

    public void startUpload(final UploadFileInfo fileInfo) {
        // A file deleted since preparation yields a toast and no task.
        if (!fileExists(fileInfo.path)) {
            ToastUtil.show(context, R.string.toast_upload_fail_file_is_not_exist);
            return;
        }

        ToastUtil.show(context, R.string.toast_sync_uploading);
        UploadTaskData mTaskData = new UploadTaskData();
        // The comparison is strict; e.g. with threshold 4194304, a size of exactly 4194304 uploads
        // in one part and 4194305 goes multipart.
        if (fileInfo.size > largeFileThreshold) {
            mTaskData.setMultipart(true);
        } else {
            mTaskData.setMultipart(false);
        }
        mTaskData.setRemoteItem(targetItem);
        mTaskData.setState(0);
        mTaskData.setProgress(0);
        mTaskData.setTaskId("" + IdGenerator.generateId());
        mTaskData.setUploadFileInfo(fileInfo);

        mTaskData.createTime = new Date().getTime();
        mTaskData.priority = 3;
        UploadAPI.getInstance().addTask(mTaskData);
    }

    /**
     * Called when the app comes back to the front: the cached copy last opened in another app
     * (isSyncing, parentItem) is uploaded again into its folder once it was saved there.
     */
    public static void syncBack(Context context) {
        // These early returns leave isSyncing set, so a later call can try again.
        if (!isSyncing || parentItem == null) {
            return;
        }
        // An explicit filePath takes precedence over the cache path that CacheUtil derives from
        // parentItem.
        String path = filePath != null ? filePath : new CacheUtil(context).getCachePath(parentItem);
        File file = new File(path);
        // Upload only if the file was modified after uploadStartTime; e.g. with uploadStartTime
        // 1000, lastModified 1000 returns and 1001 proceeds. Being offline also returns with the
        // flags kept.
        if (!file.exists() || file.lastModified() <= uploadStartTime || !NetworkUtil.isAvailable(context)) {
            return;
        }
        // The flags are cleared before the permission check, so a later foregrounding cannot queue
        // the same file twice, even if that check fails.
        isSyncing = false;
        filePath = null;
        UploadFileInfo fileInfo = new UploadFileInfo();
        fileInfo.path = path;
        fileInfo.size = file.length();
        // A fresh client is built from stored credentials, falling back to the AppConfig default
        // ports when none are stored.
        ApiService apiService = new ApiService(context, PreferenceHelper.getUserId(context), PreferenceHelper.getTokenId(context),
                PreferenceHelper.getDomain(context), PreferenceHelper.getString("eacp", AppConfig.DEFAULT_EACP, context),
                PreferenceHelper.getString("efast", AppConfig.DEFAULT_EFAST, context));
        // Multipart threshold comes from "part_min_size", defaulting to 1024*1024*4 = 4194304
        // bytes.
        new UploadHelper(context, apiService, PreferenceHelper.getInt2("part_min_size", 1024 * 1024 * 4, context))
                .prepareTarget(fileInfo);
    }

    /**
     * new File never returns null, so only the existence check decides the result.
     */
    private boolean fileExists(String path) {
        File file = new File(path);
        return file != null && file.exists();
    }
}
