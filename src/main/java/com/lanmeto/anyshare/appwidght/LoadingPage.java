/*
 * A loading overlay built on BaseView. createView inflates the page and caches its loading and
 * error layouts, and the show and hide methods then toggle the inherited root view. Clicks on the
 * error text and the search view both reach onClick, where only the search view is forwarded, to
 * the ISearchClickListner if one is set. createView must run before showLoading, hideLoading,
 * setBackgroundColor or setLoadingText, because they use the views it assigns.
 */
package com.lanmeto.anyshare.appwidght;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.base.BaseView;

public class LoadingPage extends BaseView implements View.OnClickListener {
    private TextView loadingText;
    private TextView errorText;
    private View searchView;
    /**
     * Stored by setListener; LoadingListener declares no methods.
     */
    private LoadingListener listener;
    private LinearLayout loadingLayout;
    private LinearLayout errorLayout;

    public void setListener(LoadingListener listener) {
        this.listener = listener;
    }

    public interface LoadingListener {
    }

    public interface ISearchClickListner {
        void onClick();
    }

    private ISearchClickListner listner;

    public void setSearchClickListener(ISearchClickListner listener) {
        listner = listener;
    }

    public LoadingPage(Activity context) {
        super(context);
    }


    /**
     * 加载状态
     */
    public void showLoading() {
        setLoadingVisible(true);
    }

    /*
       * 隐藏加载
       * */
    public void hideLoading() {
        setLoadingVisible(false);
    }

    /*
    * 点击事件
    * */
    @Override
    public void onClick(View view) {
        // errorText is also registered with this handler, but only the search view's id has a case
        // here.
        switch (view.getId()) {
            case R.id.view_search:
                if (null != listner) {
                    listner.onClick();
                }
                break;
        }
    }

    @Override
    public View createView() {
        View contentView = View.inflate(context, R.layout.page_loading, null);
        loadingLayout = (LinearLayout) contentView.findViewById(R.id.ll_loading_page);
        loadingText = (TextView) contentView.findViewById(R.id.tv_loading_text);
        errorLayout = (LinearLayout) contentView.findViewById(R.id.ll_error_page);
        errorText = (TextView) contentView.findViewById(R.id.tv_error_text);
        searchView = contentView.findViewById(R.id.view_search);
        errorText.setOnClickListener(this);
        searchView.setOnClickListener(this);
        return contentView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void release() {
        // Attaches a LoadingPageTouchListener, built with this page, to the root view.
        view.setOnTouchListener(new LoadingPageTouchListener(this));
    }

    /**
     * Shows or hides the root view with INVISIBLE, so it keeps its layout space. On either path it
     * hides the error layout and makes the loading layout visible. Each visibility is set only
     * when it differs.
     */
    private void setLoadingVisible(boolean needShow) {
        if (needShow) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (view.getVisibility() != View.INVISIBLE) {
                view.setVisibility(View.INVISIBLE);
            }
        }
        if (errorLayout.getVisibility() != View.INVISIBLE) {
            errorLayout.setVisibility(View.INVISIBLE);
        }
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void setBackgroundColor(int color) {
        view.setBackgroundColor(color);
    }

    public void setLoadingText(String text) {
        loadingText.setText(text);
    }
}
