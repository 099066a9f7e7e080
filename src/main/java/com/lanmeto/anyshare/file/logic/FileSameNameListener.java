package com.lanmeto.anyshare.file.logic;

/**
 * Choice 1 removes the source from the file queue; a recorded choice becomes page.secondMode for
 * the files that follow.
 */
class FileSameNameListener implements SameNameMenuManager.OnClickByRecordOndup {
    final FileCopyCallback context;

    FileSameNameListener(FileCopyCallback context) {
        this.context = context;
    }

    @Override
    public void onClickByRecordOndup(boolean record, int index) {
        if (index == 1) {
            context.pendingItems.remove(context.currentItem);
        }
        if (record) {
            context.page.secondMode = index;
        }
        context.page.processConflicts(context.allItems, context.pendingItems, index, context.targetItem);
    }
}
