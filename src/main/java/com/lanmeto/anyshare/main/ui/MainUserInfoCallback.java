/*
 * Receives the profile fetched in MainActivity.onResume and copies account, user id, name, mail,
 * user type and the first direct department into preferences, the same fields
 * UserInfoLoginCallback stores at login.
 */
package com.lanmeto.anyshare.main.ui;

import com.example.asacpubliclibrary.bean.login.UserInfo;
import com.example.asacpubliclibrary.client.AuthClient;
import com.example.asacpubliclibrary.utils.PreferenceHelper;

import java.util.List;

class MainUserInfoCallback implements AuthClient.UserInfoCallback {
    final MainActivity activity;

    MainUserInfoCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(UserInfo userInfo) {
        PreferenceHelper.setAccount(this.activity.context, userInfo.account);
        PreferenceHelper.setUserId(this.activity.context, userInfo.userid);
        PreferenceHelper.putString2("username", userInfo.name, this.activity.context);
        PreferenceHelper.putString2("useremail", userInfo.mail, this.activity.context);
        PreferenceHelper.putInt2("usertype", userInfo.usertype, this.activity.context);
        List<UserInfo.Directdepinfos> directdepinfos = userInfo.directdepinfos;
        // With a null or empty department list, depid and departmentName keep whatever was stored
        // before.
        if(directdepinfos != null && directdepinfos.size() > 0) {
            UserInfo.Directdepinfos depInfo = directdepinfos.get(0);
            PreferenceHelper.putString2("depid", depInfo.depid, this.activity.context);
            PreferenceHelper.putString2("departmentName", depInfo.name, this.activity.context);
        }

    }

    /**
     * Failures are ignored, so the stored profile stays as it was.
     */
    @Override
    public void onFailure(Exception e, String errorMsg) {
    }
}
