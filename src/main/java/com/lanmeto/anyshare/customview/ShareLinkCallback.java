/*
 * Receives the result of a LinkClient link request made for a VisitPermLinkOwner and dismisses the
 * given dialog in both outcomes, after first hiding the owner's progress view. On success it
 * copies the returned link state into the owner's linkInfo, mirrors the link URL and end time into
 * shareInfo and updates the permission label. On failure it shows a toast chosen by error code and
 * network state.
 */
package com.lanmeto.anyshare.customview;

import android.content.DialogInterface;

import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.bean.share.LinkInfo;
import com.example.asacpubliclibrary.client.LinkClient;

class ShareLinkCallback implements LinkClient.LinkInfoCallback{
    final VisitPermLinkOwner owner;
    final DialogInterface dialog;

    ShareLinkCallback(VisitPermLinkOwner owner, DialogInterface dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(LinkInfo info) {
        this.owner.progressView.hideProgress();
        // Values are copied field by field into the owner's existing linkInfo object rather than
        // replacing it.
        this.owner.linkInfo.setIsOpen(info.getIsOpen());
        this.owner.linkInfo.setLink(info.getLink());
        this.owner.linkInfo.setPerm(info.getPerm());
        this.owner.linkInfo.setEndtime(info.getEndtime());
        // Read back from linkInfo after the copy, so shareInfo holds the values just stored.
        this.owner.shareInfo.setShareUrl(this.owner.linkInfo.getLink());
        this.owner.shareInfo.setEndtime(this.owner.linkInfo.getEndtime());
        // The label follows the manager's permission value, not the returned perm; codes 1, 3, 4,
        // 5 and 7 have text, and any other value leaves the label unchanged.
        switch(this.owner.manager.permission) {
            case 1:
                this.owner.permissionText.setText(ResourceUtil.getString2(R.string.share_access_permission_only_preview, this.owner.manager.context));
                break;
            case 3:
                this.owner.permissionText.setText(ResourceUtil.getString2(R.string.share_access_permission_down_and_preview, this.owner.manager.context));
                break;
            case 4:
                this.owner.permissionText.setText(ResourceUtil.getString2(R.string.share_access_permission_upload, this.owner.manager.context));
                break;
            case 5:
                this.owner.permissionText.setText(ResourceUtil.getString2(R.string.share_access_permission_preview_upload, this.owner.manager.context));
                break;
            case 7:
                this.owner.permissionText.setText(ResourceUtil.getString2(R.string.share_access_permission_preview_download_upload, this.owner.manager.context));
        }

        this.dialog.dismiss();
    }

    @Override
    public void onFailure(ConcreteInfo error) {
        this.owner.progressView.hideProgress();
        // 404008 and 404006 get their own messages; any other or null error shows the timeout
        // message only while the network is connected, and nothing when offline.
        if(error != null && error.errorCode == 404008) {
            ToastUtil.showToast(this.owner.manager.context, R.string.share_closed);
        } else if(error != null && error.errorCode == 404006) {
            ToastUtil.showToast(this.owner.manager.context, R.string.share_file_or_folder_not_exists);
        } else if(NetworkUtil.isNetworkConnected(this.owner.manager.context)) {
            ToastUtil.showToast(this.owner.manager.context, R.string.login_config_server_timeout);
        }

        this.dialog.dismiss();
    }
}
