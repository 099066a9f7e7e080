/*
 * Touch listener for the video view that finishes each gesture when the finger lifts. It toggles
 * the controls, hides the gesture overlay and applies any position a seek gesture left in
 * videoView.lastState. It also clears the mode it shares with VolumeBrightnessGestureListener.
 * Every event, including the lift, is then passed to the view's gesture detector, and that call's
 * result is returned.
 */
package com.lanmeto.anyshare.appwidght.videoplay;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

// Listening for Gestures on the Video Playback Interface
class GestureTouchListener implements View.OnTouchListener {

    final CustomVideoView videoView;
    final VolumeBrightnessGestureListener gestureDetector;

    GestureTouchListener(CustomVideoView videoView, VolumeBrightnessGestureListener gestureListener) {
        this.videoView = videoView;
        this.gestureDetector = gestureListener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                videoView.toggleControls();
                videoView.flingLayout.setVisibility(View.GONE);

                // a seek gesture left a target position: apply it
                if (videoView.lastState >= 0) {
                    if (videoView.player != null && videoView.player.player != null) {
                        videoView.showLoading();
                        videoView.player.player.seekTo(videoView.lastState);
                    }
                    // Zeroing both lets the next seek gesture take a fresh snapshot of the current
                    // position.
                    gestureDetector.setSeekTarget(0);
                    gestureDetector.setSeekState(0);
                    videoView.lastState = -1;
                }
                // currentMode is static, so resetting it here lets the next gesture choose seek,
                // volume or brightness anew.
                VolumeBrightnessGestureListener.currentMode = -1;
                break;
            default:
                break;
        }
        return videoView.gestureDetector.onTouchEvent(event);
    }
}
