package com.dralerio.base.support;

import android.view.View;

public class ViewUtil {

    /** Enables or disables the view and dims it while disabled. */
    public static void setEnabledState(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.5f);
    }
}
