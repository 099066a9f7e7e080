/*
 * Plays the adapter's scale animation on one row's check box each time that check box's checked
 * state changes, so a tap gives a short pop effect.
 */
package com.lanmeto.anyshare.file.ui;

import android.widget.CompoundButton;

class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {


    final FileListAdapter owner;
    final FileListAdapter.ViewHolder holder;

    CheckChangeListener(FileListAdapter owner, FileListAdapter.ViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The holder is fixed when the listener is built, so the animation targets the box of the
        // row it was bound with.
        owner.playScaleAnimation(holder.checkBox);
    }
}
