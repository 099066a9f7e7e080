/*
 * Passes a text reply to an ApiService.TextCallback. Any success status hands the raw response
 * string to onCreateSuccess without parsing it, and a failed request goes through ErrorHandler
 * into onCreateError; with no callback, both outcomes are dropped.
 */
package com.example.asacpubliclibrary.client;

import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.error.ErrorHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

class TextCallbackHandler extends TextHttpResponseHandler {
    final ApiService owner;
    final ApiService.TextCallback callback;

    TextCallbackHandler(ApiService apiService, ApiService.TextCallback textCallback) {
        this.owner = apiService;
        this.callback = textCallback;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        if (this.callback != null) {
            ConcreteInfo errorInfo = ErrorHandler.getInstance().parseError(responseString, throwable, this.owner.context);
            // The parsed details, built from the reply text, the throwable and the owner's
            // context, are the only data given on failure.
            this.callback.onCreateError(errorInfo);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // The status code and headers are not checked, and the text is passed on exactly as
        // received.
        if (this.callback != null)
            this.callback.onCreateSuccess(responseString);
    }
}
