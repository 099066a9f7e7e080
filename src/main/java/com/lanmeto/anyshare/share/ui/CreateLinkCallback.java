/*
 * Handles the reply to a link-creation request for ShareActivity. Both outcomes hide the progress
 * first. On success it stores the returned LinkInfo on the activity and fills shareInfo with the
 * link, the app name, the document name and the end time. It then opens the share dialog using the
 * link's isOpen flag. On failure, error 403013 starts a getLinkDetail request for the same docid
 * through CreateLinkRetryCallback; other handled codes and network errors show the dialog closed
 * along with a toast.
 */
package com.lanmeto.anyshare.share.ui;

import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.bean.share.LinkInfo;
import com.example.asacpubliclibrary.client.LinkClient;
import com.example.asacpubliclibrary.utils.PreferenceHelper;

class CreateLinkCallback implements LinkClient.LinkInfoCallback {
    final ShareActivity shareActivity;

    CreateLinkCallback(ShareActivity shareActivity) {
        this.shareActivity = shareActivity;
    }

    @Override
    public void onSuccess(LinkInfo linkInfo) {
        shareActivity.hideProgress();
        shareActivity.linkInfo = linkInfo;
        shareActivity.shareInfo.setImageUrl("");
        // shareInfo is filled from the stored linkInfo, so a non-null LinkInfo is expected here;
        // the share name comes from the activity's current objectItem.
        shareActivity.shareInfo.setShareUrl(shareActivity.linkInfo.getLink());
        shareActivity.shareInfo.setShareTitle(ResourceUtil.getString2(R.string.app_name, shareActivity.context));
        shareActivity.shareInfo.setShareName(shareActivity.objectItem.docname);
        shareActivity.shareInfo.setEndtime(shareActivity.linkInfo.getEndtime());

        // The dialog's open state follows the isOpen flag returned by the server, not a fixed
        // value.
        if (shareActivity.linkInfo != null)
            shareActivity.showShareDialog(shareActivity.linkInfo.getIsOpen());
    }

    @Override
    public void onFailure(ConcreteInfo error) {
        shareActivity.hideProgress();
        // Only three codes are matched; a null error or any other code falls through to the
        // network check, and without a network error only the progress is hidden.
        if (error != null && error.errorCode == 403013) {
            // The follow-up request reuses the same docid and the stored https preference, and
            // receives this callback so it can reach the same activity.
            shareActivity.linkClient.getLinkDetail(shareActivity.objectItem.docid, PreferenceHelper.isHttps(shareActivity.context), new CreateLinkRetryCallback(this));
        } else if (error != null && error.errorCode == 404006) {
            shareActivity.showShareDialog(false);
            ToastUtil.showToast(shareActivity.context, R.string.share_file_or_folder_not_exists);
        } else if (error != null && error.errorCode == 403063) {
            shareActivity.showShareDialog(false);
            ToastUtil.showToast(shareActivity.context, R.string.share_no_share_permission);
        } else if (NetworkUtil.isNetworkError(shareActivity.context)) {
            shareActivity.showShareDialog(false);
            ToastUtil.showToast(shareActivity.context, R.string.login_config_server_timeout);
        }
    }
}
