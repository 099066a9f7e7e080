/*
 * Calls the presenter makes on a destination folder page: setting the title, showing a list or
 * error, the loading overlay, enabling buttons and refreshing the list.
 */
package com.lanmeto.anyshare.destparent.logic;

import com.example.asacpubliclibrary.bean.ANObjectItem;

import java.util.ArrayList;

public interface DestParentFileListView {

    public void setTitle(String title);

    public void showFileList(ArrayList<ANObjectItem> items);

    public void showLoadError(ArrayList<ANObjectItem> items, String errMsg);

    public void setProgressVisible(boolean visible);

    public void onLoadComplete();

    public void onDataLoaded();//所有数据加载完毕，无论成功失败

    public void showLoading(String loadingText);

    public void setOperationEnabled(boolean b);

    public void notifyDataChanged();
}
