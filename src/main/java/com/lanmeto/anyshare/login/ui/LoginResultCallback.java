/*
 * Handles the outcome of a login request. Success hands the auth info to
 * UserLoginFragment.saveAndLogin. Failure re-enables the login button, reads an "errcode" from the
 * JSON error text and maps each known code to a toast or an inline login error, with a time-out
 * toast for any other code.
 */
package com.lanmeto.anyshare.login.ui;

import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.login.AuthInfoNew;
import com.example.asacpubliclibrary.client.AuthClient;

import org.json.JSONException;
import org.json.JSONObject;

class LoginResultCallback implements AuthClient.AuthInfoCallback {
    final UserLoginFragment fragment;

    LoginResultCallback(UserLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(AuthInfoNew authInfoNew) {
        this.fragment.saveAndLogin(authInfoNew);
    }

    @Override
    public void onFailure(Exception e, String errorMsg) {
        // Re-enabled before anything else, so every exit path leaves the button usable, including
        // the silent return below.
        this.fragment.setLoginButtonState(true);
        // 0 matches no case, so unless an errcode is parsed the default branch runs.
        int errorCode = 0;
        try {
            JSONObject jsonObject = new JSONObject(errorMsg);
            errorCode = jsonObject.getInt("errcode");
        } catch (JSONException jsonException) {
            // Reached when errorMsg is not JSON or has no int "errcode". Without network the
            // failure stays silent. With network, errorCode stays 0 and the time-out toast is
            // shown.
            if (!NetworkUtil.isNetworkConnected(this.fragment.context)) {
                return;
            }
        }

        // Common prefix that formatString joins with the chosen message for most codes below.
        String loginErr = ResourceUtil.getString2(R.string.login_fail_error_head, this.fragment.context);
        // Codes 401012, 401013 and 401017 go to showLoginError on the fragment without the prefix.
        // 401031 and 401033 toast their message alone. 500001 shows the same text as 401003.
        switch (errorCode) {
            case 401003:
                ToastUtil.showToast(this.fragment.context, this.fragment.formatString(loginErr, R.string.login_fail));
                break;
            case 401004:
                ToastUtil.showToast(this.fragment.context, this.fragment.formatString(loginErr, R.string.login_account_disable));
                break;
            case 401006:
                ToastUtil.showToast(this.fragment.context, this.fragment.formatString(loginErr, R.string.login_admin_disable));
                break;
            case 401009:
                ToastUtil.showToast(this.fragment.context, this.fragment.formatString(loginErr, R.string.login_device_forbidden));
                break;
            case 401011:
                ToastUtil.showToast(this.fragment.context, this.fragment.formatString(loginErr, R.string.login_usebinddevice));
                break;
            case 401012:
                this.fragment.showLoginError(ResourceUtil.getString2(R.string.login_password_invalid, this.fragment.context));
                break;
            case 401013:
                this.fragment.showLoginError(ResourceUtil.getString2(R.string.login_password_unsafe, this.fragment.context));
                break;
            case 401017:
                this.fragment.showLoginError(ResourceUtil.getString2(R.string.login_initpwd_notvalid, this.fragment.context));
                break;
            case 401020:
                ToastUtil.showToast(this.fragment.context, this.fragment.formatString(loginErr, R.string.login_account_locked));
                break;
            case 401021:
                ToastUtil.showToast(this.fragment.context, this.fragment.formatString(loginErr, R.string.login_unauthorized));
                break;
            case 401031:
                ToastUtil.showToast(this.fragment.context, R.string.login_account_ip_limited);
                break;
            case 401033:
                ToastUtil.showToast(this.fragment.context, this.fragment.getResources().getString(R.string.login_account_device_android_limited_continue));
                break;
            case 500001:
                ToastUtil.showToast(this.fragment.context, this.fragment.formatString(loginErr, R.string.login_fail));
                break;
            // Any unlisted code, including the 0 left by a failed parse, ends here.
            default:
                ToastUtil.showToast(this.fragment.context, R.string.login_fail_time_out);
        }

    }
}
