/*
 * Holds one static PrivacyRevoker: setRevoker stores it, getApplication returns it only when it is
 * an Application, and instances forward revoke to it, doing nothing until one is set.
 */
package com.dralerio.aura.theme.base;

import android.app.Application;

public class PrivacyRevokerHolder implements PrivacyRevoker {
    private static PrivacyRevoker revoker;

    public static void setRevoker(PrivacyRevoker privacyRevoker) {
        // A later call replaces any earlier revoker.
        revoker = privacyRevoker;
    }

    public static Application getApplication() {
        if (revoker instanceof Application) {
            return (Application) revoker;
        }
        return null;
    }

    @Override
    public void revoke() {
        if (revoker != null) {
            revoker.revoke();
        }
    }
}
