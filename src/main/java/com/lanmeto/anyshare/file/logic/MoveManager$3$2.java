package com.lanmeto.anyshare.file.logic;

import com.lanmeto.anyshare.file.presenter.FileDeleteNoAttrDialogManager;

class MoveManager$3$2 implements FileDeleteNoAttrDialogManager.IOnClickLitener {
    final MoveFileCallback context;

    MoveManager$3$2(MoveFileCallback context) {
        this.context = context;
    }

    @Override
    public void onClick() {
        // On click, continues the file queue with owner.secondMode rather than a fixed mode.
        context.owner.processConflicts(context.items, context.selectedItems, context.owner.secondMode, context.destItem);
    }
}
