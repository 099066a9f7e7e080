/*
 * Forwards focus changes of a ClipEditText to UpdatePwdActivity.highlightField, passing 0 when the
 * view gains focus and 5 when it loses it.
 */
package com.lanmeto.anyshare.login.ui;

import android.view.View;

import com.lanmeto.anyshare.customview.ClipEditText;

/**
 * 密码输入框焦点监听
 */
class PwdFocusListener implements ClipEditText.FocusListener {

    final UpdatePwdActivity activity;

    PwdFocusListener(UpdatePwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChanged(View v, boolean hasFocus) {
        activity.highlightField(hasFocus ? 0 : 5);
    }
}
