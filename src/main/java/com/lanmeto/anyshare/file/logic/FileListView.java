/*
 * Declares the view side of the file list screen. Presenters call it to show, restore or update
 * item lists, and to toggle loading, busy and progress indicators, the title bar, selection state
 * and operation dialogs. FileOperationPresenter uses it during a move batch: showProgress and
 * showBusy at the start, then setMoreVisible and hideLoading from its callbacks. At the end it
 * calls hideBusy, updateTitleBar, showFolderItems and showEmpty.
 */
package com.lanmeto.anyshare.file.logic;

import android.os.Parcelable;

import com.example.asacpubliclibrary.bean.ANObjectItem;

import java.util.ArrayList;

/**
 * 文件列表页面的视图接口
 */
public interface FileListView {
    void setTitle(String title);

    void showList(ArrayList<ANObjectItem> files);

    void restoreList(ArrayList<ANObjectItem> files, Parcelable listViewState);

    void updateList(ArrayList<ANObjectItem> files);

    void showFolderItems(ArrayList<ANObjectItem> files);

    void showError(ArrayList<ANObjectItem> files, String errorMessage);

    void showEmpty();

    void notifyDataChanged();

    void updateItem(int position);

    void showLoading(String message);

    void dismissLoading();

    void hideLoading();

    void setLoading(boolean isLoading);

    void setMultiSelectVisible(boolean visible);

    void setEditable(boolean state);

    void setMoreVisible(boolean visible);

    void setAllSelectState(boolean allSelected);

    void updateTitleBar();

    void showItemOperate(ANObjectItem item, int position);

    void showOperate(ANObjectItem item);

    void hideOperateDialog();

    void postLayoutState(boolean enabled);

    void postTaskViewState(boolean enabled);

    void postEnableState(boolean enabled);

    void setWaitingOperation(boolean enabled);

    void showProgress(String message);

    void showBusy();

    void hideBusy();

    void showLoadingDialog();

    void dismissProgressDialog();

    void reloadList();
}
