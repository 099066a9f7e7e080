/*
 * Turns the reply to a SearchClient post into a SearchResult or a ConcreteInfo for the
 * SearchCallback.
 */
package com.example.asacpubliclibrary.client;

import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.bean.search.SearchResult;
import com.example.asacpubliclibrary.error.ErrorHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;

class SearchResponseHandler extends TextHttpResponseHandler {

    final SearchClient searchClient;

    final SearchClient.SearchCallback callback;

    SearchResponseHandler(SearchClient searchClient, SearchClient.SearchCallback callback) {
        this.searchClient = searchClient;
        this.callback = callback;

    }

    @Override
    public void onFailure(int statusCode, Header[] arg1, String responseString, Throwable throwable) {
        // With a null callback, the failure is dropped without being parsed.
        if (callback != null) {
            ConcreteInfo info = ErrorHandler.getInstance().parseError(responseString, throwable, searchClient.context);
            callback.onError(info);

        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // Only a status of exactly 200 is handled; any other success code produces no callback.
        if (statusCode == 200) {

            try {
                // SearchResult parses the body itself and throws JSONException on a reply it
                // cannot read. That becomes a ConcreteInfo whose only content is a fixed message.
                SearchResult result = new SearchResult(responseString);
                callback.onResult(result);
            } catch (JSONException e) {
                ConcreteInfo info = new ConcreteInfo();
                info.message = "error ";
                callback.onError(info);
            }


        }


    }
}
