package com.lanmeto.anyshare.file.logic;

/**
 * Choice 1 drops the source item from the folder queue; a recorded choice becomes owner.mode for
 * the folders that follow.
 */
class MoveManager$2$1 implements SameNameMenuManager.OnClickByRecordOndup {
    final MoveFolderCallback context;

    MoveManager$2$1(MoveFolderCallback context) {
        this.context = context;
    }

    @Override
    public void onClickByRecordOndup(boolean record, int index) {
        if (index == 1) {
            context.selectedItems.remove(context.srcItem);
        }
        if (record) {
            context.owner.mode = index;
        }
        context.owner.moveItems(context.items, context.selectedItems, context.resultItems, index, context.destItem);
    }
}
