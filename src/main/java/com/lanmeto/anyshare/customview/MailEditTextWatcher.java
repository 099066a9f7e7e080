/*
 * Keeps the send button of the email share screen and one mail field's hint in step with that
 * field's text after each edit. The owner's context is cast to EmailShareActivity.
 */
package com.lanmeto.anyshare.customview;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.lanmeto.anyshare.share.ui.EmailShareActivity;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;

class MailEditTextWatcher implements TextWatcher {
    final MailLayoutListenerImpl owner;
    final EditText editText;

    MailEditTextWatcher(MailLayoutListenerImpl owner, EditText editText) {
        this.owner = owner;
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
        ((EmailShareActivity) owner.context).setSendButtonEnabled(TextUtils.isEmpty(s.toString().trim()));
        // Whitespace-only text counts as empty here, so the hint stays for it.
        editText.setHint(TextUtils.isEmpty(s.toString().trim()) ? ResourceUtil.getString2(R.string.share_mail_hint, owner.context) : "");
    }
}
