/*
 * Turns a previewoss reply into either a preview URL or an error message for a PreviewCallback.
 * Failed HTTP requests get a ConcreteInfo from ErrorHandler instead.
 */
package com.example.asacpubliclibrary.client;

import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.error.ErrorHandler;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

class PreviewRequestCallback extends RequestCallBack<String> {

    final FileClient client;

    final FileClient.PreviewCallback callback;

    PreviewRequestCallback(FileClient client, FileClient.PreviewCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        String result = responseInfo.result;
        // Declared outside the try so the catch can tell a body that was not JSON (still null)
        // from JSON that only lacks url.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
            String url = jsonObject.getString("url");
            if (callback!=null){
                callback.onUrl(url);
            }

        } catch (JSONException e) {

            // A JSON reply without url is read for errorMessage. A non-JSON body, or one with
            // neither field, ends in the inner catch, which sends a fixed message. Both paths pass
            // a null exception.
            try {
                // the response was not JSON at all
                if (jsonObject == null) {
                    throw e;
                }
                String errorMessage = jsonObject.getString("errorMessage");
                if (callback!=null){
                    callback.onErrorMessage(null, errorMessage);
                }

            } catch (JSONException e1) {

                if (callback!=null){
                    callback.onErrorMessage(null, "请求失败");
                }
            }
        }
    }

    @Override
    public void onFailure(HttpException e, String s) {
        ConcreteInfo info = ErrorHandler.getInstance().parseError(s,e,client.context);
        // HTTP failures go to onError with ErrorHandler's ConcreteInfo, not to onErrorMessage.
        callback.onError(e, info);

    }
}
