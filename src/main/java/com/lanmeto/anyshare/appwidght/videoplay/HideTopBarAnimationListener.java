/*
 * Animation listener that sets the video view's title bar to GONE once its leave animation ends,
 * so it stops taking space.
 */
package com.lanmeto.anyshare.appwidght.videoplay;

import android.view.View;
import android.view.animation.Animation;

class HideTopBarAnimationListener extends CustomVideoView.EmptyAnimationListener {
    final CustomVideoView videoView;

    HideTopBarAnimationListener(CustomVideoView videoView) {
        // The base listener is an inner class, so its constructor needs this enclosing instance.
        videoView.super();
        this.videoView = videoView;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        this.videoView.titleBar.setVisibility(View.GONE);
    }
}
