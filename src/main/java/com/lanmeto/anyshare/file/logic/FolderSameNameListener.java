package com.lanmeto.anyshare.file.logic;

/**
 * Choice 1 drops the source item from the folder queue; a recorded choice becomes manager.mode for
 * the folders that follow.
 */
class FolderSameNameListener implements SameNameMenuManager.OnClickByRecordOndup {
    final MoveItemCallback context;

    FolderSameNameListener(MoveItemCallback context) {
        this.context = context;
    }

    @Override
    public void onClickByRecordOndup(boolean record, int index) {
        if (index == 1) {
            context.items.remove(context.sourceItem);
        }
        if (record) {
            context.manager.mode = index;
        }
        context.manager.moveItems(context.pendingItems, context.items, context.fileItems, index, context.targetItem);
    }
}
