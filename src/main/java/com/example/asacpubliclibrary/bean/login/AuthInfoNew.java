/*
 * Parses a login response JSON string into two public string fields; being Serializable, the
 * object can be put into an Intent or Bundle as it is.
 */
package com.example.asacpubliclibrary.bean.login;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录结果：服务器下发的userid和tokenid。两者缺一即抛出JSONException。
 */
public class AuthInfoNew implements Serializable {
    public String mUserid;
    public String mTokenid;

    public AuthInfoNew(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        mUserid = jsonObject.getString("userid");
        mTokenid = jsonObject.getString("tokenid");
    }
}
