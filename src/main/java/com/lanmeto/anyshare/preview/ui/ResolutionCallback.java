/*
 * Receives the result of preparing one quality's stream URL for VideoPlayActivity. When the stream
 * is ready, it records the URL and starts playback; on error, it clears the field that quality
 * maps to.
 */
package com.lanmeto.anyshare.preview.ui;

import com.example.asacpubliclibrary.client.FileClient;

/**
 * 清晰度回调
 */
class ResolutionCallback implements FileClient.PlayCallback {
    final VideoPlayActivity activity;
    final String quality;
    final String url;

    ResolutionCallback(VideoPlayActivity activity, String quality, String url) {
        this.activity = activity;
        this.quality = quality;
        this.url = url;
    }

    @Override
    public void onReady() {
        // "sd" stores into highUrl and any other quality into lowUrl. startPlayback runs in
        // both cases.
        if ("sd".equals(quality)) {
            activity.highUrl = url;
            activity.startPlayback();
        } else {
            activity.lowUrl = url;
            activity.startPlayback();
        }
    }

    @Override
    public void onError() {
        // Uses the same mapping as onReady, so a later read of that field sees null instead of a
        // URL for the failed quality.
        if ("sd".equals(quality)) {
            activity.highUrl = null;
        } else {
            activity.lowUrl = null;
        }
    }
}
