package com.lanmeto.anyshare.customview;

import android.content.DialogInterface;
import android.widget.TextView;

import com.lanmeto.anyshare.customview.manager.ShareInfo;
import com.lanmeto.anyshare.share.ui.ShareActivity;
import com.example.asacpubliclibrary.bean.share.LinkInfo;

/**
 * The OK button of FileOperateDialogManager.showTimeLimitDialog: holds what TimeLimitLinkCallback
 * updates once the server has taken the new end date (urlView shows that date).
 */
abstract class ShareLinkOwner implements DialogInterface.OnClickListener {
    final ShareActivity activity;
    final LinkInfo linkInfo;
    final ShareInfo shareInfo;
    final TextView urlView;

    ShareLinkOwner(ShareActivity activity, LinkInfo linkInfo, ShareInfo shareInfo, TextView urlView) {
        this.activity = activity;
        this.linkInfo = linkInfo;
        this.shareInfo = shareInfo;
        this.urlView = urlView;
    }
}
