/*
 * Holds the references that the permission dialog's OK handler and its server callback work on:
 * the dialog manager, the share screen, the link and share objects, and the permission label.
 * Subclasses supply onClick.
 */
package com.lanmeto.anyshare.customview;

import android.content.DialogInterface;
import android.widget.TextView;

import com.lanmeto.anyshare.customview.manager.ShareInfo;
import com.lanmeto.anyshare.share.ui.ShareActivity;
import com.example.asacpubliclibrary.bean.share.LinkInfo;

/**
 * The OK button of FileOperateDialogManager.showVisitPermDialog:
 * holds what ShareLinkCallback updates once the server has taken the new access permission.
 */
abstract class VisitPermLinkOwner implements DialogInterface.OnClickListener {
    final FileOperateDialogManager manager;
    final ShareActivity progressView;
    final LinkInfo linkInfo;
    final ShareInfo shareInfo;
    final TextView permissionText;

    VisitPermLinkOwner(FileOperateDialogManager manager, ShareActivity progressView, LinkInfo linkInfo,
            ShareInfo shareInfo, TextView permissionText) {
        // Only references are stored, so changes made through linkInfo and shareInfo are seen by
        // every other holder of those objects.
        this.manager = manager;
        this.progressView = progressView;
        this.linkInfo = linkInfo;
        this.shareInfo = shareInfo;
        this.permissionText = permissionText;
    }
}
