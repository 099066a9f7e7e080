package com.lanmeto.anyshare.file.logic;

import com.lanmeto.anyshare.file.presenter.FileDeleteNoAttrDialogManager;

class FolderLockedListener implements FileDeleteNoAttrDialogManager.IOnClickLitener {
    final MoveItemCallback context;

    FolderLockedListener(MoveItemCallback context) {
        this.context = context;
    }

    @Override
    public void onClick() {
        // On click, continues the folder queue using manager.mode rather than the mode of the failed
        // request.
        context.manager.moveItems(context.pendingItems, context.items, context.fileItems, context.manager.mode, context.targetItem);
    }
}
