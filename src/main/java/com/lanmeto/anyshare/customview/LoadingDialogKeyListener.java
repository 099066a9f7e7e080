/*
 * Passes a Back key press on the loading dialog on to the host screen's back handling, but only
 * when the dialog's context is a MainActivity.
 */
package com.lanmeto.anyshare.customview;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.lanmeto.anyshare.main.ui.MainActivity;

class LoadingDialogKeyListener implements DialogInterface.OnKeyListener {
    final LoadingProcessDialog dialog;

    LoadingDialogKeyListener(LoadingProcessDialog dialog) {
        this.dialog = dialog;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the first down event of Back counts, so repeats from a held key and the later up
        // event do nothing.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
            if ((this.dialog.context instanceof MainActivity)) {
                MainActivity mainActivity = (MainActivity) this.dialog.context;
                mainActivity.onBackPressed();
            }
        }
        // Returning false leaves the key unconsumed, so the dialog still does its own Back
        // handling afterwards.
        return false;
    }
}
