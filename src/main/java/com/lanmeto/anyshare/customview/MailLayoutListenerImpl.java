/*
 * Handles events from the mail address rows inside a MailAddressLayout. onEnterClicked removes the
 * given row and then prepares whichever row is now first: its hint, its gravity by line count, and
 * the send button. onEditDone appends a new row and disables sending. Both methods cast the
 * context to EmailShareActivity, and the first row gets one MailEditTextWatcher so that later
 * edits keep the button and hint in step.
 */
package com.lanmeto.anyshare.customview;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;

import com.lanmeto.anyshare.share.ui.EmailShareActivity;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;

class MailLayoutListenerImpl implements MailLayout.EnterClickListener {
    final MailAddressLayout layout;
    final Context context;

    MailLayoutListenerImpl(MailAddressLayout layout, Context context) {
        this.layout = layout;
        this.context = context;
    }

    public void onEnterClicked(MailLayout current) {
        this.layout.self.removeView(current);
        this.layout.self.requestLayout();
        this.layout.self.invalidate();
        // Expects at least one row to remain after the removal, since the row at index 0 is the
        // one refreshed.
        MailLayout first = (MailLayout) this.layout.self.getChildAt(0);
        EditText edit = first.getEditText();
        edit.setHint(TextUtils.isEmpty(edit.getText().toString().trim()) ? ResourceUtil.getString2(R.string.share_mail_hint, this.context) : "");
        if (edit.getLineCount() == 1) {
            // Centred vertically for one line; at the top once the text wraps.
            edit.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        } else {
            edit.setGravity(Gravity.TOP | Gravity.LEFT);
        }
        ((EmailShareActivity) this.context).setSendButtonEnabled(TextUtils.isEmpty(edit.getText().toString().trim()));
        // One watcher per field: it is kept in the field's tag, so later deletions add none.
        if (!(edit.getTag() instanceof MailEditTextWatcher)) {
            MailEditTextWatcher watcher = new MailEditTextWatcher(this, edit);
            edit.setTag(watcher);
            edit.addTextChangedListener(watcher);
        }
    }

    public void onEditDone() {
        // The new row is built with this listener's context, then sending is switched off until
        // the row changes it.
        this.layout.addMailLayout(this.context);
        ((EmailShareActivity) this.context).setSendButtonEnabled(false);
    }
}
