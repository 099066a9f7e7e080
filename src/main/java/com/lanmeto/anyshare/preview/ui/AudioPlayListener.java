package com.lanmeto.anyshare.preview.ui;

import com.lanmeto.anyshare.global.ErrorToast;
import com.lanmeto.anyshare.preview.player.PlayerCallback;

/**
 * The control shows the playing state after prepare or start. Pause, error and completion turn it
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
        activity.setPlayState(true);
        activity.updateAnimation(true, false);
    }

    @Override
    public void onPause() {
        activity.setPlayState(false);
        activity.updateAnimation(false, true);
    }

    @Override
    public void onStart() {
        activity.setPlayState(true);
        activity.updateAnimation(false, false);
    }

    @Override
    public void onError(int errNo) {
        activity.setPlayState(false);
        activity.updateAnimation(false, true);
        ErrorToast.showError(activity.context, errNo, activity.item.docname);
    }

    @Override
    public void onCompletion() {
        activity.setPlayState(false);
        activity.updateAnimation(false, true);
    }
}
