/*
 * Receives the result of the play request that AudioTranscodeCallback makes. On success it
 * switches the activity's filePath to the local cache path and has onlinePlayer play it; on error
 * onlinePlayer plays whatever filePath already held.
 */
package com.lanmeto.anyshare.preview.ui;

import com.example.asacpubliclibrary.client.FileClient;

class AudioDownloadCallback implements FileClient.PlayCallback {
    final AudioTranscodeCallback parent;
    final String localPath;

    AudioDownloadCallback(AudioTranscodeCallback parent, String localPath) {
        this.parent = parent;
        this.localPath = localPath;
    }

    @Override
    public void onReady() {
        parent.activity.filePath = localPath;
        parent.activity.onlinePlayer.play(parent.activity.filePath);
    }

    @Override
    public void onError() {
        parent.activity.onlinePlayer.play(parent.activity.filePath);
    }
}
