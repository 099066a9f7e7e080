/*
 * Maps a 200 AuthClient reply onto a UserInfo with Gson and hands it to a UserInfoCallback. A
 * failed request and a body Gson cannot parse both report the same fixed message with a null
 * exception.
 */
package com.example.asacpubliclibrary.client;

import com.example.asacpubliclibrary.bean.login.UserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

class UserInfoResponseHandler extends TextHttpResponseHandler {
    final AuthClient client;

    final AuthClient.UserInfoCallback callback;

    UserInfoResponseHandler(AuthClient client, AuthClient.UserInfoCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onFailure(int i, Header[] aheader, String s, Throwable throwable) {
        this.callback.onFailure(null, "登录失败，获取用户信息失败");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // Other success codes produce no callback.
        if (statusCode == 200) {
            Gson gson = new Gson();
            UserInfo userInfo;
            try {
                userInfo = gson.fromJson(responseString, UserInfo.class);
            } catch (JsonParseException e) {
                callback.onFailure(null, "登录失败，获取用户信息失败");
                // Returns here so a parse failure does not also report success.
                return;
            }
            callback.onSuccess(userInfo);
        }
    }
}
