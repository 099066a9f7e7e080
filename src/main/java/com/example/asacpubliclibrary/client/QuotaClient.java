/*
 * Asks the server's quota endpoint for the current user's quota. It sends method getuserquota plus
 * userid and tokenid as query parameters in a POST made with xUtils HttpUtils. The constructor
 * sets the shared URL scheme and the socket factory. requestQuota can then be called any number of
 * times, and QuotaResponseHandler turns each reply into a QuotaCallback call.
 */
package com.example.asacpubliclibrary.client;

import android.content.Context;

import com.example.asacpubliclibrary.bean.QuotaInfo;
import com.example.asacpubliclibrary.net.TlsSocketFactory;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class QuotaClient {

    /**
     * Static and rewritten by each constructor, so the scheme set by the last QuotaClient built
     * applies to every instance. The slots are host, port and path.
     */
    private static String baseUrlFormat = "http://%s:%s/v1/%s";
    private String userId;

    private String tokenId;

    private String host;

    private String port;

    private String reserved;

    private HttpUtils httpUtils;

    public QuotaClient(Context context, String userId, String tokenId, String host, String port, String reserved) {
        this.tokenId = tokenId;
        this.userId = userId;
        this.host = host;
        this.port = port;
        this.reserved = reserved;
        httpUtils = new HttpUtils(15000);
        httpUtils.configRequestThreadPoolSize(15);
        // Defaults to true, so HTTPS is used unless false was stored in the preference.
        boolean supportTlsv1 = PreferenceHelper.getBoolean2("https_support_old_ver", true, context);
        if (supportTlsv1) {
            baseUrlFormat = "https://%s:%s/v1/%s";
        } else {
            baseUrlFormat = "http://%s:%s/v1/%s";
        }
        SSLSocketFactory sf = null;
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            sf = new TlsSocketFactory(trustStore);
            sf.setHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        } catch (Exception e) {
        }
        httpUtils.configSSLSocketFactory(sf);
    }

    /**
     * The URL is built at call time, so it uses whichever scheme the static format holds at that
     * moment.
     */
    public void requestQuota(final QuotaCallback callback) {
        RequestParams params = new RequestParams();

        params.addQueryStringParameter("method", "getuserquota");
        params.addQueryStringParameter("userid", userId);
        params.addQueryStringParameter("tokenid", tokenId);
        params.addHeader("User-Agent", "Android");


        String url = String.format(baseUrlFormat, host, port, "quota");
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new QuotaResponseHandler(
                this, callback));

    }

    public interface QuotaCallback {
        void onQuota(QuotaInfo quotaInfo);

        void onError(Exception e, String msg);
    }

}
