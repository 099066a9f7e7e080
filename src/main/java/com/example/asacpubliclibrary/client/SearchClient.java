/*
 * Runs full-text searches against the server's search endpoint with an AsyncHttpClient, keeping at
 * most one search in flight per instance. search builds a JSON body from ranges, paging and the
 * keyword, cancels any previous unfinished request, and posts the body. SearchResponseHandler
 * parses the reply into a SearchResult or a ConcreteInfo for the SearchCallback. cancel stops the
 * latest request.
 */
package com.example.asacpubliclibrary.client;

import android.content.Context;

import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.bean.search.SearchResult;
import com.example.asacpubliclibrary.net.TlsSocketFactory;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;

import java.io.UnsupportedEncodingException;
import java.nio.charset.UnsupportedCharsetException;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchClient {

    /**
     * Static and rewritten by every constructor. The slots are host, port, path, method, userid
     * and tokenid, so the credentials travel in the query string.
     */
    private static String baseUrlFormat = "http://%s:%s/v1/%s?method=%s&userid=%s&tokenid=%s";
    private String userId;

    private String tokenId;

    private String host;

    private String port;

    private AsyncHttpClient httpClient;
    /**
     * Handle of the latest search, used by both search and cancel.
     */
    private RequestHandle requestHandle;

    /**
     * Package-private so SearchResponseHandler can pass it to ErrorHandler.
     */
    Context context;

    public SearchClient(Context context, String userId, String tokenId, String host,
                        String reserved, String port) {
        this.tokenId = tokenId;
        this.userId = userId;
        this.host = host;
        this.port = port;
        this.context = context;
        httpClient = new AsyncHttpClient();
        // The header and the 15000 ms connect, response and overall timeouts are set once and
        // apply to every request from this client.
        httpClient.addHeader("User-Agent", "Android");
        httpClient.setResponseTimeout(15000);
        httpClient.setConnectTimeout(15000);
        httpClient.setTimeout(15000);

        boolean supportTlsv1 = PreferenceHelper.getBoolean2(
                "https_support_old_ver", true, context);
        if (supportTlsv1) {
            baseUrlFormat = "https://%s:%s/v1/%s?method=%s&userid=%s&tokenid=%s";
        } else {
            baseUrlFormat = "http://%s:%s/v1/%s?method=%s&userid=%s&tokenid=%s";
        }
        SSLSocketFactory sf = null;
        try {
            KeyStore trustStore = KeyStore
                    .getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            sf = new TlsSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        } catch (Exception e) {
        }
        httpClient.setSSLSocketFactory(sf);
    }

    public void search(ArrayList<String> ranges, int start,
                       String keyword, int rows, final SearchCallback callback) {
        String url = String.format(baseUrlFormat, host, port, "search",
                "search", userId, tokenId);
        JSONObject jsonObject = new JSONObject();
        try {
            // A null ranges list omits the range field. An empty list sends a fixed range string.
            // Otherwise every entry goes into a JSON array in list order.
            if (ranges != null) {
                if (ranges.isEmpty()) {
                    jsonObject.put("range", "gns?//");
                } else {
                    JSONArray rangearray = new JSONArray();
                    for (String str : ranges) {
                        rangearray.put(str);
                    }
                    jsonObject.put("range", rangearray);
                }
            }
            JSONArray fieldsarray = new JSONArray();
            fieldsarray.put("basename");
            fieldsarray.put("content");

            jsonObject.put("start", start);
            jsonObject.put("rows", rows);
            jsonObject.put("style", 0);
            jsonObject.put("hlpre", "<em>");
            jsonObject.put("hlpost", "</em>");
            jsonObject.put("keysfields", fieldsarray);

            try {

                // The keyword is URL-encoded as UTF-8, and each + that the encoder makes for a
                // space becomes %20. So "a b" is sent as "a%20b", while a literal + stays %2B.
                String encodeKeys = URLEncoder.encode(keyword, "utf-8").replace(
                        "+", "%20");

                jsonObject.put("keys", encodeKeys);
            } catch (UnsupportedEncodingException e) {
                jsonObject.put("keys", "");
            }


        } catch (JSONException e2) {

        }

        // If the charset is rejected, entity stays null and is posted as it is.
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonObject.toString(), "utf-8");
        } catch (UnsupportedCharsetException e1) {
        }

        // Cancels an earlier search that is still running, so only the newest one proceeds.
        // Handles that are finished or already cancelled are left alone.
        if (requestHandle != null) {
            if (!requestHandle.isFinished() && !requestHandle.isCancelled()) {
                requestHandle.cancel(true);
            }
        }
        requestHandle = httpClient.post(context, url, entity,
                "application/json", new SearchResponseHandler(this, callback));
    }

    /**
     * Does nothing before the first search; otherwise it cancels only the latest one.
     */
    public void cancel() {
        if (requestHandle != null) {
            requestHandle.cancel(true);
        }
    }

    public interface SearchCallback {

        void onResult(SearchResult result);

        void onError(ConcreteInfo error);
    }

}
