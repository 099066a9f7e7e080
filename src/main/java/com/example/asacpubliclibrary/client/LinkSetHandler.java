/*
 * Handles the link set reply by reading link, endtime and perm into an open LinkInfo and passing
 * it to LinkClient.fetchAuthConfig, which continues the chain and later answers the same callback.
 * Failures come back through onFailure, and ErrorHandler builds the details both for failed
 * requests and for replies that are not valid JSON.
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

class LinkSetHandler extends TextHttpResponseHandler {
    final LinkClient owner;
    final LinkClient.LinkInfoCallback callback;

    LinkSetHandler(LinkClient linkClient, LinkClient.LinkInfoCallback linkInfoCallback) {
        this.owner = linkClient;
        this.callback = linkInfoCallback;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
        if (this.callback != null) {
            ConcreteInfo errorInfo = ErrorHandler.getInstance().parseError(string, throwable, owner.context);
            callback.onFailure(errorInfo);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String string) {
        try {
            JSONObject jsonObject = new JSONObject(string);
            String linkString = jsonObject.getString("link");
            long endTime = jsonObject.getLong("endtime");
            int type = jsonObject.getInt("perm");
            LinkInfo linkInfo = new LinkInfo();
            // An empty link still goes on as an open LinkInfo with end time and permission but no
            // link text; this step runs only when a callback is set.
            if (TextUtils.isEmpty(linkString)) {
                if (callback != null) {
                    linkInfo.setIsOpen(true);
                    linkInfo.setEndtime(endTime);
                    linkInfo.setPerm(type);
                    owner.fetchAuthConfig(linkInfo, callback);
                }
                return;
            }
            // Example: {"link":"abc","endtime":100,"perm":3} gives link abc, isOpen true, end time
            // 100 and permission 3.
            linkInfo.setLink(linkString);
            linkInfo.setIsOpen(true);
            linkInfo.setEndtime(endTime);
            linkInfo.setPerm(type);
            owner.fetchAuthConfig(linkInfo, callback);
        } catch (JSONException e) {
            // The stack trace is printed before the reply text and the exception go to
            // ErrorHandler.
            e.printStackTrace();
            if (callback != null) {
                ConcreteInfo errorInfo = ErrorHandler.getInstance().parseError(string, e, owner.context);
                callback.onFailure(errorInfo);
            }
        }
    }
}
