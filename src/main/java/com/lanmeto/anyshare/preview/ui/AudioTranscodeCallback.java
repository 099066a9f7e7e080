/*
 * Handles the reply to an audio play-info request. A host-info reply is parsed for its docid, a
 * cache file path is derived for it, and a play request is sent whose AudioDownloadCallback later
 * points the player at that path; the item is also saved to history. Errors show a toast keyed by
 * error code, and a play-info reply always shows the not-transcoded message.
 */
package com.lanmeto.anyshare.preview.ui;

import android.widget.Toast;

import com.lanmeto.anyshare.global.ErrorToast;
import com.lanmeto.anyshare.util.CacheUtil;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.client.FileClient;

import org.json.JSONException;
import org.json.JSONObject;

class AudioTranscodeCallback implements FileClient.PlayInfoCallback {
    final AudioPlayActivity activity;

    AudioTranscodeCallback(AudioPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onHostInfo(String s, String host, int port, String token) {
        try {
            String docid = new JSONObject(s).getString("docid");
            // The cache helper is created lazily and kept on the activity, so later callbacks
            // reuse the same instance.
            if (activity.cacheUtil == null) {
                activity.cacheUtil = new CacheUtil(activity.context);
            }
            String temp = activity.cacheUtil.getCacheFile(activity.item, docid).getAbsolutePath();
            activity.client.requestPlay(docid, temp, new AudioDownloadCallback(this, temp));
            if (activity.item != null) {
                activity.historyDBHelper.saveItem(activity.item);
            }
        } catch (JSONException e) {
            Toast.makeText(activity.context, "播放失败，稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(Exception e, ConcreteInfo info) {
        // Falls back to code 1000 when no error detail came back; no toast appears at all if the
        // activity has no item.
        int errno = 1000;
        if (info != null) {
            errno = info.errorCode;
        }
        if (activity.item != null) {
            ErrorToast.showError(activity.context, errno, activity.item.docname);
        }
    }

    @Override
    public void onPlayInfo(boolean can) {
        ToastUtil.show(activity.context, R.string.audio_not_transcode);
    }

}
