/*
 * Serializable holder of four OAuth settings, filled either field by field or by parsing a JSON
 * object string. Parsing is lenient per key: a missing key falls back to an empty string or false,
 * and only text that is not a JSON object throws JSONException.
 */
package com.example.asacpubliclibrary.bean.login;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthInfo implements Serializable{
    public String mAuthurl;
    public boolean mIsenabled;
    public String mAuthserver;
    public String mRedirectserver;

    public OAuthInfo() {
    }

    /**
     * Example: {"isenabled":true} gives mIsenabled true and the three string fields as empty
     * strings.
     */
    public OAuthInfo(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        try {
            mAuthurl = jsonObject.getString("authurl");
        } catch (JSONException e) {
            mAuthurl = "";
        }
        try {
            mIsenabled = jsonObject.getBoolean("isenabled");
        } catch (JSONException e) {
            mIsenabled = false;
        }
        try {
            mAuthserver = jsonObject.getString("authserver");
        } catch (JSONException e) {
            mAuthserver = "";
        }
        try {
            mRedirectserver = jsonObject.getString("redirectserver");
        } catch (JSONException e) {
            mRedirectserver = "";
        }
    }
}
