/*
 * Handles the server's reply to a request for a video's playback info. onHostInfo records the file
 * in recent history, reads docid from the JSON result, resolves the local cache file and starts
 * play. A JSON error or an onPlayInfo reply shows a not-transcoded toast, and onError shows an
 * error toast for the current file.
 */
package com.lanmeto.anyshare.preview.ui;

import com.lanmeto.anyshare.global.ErrorToast;
import com.lanmeto.anyshare.util.CacheUtil;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.client.FileClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * 转码回调
 */
class TranscodeCallback implements FileClient.PlayInfoCallback {
    final VideoPlayActivity activity;

    TranscodeCallback(VideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onHostInfo(String result, String quality, int id, String serverAddr) {
        if (activity.currentFile != null) {
            activity.historyDbHelper.saveItem(activity.currentFile);// 保存到最近使用
        }
        // History is saved before parsing, so the entry is kept even when the JSON below is
        // unusable.
        String docid = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            docid = jsonObject.getString("docid");

            // cacheUtil lives on the activity and is created on first use, then reused by later
            // replies.
            if (activity.cacheUtil == null) {
                activity.cacheUtil = new CacheUtil(activity.context);
            }
            File file = activity.cacheUtil.getCacheFile(activity.currentFile, docid);
            String localUrl = file.getAbsolutePath();
            // Any quality other than sd is played as od with a fixed id of 2; the id from the
            // reply is used only for sd.
            if ("sd".equals(quality)) {
                activity.startPlay(docid, localUrl, "sd", id);// 标清
            } else {
                activity.startPlay(docid, localUrl, "od", 2);// 原画
            }
        } catch (JSONException e) {
            ToastUtil.showToast(activity.context, R.string.video_not_transcode);
        }
    }

    @Override
    public void onPlayInfo(boolean isVideo) {
        ToastUtil.showToast(activity.context, R.string.video_not_transcode);
    }

    @Override
    public void onError(Exception e, ConcreteInfo errorInfo) {
        // 1000 is used when no error details arrive, and no toast is shown if there is no current
        // file to name.
        int errorCode = 1000;
        if (errorInfo != null) {
            errorCode = errorInfo.errorCode;
        }
        if (activity.currentFile != null) {
            ErrorToast.showError(activity.context, errorCode, activity.currentFile.docname);
        }
    }

}
