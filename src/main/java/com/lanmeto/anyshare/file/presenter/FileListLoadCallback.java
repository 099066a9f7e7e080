/*
 * Handles the reply to loading the top-level document list. On success it records the sort choice
 * and saves the raw response under the user id in entryDao. It then replaces cachedDocList and
 * childrenMap, rewrites names, and builds the path stack for path from entries whose doctype
 * equals docType. On error it falls back to cached documents with a message. In both outcomes
 * hasRefreshed lets the callback call presenter.refresh once when a current item exists.
 */
package com.lanmeto.anyshare.file.presenter;

import com.lanmeto.anyshare.file.db.EntryFileCacheInfo;
import com.lanmeto.anyshare.util.ListUtils;
import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.eshare.R;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.client.ApiService;
import com.example.asacpubliclibrary.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;

class FileListLoadCallback implements ApiService.FileListCallback {
    final CloudFileOperatePresenter presenter;
    final String sortBy;
    final String docType;
    final String path;
    final String docId;

    FileListLoadCallback(CloudFileOperatePresenter presenter, String sortBy, String docType, String path, String docId) {
        this.presenter = presenter;
        this.sortBy = sortBy;
        this.docType = docType;
        this.path = path;
        this.docId = docId;
    }

    @Override
    public void onListLoaded(ArrayList<ANObjectItem> itemArrayList, String responseContent) {
        ArrayList<ANObjectItem> folderList;
        // Only the exact value "name" turns name sorting on. Any other value, including null,
        // turns it off.
        if ("name".equals(this.sortBy)) {
            this.presenter.sortManager.setSortByName(true);
            PreferenceHelper.setBySort(this.presenter.context, true);
        } else {
            this.presenter.sortManager.setSortByName(false);
            PreferenceHelper.setBySort(this.presenter.context, false);
        }
        this.presenter.entryDao.saveEntry(new EntryFileCacheInfo(PreferenceHelper.getUserId(this.presenter.context), responseContent));
        this.presenter.cachedDocList = itemArrayList;
        // The old map is emptied and dropped, and a fresh one is made, so children from an earlier
        // load cannot carry over.
        if (this.presenter.childrenMap != null) {
            this.presenter.childrenMap.clear();
            this.presenter.childrenMap = null;
        }
        this.presenter.childrenMap = new HashMap<>();
        folderList = new ArrayList<>();
        for (ANObjectItem item : itemArrayList) {
            // Backslashes become forward slashes, e.g. a\b turns into a/b, and display copies the
            // rewritten name.
            item.docname = item.docname.replace("\\", "/");
            item.display = item.docname;
            if (this.docType.equals(item.doctype)) {
                folderList.add(item);
            }
        }
        if (!ListUtils.isEmpty(folderList)) {
            this.presenter.buildPathStack(folderList, this.path);
            // When a current item exists and no refresh has run, one refresh starts and the flag
            // is set. The reply to that refresh finds the flag set and clears it instead of
            // refreshing again.
            if (this.presenter.getCurrentItem() == null || this.presenter.hasRefreshed) {
                this.presenter.hasRefreshed = false;
            } else {
                this.presenter.hasRefreshed = true;
                this.presenter.refresh(this.docId, this.sortBy);
            }
        } else {
            // When no entry matches docType, the shown list is emptied and loading is hidden.
            this.presenter.itemList.clear();
            this.presenter.view.showList(this.presenter.itemList);
            this.presenter.view.hideLoading();
        }
    }

    @Override
    public void onListError(Exception e, ConcreteInfo info) {
        // FileListNetworkCallback covers the no-network and invalid-server cases by loading cached
        // documents with their own messages.
        boolean networkAvailable = NetworkUtil.checkNetwork(this.presenter.context, new FileListNetworkCallback(this));
        boolean timedOut = info != null && info.errorCode == -10000;
        // A timeout while the network is up loads cached documents with the timeout message.
        if (networkAvailable && timedOut) {
            String tip = this.presenter.context.getResources().getString(R.string.login_config_server_timeout);
            this.presenter.loadCachedDocs(tip, this.path);
        }
        if (this.presenter.getCurrentItem() == null || this.presenter.hasRefreshed) {
            this.presenter.hasRefreshed = false;
            // Other errors with the network up load cached documents with the server's message, or
            // with null when info is null. Timeouts are excluded because they were handled above.
            if (networkAvailable && !timedOut) {
                this.presenter.loadCachedDocs(info != null ? info.message : null, this.path);
            }
            return;
        }
        this.presenter.hasRefreshed = true;
        this.presenter.refresh(this.docId, this.sortBy);
    }
}
