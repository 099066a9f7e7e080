package com.lanmeto.anyshare.file.logic;

import com.lanmeto.anyshare.file.presenter.FileDeleteNoAttrDialogManager;

class MoveManager$3$5 implements FileDeleteNoAttrDialogManager.IOnClickLitener {
    final MoveFileCallback context;

    MoveManager$3$5(MoveFileCallback context) {
        this.context = context;
    }

    @Override
    public void onClick() {
        // On click, resumes the remaining files using owner.secondMode, which a recorded choice
        // may change.
        context.owner.processConflicts(context.items, context.selectedItems, context.owner.secondMode, context.destItem);
    }
}
