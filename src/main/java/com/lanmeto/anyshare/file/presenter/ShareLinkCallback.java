/*
 * Handles the reply to fetching a share link for presenter.selectedItem. On success it copies open
 * state, link, permission and end time into the LinkInfo given at construction. It then opens
 * ShareActivity with the selected item under "file" and that LinkInfo under "linkInfo". On failure
 * it closes the progress dialog and shows a toast chosen by error code.
 */
package com.lanmeto.anyshare.file.presenter;

import android.content.Intent;

import com.lanmeto.anyshare.share.ui.ShareActivity;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.bean.share.LinkInfo;
import com.example.asacpubliclibrary.client.LinkClient;

class ShareLinkCallback implements LinkClient.LinkInfoCallback {
    final CloudFileOperatePresenter presenter;
    final LinkInfo linkInfo;

    ShareLinkCallback(CloudFileOperatePresenter presenter, LinkInfo linkInfo) {
        this.presenter = presenter;
        this.linkInfo = linkInfo;
    }

    @Override
    public void onSuccess(LinkInfo info) {
        this.presenter.view.dismissProgressDialog();
        // The values are copied into linkInfo instead of replacing it, so ShareActivity receives
        // the object given at construction carrying the server's values.
        this.linkInfo.setIsOpen(info.getIsOpen());
        this.linkInfo.setLink(info.getLink());
        this.linkInfo.setPerm(info.getPerm());
        this.linkInfo.setEndtime(info.getEndtime());
        Intent shareIntent = new Intent(this.presenter.context, ShareActivity.class);
        shareIntent.putExtra("file", this.presenter.selectedItem);
        shareIntent.putExtra("linkInfo", this.linkInfo);
        this.presenter.context.startActivity(shareIntent);
    }

    @Override
    public void onFailure(ConcreteInfo info) {
        this.presenter.view.dismissProgressDialog();
        if (info != null && info.errorCode == 403002) {
            String tip = ResourceUtil.getString(R.string.share_no_file_owner_permission, this.presenter.context);
            // A size of -1 selects the folder wording of the owner-permission message.
            if (this.presenter.selectedItem.size == -1L) {
                tip = ResourceUtil.getString(R.string.share_no_folder_owner_permission, this.presenter.context);
            }
            ToastUtil.showText(this.presenter.context, tip);
        } else if (info != null && info.errorCode == 403063) {
            ToastUtil.show(this.presenter.context, R.string.share_no_share_permission);
        } else if (info != null && info.errorCode == 404006) {
            ToastUtil.show(this.presenter.context, R.string.share_file_or_folder_not_exists);
        } else if (NetworkUtil.isNetworkAvailable(this.presenter.context) && info != null && info.errorCode == -10000) {
            ToastUtil.show(this.presenter.context, R.string.login_config_server_timeout);
        }
    }
}
