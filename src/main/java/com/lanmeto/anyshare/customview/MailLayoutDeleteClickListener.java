/*
 * Tapping a row's delete icon hands that row to its EnterClickListener's onEnterClicked, leaving
 * the owner to act on it.
 */
package com.lanmeto.anyshare.customview;

import android.view.View;

class MailLayoutDeleteClickListener implements View.OnClickListener {
    final MailLayout layout;

    MailLayoutDeleteClickListener(MailLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.enterClickListener.onEnterClicked(layout.self);
    }
}
