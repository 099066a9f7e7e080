/*
 * WebViewClient for the text preview whose only override calls straight through to the default
 * onPageFinished, so pages load as with a plain WebViewClient.
 */
package com.lanmeto.anyshare.preview.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web视图客户端
 */
class TextWebViewClient extends WebViewClient {
    final TextPreviewActivity activity;

    TextWebViewClient(TextPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }
}
