/*
 * Keeps one dialog's positive button colour in step with three check boxes, and checks the first
 * box whenever the box this listens to becomes checked. The boxes and the dialog builder come from
 * a FileOperateDialogManager, whose context is used to resolve the colours.
 */
package com.lanmeto.anyshare.customview;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.customview.CustomDialog;
import com.lanmeto.libcommon.util.ResourceUtil;

class CheckLinkedListener implements CompoundButton.OnCheckedChangeListener {
    final FileOperateDialogManager manager;
    final CheckBox firstBox;
    final CheckBox secondBox;
    final CheckBox thirdBox;
    final CustomDialog.Builder dialogBuilder;

    CheckLinkedListener(FileOperateDialogManager manager, CheckBox firstBox, CheckBox secondBox, CheckBox thirdBox, CustomDialog.Builder dialogBuilder) {
        this.manager = manager;
        this.firstBox = firstBox;
        this.secondBox = secondBox;
        this.thirdBox = thirdBox;
        this.dialogBuilder = dialogBuilder;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Only a checked event reaches this branch; an uncheck leaves the first box as it is.
        if(isChecked) {
            this.firstBox.setChecked(true);
        }

        // Gray when all three boxes are unchecked, blue when any one is checked; the state is read
        // after the forced check above, so a checked event always ends blue.
        if(!this.firstBox.isChecked() && !this.secondBox.isChecked() && !this.thirdBox.isChecked()) {
            this.dialogBuilder.setPositiveTextColor(ResourceUtil.getColor2(R.color.gray_767578, this.manager.context));
        } else {
            this.dialogBuilder.setPositiveTextColor(ResourceUtil.getColor2(R.color.blue_007FFA, this.manager.context));
        }

    }
}
