/*
 * Tests only whether its field is empty: after each edit it stores that result in
 * UpdatePwdActivity.confirmPwdFilled and recomputes the submit button from the four shared flags.
 */
package com.lanmeto.anyshare.login.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * 密码输入监听
 */
class PwdLengthWatcher implements TextWatcher {

    final UpdatePwdActivity activity;

    PwdLengthWatcher(UpdatePwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Submit is enabled only when all four flags are true. This watcher sets confirmPwdFilled.
     */
    @Override
    public void afterTextChanged(Editable s) {
        activity.confirmPwdFilled = !TextUtils.isEmpty(s);
        // With confirmPwdFilled true but any sibling flag false, for example accountFilled, the
        // AND chain yields false and submit stays disabled.
        activity.submitButton.setEnabled(activity.accountFilled && activity.oldPwdFilled && activity.newPwdFilled && activity.confirmPwdFilled);
    }
}
