/*
 * Completes the second step of a play-info request. It reads the HTTPS port from a gethostinfo
 * reply and reports it together with the first reply's data, which it keeps from construction.
 */
package com.example.asacpubliclibrary.client;

import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.error.ErrorHandler;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

class HostInfoRequestCallback extends RequestCallBack<String> {

    final FileClient client;
    final FileClient.PlayInfoCallback callback;
    final String resultJson;
    final String definition;
    final int odStatus;

    HostInfoRequestCallback(FileClient client, FileClient.PlayInfoCallback callback, String resultJson, String definition, int odStatus) {
        this.client = client;
        this.callback = callback;
        this.resultJson = resultJson;
        this.definition = definition;
        this.odStatus = odStatus;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        try {
            JSONObject jsonObject = new JSONObject(responseInfo.result);
            // getInt also accepts a numeric string, and 443 becomes "443". A non-JSON body, or a
            // missing or non-numeric https_port, falls to the catch and reports a null port
            // instead of an error.
            String httpsPort = "" + jsonObject.getInt("https_port");

            callback.onHostInfo(resultJson, definition, odStatus, httpsPort);
        } catch (JSONException e1) {
            callback.onHostInfo(resultJson, definition, odStatus, null);
        }
    }

    @Override
    public void onFailure(HttpException e, String s) {
        // Only a failed HTTP request reaches onError; a bad body still goes to onHostInfo.
        ConcreteInfo info = ErrorHandler.getInstance().parseError(s,e,client.context);
        if (callback!=null){
            callback.onError(e, info);
        }

    }

}
