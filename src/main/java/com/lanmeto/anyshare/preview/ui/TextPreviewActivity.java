/*
 * Previews a text document in a web view. initViews shows a loading page and asks RemoteUrlLoader
 * for the item's docid, passing this activity as its ResultCallback. onResult then loads the
 * string it receives and tunes the web view for rendering speed and zoom. A result with request
 * code 2206 removes a mark from the page once its comment count reaches zero, and on destroy the
 * web view is cleared, detached and destroyed.
 */
package com.lanmeto.anyshare.preview.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanmeto.anyshare.appwidght.CustomWebView;
import com.lanmeto.anyshare.appwidght.LoadingPage;
import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.preview.callback.ResultCallback;
import com.lanmeto.anyshare.preview.player.RemoteUrlLoader;
import com.lanmeto.eshare.R;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class TextPreviewActivity extends BaseActivity implements ResultCallback {
    @ViewInject(R.id.fl_webview_parent)
    private FrameLayout fullWebViewParent;
    @ViewInject(R.id.ll_webview_parent)
    private LinearLayout webViewParent;
    @ViewInject(R.id.wv_textcontent)
    private CustomWebView webView;

    private ANObjectItem currentFile;
    private LoadingPage loadingPage;

    private String content;

    private RemoteUrlLoader presenter;

    @OnClick(value = {R.id.ll_back})
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2206:
                // The returned extras carry markCommentCount and markId; a count of 0 calls the
                // page's removeFormal script with that id.
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    int markCount = bundle.getInt("markCommentCount");
                    if (markCount == 0) {
                        String rid = bundle.getString("markId");
                        webView.loadUrl("javascript:removeFormal('" + rid + "')");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View createContentView() {
        View view = View.inflate(context, R.layout.activity_textpreview, null);
        return view;
    }

    @Override
    public void initViews() {
        ViewUtils.inject(this);
        presenter = new RemoteUrlLoader(context, this);
        Intent intent = getIntent();
        // Shown before the request so the loading page is already up while the content is fetched.
        showLoadingPage();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            currentFile = (ANObjectItem) bundle.getSerializable("file");
            presenter.loadUrl(currentFile.docid);
        } else {
            Toast.makeText(context, "出错了,该文本无法预览", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示加载页
     */
    private void showLoadingPage() {
        loadingPage = new LoadingPage(this);
        // Added to the outer frame layout, on top of the container that holds the web view.
        fullWebViewParent.addView(loadingPage.view);
        loadingPage.release();
    }

    @Override
    public void onResult(String content) {
        webView.setConv(false);
        webView.requestFocus();
        webView.loadUrl(content);
        //加速
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Network images are blocked, so the page does not fetch remote pictures; wide viewport
        // with overview mode fits the page to the screen width, and zoom is enabled.
        webView.getSettings().setBlockNetworkImage(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);

        // Setting a client keeps link loads inside this web view unless TextWebViewClient
        // overrides that.
        webView.setWebViewClient(new TextWebViewClient(this));
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        TextPreviewActivity.this.slideToPrevious();
    }

    @Override
    protected void onDestroy() {
        // The web view is cleared and removed from its parent before destroy, which must come last
        // because the view cannot be used afterwards.
        currentFile = null;
        //webview 资源释放
        webView.clearCache(true);
        webView.clearHistory();
        webViewParent.removeView(webView);
        webView.removeAllViews();
        webView.destroy();
        content = null;

        super.onDestroy();
    }


}
