package com.dralerio.base;

import android.app.Activity;

/**
 * The app's screens, with two hooks a screen may override.
 */
public class BaseActivity extends Activity {

    /** The theme's applied state changed. */
    protected void onThemeStatusChanged(boolean isApplied) {
    }

    /** Something outside asks the screen to close. */
    protected void onCloseRequested(boolean lockCharged) {
    }
}
