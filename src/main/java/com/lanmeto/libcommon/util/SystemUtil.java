/*
 * Stateless helpers, each of which reads one system service or the package manager for a single
 * answer. The network helpers here work on their own and do not use the app's other network
 * checks.
 */
package com.lanmeto.libcommon.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 系统工具类: version, network state, soft keyboard and clipboard.
 */
public class SystemUtil {

	/**
	 * The versionName of the manifest, or "" when the package can't be read.
	 */
	public static String getVersionName(Context context) {
		try {
			// Flags 0 asks for the basic PackageInfo only. versionName can still be null when the
			// manifest declares none.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * True when the active network is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and the absence of an active network both give false. So
		// does a network that exists but is still connecting.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isNetworkConnected(Context context) {
		return isNetworkAvailable(context);
	}

	public static void hideSoftKeyboard(View view, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Nothing happens without a view, since the hide call needs that view's window token.
		// Flags 0 adds no extra hide conditions.
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void hideKeyboard(View view, Context context) {
		hideSoftKeyboard(view, context);
	}

	public static void copyToClipboard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}
}
