// Stand-in for the xUtils library (not served by any registry), for this project: runs HTTP
// requests and file downloads with HttpURLConnection on a thread pool; see HttpHandler.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class HttpUtils {
    private int connectTimeout;
    private int readTimeout;
    private ThreadPoolExecutor pool = newPool(3);

    public HttpUtils(int connTimeout) {
        connectTimeout = connTimeout;
        readTimeout = connTimeout;
    }

    public void configTimeout(int timeout) {
        connectTimeout = timeout;
    }

    public void configSoTimeout(int timeout) {
        readTimeout = timeout;
    }

    public void configRequestThreadPoolSize(int size) {
        pool = newPool(size);
    }

    /** Kept for the callers; https requests use the platform's default TLS setup. */
    public void configSSLSocketFactory(SSLSocketFactory factory) {
    }

    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        return start(new HttpHandler<T>(method, url, params, callBack, null, false,
                connectTimeout, readTimeout));
    }

    /** autoResume asks the server for the rest of a partly saved file; autoRename is not supported. */
    public HttpHandler<File> download(HttpMethod method, String url, String target, RequestParams params,
                                      boolean autoResume, boolean autoRename, RequestCallBack<File> callBack) {
        return start(new HttpHandler<File>(method, url, params, callBack, target, autoResume,
                connectTimeout, readTimeout));
    }

    private <T> HttpHandler<T> start(HttpHandler<T> handler) {
        pool.execute(handler);
        return handler;
    }

    private static ThreadPoolExecutor newPool(int size) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), r -> {
                    Thread t = new Thread(r, "HttpUtils");
                    t.setDaemon(true);
                    return t;
                });
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
