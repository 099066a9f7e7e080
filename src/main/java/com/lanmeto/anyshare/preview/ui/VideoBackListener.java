/*
 * Forwards the video view's own back button to the activity's onBackPressed, so it acts like the
 * system back key.
 */
package com.lanmeto.anyshare.preview.ui;

import com.lanmeto.anyshare.appwidght.videoplay.CustomVideoView;

/**
 * 视频返回监听器
 */
class VideoBackListener implements CustomVideoView.BackPressListener {
    final VideoPlayActivity activity;

    VideoBackListener(VideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackPress() {
        activity.onBackPressed();
    }
}
