/*
 * Lists three share targets and carries out the chosen one for a ShareInfo. The link is either
 * copied to the clipboard, put into a mail text for EmailShareActivity, or sent as a web page
 * message to a single WeChat chat.
 */
package com.lanmeto.anyshare.share.presenter;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.lanmeto.anyshare.customview.manager.ShareInfo;
import com.lanmeto.anyshare.share.ui.EmailShareActivity;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.DateUtil;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.lanmeto.libcommon.util.SystemUtil;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.ArrayList;
import java.util.Date;

/**
 * Hands an open link to the share target picked on the share screen: the clipboard, an e-mail
 * (EmailShareActivity) or a WeChat chat. WeChat's answer comes back through WXEntryActivity.
 */
public class SharePresenter {
    /**
     * Each id equals the position of its entry in the list that getShareTypes returns.
     */
    public static final int COPY_LINK = 0;
    public static final int EMAIL = 1;
    public static final int WECHAT = 2;

    private final Context context;

    public SharePresenter(Context context) {
        this.context = context;
    }

    /** The targets in list order: share id and label. */
    public ArrayList<Pair<Integer, String>> getShareTypes() {
        ArrayList<Pair<Integer, String>> types = new ArrayList<>();
        types.add(new Pair<>(COPY_LINK, ResourceUtil.getString2(R.string.share_copy_link, context)));
        types.add(new Pair<>(EMAIL, ResourceUtil.getString2(R.string.share_email, context)));
        types.add(new Pair<>(WECHAT, ResourceUtil.getString2(R.string.share_wechat, context)));
        return types;
    }

    public void onShareTypeSelected(int type, ShareInfo shareInfo) {
        // Any type other than COPY_LINK or EMAIL goes to the WeChat branch.
        if (type == COPY_LINK) {
            SystemUtil.copyToClipboard(context, shareInfo.getShareUrl());
            ToastUtil.showToast(context, R.string.toast_copy_to_internal_clipboard);
        } else if (type == EMAIL) {
            // The link's end time is in microseconds.
            String content = String.format(ResourceUtil.getString2(R.string.share_mail_content, context), shareInfo.getShareName(),
                    shareInfo.getShareUrl(), DateUtil.formatDate(new Date(shareInfo.getEndtime() / 1000)));
            // share_mail_content is filled with the name, the link and the end date, in that
            // order; the recipients are chosen on the next screen.
            context.startActivity(new Intent(context, EmailShareActivity.class).putExtra("content", content));
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareInfo.getShareUrl();
            WXMediaMessage message = new WXMediaMessage(webpage);
            message.title = shareInfo.getShareTitle();
            message.description = shareInfo.getShareName();
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction is the current time in milliseconds, which keeps one request apart
            // from the next.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = message;
            // WXSceneSession sends the message to a chat rather than to the timeline.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            // The same app id as WXEntryActivity, which receives the answer.
            if (!WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true).sendReq(req)) {
                // Only a request refused on sending is reported here; the outcome of an accepted
                // one arrives in WXEntryActivity.
                ToastUtil.showToast(context, R.string.share_fail);
            }
        }
    }
}
