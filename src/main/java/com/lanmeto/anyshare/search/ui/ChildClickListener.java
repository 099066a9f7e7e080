/*
 * Forwards a menu tap from the child row under one search result to the adapter's item listener,
 * pairing the stored group position with the tapped type.
 */
package com.lanmeto.anyshare.search.ui;

import com.lanmeto.anyshare.file.ui.GroupLayout;

class ChildClickListener implements GroupLayout.OnGroupItemClickListener {
    final ExpandSearchAdapter adapter;
    final int position;

    ChildClickListener(ExpandSearchAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onGroupItemClick(int type) {
        this.adapter.itemClickListener.onItemAction(this.position, type);
    }
}
