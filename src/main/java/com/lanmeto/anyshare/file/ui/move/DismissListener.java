/*
 * Dismiss listener that holds a SameNameMenu; its onDismiss is empty, so closing the popup changes
 * no menu state.
 */
package com.lanmeto.anyshare.file.ui.move;

import android.widget.PopupWindow;

class DismissListener implements PopupWindow .OnDismissListener{
    final SameNameMenu menu;

    DismissListener(SameNameMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onDismiss() {
    }
}
