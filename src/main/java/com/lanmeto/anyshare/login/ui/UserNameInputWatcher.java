/*
 * Mirrors PasswordInputWatcher for the account field. Each edit records whether the account is
 * non-empty, and the login button is enabled only while both the account and password flags on the
 * fragment are true.
 */
package com.lanmeto.anyshare.login.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class UserNameInputWatcher implements TextWatcher {
    final UserLoginFragment fragment;

    UserNameInputWatcher(UserLoginFragment fragment) {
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
        // Null or zero-length text counts as empty; whitespace alone counts as filled.
        this.fragment.accountFilled = !TextUtils.isEmpty(s);
        if (this.fragment.accountFilled && this.fragment.passwordFilled) {
            this.fragment.loginText.setEnabled(true);
        } else {
            this.fragment.loginText.setEnabled(false);
        }
    }
}
