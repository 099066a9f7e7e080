/*
 * Receives the result of the file-info request that a list tap starts. On success it copies the
 * server's modified time, size and revision onto the tapped item, updating the stored document
 * record when the revision changed, and then asks for a permission check with flag 4. On failure
 * it hides the loading indicator and shows an error toast for the item.
 */
package com.lanmeto.anyshare.recently.ui;

import android.text.TextUtils;

import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.file.db.DocumentDao;
import com.lanmeto.anyshare.global.ErrorToast;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.FileMetadata;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.client.ApiService;

class FileInfoCallback implements ApiService.BeanCallback {
    final ItemClickListener outer;
    final ANObjectItem item;
    final ApiService apiService;
    final BaseActivity activity;

    FileInfoCallback(ItemClickListener outer, ANObjectItem item, ApiService apiService, BaseActivity activity) {
        this.outer = outer;
        this.item = item;
        this.apiService = apiService;
        this.activity = activity;
    }

    @Override
    public void onSuccess(FileMetadata data) {
        item.mModified = data.modified;
        item.size = data.size;
        item.mIsDirectory = false;
        // The DocumentDao row is updated only when both revisions are non-empty and differ; otag
        // is set first so the stored row gets the new revision.
        if (!TextUtils.isEmpty(item.otag) && !TextUtils.isEmpty(data.rev) && !item.otag.equals(data.rev)) {
            DocumentDao dao = new DocumentDao(outer.fragment.context);
            item.otag = data.rev;
            dao.update(item);
        }

        // Assigned again without conditions, so the item takes the server revision even when
        // either side was empty.
        item.otag = data.rev;

        try {
            // Passes a freshly reloaded grouped list, including headers, which openItem later
            // scans to build the picture list.
            outer.fragment.fetchFileInfo(apiService, item, 4, activity, outer.fragment.historyDBHelper.getAllGroupedItems());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(ConcreteInfo info) {
        activity.hideLoading();
        // A null info is reported with error code 1000.
        int errorCode = (info != null) ? info.errorCode : 1000;
        ErrorToast.showError(outer.fragment.context, errorCode, item.docname);
        if (info != null && info.errorCode != 404006 && info.errorCode != 403002
                && info.errorCode != 401001 && info.errorCode != 401009 && info.errorCode != 401010
                && info.errorCode != 401031 && info.errorCode == 401011) {
        }
    }
}
