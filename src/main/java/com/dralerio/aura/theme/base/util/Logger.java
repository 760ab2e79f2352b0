/*
 * Holds a static entry list and a lock object, but log ignores all of its arguments and does
 * nothing.
 */
package com.dralerio.aura.theme.base.util;

import java.util.ArrayList;
import java.util.List;

public class Logger {

    private static List<Object> entries = new ArrayList<Object>();
    private static Object lock = new Object();

    public static void log(boolean useLock, String tag, String... messages) {
        // Intentionally empty: logging is disabled.
    }

}
