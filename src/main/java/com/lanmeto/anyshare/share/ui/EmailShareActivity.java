/*
 * Sends the share mail through the server. The text from the extra "content" can be edited, the
 * recipients come from MailAddressLayout, and LinkClient.sendMail posts both, with
 * EmailSendCallback handling the answer. The send button is disabled while the address field is
 * blank, and onSendSuccess closes the screen.
 */
package com.lanmeto.anyshare.share.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.LoadingProcessDialog;
import com.lanmeto.anyshare.customview.MailAddressLayout;
import com.lanmeto.anyshare.global.AppConfig;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.example.asacpubliclibrary.client.LinkClient;
import com.example.asacpubliclibrary.utils.PreferenceHelper;

import java.util.ArrayList;

/**
 * 邮件分享：填写一个或多个收件人，由服务器把外链发出。Started by SharePresenter with the extra
 * content, the mail text holding the link.
 */
public class EmailShareActivity extends BaseActivity implements View.OnClickListener {
    LoadingProcessDialog progressDialog;
    private LinkClient linkClient;
    private MailAddressLayout addressLayout;
    private EditText contentEdit;
    private TextView sendButton;

    @Override
    public View createContentView() {
        View view = View.inflate(context, R.layout.activity_email_share, null);
        addressLayout = (MailAddressLayout) view.findViewById(R.id.mal_addresses);
        contentEdit = (EditText) view.findViewById(R.id.et_mail_content);
        sendButton = (TextView) view.findViewById(R.id.tv_send);
        sendButton.setOnClickListener(this);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        return view;
    }

    @Override
    public void initViews() {
        // The client uses the stored session and server; the eacp and efast ports fall back to
        // 9998 and 9123 when none is stored.
        linkClient = new LinkClient(context, PreferenceHelper.getUserId(context), PreferenceHelper.getTokenId(context), PreferenceHelper.getDomain(context), PreferenceHelper.getString3("eacp", AppConfig.DEFAULT_EACP, context), PreferenceHelper.getString3("efast", AppConfig.DEFAULT_EFAST, context));
        progressDialog = new LoadingProcessDialog(context);
        progressDialog.setMessage(getString(R.string.share_mail_sending));
        contentEdit.setText(getIntent().getStringExtra("content"));
        addressLayout.setTextListener(this::setSendButtonEnabled);
        // The field starts blank, so the button is disabled and half transparent until the address
        // field reports text.
        setSendButtonEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon and the send button have this listener, so any view other than the
        // button closes the screen.
        if (v != sendButton) {
            finish();
            return;
        }
        // Empty when any filled-in address is not valid: nothing is sent then.
        ArrayList<String> addresses = addressLayout.getAddresses(context);
        if (addresses.isEmpty()) {
            ToastUtil.showToast(context, R.string.share_mail_send_fail_illegal_address);
            return;
        }
        // The loading dialog opens before the request is sent.
        progressDialog.show();
        linkClient.sendMail(addresses, contentEdit.getText().toString(), new EmailSendCallback(this));
    }

    /** The address widgets pass whether the address field is blank: a blank one disables sending. */
    public void setSendButtonEnabled(boolean blank) {
        // For example, blank true gives a disabled button at 0.5 alpha, and false an enabled one
        // at full opacity.
        sendButton.setEnabled(!blank);
        sendButton.setAlpha(blank ? 0.5f : 1f);
    }

    void onSendSuccess() {
        finish();
    }
}
