/*
 * Registered as the application's lifecycle callbacks, it forwards only resume and pause to the
 * CacheReporter singleton, keyed by the activity's fully qualified class name. The other callbacks
 * do nothing.
 */
package com.base.infoc.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Hands each activity's resume and pause to the reporter, under the activity's class name.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityResumed(Activity activity) {
        // getClass() gives the runtime class, so a subclass reports under its own name rather than
        // its parent's.
        CacheReporter.getInstance().onResume(activity.getClass().getName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        CacheReporter.getInstance().onPause(activity.getClass().getName());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
