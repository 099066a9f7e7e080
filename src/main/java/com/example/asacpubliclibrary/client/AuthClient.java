/*
 * Sends JSON POST requests to an authentication service at /v1/<path> on a configured host and
 * port: config fetch, password login, user lookup, password change, token refresh and revoke,
 * erase reporting, external app address lookup, ticket login and logout. Each method builds its
 * URL from the shared urlTemplate and puts query parameters on the URL. Any body goes as a UTF-8
 * JSON entity, and the reply goes to a handler class that reports back through a nested callback
 * interface or the AuthListener set by setListener. Passwords are RSA-encrypted and Base64-encoded
 * before sending. The single pendingRequest handle gates refresh, revoke and erase-report calls,
 * which are sent only when no earlier tracked request is still running.
 */
package com.example.asacpubliclibrary.client;

import android.content.Context;
import android.util.Base64;

import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.bean.login.AuthInfoNew;
import com.example.asacpubliclibrary.bean.login.UserInfo;

import com.example.asacpubliclibrary.utils.AnyShareException;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.example.asacpubliclibrary.utils.RSAEncrypt;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthClient {
    /**
     * Read directly by AuthInfoResponseHandler; while it is null, results of getAuthByTicket are
     * not reported anywhere.
     */
    AuthListener listener;
    /**
     * One client serves every request from this instance, so the timeouts set by getUserInfo and
     * getServerInfo stay in force for all later requests until another method changes them.
     */
    private AsyncHttpClient httpClient = new AsyncHttpClient();
    private String host;
    private String port;
    private static String urlTemplate = "http://%s:%s/v1/%s";
    /**
     * Handle of the last tracked login, refresh, revoke or erase request; a new tracked request
     * replaces it only once it is null or finished.
     */
    private RequestHandle pendingRequest;

    /**
     * Package-private because AuthInfoResponseHandler compares its authType against this value to
     * choose which listener methods to call.
     */
    static final String AUTHPATH = "auth1";
    private static final String USERPATH = "user";
    private static final String DEVICEURL = "device";

    public AuthClient(Context context, String host, String port) {
        // All three timeouts start at 15 seconds (15 * 1000 ms).
        httpClient.addHeader("User-Agent", "Android");
        httpClient.setResponseTimeout(15 * 1000);
        httpClient.setConnectTimeout(15 * 1000);
        httpClient.setTimeout(15 * 1000);

        this.host = host;
        this.port = port;

        // The stored preference, which defaults to true when absent, picks https or http for every
        // URL built afterwards.
        if (PreferenceHelper
                .getBoolean2("https_support_old_ver", true, context)) {
            this.urlTemplate = "https://%s:%s/v1/%s";
        } else {
            this.urlTemplate = "http://%s:%s/v1/%s";
        }

        // The https requests use the default Apache SSL socket factory.
        SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();
        httpClient.setSSLSocketFactory(factory);
    }

    /**
     * 获取服务器配置（是否使用https等）
     */
    public void fetchConfig(Context context) {
        String getConfigUrl = String.format(urlTemplate, host, port, AUTHPATH);
        getConfigUrl += "?method=getconfig";
        httpClient.post(getConfigUrl, new ConfigResponseHandler(AuthClient.this, context));
    }

    /**
     * 密码登录，验证后获取登录信息
     *
     * @param loginName
     * @param password
     * @param deviceInfo
     */
    public void login(String loginName, String password, JSONObject deviceInfo, Context context,
                      AuthInfoCallback callback) {
        String loginUrl = String.format(urlTemplate, host, port, AUTHPATH);
        loginUrl += "?method=getnew";

        JSONObject loginDataJson = new JSONObject();
        try {
            loginDataJson.put("account", loginName);
            loginDataJson.put("password", encryptPassword(password, context));
            loginDataJson.put("deviceinfo", deviceInfo);
        } catch (JSONException e) {
        }
        StringEntity stringLoginDataJson = null;
        try {
            stringLoginDataJson = new StringEntity(loginDataJson.toString(), "utf-8");
        } catch (UnsupportedCharsetException e) {
        }

        // The login is always sent, but its handle becomes pendingRequest only when no tracked
        // request is in flight, so a login started while a refresh runs is not tracked.
        RequestHandle loginHandle = httpClient
                .post(context, loginUrl, stringLoginDataJson, "application/json",
                        new LoginResponseHandler(AuthClient.this, callback));
        if (pendingRequest == null || pendingRequest.isFinished()) {
            pendingRequest = loginHandle;
        }
    }

    /**
     * 获取登录用户个人信息
     *
     * @param userId
     * @param tokenId
     * @param callback
     */
    public void getUserInfo(String userId, String tokenId, UserInfoCallback callback) {
        // Lowers all three timeouts on the shared client to 5 seconds; they stay there for later
        // requests from this instance.
        httpClient.setResponseTimeout(5000);
        httpClient.setConnectTimeout(5000);
        httpClient.setTimeout(5000);
        String userUrl = String.format(urlTemplate, host, port, USERPATH);
        userUrl += "?method=get";
        // The user and token are passed only in the query string, and this request has no body.
        userUrl += "&userid=" + userId;
        userUrl += "&tokenid=" + tokenId;
        httpClient.post(userUrl, new UserInfoResponseHandler(AuthClient.this, callback));
    }

    /**
     * 修改登录密码
     *
     * @param loginName
     * @param oldPassword
     * @param newPassword
     * @param context
     * @param callback
     */
    public void changePassword(String loginName, String oldPassword, String newPassword,
                               Context context, PasswordCallback callback) {
        String modifyPasswordUrl = String.format(urlTemplate, host, port, AUTHPATH);
        modifyPasswordUrl += "?method=modifypassword";

        JSONObject passwordDataJson = new JSONObject();
        try {
            passwordDataJson.put("account", loginName);
            passwordDataJson.put("oldpwd", encryptPassword(oldPassword, context));
            passwordDataJson.put("newpwd", encryptPassword(newPassword, context));
        } catch (JSONException e) {
        }
        StringEntity stringPasswordDataJson = null;
        try {
            stringPasswordDataJson = new StringEntity(passwordDataJson.toString(), "utf-8");
        } catch (UnsupportedCharsetException e) {
        }
        httpClient
                .post(context, modifyPasswordUrl, stringPasswordDataJson, "application/json",
                        new ErrorCodeResponseHandler(AuthClient.this, callback));

    }

    /**
     * Returns the Base64 text of the password bytes (platform default charset) encrypted with the
     * embedded RSA public key.
     */
    private String encryptPassword(String pwd, Context context) {
        RSAEncrypt encrypt = new RSAEncrypt(context);
        try {
            //公钥
            encrypt.setPublicKey(
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC7JL0DcaMUHumSdhxX"
                            + "TxqiABBC\rDERhRJIsAPB++zx1INgSEKPGbexDt1ojcNAc0fI+G/yTuQcgH1EW8posgUni0"
                            + "mcT\rE6CnjkVbv8ILgCuhy+4eu+2lApDwQPD9Tr6J8k21Ruu2sWV5Z1VRuQFqGm/c5vaT\rOQE"
                            + "5VFOIXPVTaa25mQIDAQAB\r");
            //加密字符串
            byte[] b = encrypt.encrypt(encrypt.getPublicKey(), pwd.getBytes());
            //Base64编码后的加密密码串
            String miWen = Base64.encodeToString(b, Base64.DEFAULT);
            // Base64.DEFAULT wraps its output with line breaks, and those breaks are part of the
            // string sent to the server.
            return miWen;
        } catch (AnyShareException e1) {
        }
        return pwd;
    }

    public void refreshToken(Context context, String userId, String tokenId) {
        String refreshTokenUrl = String.format(urlTemplate, host, port, AUTHPATH);
        refreshTokenUrl += "?method=refreshtoken";
        JSONObject refreshTokenDataJson = new JSONObject();
        try {
            refreshTokenDataJson.put("userid", userId);
            refreshTokenDataJson.put("tokenid", tokenId);
            refreshTokenDataJson.put("expirestype", 2);
        } catch (JSONException e) {
        }
        StringEntity stringRefreshTokenDataJson = null;
        try {
            stringRefreshTokenDataJson = new StringEntity(refreshTokenDataJson.toString(), "utf-8");
        } catch (UnsupportedCharsetException e) {
        }
        // Unlike login, a refresh is skipped entirely, with no handler run, while a tracked
        // request is still running.
        if (pendingRequest == null || pendingRequest.isFinished()) {
            pendingRequest = httpClient
                    .post(context, refreshTokenUrl, stringRefreshTokenDataJson, "application/json",
                            new TokenExpiresSaveHandler(AuthClient.this, context));
        }
    }

    /**
     * Package-private; LogoutResponseHandler calls it after a logout reply with status 200, and it
     * is subject to the same pendingRequest gate as refreshToken.
     */
    void revokeToken(Context context, String tokenId) {
        String revokeTokenUrl = String.format(urlTemplate, host, port, AUTHPATH);
        revokeTokenUrl += "?method=revoketoken";
        JSONObject revokeTokenDataJson = new JSONObject();
        try {
            revokeTokenDataJson.put("tokenid", tokenId);
        } catch (JSONException e) {
        }
        StringEntity stringRevokeTokenDataJson = null;
        try {
            stringRevokeTokenDataJson = new StringEntity(revokeTokenDataJson.toString(), "utf-8");
        } catch (UnsupportedCharsetException e) {
        }
        if (pendingRequest == null || pendingRequest.isFinished()) {
            pendingRequest = httpClient
                    .post(context, revokeTokenUrl, stringRevokeTokenDataJson, "application/json",
                            new TokenExpiresResetHandler(AuthClient.this, context));
        }
    }

    /**
     * 通知服务器设备擦除已完成
     */
    public void reportDeviceErased(Context context, String udId, String userId, String tokenId,
                                   final ErasedCallback callback) {
        // The user and token go in the query string and the device udid goes in the JSON body.
        String eraseCompletedUrl = String.format(urlTemplate, host, port, DEVICEURL);
        eraseCompletedUrl += "?method=onerasesuc";
        eraseCompletedUrl += "&userid=" + userId;
        eraseCompletedUrl += "&tokenid=" + tokenId;
        JSONObject eraseCompletedJson = new JSONObject();
        try {
            eraseCompletedJson.put("udid", udId);
        } catch (JSONException e) {
        }
        StringEntity stringEraseCompletedJson = null;
        try {
            stringEraseCompletedJson = new StringEntity(eraseCompletedJson.toString(), "utf-8");
        } catch (UnsupportedCharsetException e) {
        }
        // If a tracked request is still running, the report is not sent and the callback is never
        // invoked.
        if (pendingRequest == null || pendingRequest.isFinished()) {
            pendingRequest = httpClient
                    .post(context, eraseCompletedUrl, stringEraseCompletedJson, "application/json",
                            new CompletionResponseHandler(AuthClient.this, callback));
        }
    }


    /**
     * 获取第三方应用地址
     *
     * @param context
     * @param userId
     * @param tokenId
     * @param callback
     */
    public void getServerInfo(Context context, String userId, String tokenId,
                              ExtAppCallback callback) {
        // Raises all three timeouts to 60 seconds on the shared client, and they stay there for
        // later requests from this instance.
        httpClient.setResponseTimeout(60000);
        httpClient.setConnectTimeout(60000);
        httpClient.setTimeout(60000);

        String getExtAppInfoUrl = String.format(urlTemplate, host, port, AUTHPATH);
        getExtAppInfoUrl += "?method=getextappinfo";
        getExtAppInfoUrl += "&userid=" + userId;
        getExtAppInfoUrl += "&tokenid=" + tokenId;

        JSONObject loginDataJson = new JSONObject();
        try {
            // The body sent is {"apptype":1,"params":{"scope":"api_h5login"}}.
            loginDataJson.put("apptype", 1);

            JSONObject paramsJson = new JSONObject();
            paramsJson.put("scope", "api_h5login");
            loginDataJson.put("params", paramsJson);
        } catch (JSONException e) {
        }
        StringEntity stringLoginDataJson = null;
        try {
            stringLoginDataJson = new StringEntity(loginDataJson.toString(), "utf-8");
        } catch (UnsupportedCharsetException e) {
        }
        httpClient.post(context, getExtAppInfoUrl, stringLoginDataJson, "application/json",
                new UrlResponseHandler(AuthClient.this, context, callback));
    }

    /**
     * LoginResponseHandler passes a null error on request failures and the JSONException when a
     * 200 reply cannot be parsed.
     */
    public interface AuthInfoCallback {
        public void onSuccess(AuthInfoNew authInfo);

        public void onFailure(Exception error, String msg);
    }

    public interface UserInfoCallback {
        public void onSuccess(UserInfo user);

        public void onFailure(Exception error, String msg);
    }

    public interface ErasedCallback {
        void onErased();
    }

    public interface PasswordCallback {
        void onStatus(int errorid);

        void onMessage(String msg);
    }

    public interface ExtAppCallback {
        public void onSuccess(String extUrl);

        public void onFailure(Exception error, ConcreteInfo info);
    }

    /**
     * 分门别类监听认证中心的回调
     */
    public interface AuthListener {
        /**
         * AuthInfoResponseHandler calls the Auth1 methods when the request path equals AUTHPATH,
         * and the Other methods for any other path.
         */
        void onAuth1Success(AuthInfoNew authInfo);

        void onAuth1Failure(ConcreteInfo confInfo);

        void onOtherSuccess(AuthInfoNew authInfo);

        void onOtherFailure(ConcreteInfo confInfo);
    }


    public void setListener(AuthListener listener) {
        this.listener = listener;
    }

    /**
     * 根据票据获取认证信息。外联认证也使用
     *
     * @param context
     * @param ticket
     * @param service
     * @param authType
     */
    public void getAuthByTicket(Context context, String ticket, String service, String authType) {
        // The authType becomes the URL path segment, so "auth1" targets the same endpoint as
        // login, while any other value targets another service.
        String getAuthUrl = String.format(urlTemplate, host, port, authType);
        getAuthUrl += "?method=getbyticket";

        JSONObject loginDataJson = new JSONObject();
        try {
            loginDataJson.put("ticket", ticket);
            loginDataJson.put("service", service);
        } catch (JSONException e) {
        }
        StringEntity stringLoginDataJson = null;
        try {
            stringLoginDataJson = new StringEntity(loginDataJson.toString(), "utf-8");
        } catch (UnsupportedCharsetException e) {
        }

        // Results go to the listener set by setListener rather than to a callback argument.
        httpClient.post(context, getAuthUrl, stringLoginDataJson, "application/json",
                new AuthInfoResponseHandler(AuthClient.this, authType, context));
    }

    /**
     * 注销当前登陆用户信息。同时销毁tockenid
     */
    public void logout(final Context context) {
        // The user and token are read from preferences when the call is made; on a 200 reply
        // LogoutResponseHandler then revokes that token.
        String getAuthUrl = String.format(urlTemplate, host, port, AUTHPATH);
        getAuthUrl += "?method=logout&userid=" + PreferenceHelper.getUserId(context)
                + "&tokenid=" + PreferenceHelper.getTokenId(context);
        JSONObject loginDataJson = new JSONObject();
        try {
            loginDataJson.put("ostype", 2);
        } catch (JSONException e) {
        }
        StringEntity stringLoginDataJson = null;
        try {
            stringLoginDataJson = new StringEntity(loginDataJson.toString(), "utf-8");
        } catch (UnsupportedCharsetException e) {
        }

        httpClient.post(context, getAuthUrl, stringLoginDataJson, "application/json",
                new LogoutResponseHandler(AuthClient.this, context));
    }
}
