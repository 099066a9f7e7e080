/*
 * Forwards choices from the file operation dialog to the page's presenter. These are rename, new
 * folder, delete confirmation, the upload source choices, and loading server info. createFolder
 * also gets the page's current sort order and key.
 */
package com.lanmeto.anyshare.file.logic;

import com.lanmeto.anyshare.customview.FileOperateDialogManager;
import com.example.asacpubliclibrary.bean.ANObjectItem;

class FileOperateListener implements FileOperateDialogManager.OperateListener {

    final FileListPage page;

    FileOperateListener(FileListPage page) {
        this.page = page;
    }

    @Override
    public void onFileRenamed(String name, ANObjectItem item, int position) {
        // The list position is passed so the presenter can update that one row.
        page.filePresenter.renameItem(item, name, position);
    }

    @Override
    public void onFolderCreated(String name) {
        page.filePresenter.createFolder(name, page.sortOrder, page.sortKey);
    }

    @Override
    public void onDeleteConfirmed() {
        page.filePresenter.deleteSelected();
    }

    @Override
    public void onPicUploadChosen() {
        page.filePresenter.uploadImage();
    }

    @Override
    public void onVideoUploadChosen() {
        page.filePresenter.uploadVideo();
    }

    @Override
    public void onFileUploadChosen() {
        page.filePresenter.uploadFile();
    }

    @Override
    public void onCameraUploadChosen() {
        page.filePresenter.uploadCamera();
    }

    @Override
    public void onAudioUploadChosen() {
        page.filePresenter.uploadMusic();
    }

    @Override
    public void onSuperTableChosen() {
        page.filePresenter.loadServerInfo();
    }
}
