package com.lanmeto.anyshare.file.logic;

import com.lanmeto.anyshare.file.presenter.FileDeleteNoAttrDialogManager;

class FolderMergeQuotaListener implements FileDeleteNoAttrDialogManager.IOnClickLitener {
    final MoveItemCallback context;

    FolderMergeQuotaListener(MoveItemCallback context) {
        this.context = context;
    }

    @Override
    public void onClick() {
        // On click, resumes the remaining folders with manager.mode, which a recorded same-name
        // choice may have changed.
        context.manager.moveItems(context.pendingItems, context.items, context.fileItems, context.manager.mode, context.targetItem);
    }
}
