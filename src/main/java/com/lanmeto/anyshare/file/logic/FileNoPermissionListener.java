package com.lanmeto.anyshare.file.logic;

import com.lanmeto.anyshare.file.presenter.FileDeleteNoAttrDialogManager;

class FileNoPermissionListener implements FileDeleteNoAttrDialogManager.IOnClickLitener {
    final FileCopyCallback context;

    FileNoPermissionListener(FileCopyCallback context) {
        this.context = context;
    }

    @Override
    public void onClick() {
        // On click, resumes the remaining files using page.secondMode, which a recorded choice
        // may change.
        context.page.processConflicts(context.allItems, context.pendingItems, context.page.secondMode, context.targetItem);
    }
}
