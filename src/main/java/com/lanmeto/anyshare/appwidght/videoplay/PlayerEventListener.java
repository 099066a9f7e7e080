/*
 * Forwards each player tick to the video view's handler as an empty message with what 10000, so
 * the work runs on the handler's looper thread.
 */
package com.lanmeto.anyshare.appwidght.videoplay;

import com.lanmeto.anyshare.preview.player.VideoPlayerManager;

class PlayerEventListener implements VideoPlayerManager.VideoTickListener {
    final CustomVideoView videoView;

    PlayerEventListener(CustomVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onTick() {
        this.videoView.handler.sendEmptyMessage(10000);
    }
}
