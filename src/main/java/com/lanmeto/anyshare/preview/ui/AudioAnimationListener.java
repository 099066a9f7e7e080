/*
 * Finishes a play or pause animation by driving the activity's players. When the animation ends, a
 * forward listener starts whichever of onlinePlayer and audioPlayer is non-null, and a reverse
 * listener pauses them. Start, repeat and cancel do nothing, so a cancelled animation leaves the
 * players as they were.
 */
package com.lanmeto.anyshare.preview.ui;

import android.animation.Animator;

class AudioAnimationListener implements Animator.AnimatorListener {
    final AudioPlayActivity activity;
    /**
     * Set at construction: true starts playback when the animation ends, false pauses it.
     */
    final boolean forward;

    AudioAnimationListener(AudioPlayActivity activity, boolean forward) {
        this.activity = activity;
        this.forward = forward;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (activity.onlinePlayer != null || activity.audioPlayer != null) {
            if (forward) {
                if (activity.onlinePlayer != null) {
                    activity.onlinePlayer.start();
                }
                if (activity.audioPlayer != null) {
                    activity.audioPlayer.start();
                }
            } else {
                if (activity.onlinePlayer != null) {
                    activity.onlinePlayer.pause();
                }
                if (activity.audioPlayer != null) {
                    activity.audioPlayer.pause();
                }
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }
}
