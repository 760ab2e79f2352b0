/*
 * Initializes the shared libraries when the process starts and keeps a list of every activity
 * created and not yet destroyed. It registers itself with PrivacyRevokerHolder, so a revoke call
 * finishes all the listed activities.
 */
package com.dralerio.aura.theme;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pelvator.theme.util.DeviceInfo;
import com.pelvator.theme.util.ThemeBootstrap;
import com.dralerio.aura.cmbase.utils.AuraUtils;
import com.dralerio.aura.cmbase.utils.MainThreadRunner;
import com.dralerio.aura.theme.base.PrivacyRevoker;
import com.dralerio.aura.theme.base.PrivacyRevokerHolder;
import com.dralerio.base.support.AppsFlyerHelper;
import com.dralerio.base.volley.RequestManager;

import java.util.LinkedList;
import java.util.List;

public class ThemeApplication extends Application
        implements Application.ActivityLifecycleCallbacks, PrivacyRevoker {

    /**
     * Filled and emptied by the lifecycle callbacks registered in onCreate; entries stay in
     * creation order.
     */
    private List<Activity> activeActivities = new LinkedList<Activity>();

    private static ThemeApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();

        initPrivacyDependent();

        instance = this;
        registerActivityLifecycleCallbacks(this);

        MainThreadRunner.init();

        // The attribution helper starts only outside the EU or once consent has been given.
        if (!AuraUtils.isEuropeanUnion(this) || AuraUtils.checkUserConsent(this)) {
            AppsFlyerHelper.init(this, true);
        }
        AuraUtils.init(this);
        RequestManager.init(this);

        PrivacyRevokerHolder.setRevoker(this);

        DeviceInfo.init(this);

        ThemeBootstrap.init();
    }


    public void initPrivacyDependent() {
        if (AuraUtils.isEuropeanUnion(this)) {
            // The returned consent value is not used here.
            AuraUtils.checkUserConsent(this);
        }
    }

    @Override
    public void revoke() {
        // Walks from the newest activity to the oldest and finishes each non-null one; an entry
        // leaves the list only when onActivityDestroyed runs later.
        for (int i = activeActivities.size() - 1; i >= 0; i--) {
            Activity activity = activeActivities.get(i);
            if (activity != null) {
                activity.finish();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activeActivities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activeActivities.remove(activity);
    }
}
