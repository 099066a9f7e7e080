/*
 * Both outcomes of the network check do the same thing: they reload the grouped history and call
 * openItem directly, without the file-info request and permission check, printing any exception.
 */
package com.lanmeto.anyshare.recently.ui;

import com.lanmeto.anyshare.util.NetworkUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;

class PermissionResultCallback implements NetworkUtil.PermissionCallback {
    final ItemClickListener outer;
    final ANObjectItem item;

    PermissionResultCallback(ItemClickListener outer, ANObjectItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public void onAllowed() {
        try {
            outer.fragment.openItem(outer.fragment.context, item, outer.fragment.historyDBHelper.getAllGroupedItems(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handled the same as onAllowed, so the item is still opened when the check is denied.
     */
    @Override
    public void onDenied() {
        try {
            outer.fragment.openItem(outer.fragment.context, item, outer.fragment.historyDBHelper.getAllGroupedItems(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
