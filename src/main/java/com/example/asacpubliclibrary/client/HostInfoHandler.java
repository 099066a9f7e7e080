/*
 * Handles the auth1 getconfig reply requested by LinkClient.fetchAuthConfig. It decides whether
 * https applies, then passes the LinkInfo on to LinkClient.fetchHostInfo, which makes the next
 * request with the same callback. Failures end the chain through the LinkInfoCallback's onFailure.
 */
package com.example.asacpubliclibrary.client;

import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.bean.share.LinkInfo;
import com.example.asacpubliclibrary.error.ErrorHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class HostInfoHandler extends TextHttpResponseHandler {
    final LinkClient owner;
    final LinkClient.LinkInfoCallback callback;
    /**
     * Link details gathered by an earlier handler, carried unchanged into the next request.
     */
    final LinkInfo info;

    HostInfoHandler(LinkClient linkClient, LinkClient.LinkInfoCallback linkInfoCallback, LinkInfo linkInfo) {
        this.owner = linkClient;
        this.callback = linkInfoCallback;
        this.info = linkInfo;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
        if (callback != null) {
            ConcreteInfo ex = ErrorHandler.getInstance().parseError(string, throwable, owner.context);
            callback.onFailure(ex);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String string) {
        // Only status 200 moves the chain on; other success codes stop it without a callback.
        if (statusCode == 200)
            try {
                JSONObject jsonObject = new JSONObject(string);
                boolean https = false;
                // A missing or non-boolean https field leaves the default false and does not fail
                // the reply.
                try {
                    https = jsonObject.getBoolean("https");
                } catch (JSONException e) {
                }
                // port 9999 is always served over https
                if ((!https) && ("9999".equals(owner.serverPort)))
                    https = true;
                // Example: a reply of {} with serverPort "9999" continues with https true, and
                // with serverPort "443" it continues with false.
                owner.fetchHostInfo(info, https, callback);
            } catch (JSONException e) {
                // Only a reply that is not a JSON object reaches here, and it is reported with
                // null error info.
                if (callback != null) {
                    callback.onFailure(null);
                }
            }
    }
}
