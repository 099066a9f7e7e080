package com.lanmeto.anyshare.preview.ui;

import com.lanmeto.anyshare.global.AppConfig;
import com.lanmeto.eshare.R;
import com.example.asacpubliclibrary.utils.PreferenceHelper;

/**
 * Calls the page's preview() script. The arguments are language code, scheme, docid, docname, domain, eacp,
 * efast, userId, tokenId and whether the item uses the picture icon. The order must match
 * preview's parameters, and eacp, efast and the flag are passed without quotes.
 */
class OssPreviewScriptRunner implements Runnable {
    final FilePreviewOSSActivity activity;

    OssPreviewScriptRunner(FilePreviewOSSActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.webView.loadUrl(new StringBuilder().append("javascript:preview('").append(activity.getLanguageCode()).append("',").
                append("'").append(PreferenceHelper.isHttps(activity.context)?"https":"http").append("',").
                append("'").append(escapeJs(activity.item.docid)).append("',").
                append("'").append(escapeJs(activity.item.docname)).append("',").
                append("'").append(PreferenceHelper.getDomain(activity.context)).append("',").
                append(PreferenceHelper.getString("eacp", AppConfig.DEFAULT_EACP, activity.context)).append(",").
                append(PreferenceHelper.getString("efast", AppConfig.DEFAULT_EFAST, activity.context)).append(",").
                append("'").append(PreferenceHelper.getUserId(activity.context)).append("',").
                append("'").append(PreferenceHelper.getTokenId(activity.context)).append("',").
                append(activity.item.getDrawable() == R.drawable.picture_normal).append(")").toString());
    }

    // 转义单引号和反斜杠,避免文件名中的字符破坏脚本字符串
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so those added before quotes are not doubled again: it's
        // becomes it\'s and a\b becomes a\\b. A null value is appended by StringBuilder as the
        // text null.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }
}
