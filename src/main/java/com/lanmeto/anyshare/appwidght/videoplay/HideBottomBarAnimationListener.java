/*
 * Animation listener that sets the video view's control container to GONE once its leave animation
 * ends.
 */
package com.lanmeto.anyshare.appwidght.videoplay;

import android.view.View;
import android.view.animation.Animation;

class HideBottomBarAnimationListener extends CustomVideoView.EmptyAnimationListener {
    final CustomVideoView videoView;

    HideBottomBarAnimationListener(CustomVideoView videoView) {
        // The qualified super call supplies the enclosing CustomVideoView that the inner base
        // class needs.
        videoView.super();
        this.videoView = videoView;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        this.videoView.surfaceContainer.setVisibility(View.GONE);
    }
}
