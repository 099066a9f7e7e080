/*
 * Passes the auth client's device-erased notification on to the activity's handler as message
 * 1003, which is then handled on that handler's looper thread.
 */
package com.lanmeto.anyshare.base;

import com.example.asacpubliclibrary.client.AuthClient;

/**
 * 监听设备是否被删除
 */
class ErasedCallback implements AuthClient.ErasedCallback {

    final BaseActivity activity;

    ErasedCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErased() {
        activity.handler.sendEmptyMessage(1003);
    }
}
