/*
 * Wraps Android logging behind a level: error and debug output print only when the level is at
 * least 5, and log forwards to the debug call.
 */
package com.lanmeto.libcommon.util;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtil {

    // 日志等级: 0:禁止，5:允许
    private static int logLevel = 0;

    public static void logError(String tag, String log) {
        if (logLevel >= 5) {
            Log.e(tag, log);
        }
    }

    public static void d(String tag, String log) {
        if (logLevel >= 5) {
            Log.d(tag, log);
        }
    }

    public static void log(String tag, String log) {
        d(tag, log);
    }
}
