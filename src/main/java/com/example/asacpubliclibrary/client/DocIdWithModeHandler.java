/*
 * Reads the docid, and in mode 2 also the name, from a JSON reply and passes them to an
 * ApiService.DocIdCallback's onSuccess. Failed requests get error details from ErrorHandler, while
 * unreadable replies reach onFailure with null.
 */
package com.example.asacpubliclibrary.client;

import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.error.ErrorHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class DocIdWithModeHandler extends TextHttpResponseHandler {
    final ApiService owner;
    final ApiService.DocIdCallback callback;
    /**
     * Set by the caller; only the value 2 adds the name to the result.
     */
    final int mode;

    DocIdWithModeHandler(ApiService apiService, ApiService.DocIdCallback docIdCallback, int getmode) {
        this.owner = apiService;
        this.callback = docIdCallback;
        this.mode = getmode;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        if (this.callback != null) {
            ConcreteInfo errorInfo = ErrorHandler.getInstance().parseError(responseString, throwable, this.owner.context);
            this.callback.onFailure(errorInfo);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            // A missing docid throws here and ends in onFailure(null).
            String docId = jsonObject.getString("docid");
            // mode 2 also reports the entry's name
            if (this.mode == 2) {
                // Example: in mode 2 the reply {"docid":"d7","name":"b"} gives onSuccess("d7",
                // "b"); other modes pass null as the name without reading it.
                String name = jsonObject.getString("name");
                if (this.callback != null) {
                    this.callback.onSuccess(docId, name);
                }
            }
            else
                this.callback.onSuccess(docId, null);
        }
        catch (JSONException e) {
            // Parse errors carry no details; the callback receives null.
            this.callback.onFailure(null);
        }
    }
}
