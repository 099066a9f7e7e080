package com.lanmeto.anyshare;

/**
 * Runs the update check off the main thread; the answer comes back through the handler.
 */
class UpdateCheckThread extends Thread {
    final AppStartActivity activity;

    UpdateCheckThread(AppStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.checkUpdate();
    }
}
