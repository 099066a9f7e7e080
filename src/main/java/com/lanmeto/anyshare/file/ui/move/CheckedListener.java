/*
 * Copies each checked-state change of a CompoundButton into the menu's checked flag, which
 * SameNameMenu later passes to its keep, replace or ignore callback.
 */
package com.lanmeto.anyshare.file.ui.move;

import android.widget.CompoundButton;

class CheckedListener implements CompoundButton.OnCheckedChangeListener{
    final SameNameMenu menu;

    CheckedListener(SameNameMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked) {
            menu.checked = true;
        }else{
            menu.checked = false;
        }
    }

}
