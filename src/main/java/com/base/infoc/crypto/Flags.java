/*
 * Always returns 1 as the version number.
 */
package com.base.infoc.crypto;

public final class Flags {
    public static int getVersion() {
        return 1;
    }
}
