/*
 * Counterpart of CheckLinkedListener for unchecking: when the box it listens to becomes unchecked
 * the first box is unchecked too, then the dialog's positive text is recoloured from all three
 * boxes.
 */
package com.lanmeto.anyshare.customview;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.customview.CustomDialog;
import com.lanmeto.libcommon.util.ResourceUtil;

class UncheckLinkedListener implements CompoundButton.OnCheckedChangeListener {
    final FileOperateDialogManager manager;
    final CheckBox firstBox;
    final CheckBox secondBox;

    final CheckBox thirdBox;
    final CustomDialog.Builder dialogBuilder;

    UncheckLinkedListener(FileOperateDialogManager manager, CheckBox firstBox, CheckBox secondBox, CheckBox thirdBox, CustomDialog.Builder dialogBuilder) {
        this.manager = manager;
        this.firstBox = firstBox;
        this.secondBox = secondBox;
        this.thirdBox = thirdBox;
        this.dialogBuilder = dialogBuilder;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Only unchecking propagates; checking this box leaves the first box as it is.
        if(!isChecked) {
            this.firstBox.setChecked(false);
        }

        // Read after the first box may have been cleared, so e.g. unchecking this box while only
        // it and the first were checked ends gray, and any remaining checked box keeps the text
        // blue.
        if(!this.secondBox.isChecked() && !this.firstBox.isChecked() && !this.thirdBox.isChecked()) {
            this.dialogBuilder.setPositiveTextColor(ResourceUtil.getColor2(R.color.gray_767578, this.manager.context));
        } else {
            this.dialogBuilder.setPositiveTextColor(ResourceUtil.getColor2(R.color.blue_007FFA, this.manager.context));
        }

    }
}
