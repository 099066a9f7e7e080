package com.lanmeto.anyshare.customview;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Saves the current address row when the keyboard action key is pressed.
 */
class MailEditorActionListener implements TextView.OnEditorActionListener {
    final MailLayout layout;

    MailEditorActionListener(MailLayout layout) {
        this.layout = layout;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only a down event, or an IME action with no event, is handled, and only a valid address moves on.
        switch (event == null ? KeyEvent.ACTION_DOWN : event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                if (this.layout.isValidEmail(this.layout.editText)) {
                    this.layout.enterClickListener.onEditDone();
                    this.layout.markAsSaved();
                }
                break;
            default:
                break;
        }
        // Always true, so the keyboard's default action never runs.
        return true;
    }
}
