/*
 * Thin wrappers over android.util.Log that prefix every tag with "CMLTheme: " and drop calls below
 * logLevel. Each returns Log's result, or 0 when the call is filtered. With logLevel at VERBOSE,
 * every call passes.
 */
package com.dralerio.base.support;

import android.util.Log;

public class Logger {
    private static int logLevel = Log.VERBOSE;

    public static int debug(String TAG, String message) {
        if (logLevel <= Log.DEBUG) {
            if (message == null) {
                // A null message is replaced with an empty string before it reaches Log.
                message = "";
            }
            return Log.d("CMLTheme: " + TAG, message);
        } else {
            return 0;
        }
    }

    public static int debugFormat(String TAG, String format, Object... args) {
        if (logLevel <= Log.DEBUG) {
            // Formatting happens only after the level check, so filtered calls skip String.format.
            String strMsg = String.format(format, args);
            return Log.d("CMLTheme: " + TAG, strMsg);
        } else {
            return 0;
        }
    }

    public static int error(String TAG, String message, Throwable tr) {
        if (logLevel <= Log.ERROR) {
            if (message == null) {
                message = "";
            }
            return Log.e("CMLTheme: " + TAG, message, tr);
        } else {
            return 0;
        }
    }
}
