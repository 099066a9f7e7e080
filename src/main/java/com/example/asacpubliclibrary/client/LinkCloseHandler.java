/*
 * Reports the reply to LinkClient.closeLink. Any success status yields a new LinkInfo marked
 * closed without reading the body, while a failed request is turned into a ConcreteInfo by
 * ErrorHandler.
 */
package com.example.asacpubliclibrary.client;

import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.bean.share.LinkInfo;
import com.example.asacpubliclibrary.error.ErrorHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

class LinkCloseHandler extends TextHttpResponseHandler {
    final LinkClient owner;
    final LinkClient.CloseCallback callback;

    LinkCloseHandler(LinkClient linkClient, LinkClient.CloseCallback closeCallback) {
        this.owner = linkClient;
        this.callback = closeCallback;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
        if (callback != null) {
            ConcreteInfo errorInfo = ErrorHandler.getInstance().parseError(string, throwable, this.owner.context);
            callback.onFailure(errorInfo);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String string) {
        // The returned LinkInfo carries only the closed state; its link, end time and permission
        // are not set here.
        LinkInfo linkInfo = new LinkInfo();
        linkInfo.setIsOpen(false);
        callback.onSuccess(linkInfo);
    }
}
