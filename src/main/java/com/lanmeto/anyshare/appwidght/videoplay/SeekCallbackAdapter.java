package com.lanmeto.anyshare.appwidght.videoplay;

/**
 * Stores the playback position chosen by a seek gesture in the video view
 */
class SeekCallbackAdapter implements VolumeBrightnessGestureListener.SeekListener {

    final CustomVideoView videoView;

    SeekCallbackAdapter(CustomVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onSeek(int seekTarget) {
        // A value of 0 or more marks a pending seek. The touch listener applies it on ACTION_UP
        // and resets it to -1.
        videoView.lastState = seekTarget;
    }
}
