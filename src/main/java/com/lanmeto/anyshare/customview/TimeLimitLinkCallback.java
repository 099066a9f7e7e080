/*
 * Receives the result of a link request for a time-limited share. On success it copies the
 * returned link fields into the owner's link info and share info, shows the end date in the URL
 * view and closes the dialog. On failure it maps known error codes to toasts. Progress is hidden
 * on both paths, before anything else happens.
 */
package com.lanmeto.anyshare.customview;

import android.content.DialogInterface;

import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.DateUtil;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.bean.share.LinkInfo;
import com.example.asacpubliclibrary.client.LinkClient;

import java.util.Date;

class TimeLimitLinkCallback implements LinkClient.LinkInfoCallback {
    final ShareLinkOwner owner;
    final DialogInterface dialog;

    TimeLimitLinkCallback(ShareLinkOwner owner, DialogInterface dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(LinkInfo info) {
        owner.activity.hideProgress();
        owner.linkInfo.setIsOpen(info.getIsOpen());
        owner.linkInfo.setLink(info.getLink());
        owner.linkInfo.setPerm(info.getPerm());
        owner.linkInfo.setEndtime(info.getEndtime());
        owner.shareInfo.setShareUrl(owner.linkInfo.getLink());
        owner.shareInfo.setEndtime(owner.linkInfo.getEndtime());
        // The end time is divided by 1000 before a Date is built from it, so it is read as
        // microseconds: 1,500,000,000,000,000 becomes 1,500,000,000,000 ms.
        int year = DateUtil.getYear(new Date(info.getEndtime() / 1000));
        int month = DateUtil.getMonth(new Date(info.getEndtime() / 1000));
        int day = DateUtil.getDay(new Date(info.getEndtime() / 1000));
        // The three fields are joined as DateUtil returns them, with no zero padding.
        owner.urlView.setText(year + "-" + month + "-" + day);
        this.dialog.dismiss();
    }

    @Override
    public void onFailure(ConcreteInfo info) {
        owner.activity.hideProgress();
        // The error code picks the message, and a null info fails every code test and falls
        // through to the network check. Code 400010 only shows a toast and leaves the dialog open.
        if (info != null && info.errorCode == 400010) {
            ToastUtil.showToast(owner.activity.context, R.string.share_limit_time_error_time);
        } else {
            if (info != null && info.errorCode == 404008) {
                ToastUtil.showToast(owner.activity.context, R.string.share_closed);
            } else if (info != null && info.errorCode == 404006) {
                ToastUtil.showToast(owner.activity.context, R.string.share_file_or_folder_not_exists);
            } else {
                // Like 400010, code 400011 returns before the dismiss, so the dialog stays open.
                if (info != null && info.errorCode == 400011) {
                    ToastUtil.showToast(owner.activity.context, R.string.share_limit_time_pass_time);
                    return;
                }
                // With a network up and an unknown or null error, a timeout toast is shown; with
                // no network nothing is shown, but the dialog still closes.
                if (NetworkUtil.isNetworkAvailable(owner.activity.context)) { // 网络超时提示
                    ToastUtil.showToast(owner.activity.context, R.string.login_config_server_timeout);
                }
            }
            // Reached for 404008, 404006 and the fallback case, but never for 400010 or 400011.
            this.dialog.dismiss();
        }
    }
}
