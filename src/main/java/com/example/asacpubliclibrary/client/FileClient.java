/*
 * Sends document requests for one user session with xUtils HttpUtils and hands each reply to a
 * callback object in this package. Each public request builds a URL to the file endpoint from
 * baseUrlFormat, adds method, userid and tokenid as query parameters, and posts a JSON body.
 * Thumbnail and play replies are downloaded to a path the caller gives. Play info takes two steps:
 * PlayInfoRequestCallback may call requestHostInfo, whose HostInfoRequestCallback reports back to
 * the same PlayInfoCallback.
 */
package com.example.asacpubliclibrary.client;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.net.TlsSocketFactory;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.nio.charset.UnsupportedCharsetException;
import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class FileClient {

    private String userId;
    private String tokenId;
    private String host;
    /**
     * Package-private so the request callbacks can pass it to ErrorHandler when they parse
     * failures.
     */
    Context context;

    private String port;
    /**
     * Static, so every constructor rewrites it and the scheme chosen by the latest FileClient
     * applies to all instances. The three slots are host, port and path segment.
     */
    private static String baseUrlFormat = "http://%s:%s/v1/%s";

    /**
     * Holds only the handle of the latest play-info request; the other requests do not keep
     * theirs.
     */
    private HttpHandler<String> httpHandler;

    private HttpUtils httpUtils;

    public FileClient(Context context, String userId, String tokenId,
                      String host, String port) {
        this.context = context;
        this.tokenId = tokenId;
        this.userId = userId;
        this.host = host;
        this.port = port;
        // Uses a 15000 ms timeout and lets at most 15 requests run at once on this client's thread
        // pool.
        httpUtils = new HttpUtils(15000);
        httpUtils.configRequestThreadPoolSize(15);
        // The preference defaults to true, so HTTPS is used unless false was stored.
        boolean supportTlsv1 = PreferenceHelper.getBoolean2(
                "https_support_old_ver", true, context);
        if (supportTlsv1) {
            baseUrlFormat = "https://%s:%s/v1/%s";
        } else {
            baseUrlFormat = "http://%s:%s/v1/%s";
        }
        // If building the socket factory throws, sf stays null and that null is passed on to
        // HttpUtils.
        SSLSocketFactory sf = null;
        try {
            KeyStore trustStore = KeyStore
                    .getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            sf = new TlsSocketFactory(trustStore);
            sf.setHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        } catch (Exception e) {
        }
        httpUtils.configSSLSocketFactory(sf);
    }

    public void requestPlayInfo(String docId, String rev, String definition,
                                PlayInfoCallback callback) {
        String url = String.format(baseUrlFormat, host, port, "file");

        RequestParams params = new RequestParams();

        params.addQueryStringParameter("method", "playinfo");
        params.addQueryStringParameter("userid", userId);
        params.addQueryStringParameter("tokenid", tokenId);
        params.addHeader("User-Agent", "Android");

        // If building the JSON body fails, no body entity is set, and the POST is still sent with
        // only the query parameters.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("docid", docId);
            jsonObject.put("rev", rev);
            jsonObject.put("definition", definition);
            StringEntity entity = new StringEntity(jsonObject.toString(),
                    "utf-8");
            params.setBodyEntity(entity);

        } catch (UnsupportedCharsetException e1) {

        } catch (JSONException e) {

        }
        // PlayInfoRequestCallback keeps definition so that it can pass it on if a host-info
        // request follows.
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new PlayInfoRequestCallback(this, callback, definition));
    }

    public void requestThumbnail(String docId, int quality, String savePath,
                                 ThumbnailCallback callback) {
        String url = String.format(baseUrlFormat, host, port, "file");

        RequestParams params = new RequestParams();

        params.addQueryStringParameter("method", "thumbnail");
        params.addQueryStringParameter("userid", userId);
        params.addQueryStringParameter("tokenid", tokenId);
        params.addHeader("User-Agent", "Android");


        // context must be an Activity here, or the cast throws ClassCastException.
        Activity activity = (Activity) context;
        WindowManager wm = activity.getWindowManager();
        wm.getDefaultDisplay().getWidth();
        wm.getDefaultDisplay().getHeight();

        // the thumbnail is always requested at a fixed size
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("docid", docId);
            jsonObject.put("height", 800);
            jsonObject.put("width", 480);
            jsonObject.put("quality", quality);
            StringEntity entity = new StringEntity(jsonObject.toString(),
                    "utf-8");
            params.setBodyEntity(entity);

        } catch (UnsupportedCharsetException e) {

        } catch (JSONException e) {

        }
        // Downloads the reply body to savePath with resuming and renaming turned off. docId
        // travels with the callback so the caller can tell which thumbnail finished.
        httpUtils.download(HttpRequest.HttpMethod.POST, url, savePath, params, false,
                false, new ThumbnailRequestCallback(this, callback, docId));
    }

    /**
     * reqHost and usehttps only go into the JSON body; the request itself still goes to this
     * client's host and port.
     */
    public void requestPreview(String docId, String reqHost,
                               boolean usehttps, PreviewCallback callback) {
        String url = String.format(baseUrlFormat, host, port, "file");

        RequestParams params = new RequestParams();

        params.addQueryStringParameter("method", "previewoss");
        params.addQueryStringParameter("userid", userId);
        params.addQueryStringParameter("tokenid", tokenId);
        params.addHeader("User-Agent", "Android");
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("docid", docId);
            jsonObject.put("reqhost", reqHost);
            jsonObject.put("usehttps", usehttps);
            StringEntity entity = new StringEntity(jsonObject.toString(),
                    "utf-8");
            params.setBodyEntity(entity);

        } catch (UnsupportedCharsetException e1) {

        } catch (JSONException e) {

        }
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new PreviewRequestCallback(this, callback));

    }

    /**
     * Called by PlayInfoRequestCallback when play info reports status 2. It posts gethostinfo to
     * the redirect path on the same host, using the port stored under the eacp preference (default
     * 9999) instead of this.port. resultJson, definition and odStatus pass through unchanged to
     * PlayInfoCallback.onHostInfo.
     */
    void requestHostInfo(final String resultJson, final String definition,
                         final int odStatus, final PlayInfoCallback callback) {
        String url = String.format(baseUrlFormat, host, PreferenceHelper
                .getString3("eacp", "9999", context), "redirect");
        RequestParams params = new RequestParams();

        params.addQueryStringParameter("method", "gethostinfo");
        params.addQueryStringParameter("userid", userId);
        params.addQueryStringParameter("tokenid", tokenId);
        params.addHeader("User-Agent", "Android");

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new HostInfoRequestCallback(this, callback, resultJson,
                        definition, odStatus));
    }

    /**
     * Unlike the other requests, this one sets no User-Agent header, and reqhost in the body is
     * this client's own host. The reply is saved to savePath, and PlayRequestCallback reports only
     * ready or error.
     */
    public void requestPlay(String docId, String savePath, PlayCallback callback) {
        String url = String.format(baseUrlFormat, host, port, "file");

        RequestParams params = new RequestParams();

        params.addQueryStringParameter("method", "play");
        params.addQueryStringParameter("userid", userId);
        params.addQueryStringParameter("tokenid", tokenId);

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("docid", docId);
            jsonObject.put("reqhost", host);
            StringEntity entity = new StringEntity(jsonObject.toString(),
                    "utf-8");
            params.setBodyEntity(entity);

        } catch (UnsupportedCharsetException e1) {

        } catch (JSONException e) {

        }
        httpUtils.download(HttpRequest.HttpMethod.POST, url, savePath, params, false,
                false, new PlayRequestCallback(this, callback));
    }

    /**
     * docId comes back so that the replies of several thumbnails in flight can be told apart.
     */
    public interface ThumbnailCallback {
        void onSuccess(String docId);

        void onError(String docId, Exception e, ConcreteInfo info);
    }

    /**
     * Reports onPlayInfo(true) for status 0 or 1, onHostInfo after a second request for status 2,
     * or onError; other statuses report nothing. The port is null when the host-info reply has no
     * readable https_port.
     */
    public interface PlayInfoCallback {
        void onPlayInfo(boolean ready);

        void onHostInfo(String resultJson, String definition, int odStatus,
                        String port);

        void onError(Exception e, ConcreteInfo info);
    }

    public interface PlayCallback {
        void onReady();

        void onError();
    }

    /**
     * onUrl fires when a successful reply has a url, onErrorMessage when it has none, and onError
     * when the HTTP request fails.
     */
    public interface PreviewCallback {

        void onError(Exception e, ConcreteInfo info);

        void onUrl(String url);

        void onErrorMessage(Exception e, String msg);
    }

}
