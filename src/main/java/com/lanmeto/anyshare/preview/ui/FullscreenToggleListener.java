/*
 * Handles the video view's full-screen button by flipping the activity between landscape and
 * portrait. isPrepared records which of the two was last requested. The method also sets
 * isSeeking, so OrientationListener holds off forcing an orientation until the device is
 * physically turned to match.
 */
package com.lanmeto.anyshare.preview.ui;

import android.content.pm.ActivityInfo;

import com.lanmeto.anyshare.appwidght.videoplay.CustomVideoView;

/**
 * 全屏切换监听器
 */
class FullscreenToggleListener implements CustomVideoView.FullScreenClickListener {
    final VideoPlayActivity activity;

    FullscreenToggleListener(VideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFullScreenClick() {
        activity.isSeeking = true;
        if (!activity.isPrepared) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            activity.videoView.setFullScreenIcon(true);
            activity.isPrepared = true;
            activity.isAutoPlay = false;
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            activity.videoView.setFullScreenIcon(false);
            activity.isPrepared = false;
            activity.isVisible = false;
        }
    }
}
