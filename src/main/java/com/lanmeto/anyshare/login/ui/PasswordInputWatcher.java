/*
 * Keeps the login button in step with the password field. After every edit it records whether the
 * password is non-empty, and enables the button only when the account flag set by
 * UserNameInputWatcher is also true.
 */
package com.lanmeto.anyshare.login.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class PasswordInputWatcher implements TextWatcher {
    final UserLoginFragment fragment;

    PasswordInputWatcher(UserLoginFragment fragment) {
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
        // TextUtils.isEmpty treats null and zero length as empty, so a password of only spaces
        // still counts as filled.
        this.fragment.passwordFilled = !TextUtils.isEmpty(s);
        if (this.fragment.accountFilled && this.fragment.passwordFilled) {
            this.fragment.loginText.setEnabled(true);
        } else {
            this.fragment.loginText.setEnabled(false);
        }
    }
}
