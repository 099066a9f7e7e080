/*
 * Completes a share link. It reads host and port from a JSON reply, puts them behind the scheme
 * chosen by useHttps, and writes the full address back into the LinkInfo it was given before
 * passing that LinkInfo to the callback. Request failures become a ConcreteInfo through
 * ErrorHandler, using the owning LinkClient's context.
 */
package com.example.asacpubliclibrary.client;

import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.bean.share.LinkInfo;
import com.example.asacpubliclibrary.error.ErrorHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class LinkInfoHandler extends TextHttpResponseHandler {

    final LinkClient owner;
    final LinkClient.LinkInfoCallback callback;
    final boolean useHttps;
    /**
     * Changed in place: on entry its link holds only the path segment, and after a successful
     * reply it holds the full URL.
     */
    final LinkInfo linkInfo;

    LinkInfoHandler(LinkClient owner, LinkClient.LinkInfoCallback callback, boolean useHttps,
                    LinkInfo linkInfo) {
        this.owner = owner;
        this.callback = callback;
        this.useHttps = useHttps;
        this.linkInfo = linkInfo;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString,
                          Throwable throwable) {
        if (callback != null) {
            ConcreteInfo error = ErrorHandler.getInstance()
                    .parseError(responseString, throwable, owner.context);
            callback.onFailure(error);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String host = jsonObject.getString("host");
            String port;
            StringBuffer url;
            // The https scheme takes its port from the "https_port" key, and http takes it from
            // "port".
            if (useHttps) {
                url = new StringBuffer("https://");
                port = jsonObject.getString("https_port");
            } else {
                url = new StringBuffer("http://");
                port = jsonObject.getString("port");
            }

            // 根据协议、主机和端口拼接完整的链接地址
            url.append(host).append(":").append(port).append("/link/")
                    .append(linkInfo.getLink());
            linkInfo.setLink(url.toString());
            if (callback != null) {
                callback.onSuccess(linkInfo);
            }
        } catch (JSONException e) {
            // A malformed reply reaches onFailure with a null error and leaves the link unchanged,
            // while request failures carry a parsed ConcreteInfo.
            ConcreteInfo error = null;
            if (callback != null) {
                callback.onFailure(error);
            }
        }
    }
}
