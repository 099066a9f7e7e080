/*
 * Player callbacks for CustomVideoView that update its buttons, loading overlay and info.playState
 * as the player prepares, seeks, completes, fails or loses its surface. Resume and surface
 * creation are ignored.
 */
package com.lanmeto.anyshare.appwidght.videoplay;

import android.view.View;

import com.lanmeto.anyshare.global.ErrorToast;
import com.lanmeto.anyshare.preview.player.VideoPlayerManager;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;

class PlayerStateListener implements VideoPlayerManager.VideoPlayerCallback {
    final CustomVideoView videoView;

    PlayerStateListener(CustomVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onSurfaceCreated() {
    }

    @Override
    public void onSurfaceDestroyed() {
        // Losing the surface pauses playback only if it was playing, but marks wasPaused whenever
        // a player exists.
        if (this.videoView.player != null && this.videoView.player.player != null) {
            if (this.videoView.player.player.isPlaying()) {
                this.videoView.pausePlayback();
            }
            this.videoView.wasPaused = true;
        }
    }

    @Override
    public void onPrepared2() {
        this.videoView.setupGestures();
    }

    @Override
    public void onSeekComplete2() {
        this.videoView.hideLoading();
        int previousState = this.videoView.info.playState;
        this.videoView.info.playState = 101;
        // 101 is stored first, but a seek from a paused (102) or finished (104) state calls
        // pausePlayback, which leaves 102 and keeps playback paused.
        if (previousState == 104 || previousState == 102) {
            this.videoView.pausePlayback();
        }
    }

    @Override
    public void onCompletion2() {
        this.videoView.progressBar.setProgress(0);
        this.videoView.currentTimeText.setText("00:00");
        // The current-time part is left empty, so the text reads " / " followed by durationText.
        this.videoView.totalTimeText.setText(String.format("%s / %s", "", this.videoView.durationText));
        this.videoView.info.playState = 104;
        this.videoView.pauseButton.setImageResource(R.drawable.study_video_pause);
        this.videoView.playIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError2(int error) {
        ErrorToast.showErrorMessage(this.videoView.context, error, this.videoView.title, ResourceUtil.getString2(R.string.video_play_error,this.videoView.context));
        this.videoView.pauseButton.setImageResource(R.drawable.study_video_pause);
        this.videoView.playIcon.setVisibility(View.VISIBLE);
        // Storing 103 makes the next play tap go through restartPlayback instead of resuming.
        this.videoView.info.playState = 103;
    }
}
