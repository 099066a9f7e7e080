/*
 * Reports the result of a password login to an AuthInfoCallback: a parsed AuthInfoNew on status
 * 200, or a message on failure. A success reply with any other status produces no callback at all.
 */
package com.example.asacpubliclibrary.client;

import com.example.asacpubliclibrary.bean.login.AuthInfoNew;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;

class LoginResponseHandler extends TextHttpResponseHandler {
    final AuthClient client;
    final AuthClient.AuthInfoCallback callback;

    LoginResponseHandler(AuthClient client, AuthClient.AuthInfoCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        if (statusCode == 200) {
            try {
                AuthInfoNew authInfo = new AuthInfoNew(responseString);
                callback.onSuccess(authInfo);
            } catch (JSONException e) {
                callback.onFailure(e, "登录失败，验证信息失败");
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString,
                          Throwable throwable) {
        // A server body is passed on as the message unchanged. With no body, a throwable whose
        // text contains "timed out" gives the timeout message, and anything else gives the generic
        // failure message. The exception argument is always null here.
        if (responseString != null) {
            callback.onFailure(null, responseString);
        } else if (throwable.toString().contains("timed out")) {
            callback.onFailure(null, "登录失败，您的请求已超时");
        } else {
            callback.onFailure(null, "登录失败，验证信息失败");
        }
    }
}
