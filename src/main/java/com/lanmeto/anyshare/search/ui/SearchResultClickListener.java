/*
 * Turns a tapped action on a search result into a presenter call. Each tap resets listHelper and
 * rebuilds activity.objectItems from every record in list, so a position indexes both lists alike.
 * Open and download first fill in the item's parent fields and type details. Copy link and share
 * pass the item as it is. Delete passes the item together with its search record.
 */
package com.lanmeto.anyshare.search.ui;

import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.search.SearchResult;

import java.util.ArrayList;
import java.util.List;

class SearchResultClickListener implements ExpandSearchAdapter.ItemActionListener {
    final SearchActivity activity;
    final List list;

    SearchResultClickListener(SearchActivity activity,List list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public void onItemAction(int position, int menuType) {
        // The helper is reset before the item list is rebuilt, on every tap.
        this.activity.listHelper.reset();
        // The existing list is cleared and reused; one is created only when none exists yet.
        if (this.activity.objectItems != null) {
            this.activity.objectItems.clear();
        } else {
            this.activity.objectItems = new ArrayList();
        }

        // Each record is converted through toObjectItem in list order, so
        // objectItems.get(position) matches list.get(position).
        for (Object s: this.list){
            SearchResult.SearchDocInfo doc = (SearchResult.SearchDocInfo) s;
            this.activity.objectItems.add(this.activity.toObjectItem(doc));
        }
        switch (menuType) {
            case 0:
                // The parent id is the docid up to its last slash, e.g. "a/b/c" has its last "/"
                // at index 3, and substring(0, 3) gives "a/b".
                String folderPath1 = ((ANObjectItem) this.activity.objectItems.get(position)).docid;
                int folderIndex1 = folderPath1.lastIndexOf("/");
                // The same value becomes both mParentDocId and mParentPath; doctype and typeName
                // come from the activity.
                folderPath1 = folderPath1.substring(0, folderIndex1);
                ((ANObjectItem) this.activity.objectItems.get(position)).mParentDocId = folderPath1;
                ((ANObjectItem) this.activity.objectItems.get(position)).mParentPath = ((ANObjectItem) this.activity.objectItems.get(position)).mParentDocId;
                ((ANObjectItem) this.activity.objectItems.get(position)).doctype = this.activity.docType;
                ((ANObjectItem) this.activity.objectItems.get(position)).typeName = this.activity.typeName;
                // Opening also receives the whole rebuilt list alongside the tapped item.
                this.activity.presenter.showOperationMenu((ANObjectItem) this.activity.objectItems.get(position), this.activity.objectItems);
                break;
            case 1:
                String folderPath2 = ((ANObjectItem) this.activity.objectItems.get(position)).docid;
                int folderIndex2 = folderPath2.lastIndexOf("/");
                folderPath2 = folderPath2.substring(0, folderIndex2);
                ((ANObjectItem) this.activity.objectItems.get(position)).mParentDocId = folderPath2;
                ((ANObjectItem) this.activity.objectItems.get(position)).mParentPath = ((ANObjectItem) this.activity.objectItems.get(position)).mParentDocId;
                ((ANObjectItem) this.activity.objectItems.get(position)).doctype = this.activity.docType;
                ((ANObjectItem) this.activity.objectItems.get(position)).typeName = this.activity.typeName;
                // Download gets the same parent and type fields as open, but without the list.
                this.activity.presenter.download((ANObjectItem) this.activity.objectItems.get(position));
                break;
            case 2:
                // Copy link, share and delete pass the item without filling in the parent fields.
                this.activity.presenter.copyLink((ANObjectItem) this.activity.objectItems.get(position));
                break;
            case 3:
                this.activity.presenter.share((ANObjectItem) this.activity.objectItems.get(position));
                break;
            case 4:
                // Delete also receives the search record at the same position, which it drops from the list.
                this.activity.presenter.delete((ANObjectItem) this.activity.objectItems.get(position), (SearchResult.SearchDocInfo)list.get(position));
                break;
        }
    }
}
