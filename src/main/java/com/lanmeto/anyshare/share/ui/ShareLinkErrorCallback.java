/*
 * Handles the reply to closing a share link for ShareActivity. Both paths hide the progress.
 * Success stores the returned link and shows the dialog closed. Failure either resets the dialog
 * or shows a toast, depending on the error code.
 */
package com.lanmeto.anyshare.share.ui;

import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.bean.share.LinkInfo;
import com.example.asacpubliclibrary.client.LinkClient;

class ShareLinkErrorCallback implements LinkClient.CloseCallback {
    final ShareActivity activity;

    ShareLinkErrorCallback(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(ConcreteInfo error) {
        activity.hideProgress();
        if (error != null && error.errorCode == 404008) {
            // For 404008 the dialog is reset to closed, but only when the activity already holds a
            // link.
            if (activity.linkInfo != null)
                activity.showShareDialog(false);
        } else if (error != null && error.errorCode == 404006) {
            ToastUtil.showToast(activity.context, R.string.share_file_or_folder_not_exists);
        } else if (NetworkUtil.isNetworkError(activity.context)) {
            ToastUtil.showToast(activity.context, R.string.login_config_server_timeout);
        }
    }

    @Override
    public void onSuccess(LinkInfo linkInfo) {
        activity.hideProgress();
        // The returned link is stored only if one was already held; otherwise the reply is dropped
        // and no dialog is shown.
        if (activity.linkInfo != null) {
            activity.linkInfo = linkInfo;
            activity.showShareDialog(false);
        }
    }
}
