package com.lanmeto.anyshare.util;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.lanmeto.anyshare.base.AnyShareApplication;
import com.lanmeto.anyshare.setting.db.WifiSetupManager;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.customview.CustomDialog;

/**
 * Network state (ConnectivityManager) and the checks made before a request or a transfer.
 */
public class NetworkUtil {

    /**
     * Answer of a check. Callers implement the pair they need: onRetry/onCancel or
     * onConfirm/onCancel (the mobile-data prompt of a transfer), onNoNetwork/onServerInvalid (a
     * listing that falls back to stored data).
     */
    public interface NetworkCallback {
        default void onRetry() {
        }

        default void onConfirm() {
            onRetry();
        }

        default void onCancel() {
        }

        default void onNoNetwork() {
        }

        default void onServerInvalid() {
        }
    }

    /**
     * Answer of the check made before opening an item: offline, the permission can't be asked.
     */
    public interface PermissionCallback {
        void onAllowed();

        void onDenied();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isAvailable(Context context) {
        return isConnected(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return isConnected(context);
    }

    /**
     * True when a network is up, so a failed request is an error of the network path (server
     * timeout) rather than of the device being offline.
     */
    public static boolean isNetworkError(Context context) {
        return isConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * The user's "transfer over Wi-Fi only" setting (on unless turned off).
     */
    public static boolean isWifiOnly(Context context) {
        return new WifiSetupManager(context).isWifiAllowed(PreferenceHelper.getUserId(context));
    }

    /**
     * False, with a toast, when there is no network.
     */
    public static boolean checkNetwork(Context context) {
        if (isConnected(context)) {
            return true;
        }
        ToastUtil.show(context, R.string.network_connect_failure);
        return false;
    }

    /**
     * False when there is no network (onNoNetwork) or the server did not answer its last ping
     * (onServerInvalid; AnyShareApplication.isConService, kept by the server settings and
     * ConnectionChangeReceiver).
     */
    public static boolean checkNetwork(Context context, NetworkCallback callback) {
        if (!isConnected(context)) {
            callback.onNoNetwork();
            return false;
        }
        if (!AnyShareApplication.isConService) {
            callback.onServerInvalid();
            return false;
        }
        return true;
    }

    public static boolean checkConnection(Context context, NetworkCallback callback) {
        return checkNetwork(context, callback);
    }

    public static boolean checkNetwork(Context context, PermissionCallback callback) {
        if (isConnected(context)) {
            return true;
        }
        callback.onDenied();
        return false;
    }

    /**
     * Check before an upload (download false) or a download: true to go on at once. Offline it
     * shows a toast; on mobile data with the Wi-Fi-only setting on it asks first, and the answer
     * goes to onConfirm or onCancel.
     */
    public static boolean checkNetwork(Context context, NetworkCallback callback, boolean download) {
        return checkTransfer(context, callback, download ? R.string.network_mobile_download : R.string.network_mobile_upload);
    }

    /**
     * The same check before a download; open true when the file is downloaded to be opened.
     */
    public static boolean checkDownloadNetwork(Context context, NetworkCallback callback, boolean open) {
        return checkTransfer(context, callback, open ? R.string.network_mobile_open : R.string.network_mobile_download);
    }

    private static boolean checkTransfer(Context context, final NetworkCallback callback, int messageId) {
        if (!checkNetwork(context)) {
            return false;
        }
        if (isWifiConnected(context) || !isWifiOnly(context)) {
            return true;
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(context, -1, -1, -1, -1, null);
        builder.setTitle(context.getString(R.string.dialog_title_prompt));
        builder.setMessage(context.getString(messageId));
        builder.setPositiveButton(context.getString(R.string.dialog_button_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callback.onConfirm();
            }
        });
        builder.setNegativeButton(context.getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callback.onCancel();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
        return false;
    }
}
