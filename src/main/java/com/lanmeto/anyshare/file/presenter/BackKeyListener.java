/*
 * Dialog key listener that passes a single Back press to the hosting MainActivity's onBackPressed,
 * so pressing Back while the dialog is open acts like Back on the screen behind it.
 */
package com.lanmeto.anyshare.file.presenter;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.lanmeto.anyshare.main.ui.MainActivity;

class BackKeyListener implements DialogInterface.OnKeyListener {
    final FileDeleteNoAttrDialogManager manager;

    BackKeyListener(FileDeleteNoAttrDialogManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the first ACTION_DOWN of Back is passed on. Repeats and ACTION_UP are ignored, so
        // one press calls onBackPressed once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && (this.manager.context instanceof MainActivity)) {
            ((MainActivity) this.manager.context).onBackPressed();
            return false;
        }
        return false;
    }
}
