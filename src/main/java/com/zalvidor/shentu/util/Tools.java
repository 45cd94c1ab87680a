/*
 * Logging under the tag "shentu" plus small time and string helpers.
 */
package com.zalvidor.shentu.util;

import android.util.Log;

public class Tools {
    private static final String TAG = "shentu";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    // 秒级的 unix 时间
    public static String getUnixTime() {
        // Integer division truncates, e.g. 12999 ms gives "12".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static void printExceptionInfo(Exception e) {
        // String.valueOf logs a null message as "null" instead of passing null.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    // null 原样返回
    public static String trimString(String str) {
        return str == null ? null : str.trim();
    }
}
