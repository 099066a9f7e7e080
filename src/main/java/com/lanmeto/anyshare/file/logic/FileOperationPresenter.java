/*
 * Runs a move batch on the server with ApiService and reports progress through FileListView. start
 * checks the destination's permission and hands control to FileMoveCallback. That callback calls
 * copyItems, which sends folders one at a time through MoveFolderCallback and then files through
 * copyNext and MoveFileCallback. The nine dialog managers are shared with those callbacks, and
 * resetDialogs turns each back to showing with setShowDialog(true). pageMode and sortMode are set
 * back to 1 at the same time, before the file phase and when a batch ends.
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

/**
 * Runs move batches: folders go first, the head of folderItems on each call, then files go one at
 * a time through copyNext. isRunning is true from start until finishOperation.
 */
public class FileOperationPresenter {

    int pageMode = 1;
    int sortMode = 1;
    private ApiService apiClient;
    Context context;
    FileListView view;
    FileDeleteNoAttrDialogManager deleteDialog;
    FileDeleteNoAttrDialogManager replaceDialog;
    FileDeleteNoAttrDialogManager overwriteDialog;
    FileDeleteNoAttrDialogManager lockedDialog;
    FileDeleteNoAttrDialogManager typeConflictDialog;
    FileDeleteNoAttrDialogManager lockedMoveDialog;
    FileDeleteNoAttrDialogManager quotaDialog;
    FileDeleteNoAttrDialogManager permissionDialog;
    SameNameMenuManager sameNameMenu;
    private boolean inProgress = false;
    private boolean clearSourceOnFinish;

    public FileOperationPresenter(Context context, ApiService apiClient, FileListView view) {
        this.context = context;
        this.apiClient = apiClient;
        this.view = view;
        this.deleteDialog = new FileDeleteNoAttrDialogManager(context, view);
        this.replaceDialog = new FileDeleteNoAttrDialogManager(context, view);
        this.overwriteDialog = new FileDeleteNoAttrDialogManager(context, view);
        this.lockedDialog = new FileDeleteNoAttrDialogManager(context, view);
        this.typeConflictDialog = new FileDeleteNoAttrDialogManager(context, view);
        this.lockedMoveDialog = new FileDeleteNoAttrDialogManager(context, view);
        this.quotaDialog = new FileDeleteNoAttrDialogManager(context, view);
        this.permissionDialog = new FileDeleteNoAttrDialogManager(context, view);
        this.sameNameMenu = new SameNameMenuManager(context, view);
        this.pageMode = 1;
        this.sortMode = 1;
        this.inProgress = false;
    }

    public void start(CloudFileOperatePresenter operatorView, ArrayList<ANObjectItem> items, ANObjectItem destItem) {
        this.view.showProgress(ResourceUtil.getString(R.string.moving, this.context));
        this.view.showBusy();
        this.inProgress = true;
        // destItem must not be null, since its docid is read here. The move itself begins only
        // from the callback's onSuccess.
        this.apiClient.checkPermission(destItem.docid, 8, new FileMoveCallback(this, items, operatorView, destItem));
    }

    public void copyItems(ArrayList<ANObjectItem> allItems, ArrayList<ANObjectItem> folderItems, ArrayList<ANObjectItem> fileItems, int copyMode, ANObjectItem destItem) {
        // Once no folders remain, the dialogs are reset before the file phase, and files are
        // always sent with mode 1.
        if (ListUtils.isEmpty(folderItems)) {
            this.resetDialogs();
            this.copyNext(allItems, fileItems, 1, destItem);
        } else {
            final ANObjectItem folder = folderItems.get(0);
            // Only the head folder is sent now. The next step waits for MoveFolderCallback.
            this.apiClient.transfer(folder.docid, destItem.docid, copyMode, new MoveFolderCallback(this, allItems, folder, folderItems, fileItems, destItem, copyMode));
        }
    }

    public void copyNext(ArrayList<ANObjectItem> allItems, ArrayList<ANObjectItem> fileItems, int copyMode, ANObjectItem destItem) {
        if (clearSourceOnFinish) {
            ListUtils.clear(fileItems);
        }

        // An empty file list ends the batch. Otherwise only the head file is sent, and
        // MoveFileCallback takes the next step.
        if (ListUtils.isEmpty(fileItems)) {
            this.finishOperation(allItems);
        } else if (!ListUtils.isEmpty(fileItems)) {
            final ANObjectItem file = fileItems.get(0);
            this.apiClient.transfer(file.docid, destItem.docid, copyMode, new MoveFileCallback(this, allItems, file, fileItems, destItem, copyMode));
        }
    }

    /**
     * Dialogs and modes are reset and the view updated before inProgress goes false, so
     * isRunning stays true until the list is shown.
     */
    final void finishOperation(ArrayList<ANObjectItem> allItems) {
        // The dialogs are reset here as well, so a batch that ends early leaves no dialog switched
        // off for the next batch.
        resetDialogs();
        view.hideBusy();
        view.updateTitleBar();
        view.showFolderItems(allItems);
        view.showEmpty();
        inProgress = false;
    }

    private void resetDialogs() {
        deleteDialog.setShowDialog(true);
        replaceDialog.setShowDialog(true);
        overwriteDialog.setShowDialog(true);
        lockedDialog.setShowDialog(true);
        typeConflictDialog.setShowDialog(true);
        lockedMoveDialog.setShowDialog(true);
        quotaDialog.setShowDialog(true);
        permissionDialog.setShowDialog(true);
        sameNameMenu.reset();
        pageMode = 1;
        sortMode = 1;
    }

    /**
     * Reports whether a batch started by start() has not yet reached finishOperation.
     */
    public boolean isRunning() {
        return inProgress;
    }
}
