/*
 * Recolours a dialog's positive button text from the combined state of three check boxes whenever
 * a box it listens to changes. Unlike the linked variants it sets no box itself, so the outcome is
 * the same whichever box fired.
 */
package com.lanmeto.anyshare.customview;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.customview.CustomDialog;
import com.lanmeto.libcommon.util.ResourceUtil;

class CheckStateColorListener implements CompoundButton.OnCheckedChangeListener {
    final FileOperateDialogManager manager;
    final CheckBox firstBox;
    final CheckBox secondBox;
    final CheckBox thirdBox;
    final CustomDialog.Builder dialogBuilder;

    CheckStateColorListener(FileOperateDialogManager manager, CheckBox firstBox, CheckBox secondBox, CheckBox thirdBox, CustomDialog.Builder dialogBuilder) {
        this.manager = manager;
        this.firstBox = firstBox;
        this.secondBox = secondBox;
        this.thirdBox = thirdBox;
        this.dialogBuilder = dialogBuilder;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Only the all-unchecked case gives gray; e.g. unchecking the single checked box turns the
        // text gray, and any one checked box gives blue. The button argument is not read.
        if(!this.firstBox.isChecked() && !this.secondBox.isChecked() && !this.thirdBox.isChecked()) {
            this.dialogBuilder.setPositiveTextColor(ResourceUtil.getColor2(R.color.gray_767578, this.manager.context));
        } else {
            this.dialogBuilder.setPositiveTextColor(ResourceUtil.getColor2(R.color.blue_007FFA, this.manager.context));
        }
    }
}
