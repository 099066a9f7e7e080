/*
 * Turns the text reply of an asynchronous HTTP request into a FileMetadata for an
 * ApiService.BeanCallback. A 200 reply is parsed and passed to onSuccess. A reply that will not
 * parse, or a failed request, becomes a ConcreteInfo built by the shared ErrorHandler with the
 * owning ApiService's context, and is passed to onFailure.
 */
package com.example.asacpubliclibrary.client;

import com.example.asacpubliclibrary.bean.FileMetadata;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.error.ErrorHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;

class BeanHandler extends TextHttpResponseHandler {
    final ApiService owner;
    final ApiService.BeanCallback callback;

    BeanHandler(ApiService apiService, ApiService.BeanCallback beanCallback) {
        this.owner = apiService;
        this.callback = beanCallback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // Only status 200 is handled; any other success status reaches neither callback method.
        if (statusCode == 200)
            try {
                FileMetadata metadata = new FileMetadata(responseString);

                this.callback.onSuccess(metadata);
            } catch (JSONException e) {
                // The same response text that failed to parse is handed to the error parser
                // together with the JSONException.
                ConcreteInfo errorInfo = ErrorHandler.getInstance().parseError(responseString, e, this.owner.context);
                this.callback.onFailure(errorInfo);
            }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        ConcreteInfo errorInfo = ErrorHandler.getInstance().parseError(responseString, throwable, this.owner.context);
        this.callback.onFailure(errorInfo);
    }
}
