package com.lanmeto.anyshare.global;

import com.lanmeto.anyshare.base.AnyShareApplication;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * Ping of the data port (efast), the second step: its answer says whether the server can be
 * used (AnyShareApplication.isConService).
 */
class StoredPingCallback extends RequestCallBack<String> {
    final ConnectionChangeReceiver receiver;

    StoredPingCallback(ConnectionChangeReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        AnyShareApplication.isConService = true;
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        AnyShareApplication.isConService = false;
    }
}
