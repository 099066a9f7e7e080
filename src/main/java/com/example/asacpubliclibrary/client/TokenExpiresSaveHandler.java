/*
 * Stores the expires value of a 200 AuthClient reply under the token_expires preference; for
 * example, {"expires":3600} stores 3600. Failures, other codes and bodies without an integer
 * expires leave the stored value unchanged.
 */
package com.example.asacpubliclibrary.client;

import android.content.Context;

import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class TokenExpiresSaveHandler extends TextHttpResponseHandler {
    final AuthClient client;

    final Context context;

    TokenExpiresSaveHandler(AuthClient client, Context context) {
        this.client = client;
        this.context = context;
    }

    @Override
    public void onFailure(int i, Header[] aheader, String s, Throwable throwable) {

    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        if (statusCode == 200) {
            try {
                JSONObject jsonobject = new JSONObject(responseString);
                // getInt also takes a numeric string and truncates a fractional number, so 3600.9
                // is stored as 3600.
                int i = jsonobject.getInt("expires");
                PreferenceHelper.putInt2("token_expires", i, context);
            } catch (JSONException jsonexception) {
            }
        }
    }
}
