/*
 * Client for a file service reached at host:port/v1/file through xUtils HttpUtils, where each call
 * names its operation in the method query parameter along with userid and tokenid, usually with a
 * JSON body. Downloads take two requests: osdownload returns an authrequest array, whose URL and
 * header lines drive a resumable GET into the save path. Multipart uploads chain init, part
 * request and data PUT, each step started from the previous step's success callback, while
 * completion and end-upload notices are separate calls. Results go to the downloadCallback and
 * uploadCallback fields as read when each response arrives, and the latest handlers are kept in
 * fields so the cancel methods can stop them.
 */
package com.example.asacpubliclibrary.client;

import android.content.Context;
import android.util.Log;

import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.net.TlsSocketFactory;
import com.example.asacpubliclibrary.error.ErrorHandler;
import com.example.asacpubliclibrary.utils.FileUtils;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.http.client.entity.InputStreamUploadEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.UnsupportedCharsetException;
import java.security.KeyStore;
import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransportClient {
    private String userId;
    private String tokenId;
    private HttpUtils httpUtils;
    // 附件上传、下载的回调对象
    DownloadCallback downloadCallback;
    /**
     * Only addUploadCallback and removeUploadCallback assign this; every upload method reads it
     * when a response or error arrives, so it must be set before an upload starts or its results
     * go nowhere.
     */
    UploadCallback uploadCallback;

    private static String urlFormat = "http://%s:%s/v1/%s";

    private String host;
    private String appKey;
    private String port;
    Context context;

    public boolean isRunning = false;
    public int retryCount = 0;
    public int uploadCount = 0;
    /**
     * When true, response bodies from the upload init and data PUT requests are written with
     * Log.d.
     */
    public static boolean isDebug = false;

    /**
     * Used only by requestDownloadUrl: onFinish fires on any successful response without reading
     * its body, and onError gets the xUtils failure with its parsed ConcreteInfo.
     */
    public interface BaseCallback {
        public void onFinish();

        public void onError(Exception e, ConcreteInfo errorInfo);
    }

    /**
     * onProgress receives the loaded byte count first and the total second, the reverse of the
     * xUtils onLoading order; onError can arrive before any request is sent, when building the
     * JSON body fails.
     */
    public interface DownloadCallback {
        // 文件已完整写入保存路径（下载完成）时调用
        public void onStart();

        public void onError(Exception e, ConcreteInfo errorInfo);

        public void onProgress(long loadedSize, long totalSize,
                               String filePath);

    }

    /**
     * onUploadSuccess comes from sendUploadNotice and completeMultiUpload; its size is the local
     * file length at response time, which File.length gives as 0 when the path names no file.
     */
    public interface UploadCallback {
        public void onError(Exception e, ConcreteInfo errorInfo);

        public void onUploadSuccess(String fileId, String rev, long size, String url);

        public void onProgress(long loadedSize, long totalSize,
                               String filePath);

    }

    /**
     * uploadPart and uploadFileWithAuth cast uploadCallback to this type without checking on their
     * error paths, so the multipart chain needs this type registered; the success paths check with
     * instanceof first.
     */
    public interface MultiUploadCallback extends UploadCallback {
        public void onPartUploaded(String docId, int chunkIndex, String url, int finishLength);

        public void onPartUploadedWithIndex(String docId, int chunkIndex, String url, int partIndex, int progress);

        public void onMultiError(int chunkcount, Exception e,
                                 ConcreteInfo errorInfo);

        public void onMultiSuccess(String docid, String rev, String path, String uploadID);
    }


    /**
     * Builds one HttpUtils with 15-second timeouts and up to 15 concurrent requests, fixes the
     * shared URL scheme, and installs a TlsSocketFactory with browser-compatible hostname checks.
     */
    public TransportClient(Context context, String userId, String tokenId,
                           String host, String appKey, String port) {
        this.context = context;
        this.tokenId = tokenId;
        this.userId = userId;

        this.host = host;
        this.appKey = appKey;
        this.port = port;

        httpUtils = new HttpUtils(15 * 1000);
        // 配置超时的ms
        httpUtils.configTimeout(15 * 1000);
        // 设置会话超时ms
        httpUtils.configSoTimeout(15 * 1000);
        // 设置当前HttpUtils请求的最大同时并发数。
        httpUtils.configRequestThreadPoolSize(15);

        // Defaults to true, so https is used unless the flag was stored as false.
        boolean isSupport = PreferenceHelper.getBoolean2(
                "https_support_old_ver", true, context);

        if (isSupport) {
            urlFormat = "https://%s:%s/v1/%s";
        } else
            urlFormat = "http://%s:%s/v1/%s";

        SSLSocketFactory factory = null;
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore
                    .getDefaultType());
            // Loading with a null stream and password creates an empty key store instead of
            // reading one.
            trustStore.load(null, null);

            factory = new TlsSocketFactory(trustStore);
            factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        } catch (Exception e) {

        }
        // If building the factory threw, the exception was discarded and null is passed here.
        httpUtils.configSSLSocketFactory(factory);
    }

    /**
     * Holds the latest osdownload request from either requestDownloadUrl or downloadFile; each
     * call overwrites it without cancelling the previous one.
     */
    private HttpHandler<String> downloadHandler;

    /**
     * Posts the same osdownload request as downloadFile but stops at the response; errors while
     * building the body go to the downloadCallback field rather than to the callback argument, and
     * nothing is sent then.
     */
    public void requestDownloadUrl(String docId,
                                   final BaseCallback callback) {

        RequestParams params = new RequestParams();

        params.addQueryStringParameter("method", "osdownload");
        params.addQueryStringParameter("userid", this.userId);
        params.addQueryStringParameter("tokenid", this.tokenId);
        params.addHeader("User-Agent", "Android");

        try {
            JSONObject object = new JSONObject();
            object.put("docid", docId);
            object.put("reqhost", this.host);

            StringEntity entity = new StringEntity(object.toString(), "utf-8");
            params.setBodyEntity(entity);
        } catch (JSONException e) {
            if (downloadCallback != null) {
                ConcreteInfo errorInfo = ErrorHandler.getInstance().parseError("", e, context);
                downloadCallback.onError(e, errorInfo);
            }
            return;
        } catch (UnsupportedCharsetException e) {
            if (downloadCallback != null) {
                ConcreteInfo errorInfo = ErrorHandler.getInstance().parseError("", e, context);
                downloadCallback.onError(e, errorInfo);
            }
            return;
        }

        String url = String.format(urlFormat, this.host, this.port, "file");

        downloadHandler = httpUtils.send(HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (callback != null) {
                            ConcreteInfo errorInfo = ErrorHandler.getInstance().parseError(msg, error, context);
                            callback.onError(error, errorInfo);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                });
    }

    /**
     * Handler of the resumable transfer started by downloadWithAuthRequest; replaced on each new
     * transfer.
     */
    private HttpHandler<File> fileDownloadHandler;

    /**
     * Registers callback as the download callback, then posts osdownload for docId; on success the
     * authrequest array from the response starts downloadWithAuthRequest, so progress and
     * completion arrive later through the same field.
     */
    public void downloadFile(String docId, final String savePath, final DownloadCallback callback) {
        // The field, not the parameter, is read by every callback below, so a later downloadFile,
        // addDownloadCallback or removeDownloadCallback redirects or silences the results of this
        // request.
        this.downloadCallback = callback;
        RequestParams params = new RequestParams();

        params.addQueryStringParameter("method", "osdownload");
        params.addQueryStringParameter("userid", this.userId);
        params.addQueryStringParameter("tokenid", this.tokenId);
        params.addHeader("User-Agent", "Android");

        try {
            JSONObject object = new JSONObject();
            object.put("docid", docId);
            object.put("reqhost", this.host);

            StringEntity entity = new StringEntity(object.toString(), "utf-8");
            params.setBodyEntity(entity);
        } catch (JSONException e) {
            if (downloadCallback != null) {
                ConcreteInfo errorInfo = ErrorHandler.getInstance().parseError("", e, context);
                downloadCallback.onError(e, errorInfo);
            }
            return;
        } catch (UnsupportedCharsetException e) {
            if (downloadCallback != null) {
                ConcreteInfo errorInfo = ErrorHandler.getInstance().parseError("", e, context);
                downloadCallback.onError(e, errorInfo);
            }
            return;
        }

        String url = String.format(urlFormat, this.host, this.port, "file");

        downloadHandler = httpUtils.send(HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (downloadCallback != null) {
                            ConcreteInfo errorInfo = ErrorHandler.getInstance().parseError(msg, error, context);
                            downloadCallback.onError(error, errorInfo);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // optJSONArray returns null when authrequest is absent or not an
                            // array, which is reported as a bare IOException.
                            JSONArray authrequest = new JSONObject(responseInfo.result).optJSONArray("authrequest");

                            if (authrequest == null) {
                                if (downloadCallback != null) {
                                    IOException error = new IOException();
                                    ConcreteInfo errorInfo = ErrorHandler.getInstance().parseError("", error, context);
                                    downloadCallback.onError(error, errorInfo);
                                }
                            } else {
                                // 按返回的授权请求下载文件
                                ArrayList<String> list = new ArrayList<String>();
                                // Each element is copied as a string; entry 1 is used as the URL
                                // and entries from 2 on as header lines.
                                for (int i = 0; i < authrequest.length(); i++) {
                                    list.add(authrequest.getString(i));
                                }
                                downloadWithAuthRequest(list, savePath);
                            }
                        } catch (Exception e) {
                            // Catches JSON errors and anything thrown while starting the transfer,
                            // such as an authrequest with fewer than two entries or a header line
                            // without a colon.
                            if (downloadCallback != null) {
                                ConcreteInfo errorInfo = ErrorHandler.getInstance().parseError("", e, context);
                                downloadCallback.onError(e, errorInfo);
                            }
                        }
                    }
                });
    }


    /**
     * Always downloads with GET and does not read entry 0; entry 1 is the URL and later entries
     * are "Name: value" header lines. Example: "Host: a:8080" splits at the first colon into Host
     * and a:8080.
     */
    private void downloadWithAuthRequest(ArrayList<String> aurequest, final String filePath) {
        RequestParams params = new RequestParams();
        String furl = aurequest.get(1);

        for (int i = 2; i < aurequest.size(); i++) {
            String headerStr = aurequest.get(i);
            int split = headerStr.indexOf(":");
            // A line without a colon gives split -1, so substring throws, and downloadFile's catch
            // reports it.
            String key = headerStr.substring(0, split);
            String value = headerStr.substring(split + 1);
            params.addHeader(key.trim(), value.trim());
        }

        // Only one file transfer is tracked: an unfinished previous one is cancelled before the
        // next starts, while finished or cancelled handlers are just replaced.
        if (fileDownloadHandler != null && fileDownloadHandler.getState() != HttpHandler.State.SUCCESS &&
                fileDownloadHandler.getState() != HttpHandler.State.CANCELLED) {
            fileDownloadHandler.cancel();
        }

        fileDownloadHandler = httpUtils.download(HttpMethod.GET, furl,
                filePath, params, true,// 支持断点续传
                false, new RequestCallBack<File>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (downloadCallback != null) {
                            ConcreteInfo errorInfo = ErrorHandler.getInstance().parseError(msg, error, context);
                            downloadCallback.onError(error, errorInfo);
                        }
                    }

                    // 下载进度
                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        if (downloadCallback != null) {
                            downloadCallback.onProgress(current, total, filePath);
                        }
                    }

                    // 下载成功：文件已写完，onStart即下载完成的通知
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        if (downloadCallback != null) {
                            downloadCallback.onStart();
                        }
                    }
                });
    }

    /**
     * Handler of the latest data request from uploadFileWithAuth or uploadMultipartBody; a new one
     * cancels an unfinished predecessor.
     */
    private HttpHandler<String> uploadHandler;

    /**
     * Posts osendupload with docid and rev; on success it reports the length of the local file at
     * url, treating url as a file path, and passes url through unchanged. Errors from this method
     * carry a null ConcreteInfo.
     */
    public void sendUploadNotice(String docId, String revId, final String url) {
        String burl = String.format(urlFormat, this.host, this.port, "file");

        RequestParams params = new RequestParams();

        params.addQueryStringParameter("method", "osendupload");
        params.addQueryStringParameter("userid", this.userId);
        params.addQueryStringParameter("tokenid", this.tokenId);

        params.addHeader("User-Agent", "Android");

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("docid", docId);
            jsonObject.put("rev", revId);

            StringEntity entity = new StringEntity(jsonObject.toString(), "utf-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedCharsetException e) {
            if (uploadCallback != null) {
                uploadCallback.onError(e, null);
            }
            return;
        } catch (JSONException e) {
            if (uploadCallback != null) {
                uploadCallback.onError(e, null);
            }
            return;
        }

        httpUtils.send(HttpMethod.POST, burl, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String msg) {
                if (uploadCallback != null) {
                    uploadCallback.onError(e, null);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The length is read when the response arrives, so a file removed by then reports
                // 0.
                if (uploadCallback != null) {
                    File file = new File(url);
                    uploadCallback.onUploadSuccess(docId, revId, file.length(), url);
                }
            }
        });
    }

    /**
     * Posts osendupload with no body and reports to the given PartCallback instead of
     * uploadCallback; the handler is not stored.
     */
    public void sendUploadNoticeWithCallback(final PartCallback callback) {
        String burl = String.format(urlFormat, this.host, this.port, "file");

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("method", "osendupload");
        params.addQueryStringParameter("userid", this.userId);
        params.addQueryStringParameter("tokenid", this.tokenId);

        params.addHeader("User-Agent", "Android");

        httpUtils.send(HttpMethod.POST, burl, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String msg) {
                // A failure whose exception code equals HTTP 200 still counts as completion; any
                // other failure calls onPartProgress(1).
                if (e.getExceptionCode() == HttpStatus.SC_OK) {
                    if (callback != null) {
                        callback.onCompleted();
                    }
                    return;
                }
                if (callback != null) {
                    callback.onPartProgress(1);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseinfo) {
                if (callback != null) {
                    callback.onCompleted();
                }
            }
        });
    }

    /**
     * First step of a multipart upload: sends the file's length, name, modification time and
     * ondup, then on success reports rev and uploadid through onMultiSuccess and requests the
     * first part at once.
     */
    public void initMultiUpload(final String docId, final File src, int ondup, final int chunkcount, final int partcount) {
        String url = String.format(urlFormat, this.host, this.port, "file");

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("method", "osinitmultiupload");
        params.addQueryStringParameter("userid", this.userId);
        params.addQueryStringParameter("tokenid", this.tokenId);

        params.addHeader("User-Agent", "Android");

        try {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("docid", docId);
            // Length and mtime are read from src now; for a missing file File.length and
            // lastModified give 0, and the server receives that.
            jsonobject.put("length", src.length());
            jsonobject.put("name", src.getName());
            jsonobject.put("client_mtime", src.lastModified());
            jsonobject.put("ondup", ondup);

            StringEntity bodyEntity = new StringEntity(jsonobject.toString(), "utf-8");

            params.setBodyEntity(bodyEntity);

        } catch (UnsupportedCharsetException e) {
            if (uploadCallback != null) {
                uploadCallback.onError(e, null);
            }
            return;
        } catch (JSONException e) {
            if (uploadCallback != null) {
                uploadCallback.onError(e, null);
            }
            return;
        }

        multiUploadHandler = httpUtils.send(HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (uploadCallback != null) {
                            ConcreteInfo errorInfo = ErrorHandler.getInstance().parseError(msg, error, context);
                            uploadCallback.onError(error, errorInfo);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            if (TransportClient.isDebug) {
                                Log.d("上传开始：", responseInfo.result);
                            }

                            // The response must be a JSON object with string rev and uploadid,
                            // otherwise the catch below reports the raw body with the error.
                            JSONObject initInfo = new JSONObject(responseInfo.result);
                            // onMultiSuccess runs only for a MultiUploadCallback; the uploadPart
                            // call that follows passes chunkcount into its chunkIndex parameter
                            // and 1 into partcount, so the part request carries parts "1".
                            if (uploadCallback instanceof MultiUploadCallback) {
                                ((MultiUploadCallback) uploadCallback).onMultiSuccess(docId, initInfo.getString("rev"), src.getPath(), initInfo.getString("uploadid"));
                            }
                            // 第一个分片：分片大小chunkcount，分片号1
                            uploadPart(docId, src, initInfo.getString("rev"), src.getPath(), initInfo.getString("uploadid"), chunkcount, 1);
                        } catch (Exception e) {
                            if (uploadCallback != null) {
                                ConcreteInfo errorInfo = ErrorHandler.getInstance().parseError(responseInfo.result, e, context);
                                uploadCallback.onError(e, errorInfo);
                            }
                        }
                    }
                });
    }

    /**
     * Holds the latest init or part request so cancelUploads can stop it; each call replaces it.
     */
    private HttpHandler<String> multiUploadHandler;

    /**
     * Posts osuploadpart for the upload session; the response must be a JSON array whose first
     * element is itself an auth request array, which goes with chunkIndex and partcount to
     * uploadFileWithAuth for the actual data PUT.
     */
    public void uploadPart(final String docId, final File src, final String find_rev, final String path, final String uploadID, final int chunkIndex, final int partcount) {
        String url = String.format(urlFormat, this.host, this.port, "file");

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("method", "osuploadpart");
        params.addQueryStringParameter("userid", this.userId);
        params.addQueryStringParameter("tokenid", this.tokenId);

        params.addHeader("User-Agent", "Android");

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("docid", docId);
            jsonObject.put("rev", find_rev);
            jsonObject.put("uploadid", uploadID);
            // parts goes out as a string, e.g. partcount 3 becomes "3".
            jsonObject.put("parts", "" + partcount);
            jsonObject.put("reqhost", this.host);

            StringEntity entity = new StringEntity(jsonObject.toString(), "utf-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedCharsetException e) {
            if (uploadCallback != null) {
                uploadCallback.onError(e, null);
            }
            return;
        } catch (JSONException e) {
            if (uploadCallback != null) {
                uploadCallback.onError(e, null);
            }
            return;
        }

        multiUploadHandler = httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                if (uploadCallback != null) {
                    ConcreteInfo errorInfo = ErrorHandler.getInstance().parseError(msg, error, context);
                    uploadCallback.onError(error, errorInfo);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // A response that is an object rather than an array throws here and reaches
                    // the catch below with the raw body.
                    JSONArray array = new JSONArray(responseInfo.result);
                    // optJSONArray yields null when element 0 is missing or not an array; that
                    // case goes to onMultiError with partcount as the count.
                    JSONArray authRequestArray = array.optJSONArray(0);

                    if (authRequestArray == null) {
                        if (uploadCallback != null) {
                            // The cast below assumes a MultiUploadCallback; with a plain
                            // UploadCallback it throws, and the outer catch reports that through
                            // onError instead.
                            ConcreteInfo errorInfo = ErrorHandler.getInstance().parseError(responseInfo.result, new Exception(), context);
                            ((MultiUploadCallback) uploadCallback).onMultiError(partcount, new Exception(), errorInfo);
                        }
                    } else {
                        // uploadFileWithAuth may throw IOException or runtime errors, such as a
                        // bad header line or the illeaglFilename check; all land in the catch
                        // below.
                        uploadFileWithAuth(authRequestArray, src, docId, find_rev, path, uploadID, chunkIndex, partcount);
                    }
                } catch (Exception e) {
                    if (uploadCallback != null) {
                        ConcreteInfo errorInfo = ErrorHandler.getInstance().parseError(responseInfo.result, e, context);
                        uploadCallback.onError(e, errorInfo);
                    }
                }
            }
        });
    }


    /**
     * Posts oscompleteupload with the caller's partInfo nested as an object; on success it reports
     * the local length of newPath and passes the raw response body as the url argument of
     * onUploadSuccess.
     */
    public void completeMultiUpload(final String docId, final String find_rev, final String newPath, final String uploadID, JSONObject partInfo) {
        String url = String.format(urlFormat, this.host, this.port, "file");

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("method", "oscompleteupload");
        params.addQueryStringParameter("userid", this.userId);
        params.addQueryStringParameter("tokenid", this.tokenId);

        params.addHeader("User-Agent", "Android");

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("docid", docId);
            jsonObject.put("rev", find_rev);
            jsonObject.put("uploadid", uploadID);
            // A null partInfo leaves partinfo out of the body, since org.json put with null
            // removes the key.
            jsonObject.put("partinfo", partInfo);
            jsonObject.put("reqhost", this.host);

            StringEntity entity = new StringEntity(jsonObject.toString(), "utf-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedCharsetException | JSONException e) {
            // 请求体生成失败时仍然发送请求
        }

        // If the body could not be built, this request carries only the query parameters.
        httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                if (uploadCallback != null) {
                    ConcreteInfo errorInfo = ErrorHandler.getInstance().parseError(msg, error, context);
                    uploadCallback.onError(error, errorInfo);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    File file = new File(newPath);
                    if (uploadCallback != null) {
                        uploadCallback.onUploadSuccess(docId, find_rev, file.length(), responseInfo.result);
                    }
                } catch (Exception e) {
                    if (uploadCallback != null) {
                        ConcreteInfo errorInfo = ErrorHandler.getInstance().parseError(responseInfo.result, e, context);
                        uploadCallback.onError(e, errorInfo);
                    }
                }
            }
        });
    }


    /**
     * Sends one chunk, or the whole file when it is empty, with PUT to entry 1 of authRequest plus
     * the header lines from entry 2 on; on success it calls onPartUploadedWithIndex with 0 as
     * chunkIndex, the response body as url, i as partIndex and the chunk length as progress. file
     * must not be null, since its length is read unconditionally.
     */
    public void uploadFileWithAuth(JSONArray authRequest, File file,
                                   String docid, String rev, String path, String guid, final int i,
                                   int partcount) throws IOException {
        if ((file != null) && (file.exists())) {
            // Names containing / : ? * " < > or | are rejected, e.g. "a:b.txt"; a backslash is not
            // in the set, and files that do not exist skip the check.
            if (file.getName().matches(".*[/:?\\*\"<>|].*")) {
                throw new IllegalArgumentException("illeaglFilename");
            }
        }

        final int length;
        // An empty file skips FileUtils and sends a zero-length body; otherwise the chunk length
        // is computed by FileUtils.getChunkLength from i and partcount.
        if (file.length() == 0) {
            length = 0;
        } else {
            // 获取块大小
            length = FileUtils.getChunkLength(file, i, partcount);
        }

        final RequestParams params = new RequestParams();
        String url;

        try {
            // A non-string entry makes the String cast throw ClassCastException, which is not
            // caught here and reaches the caller.
            url = (String) authRequest.get(1);
            for (int k = 2; k < authRequest.length(); k++) {
                String headerStr = (String) authRequest.get(k);
                int split = headerStr.indexOf(":");
                String key = headerStr.substring(0, split);
                String value = headerStr.substring(split + 1);
                params.addHeader(key.trim(), value.trim());

            }
            if (file.length() == 0) {
                InputStream is = new FileInputStream(file);
                InputStreamUploadEntity uploadentity = new InputStreamUploadEntity(
                        is, file.length());
                params.setBodyEntity(uploadentity);
            } else {
                // The entity declares length bytes, so openChunk and getChunkLength must agree for
                // the same i and partcount.
                InputStream inputStream = FileUtils.openChunk(file, i,
                        partcount);
                InputStreamUploadEntity uploadentity = new InputStreamUploadEntity(
                        inputStream, length);
                params.setBodyEntity(uploadentity);
            }
        } catch (JSONException e) {
            // This cast also assumes a MultiUploadCallback; a plain one makes it throw out of this
            // method.
            if (uploadCallback != null) {
                ((MultiUploadCallback) uploadCallback).onMultiError(partcount, e, null);
            }
            return;
        }

        // Only one data PUT is tracked: an unfinished previous one is cancelled, so parts cannot
        // run side by side through one client.
        if ((uploadHandler != null)
                && (uploadHandler.getState() != HttpHandler.State.SUCCESS)
                && (uploadHandler.getState() != HttpHandler.State.CANCELLED)) {
            uploadHandler.cancel();
        }

        uploadHandler = httpUtils.send(HttpMethod.PUT, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (uploadCallback != null) {
                            ConcreteInfo errorInfo = ErrorHandler.getInstance().parseError(msg, error, context);
                            uploadCallback.onError(error, errorInfo);
                        }

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (TransportClient.isDebug) {
                            Log.d("文件上传结果：", responseInfo.result);
                        }

                        // Only a MultiUploadCallback hears about success; with a plain
                        // UploadCallback a finished part is reported to nobody.
                        if (uploadCallback instanceof MultiUploadCallback)
                            ((MultiUploadCallback) uploadCallback)
                                    .onPartUploadedWithIndex(docid, 0,
                                            responseInfo.result, i, length
                                    );
                    }
                });
    }

    /**
     * Splits a multipart text on "--" plus the boundary, sends piece 1 as the body, and reads
     * piece 2 as JSON whose authrequest string is itself a JSON array of method, URL and header
     * lines. Example: "--B\r\nX\r\n--B\r\n{...}\r\n--B--" splits into four pieces, giving body X
     * and header {...}.
     */
    private void uploadMultipartBody(String docid, String path, String uuid, String str, final String boudnary) {
        final RequestParams params = new RequestParams();
        String url = null;
        String httpMethod = null;

        try {
            String requestMultiPartBody = str;
            String bodystring = null;
            String headerstring = null;

            String[] state = requestMultiPartBody.split("--" + boudnary);

            // With three or fewer pieces both strings stay null, which the entity and JSON parsing
            // below cannot accept.
            if (state.length > 3) {
                bodystring = state[1].trim();
                headerstring = state[2].trim();
            }

            params.setBodyEntity(new StringEntity(bodystring));

            JSONObject headerJsonObject = new JSONObject(headerstring);
            String authRequest = headerJsonObject.getString("authrequest");
            JSONArray array = new JSONArray(authRequest);

            httpMethod = (String) array.get(0);
            url = (String) array.get(1);
            for (int i = 2; i < array.length(); i++) {
                String headerStr = (String) array.get(i);
                int split = headerStr.indexOf(":");
                String key = headerStr.substring(0, split);
                String value = headerStr.substring(split + 1);
                params.addHeader(key.trim(), value.trim());
            }
        } catch (JSONException e) {
            // With no uploadCallback this does not return; control falls to the null check below,
            // which returns only after any running upload has been cancelled.
            if (uploadCallback != null) {
                uploadCallback.onError(e, null);
                return;
            }
        } catch (UnsupportedEncodingException e) {
            if (uploadCallback != null) {
                uploadCallback.onError(e, null);
            }
            return;
        }

        if ((uploadHandler != null)
                && (uploadHandler.getState() != HttpHandler.State.SUCCESS)
                && (uploadHandler.getState() != HttpHandler.State.CANCELLED)) {
            uploadHandler.cancel();
        }
        if (uploadCallback == null) {
            return;
        }
        // The method name comes from entry 0 of the auth request.
        HttpMethod method = parseHttpMethod(httpMethod);

        uploadHandler = httpUtils.send(method, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (uploadCallback != null) {
                            ConcreteInfo errorInfo = ErrorHandler.getInstance().parseError(msg, error, context);
                            uploadCallback.onError(error, errorInfo);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (TransportClient.isDebug) {
                            Log.d("文件上传结果：", responseInfo.result);
                        }
                    }
                });
    }

    /**
     * Matches GET, POST or PUT ignoring case; any other name, e.g. DELETE, falls back to PUT, and
     * a null name throws NullPointerException.
     */
    private HttpMethod parseHttpMethod(String httpMethod) {
        HttpMethod method = HttpMethod.PUT;
        if (httpMethod.equalsIgnoreCase("GET")) {
            method = HttpMethod.GET;
        } else if (httpMethod.equalsIgnoreCase("POST")) {
            method = HttpMethod.POST;
        } else if (httpMethod.equalsIgnoreCase("PUT")) {
            method = HttpMethod.PUT;
        }
        return method;
    }

    /**
     * 如果下载正在进行，cancel下载。
     */
    public void cancelDownloads() {
        // Only the latest osdownload request can be stopped here, since new ones overwrite the
        // field without cancelling older ones.
        if (downloadHandler != null) {
            downloadHandler.cancel();
        }

        if (fileDownloadHandler != null) {
            fileDownloadHandler.cancel();
        }

    }

    /**
     * 如果上传正在进行，cancel上传。
     */

    public void cancelUploads() {
        // Requests from sendUploadNotice, sendUploadNoticeWithCallback and completeMultiUpload
        // keep no handler, so they keep running after this.
        if (multiUploadHandler != null) {
            multiUploadHandler.cancel();
        }
        if (uploadHandler != null) {
            uploadHandler.cancel();
        }
    }

    /**
     * 添加下载回调
     *
     * @param callback 下载回调
     */

    public void addDownloadCallback(DownloadCallback callback) {
        // Also affects requests already in flight, since their callbacks read this field when they
        // finish.
        downloadCallback = callback;
    }

    /**
     * 移除下载回调
     */

    public void removeDownloadCallback() {
        // After this, pending download results and errors are dropped silently.
        if (downloadCallback != null) {
            downloadCallback = null;
        }
    }

    /**
     * 添加上传回调
     *
     * @param callback 上传回调
     */

    public void addUploadCallback(UploadCallback callback) {
        // Replacing it also redirects results of uploads already in flight; the multipart chain
        // needs a MultiUploadCallback here.
        uploadCallback = callback;
    }

    /**
     * 移除上传回调
     */

    public void removeUploadCallback() {
        // After this, pending upload results and errors are dropped silently.
        if (uploadCallback != null) {
            uploadCallback = null;
        }
    }

    /**
     * Used only by sendUploadNoticeWithCallback, which passes 1 to onPartProgress on failure and
     * calls onCompleted on success.
     */
    public interface PartCallback {

        public void onPartProgress(int totalSize);

        public void onCompleted();

    }
}
