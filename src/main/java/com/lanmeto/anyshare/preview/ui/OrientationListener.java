/*
 * Makes the activity follow the device's physical orientation, but only while the system
 * auto-rotate setting is on. Each sensor callback rereads that setting into isPaused and maps the
 * angle to a portrait or landscape band. It then requests an orientation only when isPrepared
 * shows that a change is needed. It shares isPrepared, isSeeking, isAutoPlay and isVisible with
 * FullscreenToggleListener.
 */
package com.lanmeto.anyshare.preview.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;

/**
 * 方向监听器
 */
class OrientationListener extends OrientationEventListener {
    final VideoPlayActivity activity;

    OrientationListener(VideoPlayActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // The setting is read on every sensor event, so turning auto-rotate off takes effect on
        // the next callback without re-registering the listener.
        int flag = Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        activity.isPaused = flag != 0;
        if (activity.isPaused) {
            // 判断正反横屏
            if ((orientation >= 0 && orientation <= 30) || orientation >= 330) {
                // 竖屏
                if (activity.isSeeking) {
                    // After a manual switch to landscape (isPrepared true, isAutoPlay false), this
                    // test fails, so holding the phone upright keeps landscape. isSeeking is
                    // cleared only once a reading in the landscape band passes the check further
                    // down.
                    if (!activity.isPrepared || activity.isAutoPlay) {
                        activity.isVisible = true;
                        activity.isSeeking = false;
                        activity.isPrepared = false;
                    }
                } else {
                    // Guarded by isPrepared so the orientation is requested once per change rather
                    // than on every sensor event. Angles outside both bands change nothing,
                    // including 31 to 229, 311 to 329, and the -1 reported when the device lies
                    // flat.
                    if (activity.isPrepared) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        activity.videoView.setFullScreenIcon(false);
                        activity.isPrepared = false;
                        activity.isSeeking = false;
                    }
                }
            } else if ((orientation >= 230 && orientation <= 310)) {
                // 横屏
                if (activity.isSeeking) {
                    if (activity.isPrepared || activity.isVisible) {
                        activity.isAutoPlay = true;
                        activity.isSeeking = false;
                        activity.isPrepared = true;
                    }
                } else {
                    if (!activity.isPrepared) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        activity.videoView.setFullScreenIcon(true);
                        activity.isPrepared = true;
                        activity.isSeeking = false;
                    }
                }
            }
        }
    }
}
