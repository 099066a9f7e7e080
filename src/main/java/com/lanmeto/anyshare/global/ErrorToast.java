/*
 * Turns an error code into a localized toast. Three codes insert param into their message with
 * String.format, -1001 uses a fixed network-failure text, and any other code uses the
 * server-timeout text. Nothing is shown while the network is unavailable. showError is the same
 * call with a null message.
 */
package com.lanmeto.anyshare.global;

import android.content.Context;
import android.text.TextUtils;

import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;

public class ErrorToast {

    public static void showError(Context context, int errorCode, String param) {
        showErrorMessage(context, errorCode, param, null);
    }

    public static void showErrorMessage(Context context, int errorCode, String param, String message) {
        String strToast = ResourceUtil.getString(R.string.login_config_server_timeout, context);
        if (!TextUtils.isEmpty(message)) {
        }
        // E.g. code 404006 with param "a.txt" formats the object-not-exists text with "a.txt"
        // inserted into it.
        switch (errorCode) {
            case -1001:
                strToast = ResourceUtil.getString(R.string.network_connect_failure, context);
                break;
            case 403002:
                strToast = String.format(ResourceUtil.getString(R.string.toast_preview_file_no_permission_do_operation, context), param);
                break;
            case 403065:
                strToast = String.format(ResourceUtil.getString(R.string.toast_open_file_level_is_lower_than_doc_classified_evel, context), param);
                break;
            case 404006: // 对象不存在
                strToast = String.format(ResourceUtil.getString(R.string.toast_open_file_object_requested_not_exists, context), param);
                break;
            default:
                strToast = ResourceUtil.getString(R.string.login_config_server_timeout, context);
                break;
        }
        // Offline, no toast appears at all, not even for the network-failure code -1001.
        if (NetworkUtil.isAvailable(context)) {
            ToastUtil.show(context, strToast);
        }
    }
}
