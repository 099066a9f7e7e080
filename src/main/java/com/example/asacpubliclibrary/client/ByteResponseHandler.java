/*
 * Reports the outcome of a request whose body is read as raw bytes to an ApiService.VoidCallback,
 * which gets no data on success and a ConcreteInfo on failure; with no callback set, both outcomes
 * are dropped.
 */
package com.example.asacpubliclibrary.client;

import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.error.ErrorHandler;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class ByteResponseHandler extends AsyncHttpResponseHandler {
    final ApiService owner;
    final ApiService.VoidCallback callback;

    ByteResponseHandler(ApiService apiService, ApiService.VoidCallback voidCallback) {
        this.owner = apiService;
        this.callback = voidCallback;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
        if (this.callback != null) {
            ConcreteInfo errorInfo;
            // With a body, the bytes are decoded with the platform default charset and parsed by
            // ErrorHandler; without one, only the throwable's message is carried in a new
            // ConcreteInfo.
            if (responseBody != null) {
                errorInfo = ErrorHandler.getInstance().parseError(new String(responseBody), throwable, this.owner.context);
                this.callback.onFailure(errorInfo);
            } else {
                errorInfo = new ConcreteInfo();
                errorInfo.message = throwable.getMessage();
                this.callback.onFailure(errorInfo);
            }
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // The status code and body are not read, so any success status counts.
        if (this.callback != null)
            this.callback.onSuccess();
    }
}
