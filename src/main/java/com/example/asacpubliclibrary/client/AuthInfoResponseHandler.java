/*
 * Turns the reply to a getbyticket request into AuthInfoNew, or a failure into a ConcreteInfo, and
 * passes it to the owning AuthClient's listener. It uses the Auth1 methods when authType equals
 * AuthClient.AUTHPATH and the Other methods otherwise. Nothing is reported while the client has no
 * listener.
 */
package com.example.asacpubliclibrary.client;

import android.content.Context;

import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.bean.login.AuthInfoNew;
import com.example.asacpubliclibrary.error.ErrorHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;

class AuthInfoResponseHandler extends TextHttpResponseHandler {
    final AuthClient client;
    final String authType;
    final Context context;

    AuthInfoResponseHandler(AuthClient client, String authType, Context context) {
        this.client = client;
        this.authType = authType;
        this.context = context;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        AuthInfoNew authInfo = null;
        try {
            authInfo = new AuthInfoNew(responseString);
        } catch (JSONException e) {
            // A reply that will not parse is routed through onFailure with the JSONException;
            // authInfo stays null, so the success branch below is skipped.
            onFailure(statusCode, headers, responseString, e);
        }

        if (authInfo != null && client.listener != null) {
            // 由于此callback可能由共享外联认证使用，
            // 所以需要分门别类进行监听
            if (AuthClient.AUTHPATH.equals(authType)) {
                client.listener.onAuth1Success(authInfo);
            } else {
                client.listener.onOtherSuccess(authInfo);
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString,
                          Throwable throwable) {
        // ErrorHandler builds the error from the body and throwable; a null result is dropped
        // without notifying the listener.
        final ConcreteInfo error = ErrorHandler.getInstance()
                .parseError(responseString, throwable, context);
        if (error != null && client.listener != null) {
            // 由于此callback可能由共享外联认证使用，
            // 所以需要分门别类进行监听
            if (AuthClient.AUTHPATH.equals(authType)) {
                client.listener.onAuth1Failure(error);
            } else {
                client.listener.onOtherFailure(error);
            }
        }
    }
}
