/*
 * After each edit of its field, writes the field's non-empty state into
 * UpdatePwdActivity.newPwdFilled, then enables submit only if that flag and the other three shared
 * flags are all true.
 */
package com.lanmeto.anyshare.login.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * 原密码输入监听
 */
class OldPwdWatcher implements TextWatcher {

    final UpdatePwdActivity activity;

    OldPwdWatcher(UpdatePwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Submit is enabled only when all four flags are true. This watcher sets newPwdFilled.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // An emptied field, for example after deleting its last character, turns this flag off and
        // with it the button.
        activity.newPwdFilled = !TextUtils.isEmpty(s);
        activity.submitButton.setEnabled(activity.accountFilled && activity.oldPwdFilled && activity.newPwdFilled && activity.confirmPwdFilled);
    }
}
