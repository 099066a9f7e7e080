/*
 * Completes a login once the user's profile arrives. It stores account, id, name, mail, type and
 * the first department in preferences, opens the account's database file for both database
 * helpers, saves the user, creates the account's directories and binds the download and upload
 * clients. It then starts either the verification screen or MainActivity and finishes the hosting
 * LoginActivity. Failures re-enable the login button and toast the message.
 */
package com.lanmeto.anyshare.login.ui;

import android.content.Intent;

import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.transport.logic.DownloadClient;
import com.lanmeto.anyshare.transport.logic.UploadAPI;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.anyshare.util.DbUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.DatabaseManager;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.login.UserInfo;
import com.example.asacpubliclibrary.client.AuthClient;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

class UserInfoLoginCallback implements AuthClient.UserInfoCallback {
    final UserLoginFragment fragment;

    UserInfoLoginCallback(UserLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(UserInfo userInfo) {
        // Re-enabled at once, so the button is usable again whether the steps below succeed or
        // fail.
        this.fragment.setLoginButtonState(true);
        PreferenceHelper.setAccount(this.fragment.context, userInfo.account);
        PreferenceHelper.setUserId(this.fragment.context, userInfo.userid);
        PreferenceHelper.putString2("username", userInfo.name, this.fragment.context);
        PreferenceHelper.putString2("useremail", userInfo.mail, this.fragment.context);
        PreferenceHelper.putInt2("usertype", userInfo.usertype, this.fragment.context);
        List<UserInfo.Directdepinfos> directdepinfos = userInfo.directdepinfos;
        // Only the first direct department is stored. With none, depid and departmentName are not
        // written and keep any earlier value.
        if(directdepinfos != null && directdepinfos.size() > 0) {
            UserInfo.Directdepinfos depInfo = directdepinfos.get(0);
            PreferenceHelper.putString2("depid", depInfo.depid, this.fragment.context);
            PreferenceHelper.putString2("departmentName", depInfo.name, this.fragment.context);
        }

        SdcardFileUtil sdcardFileUtil = new SdcardFileUtil(this.fragment.context);
        // Called with the incoming account before that account's database file is created and
        // opened.
        this.fragment.clearDatabase(sdcardFileUtil, userInfo.account);

        try {
            // Each account gets its own path: account user1 gives db/user1/anyshare.db.
            File fileNew = sdcardFileUtil.createFile("db/" + userInfo.account + "/anyshare.db");
            // If createFile throws IOException, neither database is initialised and login stops
            // with an error message.
            DatabaseManager.getInstance(this.fragment.context, fileNew.getAbsolutePath());
            DbUtil.init(this.fragment.context, fileNew.getAbsolutePath());
        } catch (IOException e) {
            // onFailure toasts e.toString(). The profile preferences written above stay stored.
            onFailure(e, e.toString());
            return;
        }
        // Into this account's database, now open (not the one an earlier account left open).
        this.fragment.saveUser();

        // Reads back the account stored at the top of this method.
        sdcardFileUtil.makeDirs(PreferenceHelper.getAccount(this.fragment.context));
        DownloadClient.getInstance().bind(this.fragment.context);
        UploadAPI.getInstance().bind(this.fragment.context);
        // The cast below assumes the fragment sits in a LoginActivity. A strong-auth account first
        // verifies its phone number; that screen then opens MainActivity.
        boolean strongAuth = "1".equals(userInfo.strongauth);
        // strongauth must be exactly the string "1"; null or any other value leads to
        // MainActivity.
        Intent intent = new Intent(this.fragment.activity, strongAuth ? VerificationCodeActivity.class : MainActivity.class);
        if (strongAuth) {
            intent.putExtra("description", ResourceUtil.getString2(R.string.phone_number_description, this.fragment.context));
        }
        this.fragment.startActivity(intent);
        ((LoginActivity)this.fragment.activity).finish();
        ((LoginActivity)this.fragment.activity).exitLogin();
    }

    @Override
    public void onFailure(Exception e, String errorMsg) {
        // Error text is shown as given, with no mapping of codes.
        this.fragment.setLoginButtonState(true);
        ToastUtil.showToast(this.fragment.context, errorMsg);
    }
}
