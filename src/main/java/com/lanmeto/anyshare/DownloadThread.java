/*
 * Runs off the main thread and works directly on AppStartActivity's fields apkDir, progress,
 * downloading and versionInfo, reporting only through activity.handler. A run ends in one of three
 * ways: complete with message 4, failed with message 5, or cancelled with no message.
 */
package com.lanmeto.anyshare;

import com.example.asacpubliclibrary.utils.SdcardFileUtil;
import com.lanmeto.eshare.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new APK into apkDir, reporting progress (3), then done (4) or failed (5). Cancel
 * (downloading set to false) stops it and deletes the part.
 */
class DownloadThread extends Thread {
    final AppStartActivity activity;

    DownloadThread(AppStartActivity activity) {
        this.activity = activity;
        // Set before the thread runs, so a cancel tapped at once is not overwritten.
        activity.downloading = true;
    }

    @Override
    public void run() {
        // Falls back to internal files when external storage is unavailable; apkDir records the
        // choice for installApk.
        File dir = activity.getExternalFilesDir(null) != null ? activity.getExternalFilesDir(null) : activity.getFilesDir();
        activity.apkDir = dir.getAbsolutePath();
        File apk = new File(dir, activity.getString(R.string.newapk_name));
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(activity.versionInfo.getApkUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any status other than 200 goes to the catch below as a failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            // -1 when the server sends no length.
            long total = conn.getContentLength();
            long done = 0;
            InputStream in = conn.getInputStream();
            OutputStream out = null;
            try {
                out = new FileOutputStream(apk);
                byte[] buf = new byte[8192];
                int n;
                // downloading is tested before each read, so a cancel takes effect within one 8 KB
                // chunk.
                while (activity.downloading && (n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    // done is a long, so done * 100 cannot overflow: 30,000,000 bytes times 100 is
                    // beyond int range. For example, 4,096,000 of 8,192,000 gives 50, and with no
                    // known length the percent stays 0.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // A message goes out only when the whole percent changes or the last byte
                    // arrives; with the length unknown, Math.max shows done/done.
                    if (percent != activity.progress || done == total) {
                        activity.progress = percent;
                        activity.handler.obtainMessage(3, SdcardFileUtil.formatSize(done) + "/" + SdcardFileUtil.formatSize(Math.max(total, done))).sendToTarget();
                    }
                }
            } finally {
                if (out != null) {
                    out.close();
                }
                in.close();
                conn.disconnect();
            }
            // Cancelled: the partial file is removed and nothing is posted, because the cancel
            // listener has already dismissed the dialog and moved on.
            if (!activity.downloading) {
                apk.delete();
                return;
            }
            activity.downloading = false;
            activity.handler.sendEmptyMessage(4);
        } catch (Exception e) {
            // On failure the partial file is removed; message 5 is sent only if no cancel came
            // first.
            apk.delete();
            if (activity.downloading) {
                activity.downloading = false;
                activity.handler.sendEmptyMessage(5);
            }
        }
    }
}
