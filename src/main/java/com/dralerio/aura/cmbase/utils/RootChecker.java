package com.dralerio.aura.cmbase.utils;

import java.io.File;

/**
 * Whether the device is rooted: a su binary in one of the usual places.
 */
public class RootChecker {
    private static final RootChecker INSTANCE = new RootChecker();
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su", "/su/bin/su"};

    public static RootChecker getInstance() {
        return INSTANCE;
    }

    public boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
