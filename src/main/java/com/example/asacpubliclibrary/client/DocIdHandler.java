/*
 * Reads the docid, and in mode 2 also the name, from a JSON reply and passes them to an
 * ApiService.DocIdNameCallback's onRenamed. Failed requests go through ErrorHandler to onError,
 * and unreadable replies go to onError with null.
 */
package com.example.asacpubliclibrary.client;

import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.error.ErrorHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class DocIdHandler extends TextHttpResponseHandler {
    final ApiService owner;
    final ApiService.DocIdNameCallback callback;
    /**
     * Set by the caller; only the value 2 changes the result, by adding the name field.
     */
    final int mode;

    DocIdHandler(ApiService apiService, ApiService.DocIdNameCallback docIdNameCallback, int getmode) {
        this.owner = apiService;
        this.callback = docIdNameCallback;
        this.mode = getmode;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        if (callback != null) {
            ConcreteInfo errorInfo = ErrorHandler.getInstance().parseError(responseString, throwable, this.owner.context);
            callback.onError(errorInfo);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            // getString throws JSONException when docid is missing, so such a reply ends in
            // onError(null) instead of a result.
            String docId = jsonObject.getString("docid");
            // mode 2 also reports the entry's name
            if (mode == 2) {
                // Example: in mode 2 the reply {"docid":"d1","name":"a.txt"} gives onRenamed("d1",
                // "a.txt"); in any other mode the name is not read and null is passed.
                String name = jsonObject.getString("name");
                if (callback != null) {
                    callback.onRenamed(docId, name);
                }
            } else
                callback.onRenamed(docId, null);
        } catch (JSONException e) {
            // No ConcreteInfo is built for a reply that will not parse.
            callback.onError(null);
        }
    }
}
