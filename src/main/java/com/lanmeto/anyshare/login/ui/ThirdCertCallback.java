/*
 * Bridges AuthClient results for third-party certificate login back to ANThirdCertificateActivity.
 * Both success callbacks post message 170 carrying the AuthInfoNew to the activity's handler,
 * onOtherFailure posts 171 with no payload, and a first-stage failure starts a ticket-based
 * request instead of posting anything.
 */
package com.lanmeto.anyshare.login.ui;

import android.os.Message;

import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.bean.login.AuthInfoNew;
import com.example.asacpubliclibrary.client.AuthClient;

/**
 * 登录回调
 */
class ThirdCertCallback implements AuthClient.AuthListener {

    final ANThirdCertificateActivity activity;
    final AuthClient client;
    final String redirectUrl;

    ThirdCertCallback(ANThirdCertificateActivity activity, AuthClient client,String redirectUrl) {
        this.activity = activity;
        this.client = client;
        this.redirectUrl=redirectUrl;
    }

    @Override
    public void onAuth1Success(AuthInfoNew authInfoNew) {
        // Message.obtain takes a message from the shared pool; ThirdCertHandler casts obj back to
        // AuthInfoNew for code 170.
        Message msg = Message.obtain();
        msg.obj = authInfoNew;
        msg.what = 170;
        activity.handler.sendMessage(msg);
    }

    @Override
    public void onAuth1Failure(ConcreteInfo concreteInfo) {
        // A first-stage failure is not reported. It retries by ticket, using redirectUrl and
        // mRedirectserver.
        client.getAuthByTicket(activity.getBaseContext(), redirectUrl, activity.oauthInfo.mRedirectserver, "auth");
    }

    @Override
    public void onOtherSuccess(AuthInfoNew authInfoNew) {
        Message msg = Message.obtain();
        msg.obj = authInfoNew;
        msg.what = 170;
        activity.handler.sendMessage(msg);
    }

    @Override
    public void onOtherFailure(ConcreteInfo concreteInfo) {
        Message msg = Message.obtain();
        msg.what = 171;
        activity.handler.sendMessage(msg);
    }
}
