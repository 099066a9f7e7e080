/*
 * Copies server settings from a getconfig reply into preferences: the top-level https flag and the
 * enable_chaojibiaoge flag inside the extapp object.
 */
package com.example.asacpubliclibrary.client;

import android.content.Context;

import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class ConfigResponseHandler extends TextHttpResponseHandler {
    final AuthClient client;
    final Context context;

    ConfigResponseHandler(AuthClient client, Context context) {
        this.client = client;
        this.context = context;
    }

    /**
     * Request failures are ignored, so the values stored earlier stay as they were.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString,
                          Throwable throwable) {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // Only 200 replies are read; other success codes change nothing.
        if (statusCode == 200) {
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                boolean https = jsonObject.getBoolean("https");

                // Saved before extapp is read, so a reply that lacks extapp still updates the
                // https setting.
                PreferenceHelper.setHttps(context, https);

                JSONObject extappJson = jsonObject.getJSONObject("extapp");
                boolean enableChaojibiaoge = extappJson.getBoolean("enable_chaojibiaoge");
                PreferenceHelper.setEnableChaojibiaoge(context, enableChaojibiaoge);
            } catch (JSONException e) {
                // Any missing or mistyped key turns the extapp flag off; if the https key itself
                // was the one missing, the https preference is not written at all.
                PreferenceHelper.setEnableChaojibiaoge(context, false);
            }
        }
    }
}
