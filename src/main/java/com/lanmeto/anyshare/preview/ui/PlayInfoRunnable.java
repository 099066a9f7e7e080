/*
 * Starts playback of the activity's originalPath through the video view. The path serves as both
 * the high- and low-quality URL, with playType 1, and playUrl gets 0 as its second argument.
 */
package com.lanmeto.anyshare.preview.ui;

import com.lanmeto.anyshare.preview.model.PlayInfo;

/**
 * 播放信息运行线程
 */
class PlayInfoRunnable implements Runnable {
    final VideoPlayActivity activity;

    PlayInfoRunnable(VideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PlayInfo playInfo = new PlayInfo();
        playInfo.highQualityUrl = activity.originalPath;
        playInfo.lowQualityUrl = activity.originalPath;
        playInfo.playType = 1;
        activity.videoView.setInfo(playInfo);
        activity.videoView.playUrl(activity.originalPath, 0);
    }
}
