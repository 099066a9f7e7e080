/*
 * Maps a JSON reply's result code onto an ApiService.ResultCallback: result 0 calls onSuccess and
 * any other value calls onError. A reply without a readable integer result goes to onFailure with
 * null, and a failed request goes to onFailure with ErrorHandler details.
 */
package com.example.asacpubliclibrary.client;

import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.error.ErrorHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class ResultHandler extends TextHttpResponseHandler {
    final ApiService owner;
    final ApiService.ResultCallback callback;

    ResultHandler(ApiService apiService, ApiService.ResultCallback resultCallback) {
        this.owner = apiService;
        this.callback = resultCallback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {

        try {
            // Example: {"result":0} gives onSuccess and {"result":5} gives onError, while a
            // missing field throws and ends in onFailure(null).
            if (new JSONObject(responseString).getInt("result") == 0)
                this.callback.onSuccess();
            else
                this.callback.onError();
        } catch (JSONException e) {
            this.callback.onFailure(null);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // Unlike the parse case, a failed request carries details parsed by ErrorHandler.
        ConcreteInfo errorInfo = ErrorHandler.getInstance().parseError(responseString, throwable, this.owner.context);
        this.callback.onFailure(errorInfo);
    }
}
