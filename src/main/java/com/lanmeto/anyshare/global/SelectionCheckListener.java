/*
 * Like ModeCheckListener, it pops the item's checkbox on each checked change. setChecked installs
 * it in selection mode when the checkbox is shown.
 */
package com.lanmeto.anyshare.global;

import android.widget.CompoundButton;

class SelectionCheckListener implements CompoundButton.OnCheckedChangeListener {
    final UploadListItem item;

    SelectionCheckListener(UploadListItem item) {
        this.item = item;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        item.animateScale(item.checkBox);
    }
}
