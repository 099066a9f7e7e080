/*
 * After a logout reply with status 200, revokes the token held in preferences through
 * AuthClient.revokeToken; failures and other status codes do nothing.
 */
package com.example.asacpubliclibrary.client;

import android.content.Context;

import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

class LogoutResponseHandler extends TextHttpResponseHandler {
    final AuthClient client;
    final Context context;

    LogoutResponseHandler(AuthClient client, Context context) {
        this.client = client;
        this.context = context;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString,
                          Throwable throwable) {

    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        if (statusCode == 200) {
            // The token is read from preferences again when the reply arrives, and revokeToken
            // sends nothing if a tracked AuthClient request is still running.
            String tokenId = PreferenceHelper.getTokenId(context);
            client.revokeToken(context, tokenId);
        }
    }
}
