/*
 * Reports the outcome of a play download to a PlayCallback as bare ready or error signals. The
 * file itself is at the path given to FileClient.requestPlay, and neither the response nor the
 * failure details are passed on.
 */
package com.example.asacpubliclibrary.client;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

class PlayRequestCallback extends RequestCallBack<File> {
    final FileClient client;
    final FileClient.PlayCallback callback;

    PlayRequestCallback(FileClient client, FileClient.PlayCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onSuccess(ResponseInfo<File> responseinfo) {
            callback.onReady();
    }

    @Override
    public void onFailure(HttpException e, String s) {
        callback.onError();
    }
}
