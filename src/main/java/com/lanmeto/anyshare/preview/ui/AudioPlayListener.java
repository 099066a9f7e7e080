package com.lanmeto.anyshare.preview.ui;

import com.lanmeto.anyshare.global.ErrorToast;
import com.lanmeto.anyshare.preview.player.PlayerCallback;

/**
 * The status bar is translucent only after prepare or start. Pause, error and completion turn it
 * back and run the reverse animation. An error also shows a toast with errNo and the item's
 * docname.
 */
class AudioPlayListener implements PlayerCallback {
    final AudioPlayActivity activity;

    AudioPlayListener(AudioPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared() {
        activity.setTranslucentStatus(true);
        activity.updateAnimation(true, false);
    }

    @Override
    public void onPause() {
        activity.setTranslucentStatus(false);
        activity.updateAnimation(false, true);
    }

    @Override
    public void onStart() {
        activity.setTranslucentStatus(true);
        activity.updateAnimation(false, false);
    }

    @Override
    public void onError(int errNo) {
        activity.setTranslucentStatus(false);
        activity.updateAnimation(false, true);
        ErrorToast.showError(activity.context, errNo, activity.item.docname);
    }

    @Override
    public void onCompletion() {
        activity.setTranslucentStatus(false);
        activity.updateAnimation(false, true);
    }
}
