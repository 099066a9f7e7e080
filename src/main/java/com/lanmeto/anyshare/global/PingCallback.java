package com.lanmeto.anyshare.global;

import com.lanmeto.anyshare.base.AnyShareApplication;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * Ping of the application port (eacp). Success goes on to the data port; a failure is retried
 * three times, 5 s apart, before the server counts as unreachable.
 */
class PingCallback extends RequestCallBack<String> {
    final ConnectionChangeReceiver receiver;

    PingCallback(ConnectionChangeReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        receiver.retryCount = 0;
        receiver.pingStoredServer(receiver.context);
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        if (receiver.retryCount < 3) {
            receiver.retryCount++;
            receiver.handler.removeMessages(1000);
            receiver.handler.sendEmptyMessageDelayed(1000, 5000);
        } else {
            receiver.retryCount = 0;
            AnyShareApplication.isConService = false;
        }
    }
}
