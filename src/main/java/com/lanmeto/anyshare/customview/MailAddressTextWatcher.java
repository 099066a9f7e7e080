/*
 * After each edit of an address field, tells a validity listener whether the trimmed text is
 * empty, and shows the mail hint only while it is empty.
 */
package com.lanmeto.anyshare.customview;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;

class MailAddressTextWatcher implements TextWatcher {
    final MailAddressLayout layout;
    final MailAddressLayout.ValidityListener listener;
    final EditText editText;

    MailAddressTextWatcher(MailAddressLayout layout, MailAddressLayout.ValidityListener listener, EditText editText) {
        this.layout = layout;
        this.listener = listener;
        this.editText = editText;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The flag is true for blank or whitespace-only text, so "  " reports true; the text is
        // not checked as an address.
        this.listener.onValidityChanged(TextUtils.isEmpty(s.toString().trim()));
        // The hint string is resolved against the layout's context, and is cleared as soon as any
        // non-blank text is typed.
        editText.setHint(TextUtils.isEmpty(s.toString().trim()) ? ResourceUtil.getString2(R.string.share_mail_hint, layout.getContext()) : "");
    }
}
