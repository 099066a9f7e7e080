/*
 * Listens for connectivity broadcasts, remembers in preferences when the device moved from Wi-Fi
 * to mobile data, and pings the configured server through an HTTP client built once in the
 * constructor. onReceive keeps at most one message 1000 queued on the handler while the network is
 * available, and removes it when the network is not. pingServer picks http or https from the
 * stored eacp/efast ports and writes that template into the static pingUrl. pingStoredServer
 * reuses whatever template the last pingServer call left there, or the initial http one if
 * pingServer has not run.
 */
package com.lanmeto.anyshare.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.lanmeto.libcommon.util.SystemUtil;
import com.example.asacpubliclibrary.net.TlsSocketFactory;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.client.HttpRequest;

import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    Context context;
    public static String pingUrl = "http://%s:%s/v1/ping";
    int retryCount = 0;
    private HttpUtils httpUtils;

    Handler handler = new PingHandler(this);

    private boolean wifiMobileChanged = false;

    public ConnectionChangeReceiver(Context context) {
        this.context = context;
        httpUtils = new HttpUtils(15000);
        SSLSocketFactory sf = null;
        // If any step here throws, sf stays null and configSSLSocketFactory receives that null.
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream yields an empty key store for the socket factory.
            trustStore.load(null, null);
            sf = new TlsSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        } catch (Exception e) {

        }

        httpUtils.configSSLSocketFactory(sf);
    }

    /**
     * 实现连接监听的广播接收器
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        //获取系统的网络状态
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null for a network type the device lacks, hence the null checks
        // below.
        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        //移动网络未连接，WiFi网络已连接
        if ((mobNetInfo == null || !mobNetInfo.isConnected()) && wifiNetInfo != null && wifiNetInfo.isConnected()) {
            // Arms the flag while only Wi-Fi is up, so a later mobile-only broadcast counts as a
            // switch.
            wifiMobileChanged = true;
        } else if (mobNetInfo != null && mobNetInfo.isConnected() && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
            //从WiFi网络转到运营商网络
            if (wifiMobileChanged) {
                // Cleared here so the preference is written once per Wi-Fi-then-mobile transition;
                // a second mobile-only broadcast without Wi-Fi in between writes nothing.
                wifiMobileChanged = false;
                PreferenceHelper.putBoolean2("wifi_mobile_change", true, this.context);
            }
        }

        if (SystemUtil.isNetworkAvailable(this.context)) {
            // Removing before sending keeps a single pending message even when several broadcasts
            // arrive close together.
            handler.removeMessages(1000);
            handler.sendEmptyMessage(1000);
        } else {
            handler.removeMessages(1000);
        }
    }

    public void pingServer(Context context) {
        String eacpPort = PreferenceHelper.getString("eacp", "", context);
        String efastPort = PreferenceHelper.getString("efast", "", context);
        // The flag is false only when eacp is exactly "9998" and efast exactly "9123"; e.g. eacp
        // "9998" with efast "9124", or either port empty, sets it true and selects https.
        if (TextUtils.isEmpty(eacpPort) || !eacpPort.equals("9998")
                || TextUtils.isEmpty(efastPort) || !efastPort.equals("9123")) {
            PreferenceHelper.putBoolean2("https_support_old_ver", true, context);
        } else {
            PreferenceHelper.putBoolean2("https_support_old_ver", false, context);
        }
        if (PreferenceHelper.getBoolean2("https_support_old_ver", true, context)) {
            pingUrl = "https://%s:%s/v1/ping";
        } else {
            pingUrl = "http://%s:%s/v1/ping";
        }
        // Host comes from the stored domain and port from the eacp setting, regardless of the
        // scheme chosen above.
        String url = String.format(pingUrl, PreferenceHelper.getDomain(context), PreferenceHelper.getString("eacp", "", context));
        httpUtils.send(HttpRequest.HttpMethod.POST, url, new PingCallback(this));
    }

    final void pingStoredServer(Context context) {
        // The domain is read through the receiver's own context, while the port is read through
        // the context argument.
        String domain = PreferenceHelper.getDomain(this.context);
        String port = PreferenceHelper.getString("efast", "", context);
        String url = String.format(pingUrl, domain, port);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, new StoredPingCallback(this));
    }
}
