/*
 * Writes debug lines to logcat under one fixed tag.
 */
package com.xy.common.xysdk.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "XYSDK";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}
