/*
 * Wraps one AsyncHttpClient together with a fixed user id, token, host and port, and offers one
 * method per document operation. Each public call builds a small JSON body holding docid plus the
 * operation's fields. post then fills in the URL and sends the body as UTF-8 JSON, and a handler
 * object parses the response and reports to the caller's callback interface. Results arrive
 * asynchronously; cancelAll aborts whatever this service still has in flight.
 */
package com.example.asacpubliclibrary.client;

import android.content.Context;

import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.FileInfo;
import com.example.asacpubliclibrary.bean.FileMetadata;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.net.TlsSocketFactory;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;

import java.security.KeyStore;
import java.util.ArrayList;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文档接口：入口文档、目录列举、元数据、删除、重命名/新建文件夹、权限检查、移动和复制。
 * 所有请求都发往efast端口，POST JSON，userid和tokenid放在URL参数中。
 */
public class ApiService {
    /**
     * Static and rewritten by each constructor, so every instance uses the scheme chosen by the
     * most recently built ApiService.
     */
    private static String urlFormat = "http://%s:%s/v1/%s?method=%s&userid=%s&tokenid=%s";

    Context context;
    private AsyncHttpClient httpClient;
    private String userId;
    private String tokenId;
    private String host;
    private String efastPort;

    /**
     * The context is also attached to every request, which is how cancelAll finds them.
     */
    public ApiService(Context context, String userId, String tokenId, String host, String eacpPort, String efastPort) {
        this.context = context;
        this.userId = userId;
        this.tokenId = tokenId;
        this.host = host;
        this.efastPort = efastPort;
        httpClient = new AsyncHttpClient();
        httpClient.addHeader("User-Agent", "Android");
        // Connect, response and overall timeouts are all 15 seconds.
        httpClient.setConnectTimeout(15000);
        httpClient.setResponseTimeout(15000);
        httpClient.setTimeout(15000);
        // The preference defaults to true, so https is used unless it has been set to false.
        if (PreferenceHelper.getBoolean2("https_support_old_ver", true, context)) {
            urlFormat = "https://%s:%s/v1/%s?method=%s&userid=%s&tokenid=%s";
        } else {
            urlFormat = "http://%s:%s/v1/%s?method=%s&userid=%s&tokenid=%s";
        }
        SSLSocketFactory sf = null;
        // The trust store is an empty in-memory KeyStore; TlsSocketFactory checks certificates
        // against the platform's default trusted certificates instead.
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            sf = new TlsSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        } catch (Exception e) {
        }
        httpClient.setSSLSocketFactory(sf);
    }

    private void post(String resource, String method, JSONObject body, ResponseHandlerInterface handler) {
        // Arguments follow the order of the format: host, efastPort, resource, method, userId,
        // tokenId. For example, resource "dir" with method "list" gives the path
        // /v1/dir?method=list. The values are inserted as they are, without URL encoding.
        String url = String.format(urlFormat, host, efastPort, resource, method, userId, tokenId);
        httpClient.post(context, url, new StringEntity(body.toString(), "utf-8"), "application/json", handler);
    }

    /**
     * Base body shared by every operation. A null docId leaves the key out, because JSONObject.put
     * removes the mapping for a null value.
     */
    private static JSONObject body(String docId) {
        JSONObject body = new JSONObject();
        try {
            body.put("docid", docId);
        } catch (JSONException e) {
        }
        return body;
    }

    /** 入口文档（个人、群组、共享等文档库） */
    public void loadEntryDocs(FileListCallback callback) {
        // An empty JSON object is sent, since this call needs only the user id and token carried
        // in the URL.
        post("entrydoc", "get", new JSONObject(), new DocInfoHandler(this, callback));
    }

    /** 列举文件夹的子文件夹和文件；sort为asc/desc，by为name/time */
    public void listFolder(String docId, String sort, String by, FolderListCallback callback) {
        JSONObject body = body(docId);
        try {
            body.put("sort", sort);
            body.put("by", by);
        } catch (JSONException e) {
        }
        // sort and by are passed through unchecked, so whatever the caller gives reaches the
        // server as it is.
        post("dir", "list", body, new FileListHandler(this, callback));
    }

    /** 文件元数据；rev为null时取最新版本 */
    public void getFileInfo(String docId, String rev, BeanCallback callback) {
        JSONObject body = body(docId);
        try {
            // A null rev removes the key from the body, so the server sees no rev at all.
            body.put("rev", rev);
        } catch (JSONException e) {
        }
        post("file", "metadata", body, new BeanHandler(this, callback));
    }

    /** 删除文件或文件夹 */
    public void deleteDoc(String docId, VoidCallback callback) {
        post("file", "delete", body(docId), new ByteResponseHandler(this, callback));
    }

    /** 重命名；ondup为1时同名冲突报错 */
    public void applyDocName(String docId, String name, int ondup, StringCallback callback) {
        // Uses the same body shape as the folder-create overload below; Java picks between the two
        // by callback type, StringCallback here and TextCallback there.
        post("file", "rename", nameBody(docId, name, ondup), new StringResponseHandler(this, callback));
    }

    /** 在parentId下新建文件夹；ondup为2时同名自动改名 */
    public void applyDocName(String parentId, String name, int ondup, TextCallback callback) {
        post("dir", "create", nameBody(parentId, name, ondup), new TextCallbackHandler(this, callback));
    }

    private static JSONObject nameBody(String docId, String name, int ondup) {
        JSONObject body = body(docId);
        try {
            body.put("name", name);
            body.put("ondup", ondup);
        } catch (JSONException e) {
        }
        return body;
    }

    /** 检查当前用户对docId是否有perm权限（位掩码，8为新建/上传） */
    public void checkPermission(String docId, int perm, ResultCallback callback) {
        JSONObject body = body(docId);
        try {
            body.put("perm", perm);
        } catch (JSONException e) {
        }
        post("perm", "check", body, new ResultHandler(this, callback));
    }

    /** 移动到destParent；ondup 1冲突报错，2自动改名（返回新名称），3覆盖 */
    public void transfer(String docId, String destParent, int ondup, DocIdNameCallback callback) {
        // ondup goes both into the body and to the response handler.
        post("file", "move", transferBody(docId, destParent, ondup), new DocIdHandler(this, callback, ondup));
    }

    /** 复制到destParent；ondup同transfer */
    public void copy(String docId, String destParent, int ondup, DocIdCallback callback) {
        // Sends the same body as transfer, but with DocIdWithModeHandler and the simpler
        // DocIdCallback.
        post("file", "copy", transferBody(docId, destParent, ondup), new DocIdWithModeHandler(this, callback, ondup));
    }

    private static JSONObject transferBody(String docId, String destParent, int ondup) {
        JSONObject body = body(docId);
        try {
            body.put("destparent", destParent);
            body.put("ondup", ondup);
        } catch (JSONException e) {
        }
        return body;
    }

    /** 取消本对象发出的所有请求 */
    public void cancelAll() {
        // true lets running requests be interrupted; only requests sent with this context are
        // affected, and every post here passes it.
        httpClient.cancelRequests(context, true);
    }

    /** 入口文档；docInfos为服务器返回的docinfos原文 */
    public interface FileListCallback {
        void onListLoaded(ArrayList<ANObjectItem> items, String docInfos);

        void onListError(Exception e, ConcreteInfo errorInfo);
    }

    /** 文件夹内容：先文件夹后文件 */
    public interface FolderListCallback {
        void onFileListLoaded(ArrayList<FileInfo> list);

        void onFileListError(ConcreteInfo errorInfo);
    }

    /**
     * Result of getFileInfo.
     */
    public interface BeanCallback {
        void onSuccess(FileMetadata metadata);

        void onFailure(ConcreteInfo errorInfo);
    }

    /**
     * Result of deleteDoc.
     */
    public interface VoidCallback {
        void onSuccess();

        void onFailure(ConcreteInfo errorInfo);
    }

    /**
     * Result of the rename overload of applyDocName.
     */
    public interface StringCallback {
        void onSuccess(String result);

        void onFailure(ConcreteInfo errorInfo);
    }

    /**
     * Result of the folder-create overload of applyDocName.
     */
    public interface TextCallback {
        void onCreateSuccess(String responseContent);

        void onCreateError(ConcreteInfo errorInfo);
    }

    /** onSuccess：有权限；onError：无权限；onFailure：请求失败 */
    public interface ResultCallback {
        void onSuccess();

        void onError();

        void onFailure(ConcreteInfo errorInfo);
    }

    /** name仅在ondup为2时给出 */
    public interface DocIdNameCallback {
        void onRenamed(String docId, String name);

        void onError(ConcreteInfo errorInfo);
    }

    public interface DocIdCallback {
        void onSuccess(String docId, String name);

        void onFailure(ConcreteInfo errorInfo);
    }
}
