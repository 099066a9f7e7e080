/*
 * Loads a list of ANObjectItem for an ApiService.FileListCallback. The docinfos field of a 200
 * reply is taken as text and deserialized by Gson through DocInfoListType. Each item has
 * setAttrState called before it goes into an ArrayList, which is passed to onListLoaded together
 * with the docinfos text. Request failures and replies without a readable docinfos field go to
 * onListError.
 */
package com.example.asacpubliclibrary.client;

import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.error.ErrorHandler;
import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class DocInfoHandler extends TextHttpResponseHandler {
    final ApiService owner;
    final ApiService.FileListCallback callback;

    DocInfoHandler(ApiService apiService, ApiService.FileListCallback docInfoCallback) {
        this.owner = apiService;
        this.callback = docInfoCallback;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        if (this.callback != null) {
            ConcreteInfo errorInfo = ErrorHandler.getInstance().parseError(responseString, throwable, this.owner.context);
            // The throwable is passed on cast to Exception alongside the parsed error details.
            this.callback.onListError((Exception)throwable, errorInfo);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // Only status 200 is handled; other success codes produce no callback.
        if (statusCode == 200) {
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                // The docinfos value is kept as text; Gson parses it below, and the same text is
                // also handed to the callback.
                String docInfos = jsonObject.getString("docinfos");
                // DocInfoListType keeps the generic LinkedList<ANObjectItem> type that Gson needs,
                // which a plain class literal would lose.
                Type type = new DocInfoListType(this).getType();

                LinkedList<ANObjectItem> items = new Gson().fromJson(docInfos, type);
                ArrayList<ANObjectItem> itemList = new ArrayList<>();
                Iterator<ANObjectItem> it = items.iterator();
                while (it.hasNext()) {
                    ANObjectItem anObjectItem = it.next();
                    // Each item's attribute state is set before the list is handed out, so callers
                    // receive prepared items.
                    anObjectItem.setAttrState();
                    itemList.add(anObjectItem);
                }
                if (this.callback != null) {
                    this.callback.onListLoaded(itemList, docInfos);
                }
            }
            catch (JSONException e) {
                if (this.callback != null) {
                    ConcreteInfo errorInfo = new ConcreteInfo();
                    // A reply without a readable docinfos field gets this fixed message and a null
                    // exception.
                    errorInfo.message = "get File failure";
                    this.callback.onListError(null, errorInfo);
                }
            }
        }
    }
}
