/*
 * Plays a given URL while handing the video view the activity's current highUrl and lowUrl.
 */
package com.lanmeto.anyshare.preview.ui;

import com.lanmeto.anyshare.preview.model.PlayInfo;

/**
 * 播放URL运行线程
 */
class PlayUrlRunnable implements Runnable {
    final VideoPlayActivity activity;
    final String url;

    PlayUrlRunnable(VideoPlayActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        PlayInfo playInfo = new PlayInfo();
        // highUrl and lowUrl are read when run executes, not when the runnable is built, so values
        // stored by ResolutionCallback in between are picked up.
        playInfo.highQualityUrl = activity.highUrl;
        playInfo.lowQualityUrl = activity.lowUrl;
        playInfo.playType = 1;
        activity.videoView.setInfo(playInfo);
        activity.videoView.playUrl(url, 0);
    }
}
