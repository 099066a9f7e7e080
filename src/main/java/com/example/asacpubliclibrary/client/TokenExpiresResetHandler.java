/*
 * On a 200 reply to its AuthClient request, stores -1 under the token_expires preference. Any
 * other reply, including a failure, leaves the stored value as it was.
 */
package com.example.asacpubliclibrary.client;

import android.content.Context;

import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

class TokenExpiresResetHandler extends TextHttpResponseHandler {
    final AuthClient client;

    /**
     * Needed by PreferenceHelper to reach the preference store.
     */
    final Context context;

    TokenExpiresResetHandler(AuthClient client, Context context) {
        this.client = client;
        this.context = context;
    }

    @Override
    public void onFailure(int i, Header[] aheader, String s, Throwable throwable) {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        if (statusCode == 200) {
            PreferenceHelper.putInt2("token_expires", -1, this.context);
        }
    }
}
