/*
 * Handles the more-operations bar of FileListPage by forwarding copy, move, rename and delete to
 * the presenter. These are the same calls as row menu actions 7, 6, 5 and 4.
 */
package com.lanmeto.anyshare.file.logic;

import com.lanmeto.anyshare.customview.FileMoreOperateManager;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;

class FileMoreOperateListener implements FileMoreOperateManager.OperateListener {

    final FileListPage page;

    FileMoreOperateListener(FileListPage page) {
        this.page = page;
    }

    @Override
    public void onCopy() {
        page.filePresenter.startDestChooser(0);
    }

    @Override
    public void onMove() {
        // Move is refused with a toast when the presenter has no current item, matching menu
        // action 6.
        if (page.filePresenter.getCurrentItem() == null) {
            ToastUtil.show(page.context, R.string.file_move_root_unable);
        } else {
            page.filePresenter.startDestChooser(1);
        }
    }

    @Override
    public void onRename() {
        page.filePresenter.refreshChosenItems();
    }

    @Override
    public void onDelete() {
        page.filePresenter.handleSelection();
    }
}
