/*
 * Reports the outcome of a request to an ApiService.StringCallback. Success calls onSuccess with
 * null, not the reply text, and failure passes ErrorHandler's ConcreteInfo to onFailure; without a
 * callback, nothing is reported.
 */
package com.example.asacpubliclibrary.client;

import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.error.ErrorHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

class StringResponseHandler extends TextHttpResponseHandler{
    final ApiService owner;
    final ApiService.StringCallback callback;

    StringResponseHandler(ApiService apiService, ApiService.StringCallback stringCallback) {
        this.owner = apiService;
        this.callback = stringCallback;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

        if (this.callback != null) {
            ConcreteInfo errorInfo = ErrorHandler.getInstance().parseError(responseString, throwable, this.owner.context);
            this.callback.onFailure(errorInfo);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // The reply text and status code are not read, so callers learn only that the request
        // succeeded.
        if (this.callback != null)
            this.callback.onSuccess((String) null);
    }
}
