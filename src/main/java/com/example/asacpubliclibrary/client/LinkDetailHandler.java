/*
 * Handles the link getdetail reply by reading link, endtime and perm. When the link is empty it
 * ends the request with a closed LinkInfo. Otherwise it fills the LinkInfo and passes it to
 * LinkClient.fetchAuthConfig, which continues the chain and later answers the same callback.
 * Failed requests and unparsable replies reach onFailure with details from ErrorHandler.
 */
package com.example.asacpubliclibrary.client;

import android.text.TextUtils;

import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.bean.share.LinkInfo;
import com.example.asacpubliclibrary.error.ErrorHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class LinkDetailHandler extends TextHttpResponseHandler {
    final LinkClient owner;
    final LinkClient.LinkInfoCallback callback;

    LinkDetailHandler(LinkClient linkClient, LinkClient.LinkInfoCallback linkInfoCallback) {
        this.owner = linkClient;
        this.callback = linkInfoCallback;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
        if (callback != null) {
            ConcreteInfo errorInfo = ErrorHandler.getInstance().parseError(string, throwable, this.owner.context);
            callback.onFailure(errorInfo);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String string) {

        try {
            JSONObject jsonObject = new JSONObject(string);
            // All three fields are read before the empty check, so a reply missing endtime or perm
            // fails even for a closed link.
            String linkString = jsonObject.getString("link");
            long endTime = jsonObject.getLong("endtime");
            int type = jsonObject.getInt("perm");
            LinkInfo linkInfo = new LinkInfo();
            // Example: {"link":"","endtime":0,"perm":1} yields isOpen false with no end time or
            // permission set, and no further request is made.
            if (TextUtils.isEmpty(linkString)) {
                if (this.callback != null) {
                    linkInfo.setIsOpen(false);
                    callback.onSuccess(linkInfo);
                }
                return;
            }
            linkInfo.setLink(linkString);
            linkInfo.setIsOpen(true);
            linkInfo.setEndtime(endTime);
            linkInfo.setPerm(type);
            // The callback is not called here; it is passed along and answered after the auth
            // config and host info requests.
            owner.fetchAuthConfig(linkInfo, callback);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                ConcreteInfo errorInfo = ErrorHandler.getInstance().parseError(string, e, this.owner.context);
                callback.onFailure(errorInfo);
            }
        }
    }
}
