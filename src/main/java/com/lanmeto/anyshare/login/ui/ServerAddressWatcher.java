/*
 * Updates the server-settings form after each edit: it records whether its field is non-empty in
 * ServerSettingFragment.addressFilled and enables submit only when that flag and the two port
 * flags set by sibling watchers are all true.
 */
package com.lanmeto.anyshare.login.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * 服务器地址监听
 */
class ServerAddressWatcher implements TextWatcher {

    final ServerSettingFragment fragment;

    ServerAddressWatcher(ServerSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        fragment.addressFilled = !TextUtils.isEmpty(s);
        // Both branches write the button, so clearing this field disables submit even if an
        // earlier edit of another field had enabled it.
        if (fragment.addressFilled && fragment.appPortFilled && fragment.dataPortFilled) {
            fragment.submitButton.setEnabled(true);
        } else {
            fragment.submitButton.setEnabled(false);
        }
    }
}
