/*
 * Maps the action buttons in an expanded list row to presenter calls. The tapped row first becomes
 * the only selected item, so each action works on that single item. Afterwards all groups are
 * collapsed, except when the move action is refused at the root.
 */
package com.lanmeto.anyshare.file.logic;

import android.os.Parcelable;

import com.lanmeto.anyshare.file.ui.FileListAdapter;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;

class FileMenuActionListener implements FileListAdapter.OnChildActionListener {

    final FileListPage page;

    FileMenuActionListener(FileListPage page) {
        this.page = page;
    }

    @Override
    public void onChildClick(int position, int action) {
        // Selecting only this row is needed before the switch, because the presenter's actions
        // work on the current selection.
        page.filePresenter.selectOnly(position);
        switch (action) {
            case 0:
                Parcelable state = page.listView.getOnSaveInstanceState();
                // Action 0 opens the chosen item and passes the list's saved scroll state so it
                // can be restored on return.
                page.filePresenter.handleChosenOpen(state, page.sortOrder, page.sortKey);
                break;
            case 1:
                page.filePresenter.downloadSelected(false);
                break;
            case 2:
                page.filePresenter.copyLink();
                break;
            case 3:
                page.filePresenter.shareLink();
                break;
            case 4:
                page.filePresenter.handleSelection();
                break;
            case 5:
                page.filePresenter.refreshChosenItems();
                break;
            case 6:
                // Action 6 calls startDestChooser(1), which is the same call as
                // FileMoreOperateListener.onMove. With no current item it shows a toast and
                // returns before the groups are collapsed.
                if (page.filePresenter.getCurrentItem() == null) {
                    ToastUtil.show(page.context, R.string.file_move_root_unable);
                    return;
                }
                page.filePresenter.startDestChooser(1);
                break;
            case 7:
                // Action 7 calls startDestChooser(0), which is the same call as onCopy. As the
                // last case it needs no break.
                page.filePresenter.startDestChooser(0);
        }
        page.listView.collapseAllGroups();
    }
}
