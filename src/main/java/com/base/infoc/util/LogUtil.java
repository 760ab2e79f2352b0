/*
 * Wraps android.util.Log under the tag "infoc" and prints only while the static debug flag is
 * true.
 */
package com.base.infoc.util;

import android.util.Log;

/**
 * The reporter's log: silent unless {@link #debug} is on.
 */
public final class LogUtil {
    private static final String TAG = "infoc";

    /**
     * It defaults to false, so nothing is logged until a caller sets it.
     */
    public static boolean debug;

    public static void d(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    public static void d(Throwable t) {
        if (debug) {
            Log.d(TAG, "", t);
        }
    }

    public static void w(String msg) {
        if (debug) {
            Log.w(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (debug) {
            Log.e(TAG, msg);
        }
    }

    public static void e(Throwable t) {
        if (debug) {
            Log.e(TAG, "", t);
        }
    }

    /**
     * The long-named methods forward to the short ones, so they follow the same flag.
     */
    public static void info(String msg) {
        d(msg);
    }

    public static void warn(String msg) {
        w(msg);
    }

    public static void error(String msg) {
        e(msg);
    }

    public static void logException(Throwable t) {
        e(t);
    }
}
