/*
 * A Runnable that, when run, shows the activity's popup in the anchor view's window, centred in
 * that window with zero offset.
 */
package com.lanmeto.anyshare.base;

import android.view.Gravity;
import android.view.View;

/**
 * Shows the activity's popup window centered on the given view.
 */
class PopupShowTask implements Runnable {
    final BaseActivity activity;
    final View anchorView;

    PopupShowTask(BaseActivity activity, View anchorView) {
        this.activity = activity;
        this.anchorView = anchorView;
    }

    @Override
    public void run() {
        // The popup is read when the task runs, not when it is built, so a popup cleared in
        // between is skipped.
        if (activity.myPopupShow != null) {
            activity.myPopupShow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        }
    }
}
