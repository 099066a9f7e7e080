/*
 * Re-evaluates the ClipEditText's right drawable after every text edit, showing it only when the
 * text is non-empty and the field has focus.
 */
package com.lanmeto.anyshare.customview;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class ClipEditTextTextWatcher implements TextWatcher {

    final ClipEditText editText;
    ClipEditTextTextWatcher(ClipEditText editText) {
        this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Clearing the text hides the drawable even while focused; unlike the focus listener, the
        // enabled state is not checked here.
        if (!TextUtils.isEmpty(s)) {
            editText.setRightDrawableVisiable(editText.isFocused());
        } else {
            editText.setRightDrawableVisiable(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
