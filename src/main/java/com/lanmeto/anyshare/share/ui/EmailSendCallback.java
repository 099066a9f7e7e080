/*
 * Reports the result of sending a share link by mail to EmailShareActivity. Both outcomes first
 * dismiss the activity's progress dialog. Success then shows a toast and calls onSendSuccess;
 * failure maps five known error codes to specific toasts.
 */
package com.lanmeto.anyshare.share.ui;

import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.client.LinkClient;

class EmailSendCallback implements LinkClient.SendMailCallback {

    final EmailShareActivity activity;

    EmailSendCallback(EmailShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.progressDialog.dismiss();
        ToastUtil.showToast(activity.context, R.string.share_mail_send_success);
        // onSendSuccess runs last, after the dialog is gone and the toast is queued.
        activity.onSendSuccess();
    }

    @Override
    public void onFailure(ConcreteInfo error) {
        activity.progressDialog.dismiss();

        // A null error ends silently once the dialog is dismissed.
        if (error == null) {
            return;
        }

        // Codes not listed here show no message at all.
        switch (error.errorCode) {
            case 500001:
                ToastUtil.showToast(activity.context, R.string.share_mail_send_fail_smtp_inside_error);
                break;
            case 404020:
                ToastUtil.showToast(activity.context, R.string.share_mail_send_fail_illegal_address);
                break;
            case 404021:
                ToastUtil.showToast(activity.context, R.string.share_mail_send_fail_smtp_not_set);
                break;
            case 404023:
                ToastUtil.showToast(activity.context, R.string.share_mail_send_fail_smtp_unavailable);
                break;
            case 404022:
                ToastUtil.showToast(activity.context, R.string.share_mail_send_fail_smtp_unknown_error);
                break;
        }
    }
}
