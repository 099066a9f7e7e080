package com.lanmeto.anyshare.file.logic;

/**
 * Choice 1 removes the source from the file queue; a recorded choice becomes owner.secondMode for
 * the files that follow.
 */
class MoveManager$3$1 implements SameNameMenuManager.OnClickByRecordOndup {
    final MoveFileCallback context;

    MoveManager$3$1(MoveFileCallback context) {
        this.context = context;
    }

    @Override
    public void onClickByRecordOndup(boolean record, int index) {
        if (index == 1) {
            context.selectedItems.remove(context.srcItem);
        }
        if (record) {
            context.owner.secondMode = index;
        }
        context.owner.processConflicts(context.items, context.selectedItems, index, context.destItem);
    }
}
