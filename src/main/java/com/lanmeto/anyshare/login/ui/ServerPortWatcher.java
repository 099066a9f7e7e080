/*
 * Keeps ServerSettingFragment.appPortFilled equal to whether its field is non-empty after each
 * edit, then enables the submit button only if all three server-setting flags are true.
 */
package com.lanmeto.anyshare.login.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * 应用服务器端口监听
 */
class ServerPortWatcher implements TextWatcher {

    final ServerSettingFragment fragment;

    ServerPortWatcher(ServerSettingFragment fragment) {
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
        fragment.appPortFilled = !TextUtils.isEmpty(s);
        // The flags are shared fields of the fragment, so the outcome also depends on the latest
        // edits of the address and data-port fields.
        if (fragment.addressFilled && fragment.appPortFilled && fragment.dataPortFilled) {
            fragment.submitButton.setEnabled(true);
        } else {
            fragment.submitButton.setEnabled(false);
        }
    }
}
