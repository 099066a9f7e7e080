/*
 * Turns an xUtils string response into a QuotaInfo and hands it to a QuotaClient.QuotaCallback.
 * Parse failures and HTTP failures both reach onError, carrying either the raw body or the failure
 * message. When the callback is null, results are dropped.
 */
package com.example.asacpubliclibrary.client;

import com.example.asacpubliclibrary.bean.QuotaInfo;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;

class QuotaResponseHandler extends RequestCallBack<String> {

    final QuotaClient client;
    final QuotaClient.QuotaCallback callback;

    QuotaResponseHandler(QuotaClient client, QuotaClient.QuotaCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    /**
     * A body that QuotaInfo cannot parse, such as an HTML error page, is reported with the
     * JSONException and the unparsed text.
     */
    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        try {
            QuotaInfo quotaInfo = new QuotaInfo(responseInfo.result);
            if (callback != null) {
                callback.onQuota(quotaInfo);
            }
        } catch (JSONException e) {
            if (callback != null) {
                callback.onError(e, responseInfo.result);
            }
        }
    }

    @Override
    public void onFailure(HttpException e, String msg) {
        if (callback != null) {
            callback.onError(e, msg);
        }
    }
}
