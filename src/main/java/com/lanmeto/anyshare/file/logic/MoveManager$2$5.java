package com.lanmeto.anyshare.file.logic;

import com.lanmeto.anyshare.file.presenter.FileDeleteNoAttrDialogManager;

class MoveManager$2$5 implements FileDeleteNoAttrDialogManager.IOnClickLitener {
    final MoveFolderCallback context;

    MoveManager$2$5(MoveFolderCallback context) {
        this.context = context;
    }

    @Override
    public void onClick() {
        // On click, continues the folder queue using owner.mode rather than the mode of the failed
        // request.
        context.owner.moveItems(context.items, context.selectedItems, context.resultItems, context.owner.mode, context.destItem);
    }
}
