package com.lanmeto.anyshare.file.logic;

import android.os.Parcelable;

import com.example.asacpubliclibrary.bean.ANObjectItem;

import java.util.ArrayList;

/**
 * 文件列表页面的视图接口
 */
public interface FileListView {
    void removeItemAt(int index);

    void showItemDetail(ANObjectItem item);

    void showItemMenu(ANObjectItem item, int position);

    void showItems(ArrayList<ANObjectItem> files);

    /**
     * listViewState is the state saved from the list view, used to restore the scroll position
     * along with the items.
     */
    void restoreItems(ArrayList<ANObjectItem> files, Parcelable listViewState);

    /**
     * sortKey takes the values FileSortListener sets, "name" or "time".
     */
    void showSortedItems(ArrayList<ANObjectItem> files, String sortKey);

    void setLoading(boolean isLoading);

    void hideLoading();

    void showFolderItems(ArrayList<ANObjectItem> files);

    void showMessage(String message);

    void setRefreshing(boolean refresh);

    void setEditable(boolean state);

    void showTitle(String title);

    void showProgress(String message);

    void refreshList();

    void setMoreVisible(boolean visible);

    void setSearchMode(boolean searchMode);

    void showEmpty();

    void setNavigationEnabled(boolean b);

    void hideEmpty();

    void setSelectMode(boolean selectMode);

    void updateTitleBar();

    void setToolbarVisible(boolean aBoolean);

    void showBusy();

    void setMenuEnabled(boolean b);

    void hideBusy();

    void reloadList();
}
