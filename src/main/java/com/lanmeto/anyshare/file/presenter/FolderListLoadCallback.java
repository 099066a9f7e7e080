/*
 * Handles the reply to listing one folder's children. On success it turns each FileInfo into an
 * ANObjectItem tagged with the presenter's docType and the parent id, and refills itemList. It
 * then marks downloaded items and passes the list to startSortThread. On error it shows a toast
 * chosen by code and falls back to locally stored files through loadDbFiles. In both outcomes a
 * reply for a folder that is no longer current is dropped.
 */
package com.lanmeto.anyshare.file.presenter;

import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.anyshare.util.ListUtils;
import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.anyshare.transport.logic.DownloadClient;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.FileInfo;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.client.ApiService;
import com.example.asacpubliclibrary.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.Iterator;

class FolderListLoadCallback implements ApiService.FolderListCallback {
    final CloudFileOperatePresenter presenter;
    final String sortBy;
    final String parentId;

    FolderListLoadCallback(CloudFileOperatePresenter presenter, String sortBy, String parentId) {
        this.presenter = presenter;
        this.sortBy = sortBy;
        this.parentId = parentId;
    }

    @Override
    public void onFileListLoaded(ArrayList<FileInfo> fileList) {
        // Only the exact value "name" turns name sorting on. Any other value turns it off.
        if ("name".equals(this.sortBy)) {
            this.presenter.sortManager.setSortByName(true);
            PreferenceHelper.setBySort(this.presenter.context, true);
        } else {
            this.presenter.sortManager.setSortByName(false);
            PreferenceHelper.setBySort(this.presenter.context, false);
        }
        // Ignore results for a folder that is no longer the current one
        if (this.presenter.getCurrentItem() != null && !this.presenter.getCurrentItem().docid.equals(this.parentId)) {
            return;
        }
        if (!ListUtils.isEmpty(fileList)) {
            ArrayList<ANObjectItem> list = new ArrayList<>();
            Iterator iterator = fileList.iterator();
            while (iterator.hasNext()) {
                FileInfo fileInfo = (FileInfo) iterator.next();
                ANObjectItem item = new ANObjectItem();
                item.docid = fileInfo.docid;
                item.display = fileInfo.name;
                item.otag = fileInfo.rev;
                item.size = fileInfo.size;
                item.mModified = fileInfo.modified;
                item.doctype = this.presenter.docType;
                item.attr = fileInfo.attr;
                item.mParentPath = this.parentId;
                // A size of -1 marks a directory, e.g. -1 gives mIsDirectory true, while 0 is an
                // empty file.
                if (fileInfo.size == -1) {
                    item.mIsDirectory = true;
                } else {
                    item.mIsDirectory = false;
                }
                item.docname = fileInfo.name;
                list.add(item);
            }
            // An existing itemList is cleared and refilled, not replaced, so code holding that
            // list object sees the new contents.
            if (this.presenter.itemList != null) {
                this.presenter.itemList.clear();
            } else {
                this.presenter.itemList = new ArrayList<>();
            }
            this.presenter.itemList.addAll(list);
            // isCache is recomputed for every item from DownloadClient, so the downloaded marks
            // match the current download state.
            if (!ListUtils.isEmpty(this.presenter.itemList)) {
                for (int i = 0; i < this.presenter.itemList.size(); i++) {
                    ANObjectItem item2 = (ANObjectItem) this.presenter.itemList.get(i);
                    item2.isCache = DownloadClient.getInstance().isDownloaded(item2);
                }
            }
            // startSortThread receives list, not itemList, but both hold the same item objects.
            this.presenter.startSortThread(this.parentId, list);
            return;
        }
        // An empty or null reply empties the shown list and hides loading.
        this.presenter.itemList.clear();
        this.presenter.view.showList(this.presenter.itemList);
        this.presenter.view.hideLoading();
    }

    @Override
    public void onFileListError(ConcreteInfo info) {
        // Loading indicators close before the stale check, so they go away even when the reply is
        // dropped.
        this.presenter.view.dismissLoading();
        this.presenter.view.hideLoading();
        if (this.presenter.getCurrentItem() != null && !this.presenter.getCurrentItem().docid.equals(this.parentId)) {
            return;
        }
        // A null info or code -1001 shows nothing and leaves the current list as it is.
        if (info != null && info.errorCode != -1001) {
            if (info.errorCode == 404006) {
                String tip = ResourceUtil.getString(R.string.get_file_list_not_exists, this.presenter.context);
                ToastUtil.show(this.presenter.context, tip, 0);
                // For this code and the permission code, rows stored under parentId are deleted
                // before loadDbFiles runs with the same message.
                this.presenter.documentDao.deleteByParentPath(this.parentId);
                this.presenter.loadDbFiles(this.parentId, tip);
            } else if (info.errorCode == 403002) {
                String tip2 = ResourceUtil.getString(R.string.no_permission_do_operation, this.presenter.context);
                ToastUtil.show(this.presenter.context, tip2, 0);
                this.presenter.documentDao.deleteByParentPath(this.parentId);
                this.presenter.loadDbFiles(this.parentId, tip2);
            } else if (NetworkUtil.checkNetwork(this.presenter.context, new FolderListNetworkCallback(this)) && info != null && info.errorCode == -10000) {
                String tip = this.presenter.context.getResources().getString(R.string.login_config_server_timeout);
                this.presenter.loadDbFiles(this.parentId, tip);
            }
        }
    }
}
