package com.lanmeto.anyshare.appwidght.videoplay;

/**
 * Toggles the controls of the video view when run
 */
class PlayerRunnable implements Runnable {

    final CustomVideoView videoView;

    PlayerRunnable(CustomVideoView videoView) {
        this.videoView = videoView;
    }

    /**
     * Keeps no state of its own. Every run defers to the video view.
     */
    @Override
    public void run() {
        videoView.toggleControls();
    }
}
