/*
 * Reads the first play-info reply and decides what the PlayInfoCallback hears: ready at once, or a
 * port only after FileClient.requestHostInfo makes a second request.
 */
package com.example.asacpubliclibrary.client;

import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.error.ErrorHandler;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

class PlayInfoRequestCallback extends RequestCallBack<String> {

    final FileClient client;

    final FileClient.PlayInfoCallback callback;

    /**
     * Kept only to be forwarded to requestHostInfo.
     */
    final String definition;

    PlayInfoRequestCallback(FileClient client, FileClient.PlayInfoCallback callback,
                            String definition) {
        this.client = client;
        this.callback = callback;
        this.definition = definition;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        try {
            JSONObject jsonobject = new JSONObject(responseInfo.result);
            int status = jsonobject.getInt("status");
            // odstat is read for every status, so a reply without it fails as a whole even when
            // status is 0 or 1.
            int odStatus = jsonobject.getInt("odstat");

            // Status 0 or 1 reports ready, status 2 starts the host-info request with the raw
            // reply, and any other status reports nothing. With a null callback, status 2 sends no
            // request.
            if (status == 0 || status == 1) {
                if (callback!=null){
                    callback.onPlayInfo(true);
                }
            } else if (status == 2) {
                if (callback!=null){
                    client.requestHostInfo(responseInfo.result, definition, odStatus,
                            callback);
                }
            }
        } catch (JSONException jsonexception) {
            // A malformed reply is routed through onFailure so it reaches onError the same way a
            // network error does.
            onFailure(new HttpException(jsonexception), responseInfo.result);
        }
    }

    @Override
    public void onFailure(HttpException e, String s) {
        ConcreteInfo info  = ErrorHandler.getInstance().parseError(s,e,client.context);
        if (callback!=null){
            callback.onError(e, info);
        }

    }
}
