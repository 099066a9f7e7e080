/*
 * Applies list-loading updates for CloudFileOperatePresenter, chosen by message.what: 9997 shows
 * the loading text, 9998 hides it and 9999 delivers a folder listing. A listing carries its
 * folder's docid under "docId" in the data bundle and its entries in message.obj. It is shown only
 * if that docid matches the presenter's current item; otherwise the empty view appears. While
 * restoreScroll is set, the first listing shown also restores a saved scroll state from
 * scrollStateMap and clears the flag.
 */
package com.lanmeto.anyshare.file.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;

import java.util.ArrayList;

class CloudFileHandler extends Handler {
    final CloudFileOperatePresenter presenter;

    CloudFileHandler(CloudFileOperatePresenter cloudFileOperatePresenter) {
        this.presenter = cloudFileOperatePresenter;
    }

    @Override
    public void handleMessage(Message message) {
        Bundle data;
        switch (message.what) {
            case 9998:
                this.presenter.view.hideLoading();
                return;
            case 9999:
                data = message.getData();
                if (data != null) {
                    // A listing for another folder, or one arriving with no current item, shows
                    // the empty view instead of a stale list.
                    if (this.presenter.getCurrentItem() == null || !this.presenter.getCurrentItem().docid.equals(data.getString("docId"))) {
                        this.presenter.view.showEmpty();
                        return;
                    }
                    this.presenter.view.hideLoading();
                    ArrayList arrayList = (ArrayList) message.obj;
                    // restore the saved list position of this folder (or of its parent) once
                    if (this.presenter.restoreScroll) {
                        // A root item (empty mParentDocId) looks up its own docid in
                        // scrollStateMap; any other item looks up its parent's. With no saved
                        // entry the plain list is shown.
                        if (TextUtils.isEmpty(this.presenter.getCurrentItem().mParentDocId)) {
                            if (this.presenter.scrollStateMap.containsKey(this.presenter.getCurrentItem().docid)) {
                                this.presenter.view.restoreList(arrayList, (Parcelable) this.presenter.scrollStateMap.get(this.presenter.getCurrentItem().docid));
                            } else {
                                this.presenter.view.showList(arrayList);
                            }
                        } else if (this.presenter.scrollStateMap.containsKey(this.presenter.getCurrentItem().mParentDocId)) {
                            this.presenter.view.restoreList(arrayList, (Parcelable) this.presenter.scrollStateMap.get(this.presenter.getCurrentItem().mParentDocId));
                        } else {
                            this.presenter.view.showList(arrayList);
                        }
                        // The flag is cleared after the first listing whether or not a state was
                        // found, so later listings never restore.
                        this.presenter.restoreScroll = false;
                        return;
                    }
                    this.presenter.view.showList(arrayList);
                    return;
                }
                this.presenter.view.showEmpty();
                return;
            case 9997:
                this.presenter.view.showLoading(ResourceUtil.getString2(R.string.loading, this.presenter.context));
                return;
            default:
        }
    }
}
