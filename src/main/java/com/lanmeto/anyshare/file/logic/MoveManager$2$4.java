package com.lanmeto.anyshare.file.logic;

import com.lanmeto.anyshare.file.presenter.FileDeleteNoAttrDialogManager;

class MoveManager$2$4 implements FileDeleteNoAttrDialogManager.IOnClickLitener {
    final MoveFolderCallback context;

    MoveManager$2$4(MoveFolderCallback context) {
        this.context = context;
    }

    @Override
    public void onClick() {
        // On click, resumes the remaining folders with owner.mode, which a recorded same-name
        // choice may have changed.
        context.owner.moveItems(context.items, context.selectedItems, context.resultItems, context.owner.mode, context.destItem);
    }
}
