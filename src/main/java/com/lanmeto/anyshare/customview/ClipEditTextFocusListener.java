/*
 * Shows the ClipEditText's right drawable only while the field is enabled, focused and non-empty,
 * then forwards the focus change to the field's own focus listener when one is set.
 */
package com.lanmeto.anyshare.customview;

import android.text.TextUtils;
import android.view.View;

class ClipEditTextFocusListener implements View.OnFocusChangeListener {
    final ClipEditText editText;

    ClipEditTextFocusListener(ClipEditText editText) {
        this.editText = editText;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A disabled field always hides the drawable, whatever its focus or text.
        if (editText.isEnabled()) {
            editText.setRightDrawableVisiable(hasFocus && !TextUtils.isEmpty(editText.getText()));
        } else {
            editText.setRightDrawableVisiable(false);
        }
        if (editText.focusListener != null) {
            editText.focusListener.onFocusChanged(v, hasFocus);
        }
    }
}
