/*
 * Downloads the server's XML version description over HttpURLConnection, with 10-second connect
 * and read timeouts, and fills a VersionInfo from it. A status other than 200, malformed XML or a
 * non-numeric versionCode ends in an exception to the caller. The connection is disconnected in
 * every case.
 */
package com.lanmeto.anyshare;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the version description the server serves, e.g.
 * <pre>
 * &lt;update&gt;
 *     &lt;versionCode&gt;2&lt;/versionCode&gt;
 *     &lt;versionName&gt;1.1&lt;/versionName&gt;
 *     &lt;url&gt;anyshare.apk&lt;/url&gt;
 * &lt;/update&gt;
 * </pre>
 * url is the APK, absolute or relative to the description's address.
 */
class UpdateChecker {
    final Context context;

    UpdateChecker(Context context) {
        this.context = context;
    }

    VersionInfo fetchVersionInfo(String address) throws Exception {
        URL url = new URL(address);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "utf-8");
            VersionInfo info = new VersionInfo();
            // Only start tags matter and unknown tags are skipped; a repeated tag overwrites the
            // earlier value, and a missing one leaves its default (versionCode 0, versionName
            // empty, apkUrl null).
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("versionCode".equals(name)) {
                    info.versionCode = Integer.parseInt(parser.nextText().trim());
                } else if ("versionName".equals(name)) {
                    info.versionName = parser.nextText().trim();
                } else if ("url".equals(name)) {
                    // Resolved against the description's own URL: for a description at
                    // /app/update.xml, "anyshare.apk" becomes /app/anyshare.apk on the same host,
                    // while an absolute url is kept as it is.
                    info.apkUrl = new URL(url, parser.nextText().trim()).toString();
                }
            }
            in.close();
            return info;
        } finally {
            conn.disconnect();
        }
    }
}
