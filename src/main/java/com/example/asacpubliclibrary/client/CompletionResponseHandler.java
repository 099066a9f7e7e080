/*
 * Turns the reply to an AuthClient request into a single onErased call. Only a 200 reply with a
 * non-null callback triggers it, and failures produce no callback at all.
 */
package com.example.asacpubliclibrary.client;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

class CompletionResponseHandler extends TextHttpResponseHandler {
    final AuthClient client;

    final AuthClient.ErasedCallback callback;

    CompletionResponseHandler(AuthClient client, AuthClient.ErasedCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onFailure(int i, Header[] aheader, String s, Throwable throwable) {
    }

    @Override
    public void onSuccess(int statusCode, Header[] aheader, String s) {
        // Other 2xx codes also reach onSuccess but are ignored here.
        if (statusCode == 200 && callback!=null) {
            callback.onErased();
        }
    }
}
