/*
 * Shows a bundled HTML page, preview.html, in a WebView and lets that page call back into the
 * activity. The page reaches the activity through the JavaScript name jsobj, and its callJs call
 * posts an OssPreviewScriptRunner onto the WebView. The "item" extra supplies only the title. A
 * single connectivity check at start decides whether the WebView or the error text is shown, and
 * both back paths unregister netReceiver before finishing.
 */
package com.lanmeto.anyshare.preview.ui;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.eshare.R;
import com.example.asacpubliclibrary.bean.ANObjectItem;

import java.util.Locale;

/**
 * @description: OSS存储
 */
public class FilePreviewOSSActivity extends BaseActivity implements View.OnClickListener {

    WebView webView;
    private ASTextView titleView;
    private ASTextView errorView;
    private View backView;

    ANObjectItem item;

    @Override
    public View createContentView() {
        View view = View.inflate(context, R.layout.activity_file_previewoss, null);
        webView = (WebView) view.findViewById(R.id.wv_previewoss_content);
        titleView = (ASTextView) view.findViewById(R.id.tv_previewoss_title);
        errorView = (ASTextView) view.findViewById(R.id.tv_preview_error);
        backView = view.findViewById(R.id.ll_previewoss_back);
        backView.setOnClickListener(this);
        return view;
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            item = (ANObjectItem) intent.getSerializableExtra("item");
        }

        // Session cookies, the page cache and the back history are cleared before loading, so the
        // page does not reuse them from an earlier load.
        CookieSyncManager.createInstance(getApplicationContext());
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();

        webView.clearCache(true);
        webView.clearHistory();

        WebSettings wSet = webView.getSettings();
        webView.requestFocusFromTouch();// 获取焦点
        wSet.setJavaScriptEnabled(true);// 运行JavaScript
        wSet.setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
        // Wide viewport plus overview mode lay the page out at its own viewport width and then
        // scale it to fit the screen.
        wSet.setUseWideViewPort(true);
        wSet.setLoadWithOverviewMode(true);
        wSet.setSupportZoom(false);
        wSet.setBuiltInZoomControls(false);
        wSet.setDisplayZoomControls(false);
        wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 重新布局
        wSet.supportMultipleWindows();
        // Cached resources are used whenever present, even if expired; the network is used only
        // otherwise.
        wSet.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        wSet.setAllowFileAccess(true);
        wSet.setNeedInitialFocus(true);
        wSet.setJavaScriptCanOpenWindowsAutomatically(true);// 设置额支持通过js打开新的窗口
        wSet.setLoadsImagesAutomatically(true);// 设置自动加载图片
        wSet.setDefaultTextEncodingName("utf-8");

        webView.loadUrl("file:///android_asset/webpage/preview.html");
        // On API 17 and later only @JavascriptInterface methods, here callJs, are reachable from
        // page script.
        webView.addJavascriptInterface(this, "jsobj");
        webView.setWebViewClient(new WebViewClient());

        if (item != null) {
            titleView.setText(item.docname);
        }

        // Checked once here; while offline the page still loads but stays hidden behind the error
        // text.
        boolean isNetConnected = NetworkUtil.isConnected(context);
        if (!isNetConnected) {
            webView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        } else {
            webView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        }

    }

    /**
     * Joins language and country and lowercases the result: a default locale of zh_CN gives
     * "zh-cn", and en_US gives "en-us".
     */
    final String getLanguageCode() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        return language.concat("-").concat(country).toLowerCase();
    }

    @JavascriptInterface
    public void callJs() {
        // Bridge calls arrive on a WebView background thread, so the runner is posted to run on
        // the view's UI thread.
        webView.post(new OssPreviewScriptRunner(this));
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        switch (viewId) {
            case R.id.ll_previewoss_back://返回
                netReceiver.unregister();
                this.finish();
                slideToPrevious();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        netReceiver.unregister();
        this.finish();
        slideToPrevious();
    }
}
