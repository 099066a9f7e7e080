/*
 * Client for the share-link API. Each public method posts a JSON body, holding the docid or the
 * mail fields, to a URL built from the host, a port, a resource and a method name, plus the user
 * id and token on most calls, and hands the reply to a response handler that calls back the
 * caller. Getting, opening and setting a link form a chain: the first handler fills a LinkInfo and
 * calls fetchAuthConfig, whose HostInfoHandler decides on https and calls fetchHostInfo, which
 * hands its reply to LinkInfoHandler. The URL formats are static and every constructor rewrites
 * them, so the latest LinkClient's setting applies to all instances.
 */
package com.example.asacpubliclibrary.client;

import android.content.Context;

import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.bean.share.LinkInfo;
import com.example.asacpubliclibrary.net.TlsSocketFactory;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.loopj.android.http.AsyncHttpClient;

import java.nio.charset.UnsupportedCharsetException;
import java.security.KeyStore;
import java.util.ArrayList;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkClient {
    /**
     * Filled in order with host, port, resource, method, user id and token; for example resource
     * link, method open, user u1 and token t1 end in /v1/link?method=open&userid=u1&tokenid=t1.
     */
    private static String userUrlFormat = "http://%s:%s/v1/%s?method=%s&userid=%s&tokenid=%s";
    /**
     * Same pattern without the user id and token; only fetchAuthConfig uses it.
     */
    private static String urlFormat = "http://%s:%s/v1/%s?method=%s";

    /**
     * Package-visible so that the response handlers can pass it to ErrorHandler.
     */
    Context context;
    private AsyncHttpClient httpClient;
    private String tokenId;
    private String userId;
    private String host;
    /**
     * Package-visible because HostInfoHandler compares it with "9999". It is used for the auth,
     * redirect and message requests, while apiPort serves the link requests.
     */
    String serverPort;
    private String apiPort;

    public LinkClient(Context context, String userId, String tokenId, String host, String serverPort, String apiPort) {
        this.tokenId = tokenId;
        this.userId = userId;
        this.host = host;
        this.serverPort = serverPort;
        this.apiPort = apiPort;
        this.context = context;
        this.httpClient = new AsyncHttpClient();
        // Timeout values are in milliseconds.
        this.httpClient.addHeader("User-Agent", "Android");
        this.httpClient.setConnectTimeout(15000);
        this.httpClient.setResponseTimeout(15000);
        this.httpClient.setTimeout(25000);
        // The https_support_old_ver preference, read with true as the passed default, picks the
        // scheme; because the formats are static, this also changes the URLs built by LinkClient
        // instances made earlier.
        if (PreferenceHelper.getBoolean2("https_support_old_ver", true, context)) {
            userUrlFormat = "https://%s:%s/v1/%s?method=%s&userid=%s&tokenid=%s";
            urlFormat = "https://%s:%s/v1/%s?method=%s";
        } else {
            userUrlFormat = "http://%s:%s/v1/%s?method=%s&userid=%s&tokenid=%s";
            urlFormat = "http://%s:%s/v1/%s?method=%s";
        }
        org.apache.http.conn.ssl.SSLSocketFactory sslFactory = null;
        try {
            // The key store is loaded with no stream and no password, which leaves it empty, and
            // is then wrapped in TlsSocketFactory.
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            sslFactory = new TlsSocketFactory(trustStore);
            sslFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpClient.setSSLSocketFactory(sslFactory);
    }

    /**
     * Asks for the link details of docId on the API port. LinkDetailHandler either reports a
     * closed link directly or continues the chain through fetchAuthConfig.
     */
    public void getLinkDetail(String docId, boolean flag, LinkInfoCallback callback) {
        String url = String.format(userUrlFormat, new Object[]{this.host, this.apiPort, "link", "getdetail", this.userId, this.tokenId});
        JSONObject body = new JSONObject();

        try {
            body.put("docid", docId);
        } catch (JSONException e) {
        }

        StringEntity entity = null;
        try {
            entity = new StringEntity(body.toString(), "utf-8");
        } catch (UnsupportedCharsetException e) {
        }

        this.httpClient.post(this.context, url, entity, "application/json", new LinkDetailHandler(this, callback));
    }

    /**
     * Receives the end of a link chain: a filled LinkInfo on success, or error details on failure,
     * which some handlers pass as null.
     */
    public static interface LinkInfoCallback {
        void onFailure(ConcreteInfo errorInfo);

        void onSuccess(LinkInfo linkInfo);
    }

    /**
     * Opens sharing for docId. LinkOpenHandler treats an empty link in the reply as a failure and
     * otherwise continues through fetchAuthConfig.
     */
    public void openLink(String docId, LinkInfoCallback callback) {
        String url = String.format(userUrlFormat, new Object[]{this.host, this.apiPort, "link", "open", this.userId, this.tokenId});
        JSONObject body = new JSONObject();

        try {
            body.put("docid", docId);
        } catch (JSONException e) {
        }
        StringEntity entity = null;
        try {
            entity = new StringEntity(body.toString(), "utf-8");
        } catch (UnsupportedCharsetException e) {
        }
        this.httpClient.post(this.context, url, entity, "application/json", new LinkOpenHandler(this, callback));
    }

    /**
     * Callback for closeLink; on success it always receives a new LinkInfo marked closed.
     */
    public static abstract interface CloseCallback {
        public abstract void onSuccess(LinkInfo linkInfo);

        public abstract void onFailure(ConcreteInfo errorInfo);
    }

    /**
     * LinkCloseHandler does not read the reply body and reports any success status as a closed
     * link.
     */
    public void closeLink(String docId, CloseCallback callback) {
        String url = String.format(userUrlFormat, new Object[]{this.host, this.apiPort, "link", "close", this.userId, this.tokenId});
        JSONObject body = new JSONObject();
        try {
            body.put("docid", docId);
        } catch (JSONException e) {
        }
        StringEntity entity = null;

        try {
            entity = new StringEntity(body.toString(), "utf-8");
        } catch (UnsupportedCharsetException e) {
        }
        this.httpClient.post(this.context, url, entity, "application/json", new LinkCloseHandler(this, callback));
    }

    /**
     * Posts the link settings for docId, sending endTime as endtime and perm as perm;
     * LinkSetHandler passes the returned values on through fetchAuthConfig.
     */
    public void setLinkConfig(String docId, boolean open, long endTime, int perm, LinkInfoCallback callback) {
        String url = String.format(userUrlFormat, new Object[]{this.host, this.apiPort, "link", "set", this.userId, this.tokenId});
        JSONObject body = new JSONObject();
        StringEntity entity = null;
        try {
            body.put("docid", docId);
            body.put("open", false);
            body.put("endtime", endTime);
            body.put("perm", perm);
        } catch (JSONException e) {
        }
        try {
            entity = new StringEntity(body.toString(), "utf-8");
        } catch (UnsupportedCharsetException e) {
        }
        this.httpClient.post(this.context, url, entity, "application/json", new LinkSetHandler(this, callback));
    }

    /**
     * Second step of the link chain: asks the server port for the auth configuration without user
     * credentials and with no body, while HostInfoHandler carries linkInfo forward.
     */
    void fetchAuthConfig(LinkInfo linkInfo, LinkInfoCallback callback) {
        String url = String.format(urlFormat, new Object[]{this.host, this.serverPort, "auth1", "getconfig"});
        this.httpClient.post(url, new HostInfoHandler(this, callback, linkInfo));
    }

    /**
     * Last step of the chain: asks the redirect service for host info with the user's credentials
     * and hands the https decision and linkInfo to LinkInfoHandler.
     */
    public void fetchHostInfo(LinkInfo linkInfo, boolean https, LinkInfoCallback callback) {

        String url = String.format(userUrlFormat, new Object[]{this.host, this.serverPort, "redirect", "gethostinfo", this.userId, this.tokenId});
        this.httpClient.post(url, new LinkInfoHandler(this, callback, https, linkInfo));
    }

    /**
     * Sends content to the addresses in tolist through the server port with an empty subject;
     * ResultCallbackHandler reports the outcome to the callback.
     */
    public void sendMail(ArrayList<String> tolist, String content, SendMailCallback callback) {
        String url = String.format(userUrlFormat, new Object[]{this.host, this.serverPort, "message", "sendmail", this.userId, this.tokenId});
        JSONObject body = new JSONObject();
        JSONArray mailTo = new JSONArray(tolist);
        StringEntity entity = null;
        try {
            body.put("mailto", mailTo);
            body.put("subject", "");
            body.put("content", content);
        } catch (JSONException e) {
        }
        try {
            entity = new StringEntity(body.toString(), "utf-8");
        } catch (UnsupportedCharsetException e) {
        }
        this.httpClient.post(this.context, url, entity, "application/json", new ResultCallbackHandler(this, callback));
    }

    public static abstract interface SendMailCallback {
        public abstract void onSuccess();

        public abstract void onFailure(ConcreteInfo errorInfo);
    }
}
