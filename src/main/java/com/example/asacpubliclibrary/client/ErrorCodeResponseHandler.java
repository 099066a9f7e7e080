/*
 * Handles the reply to an AuthClient password request. A 200 reply passes its raw body to
 * onMessage. A failed reply is reduced to a numeric code, read from the body's errcode field, and
 * passed to onStatus.
 */
package com.example.asacpubliclibrary.client;

import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class ErrorCodeResponseHandler extends TextHttpResponseHandler {
    final AuthClient client;

    final AuthClient.PasswordCallback callback;

    ErrorCodeResponseHandler(AuthClient client, AuthClient.PasswordCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onFailure(int i, Header[] aheader, String content, Throwable throwable) {
        // Stays 0 when the body is null or empty, is not JSON, or has no integer errcode. For
        // example, {"errcode":5} gives 5 and an empty body gives 0.
        int errCode = 0;

        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                errCode = jsonObject.getInt("errcode");
            } catch (JSONException e) {

            }
        }
        this.callback.onStatus(errCode);
    }

    @Override
    public void onSuccess(int statusCode, Header[] aheader, String content) {
        if (statusCode == 200) {
            if (this.callback != null) {
                this.callback.onMessage(content);
            }
        }
    }
}
