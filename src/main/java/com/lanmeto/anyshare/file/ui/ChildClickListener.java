/*
 * Forwards a tap in a file row's action panel to the adapter's child listener, pairing the row's
 * group position with the tapped action index.
 */
package com.lanmeto.anyshare.file.ui;

class ChildClickListener implements GroupLayout.OnGroupItemClickListener {

    final FileListAdapter owner;
    final int groupPosition;

    ChildClickListener(FileListAdapter owner, int groupPosition) {
        this.owner = owner;
        this.groupPosition = groupPosition;
    }

    @Override
    public void onGroupItemClick(int position) {
        // setChildClickListener must have been called before any tap arrives, because the listener
        // is read here at tap time.
        owner.childClickListener.onChildClick(groupPosition, position);

    }
}
