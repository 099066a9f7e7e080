/*
 * Context-menu callback for CustomWebView. It adds no menu items and only calls the view's
 * createActionModeListener, when one is set, each time a menu would be created.
 */
package com.lanmeto.anyshare.appwidght;

import android.view.ContextMenu;
import android.view.View;

class WebViewContextMenuListener implements View.OnCreateContextMenuListener {
    final CustomWebView webView;

    WebViewContextMenuListener(CustomWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        if (webView.createActionModeListener != null) {
            webView.createActionModeListener.onCreateActionMode();
        }
    }
}
