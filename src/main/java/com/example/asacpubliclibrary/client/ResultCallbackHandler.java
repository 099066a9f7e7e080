/*
 * Maps the reply to a LinkClient mail request onto SendMailCallback. Every success reply calls
 * onSuccess without reading the status or body. Every failure is turned into a ConcreteInfo by
 * ErrorHandler, using the owner's context, and then passed to onFailure.
 */
package com.example.asacpubliclibrary.client;

import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.error.ErrorHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

class ResultCallbackHandler extends TextHttpResponseHandler {
    final LinkClient owner;
    final LinkClient.SendMailCallback callback;

    ResultCallbackHandler(LinkClient owner, LinkClient.SendMailCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        callback.onSuccess();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString,
                          Throwable throwable) {
        final ConcreteInfo error = ErrorHandler.getInstance()
                .parseError(responseString, throwable, owner.context);
        // Unlike AuthInfoResponseHandler, this passes the parsed error on without a null check,
        // and the callback is not checked for null either.
        callback.onFailure(error);
    }
}
