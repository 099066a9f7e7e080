// Stand-in for the xUtils library (not served by any registry), for this project: one request,
// run with HttpURLConnection on a pool thread; the callbacks are posted to the main thread. An
// error status fails with the response body as the message; a download is saved to its target
// path with onLoading progress.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;

public class HttpHandler<T> implements Runnable {
    /**
     * This stub keeps only two of the states that xUtils' HttpHandler.State defines, so a waiting,
     * running or failed request reports null from getState where xUtils would report a matching
     * state.
     */
    public enum State {
        CANCELLED, SUCCESS
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callBack;
    private final String target;
    private final boolean autoResume;
    private final int connectTimeout;
    private final int readTimeout;
    private volatile State state;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    /** Made by HttpUtils; target is the file path of a download, null for other requests. */
    public HttpHandler(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack,
                       String target, boolean autoResume, int connectTimeout, int readTimeout) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.callBack = callBack;
        this.target = target;
        this.autoResume = autoResume;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /** SUCCESS or CANCELLED once the request ended so, otherwise null. */
    public State getState() {
        return state;
    }

    /** Stops the request; no further callback is called. */
    public void cancel() {
        // xUtils reports a cancel through the callback's onCancelled, but this stub calls nothing.
        // Setting the flag before disconnecting makes post drop any callback already queued for
        // the main thread.
        cancelled = true;
        state = State.CANCELLED;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(params == null ? url : params.appendQuery(url)).openConnection();
            connection = c;
            c.setConnectTimeout(connectTimeout);
            c.setReadTimeout(readTimeout);
            c.setRequestMethod(method.name());
            if (params != null) {
                for (String[] header : params.headers) {
                    c.addRequestProperty(header[0], header[1]);
                }
            }
            File file = target == null ? null : new File(target);
            long have = file != null && autoResume && file.isFile() ? file.length() : 0;
            if (have > 0) {
                c.setRequestProperty("Range", "bytes=" + have + "-");
            }
            if (method != HttpMethod.GET) {
                writeBody(c, params == null ? null : params.bodyEntity);
            }
            int code = c.getResponseCode();
            if (code == 416 && have > 0) {
                succeed(file);
            } else if (code >= 300) {
                InputStream err = c.getErrorStream();
                fail(new HttpException(code, c.getResponseMessage()), err == null ? "" : readText(err));
            } else if (file != null) {
                save(c, file, code == 206 ? have : 0);
                succeed(file);
            } else {
                succeed(readText(c.getInputStream()));
            }
        } catch (IOException e) {
            fail(new HttpException(e), e.getMessage());
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    private static void writeBody(HttpURLConnection c, HttpEntity entity) throws IOException {
        c.setDoOutput(true);
        long length = entity == null ? 0 : entity.getContentLength();
        if (length >= 0) {
            c.setFixedLengthStreamingMode(length);
        } else {
            c.setChunkedStreamingMode(0);
        }
        if (entity != null && entity.getContentType() != null && c.getRequestProperty("Content-Type") == null) {
            c.setRequestProperty("Content-Type", entity.getContentType().getValue());
        }
        OutputStream out = c.getOutputStream();
        try {
            if (entity != null) {
                entity.writeTo(out);
            }
        } finally {
            out.close();
        }
    }

    private void save(HttpURLConnection c, File file, long offset) throws IOException {
        long length = c.getContentLength();
        final long total = length < 0 ? -1 : offset + length;
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        InputStream in = c.getInputStream();
        OutputStream out = new FileOutputStream(file, offset > 0);
        try {
            byte[] buffer = new byte[8192];
            long current = offset;
            long lastReport = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                if (now - lastReport >= 200) {
                    lastReport = now;
                    final long done = current;
                    post(() -> callBack.onLoading(total, done, false));
                }
            }
            final long done = current;
            post(() -> callBack.onLoading(total < 0 ? done : total, done, false));
        } finally {
            out.close();
            in.close();
        }
    }

    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    @SuppressWarnings("unchecked")
    private void succeed(Object result) {
        if (cancelled) {
            return;
        }
        state = State.SUCCESS;
        final ResponseInfo<T> info = new ResponseInfo<T>((T) result);
        post(() -> callBack.onSuccess(info));
    }

    private void fail(final HttpException error, final String msg) {
        if (cancelled) {
            return;
        }
        post(() -> callBack.onFailure(error, msg));
    }

    private void post(final Runnable r) {
        mainHandler.post(() -> {
            if (!cancelled) {
                r.run();
            }
        });
    }
}
