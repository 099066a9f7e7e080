/*
 * A WebView that applies one fixed set of settings from every constructor and relays two events to
 * optional listeners. Scroll changes go to scrollChangedListener, and context-menu creation goes
 * through WebViewContextMenuListener to createActionModeListener. Both listeners are public fields
 * that may be null, and each is checked before it is called.
 */
package com.lanmeto.anyshare.appwidght;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class CustomWebView extends WebView {
    public CustomWebView(Context context) {
        super(context);
        initSettings();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }

    public CreateActionModeListener createActionModeListener;
    public OnScrollChangedListener scrollChangedListener;
    private boolean conv = true;

    public void setCreateActionModeListener(CreateActionModeListener l) {
        this.createActionModeListener = l;
    }

    public void setOnCustomScroolChangeListener(OnScrollChangedListener t) {
        this.scrollChangedListener = t;
    }

    public interface OnScrollChangedListener {
        public void onScrollChanged2(int l, int t, int oldl, int oldt);
    }

    public void setConv(boolean conv) {
        this.conv = conv;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);// 启用JS脚本
        settings.setDisplayZoomControls(false);// 不显示webview缩放按钮
        settings.setSupportZoom(true);// 支持缩放
        settings.setBuiltInZoomControls(true);
        settings.setAppCacheEnabled(true);// 设置应用程序的缓存是否已启用
        // LOAD_NO_CACHE makes loads go to the network rather than use cached responses, even
        // though the app cache is enabled above.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置缓存模式
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Images stay blocked until a caller switches this setting back off.
        settings.setBlockNetworkImage(true);// 阻塞来自网络的图片资源
        // The listener adds no menu items; it only notifies createActionModeListener when a
        // context menu would be built.
        setOnCreateContextMenuListener(new WebViewContextMenuListener(this));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base class runs first, then the listener receives the same four values: the new and
        // old horizontal and vertical scroll offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedListener != null) {
            scrollChangedListener.onScrollChanged2(l, t, oldl, oldt);
        }

    }

    public interface CreateActionModeListener {
        void onCreateActionMode();
    }
}
