/*
 * Handles the getLinkDetail request that CreateLinkCallback sends after error 403013 for the same
 * document. On success it fills the activity's linkInfo and shareInfo the same way as the first
 * callback, but opens the share dialog in the open state every time. On failure it only shows
 * toasts and leaves the dialog as it is. It reaches all of its state through
 * linkCallback.shareActivity.
 */
package com.lanmeto.anyshare.share.ui;

import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.bean.share.LinkInfo;
import com.example.asacpubliclibrary.client.LinkClient;

class CreateLinkRetryCallback implements LinkClient.LinkInfoCallback {
    final CreateLinkCallback linkCallback;

    CreateLinkRetryCallback(CreateLinkCallback linkCallback) {
        this.linkCallback = linkCallback;
    }

    @Override
    public void onSuccess(LinkInfo t) {
        // Progress is not hidden here because CreateLinkCallback hid it before it sent this
        // request.
        linkCallback.shareActivity.linkInfo = t;
        linkCallback.shareActivity.shareInfo.setImageUrl("");
        linkCallback.shareActivity.shareInfo.setShareUrl(linkCallback.shareActivity.linkInfo.getLink());
        linkCallback.shareActivity.shareInfo.setShareTitle(ResourceUtil.getString2(R.string.app_name, linkCallback.shareActivity.context));
        linkCallback.shareActivity.shareInfo.setShareName(linkCallback.shareActivity.objectItem.docname);
        linkCallback.shareActivity.shareInfo.setEndtime(linkCallback.shareActivity.linkInfo.getEndtime());
        if (linkCallback.shareActivity.linkInfo != null) {
            // The dialog is shown as open whatever the returned link's isOpen value is.
            linkCallback.shareActivity.showShareDialog(true);
        }
    }

    @Override
    public void onFailure(ConcreteInfo error) {
        if (error != null && error.errorCode == 403002) {
            String msg = ResourceUtil.getString2(R.string.share_no_file_owner_permission, linkCallback.shareActivity.context);
            // A size of -1 on objectItem selects the folder wording; any other size keeps the file
            // wording, e.g. size 2048 gives share_no_file_owner_permission.
            msg = linkCallback.shareActivity.objectItem.size == -1 ?
                    ResourceUtil.getString2(R.string.share_no_folder_owner_permission, linkCallback.shareActivity.context) : msg;
            ToastUtil.showToast(linkCallback.shareActivity.context, msg);
        } else if (error != null && error.errorCode == 403063) {
            ToastUtil.showToast(linkCallback.shareActivity.context, R.string.share_no_share_permission);
        } else if (NetworkUtil.isNetworkError(linkCallback.shareActivity.context)) {
            ToastUtil.showToast(linkCallback.shareActivity.context, R.string.login_config_server_timeout);
        }
    }
}
