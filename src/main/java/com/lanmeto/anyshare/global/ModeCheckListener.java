/*
 * Plays the item's scale animation on the item's own checkbox whenever the checked state changes.
 * UploadListItem installs it outside selection mode.
 */
package com.lanmeto.anyshare.global;

import android.widget.CompoundButton;

class ModeCheckListener implements CompoundButton.OnCheckedChangeListener {
    final UploadListItem item;

    ModeCheckListener(UploadListItem item) {
        this.item = item;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        item.animateScale(item.checkBox);
    }
}
