/*
 * Turns the codes 1003 to 1009, posted to the activity's handler, into what the user sees. Erased,
 * disabled and suspended states show a toast and then reset the session. Code 1005 logs out. The
 * login-restriction codes show a toast and schedule a delayed tick. Any other code is ignored.
 */
package com.lanmeto.anyshare.base;

import android.os.Handler;
import android.os.Message;

import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;

class LoginStatusHandler extends Handler {
    final BaseActivity activity;

    LoginStatusHandler(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message paramMessage) {
        switch (paramMessage.what) {
            case 1003:// 设备被删除
                ToastUtil.showToast(activity.context, R.string.toast_device_is_erased);
                // The order is toast, then restart, then cancel the toast; codes 1004 and 1006
                // repeat it.
                activity.clearSessionAndRestart();
                ToastUtil.cancelToast();
                return;
            case 1004:// 设备被停用
                ToastUtil.showToast(activity.context, R.string.toast_device_is_disabled);
                activity.clearSessionAndRestart();
                ToastUtil.cancelToast();
                return;
            case 1005:
                // Unlike the other reset cases, 1005 shows no toast of its own and only cancels
                // one that is already showing.
                activity.logoutAndClearData();
                ToastUtil.cancelToast();
                return;
            case 1006:// 用户停用
                ToastUtil.showToast(activity.context, R.string.account_disabled);
                activity.clearSessionAndRestart();
                ToastUtil.cancelToast();
                return;
            case 1007:// ip地址受限制
                ToastUtil.showToast(activity.context, R.string.login_account_ip_limited_continue);
                // The restriction codes keep the current session, and no cancelToast follows, so
                // the toast stays up.
                activity.sendDelayedTick();
                return;
            case 1008:// 限制设备登录，使用未绑定设备登陆
                ToastUtil.showToast(activity.context, R.string.login_usebinddevice);
                activity.sendDelayedTick();
                return;
            case 1009:// 安卓手机限制登录
                ToastUtil.showToast(activity.context, R.string.login_account_device_android_limited_continue);
                activity.sendDelayedTick();
                return;
        }
    }
}
