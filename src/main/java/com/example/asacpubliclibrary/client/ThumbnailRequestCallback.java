/*
 * Reports whether a thumbnail download to the caller's save path finished. Each outcome is tagged
 * with the document id given at construction, so callers with several downloads in flight can
 * match them. Failures also carry the exception and the ConcreteInfo that ErrorHandler derives
 * from the response text.
 */
package com.example.asacpubliclibrary.client;

import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.error.ErrorHandler;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

class ThumbnailRequestCallback extends RequestCallBack<File> {

    final FileClient client;

    final FileClient.ThumbnailCallback callback;

    final String docId;

    ThumbnailRequestCallback(FileClient client, FileClient.ThumbnailCallback callback, String docId) {
        this.client = client;
        this.callback = callback;
        this.docId = docId;
    }

    @Override
    public void onSuccess(ResponseInfo<File> responseInfo) {
         if (callback!=null){
             callback.onSuccess(docId);
         }

    }

    @Override
    public void onFailure(HttpException e, String s) {
        ConcreteInfo info = ErrorHandler.getInstance().parseError(s,e,client.context);
        if (callback!=null){
            callback.onError(docId, e, info);
        }

    }

}
