/*
 * Runs a copy or move of chosen items into a destination folder for a file list view. start asks
 * the server to check the destination, and its callback feeds moveItems, which sends one folder
 * per call and is called again from each folder callback until that queue is empty.
 * processConflicts then starts the files the same way through FileCopyCallback. The mode fields,
 * the dialogs, pendingRefresh and showFailure are shared with those callbacks, which read and set
 * them directly, and finish resets the dialogs, redraws the list and clears running.
 */
package com.lanmeto.anyshare.file.logic;

import android.content.Context;

import com.lanmeto.anyshare.file.presenter.CloudFileOperatePresenter;
import com.lanmeto.anyshare.file.presenter.FileDeleteNoAttrDialogManager;
import com.lanmeto.anyshare.util.ListUtils;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.client.ApiService;

import java.util.ArrayList;

public class MoveManager {
    Context context;
    private ApiService client;

    FileListView view;

    FileDeleteNoAttrDialogManager notFoundDialog;
    FileDeleteNoAttrDialogManager sourceNoPermissionDialog;
    FileDeleteNoAttrDialogManager classifiedDialog;
    FileDeleteNoAttrDialogManager sameTypeNoEditDialog;
    FileDeleteNoAttrDialogManager differentTypeDialog;
    FileDeleteNoAttrDialogManager lockedDialog;
    FileDeleteNoAttrDialogManager quotaDialog;
    FileDeleteNoAttrDialogManager mergeQuotaDialog;
    SameNameMenuManager sameNameMenuManager;

    /* Сведения о состоянии операции. */
    int mode = 1;
    /**
     * Mode used for files; resetDialogs sets it, like mode, to 2 for a copy and 1 for a move.
     */
    int secondMode = 1;
    /**
     * When true, processConflicts discards the file queue, so only folders are sent.
     */
    private boolean checkSameName;
    boolean isCopy = false;
    private boolean running = false;
    /**
     * Set by a successful folder copy; makes finish reload the list unless showFailure is also
     * set.
     */
    boolean pendingRefresh = false;
    /**
     * Set when the network is lost mid-run; finish then shows the local list, and this takes
     * priority over pendingRefresh.
     */
    boolean showFailure = false;

    public MoveManager(Context context, ApiService client, FileListView view) {
        this.context = context;
        this.client = client;
        this.view = view;
        notFoundDialog = new FileDeleteNoAttrDialogManager(context, view);
        sourceNoPermissionDialog = new FileDeleteNoAttrDialogManager(context, view);
        classifiedDialog = new FileDeleteNoAttrDialogManager(context, view);
        sameTypeNoEditDialog = new FileDeleteNoAttrDialogManager(context, view);
        differentTypeDialog = new FileDeleteNoAttrDialogManager(context, view);
        lockedDialog = new FileDeleteNoAttrDialogManager(context, view);
        quotaDialog = new FileDeleteNoAttrDialogManager(context, view);
        mergeQuotaDialog = new FileDeleteNoAttrDialogManager(context, view);
        sameNameMenuManager = new SameNameMenuManager(context, view);
        mode = 1;
        secondMode = 1;
        running = false;
        showFailure = false;
    }

    public void start(CloudFileOperatePresenter controller, ArrayList<ANObjectItem> items, ANObjectItem destItem, boolean isCopyFlag) {
        isCopy = isCopyFlag;
        // 2 marks a copy and 1 a move; the callbacks compare mode against these values.
        mode = isCopyFlag ? 2 : 1;
        running = true;
        showFailure = false;
        view.showProgress(ResourceUtil.getString2(R.string.coping, context));
        view.showBusy();
        client.checkPermission(destItem.docid, 8, new CopyTargetCallback(this, items, controller, destItem));
    }

    /**
     * selectedItems holds the folders still to send and resultItems the files; each call sends
     * only the first folder, and its callback calls back here with the shortened queue.
     */
    public void moveItems(ArrayList<ANObjectItem> items, ArrayList<ANObjectItem> selectedItems, ArrayList<ANObjectItem> resultItems, int moveMode, ANObjectItem destItem) {
        if (ListUtils.isEmpty(selectedItems)) {
            // Before files, resetDialogs restores mode and secondMode to their base values, so
            // files go out with 2 for a copy or 1 for a move whatever happened during the folder
            // phase.
            resetDialogs();
            processConflicts(items, resultItems, secondMode, destItem);
        } else {
            ANObjectItem item = selectedItems.get(0);
            client.copy(item.docid, destItem.docid, moveMode, new MoveItemCallback(this, selectedItems, item, items, resultItems, destItem, moveMode));
        }
    }

    public void processConflicts(ArrayList<ANObjectItem> items, ArrayList<ANObjectItem> fileItems, int copyMode, ANObjectItem destItem) {
        if (checkSameName) {
            ListUtils.clear(fileItems);
        }
        if (ListUtils.isEmpty(fileItems)) {
            finish(items);
        } else if (!ListUtils.isEmpty(fileItems)) {
            ANObjectItem item = fileItems.get(0);
            client.copy(item.docid, destItem.docid, copyMode, new FileCopyCallback(this, fileItems, item, items, destItem, copyMode));
        }
    }

    /**
     * showFailure is checked before pendingRefresh; for example, an offline failure during a copy
     * shows the local list instead of reloading.
     */
    final void finish(ArrayList<ANObjectItem> items) {
        resetDialogs();
        view.hideBusy();
        view.updateTitleBar();
        if (showFailure) {
            view.showFolderItems(items);
        } else if (pendingRefresh) {
            view.reloadList();
        } else {
            view.showFolderItems(items);
        }
        view.showEmpty();
        running = false;
    }

    private void resetDialogs() {
        notFoundDialog.setShowDialog(true);
        sourceNoPermissionDialog.setShowDialog(true);
        classifiedDialog.setShowDialog(true);
        sameTypeNoEditDialog.setShowDialog(true);
        differentTypeDialog.setShowDialog(true);
        lockedDialog.setShowDialog(true);
        quotaDialog.setShowDialog(true);
        mergeQuotaDialog.setShowDialog(true);
        sameNameMenuManager.reset();
        mode = isCopy ? 2 : 1;
        secondMode = isCopy ? 2 : 1;
    }

    /**
     * True from start until finish runs.
     */
    public boolean isRunning() {
        return running;
    }
}
