/*
 * Handles the reply to the download URL request made by SearchPresenter.startTransport and either
 * queues the item or reports why it cannot be queued. When the request finishes and the item has
 * no otag, it first fetches the file's metadata through DownloadInfoCallback, which fills in the
 * item before queuing it. Otherwise it queues the item at once with addToTransport. Known error
 * codes map to toasts naming the item.
 */
package com.lanmeto.anyshare.search.presenter;

import android.text.TextUtils;

import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.client.TransportClient;

class DownloadCheckCallback implements TransportClient.BaseCallback {
    final SearchPresenter presenter;
    final ANObjectItem item;
    DownloadCheckCallback(SearchPresenter parent, ANObjectItem item) {
        this.presenter = parent;
        this.item = item;
    }

    @Override
    public void onFinish() {
        // After the presenter receives a ResultEvent with code 6, replies to requests already in
        // flight are dropped, so nothing is queued or shown.
        if (presenter.cancelled) return;
        boolean tagEmpty = TextUtils.isEmpty(item.otag);
        if (tagEmpty) {
            // no version tag yet: fetch the metadata before queuing
            DownloadInfoCallback callback = new DownloadInfoCallback(this);
            presenter.objectClient.getFileInfo(item.docid, null, callback);
        } else {
            presenter.addToTransport(item);
        }
    }

    @Override
    public void onError(Exception exception, ConcreteInfo info) {
        if (presenter.cancelled) return;
        // info may be null, so every code check guards against it. A null info falls through to
        // the network check.
        if (info != null && info.errorCode == 404006) {
            String errorStr = String.format(ResourceUtil.getString2(R.string.dialog_download_object_requested_not_exists, presenter.context), item.display);
            ToastUtil.showText(presenter.context, errorStr);
        } else if (info != null && info.errorCode == 403065) {
            String errorStr = String.format(ResourceUtil.getString2(R.string.dialog_download_file_level_is_lower_than_doc_classified_evel, presenter.context), item.display);
            ToastUtil.showText(presenter.context, errorStr);
        } else if (info != null && info.errorCode == 403002) {
            String errorStr = String.format(ResourceUtil.getString2(R.string.dialog_download_no_permission_do_operation, presenter.context), item.docname);
            ToastUtil.showText(presenter.context, errorStr);
        } else if (NetworkUtil.isNetworkAvailable(presenter.context)) {
            String errorStr = String.format(ResourceUtil.getString2(R.string.dialog_download_file_fail, presenter.context), item.display);
            ToastUtil.showText(presenter.context, errorStr);
        }
    }
}
