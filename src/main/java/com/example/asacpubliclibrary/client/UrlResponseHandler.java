/*
 * Pulls a URL out of a 200 reply whose value object holds url and hands it to an AuthClient
 * ExtAppCallback. Network failures and unreadable replies both reach onFailure with a ConcreteInfo
 * from ErrorHandler.
 */
package com.example.asacpubliclibrary.client;

import android.content.Context;

import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.error.ErrorHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class UrlResponseHandler extends TextHttpResponseHandler {
    final AuthClient client;

    final Context context;

    final AuthClient.ExtAppCallback callback;

    UrlResponseHandler(AuthClient client, Context context, AuthClient.ExtAppCallback callback) {
        this.client = client;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onFailure(int statuCode, Header[] aheader, String responseString, Throwable throwable) {
        ConcreteInfo info = ErrorHandler.getInstance().parseError(responseString, throwable, context);
        // The throwable is cast to Exception to fit the callback signature.
        callback.onFailure((Exception) throwable, info);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // Other success codes produce no callback.
        if (statusCode == 200) {
            try {
                JSONObject jsonobject = new JSONObject(responseString);
                String url = jsonobject.getJSONObject("value").getString("url");
                callback.onSuccess(url);
            } catch (JSONException jsonexception) {
                // A missing value object or url is passed to ErrorHandler with the JSONException,
                // so the caller gets the same kind of ConcreteInfo as for a network failure.
                ConcreteInfo info = ErrorHandler.getInstance().parseError(responseString, jsonexception, context);
                callback.onFailure(jsonexception, info);
            }
        }
    }
}
