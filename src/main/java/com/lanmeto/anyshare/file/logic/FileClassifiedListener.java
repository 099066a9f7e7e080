package com.lanmeto.anyshare.file.logic;

import com.lanmeto.anyshare.file.presenter.FileDeleteNoAttrDialogManager;

class FileClassifiedListener implements FileDeleteNoAttrDialogManager.IOnClickLitener {
    final FileCopyCallback context;

    FileClassifiedListener(FileCopyCallback context) {
        this.context = context;
    }

    @Override
    public void onClick() {
        // On click, continues the file queue with page.secondMode rather than a fixed mode.
        context.page.processConflicts(context.allItems, context.pendingItems, context.page.secondMode, context.targetItem);
    }
}
