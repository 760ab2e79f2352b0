/*
 * Sets up the analytics SDK at startup and controls whether it may report. init opens or closes
 * reporting from the privacy check, then calls runFirstLaunchTask. On the first launch recorded in
 * preferences, that schedules a task 30 seconds later. The task loads the channel, refreshes the
 * common values, records the hasChannel flag, opens reporting when allowed and flushes
 * pendingEvents. reportOpenIfActive reopens reporting only once that flag exists, while
 * reportClosed closes it unconditionally.
 */
package com.pelvator.theme.util;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.base.infoc.InfocSdk;
import com.base.infoc.report.ReportCallback;
import com.base.infoc.model.ReportState;
import com.dralerio.aura.cmbase.utils.AuraUtils;
import com.dralerio.aura.cmbase.utils.ChannelLoader;
import com.dralerio.aura.cmbase.utils.MainThreadRunner;
import com.dralerio.aura.theme.base.PrivacyRevokerHolder;

import java.util.ArrayList;
import java.util.List;


public class ThemeBootstrap {

    /**
     * Set by the delayed task; a task that finds it already set returns at once.
     */
    private static boolean  initialized;

    private static boolean isFirstLaunch;

    /**
     * Holds events waiting for reporting to open; only the delayed task flushes and clears them.
     */
    private static List<PendingEvent>   pendingEvents   =   new ArrayList<PendingEvent>();

    private static Object lock =   new Object();

    public static void init() {
        InfocSdk.setLogEnabled(false);

        Application application = PrivacyRevokerHolder.getApplication();
        InfocSdk.setSessionId("https://data.example");

        // Reporting is opened here only if privacy limits allow, and closed otherwise; the deferred
        // first-launch task may open it later.
        InfocSdk.setReportState(application.getApplicationContext(),
                AuraUtils.isPrivacyLimited(application) ? ReportState.CLOSED : ReportState.OPEN, true);

        final ReportCallback reportCallback = new ReportCallback(application.getApplicationContext());
        reportCallback.setChannel(ChannelLoader.getChannel(application));

        // DeviceInfo.init must come before this, because buildCommonValues reads the version code
        // through DeviceInfo's context.
        InfocSdk.init(application, "aurathemeapk_public", ThemeStats.buildCommonValues(), 502, reportCallback);

        runFirstLaunchTask();
    }

    private static void runFirstLaunchTask() {
        final SharedPreferences isFirstLauncherPrefs = PrivacyRevokerHolder.getApplication().getSharedPreferences("isFirstLauncher", Context.MODE_PRIVATE);

        isFirstLaunch = isFirstLauncherPrefs.getBoolean("isFirstLauncher", true);

        if (isFirstLaunch) {
            // commit writes synchronously, so a restart before the delayed task runs counts as a
            // later launch and never schedules the task.
            isFirstLauncherPrefs.edit().putBoolean("isFirstLauncher", false).commit();
        }

        if (isFirstLaunch) {
            postTask(new Runnable() {
                @Override
                public void run() {
                    // Unsynchronized early exit; the flag itself is set under the lock below.
                    if (initialized) {
                        return;
                    }

                    synchronized (lock) {
                        initialized = true;

                        ChannelLoader.load(PrivacyRevokerHolder.getApplication());
                        InfocSdk.getInitCallback().setChannel(ChannelLoader.getChannel(PrivacyRevokerHolder.getApplication()));
                        InfocSdk.updatePublicData(PrivacyRevokerHolder.getApplication(), ThemeStats.buildCommonValues(), true);

                        final SharedPreferences hasChannelPrefs = PrivacyRevokerHolder.getApplication().getSharedPreferences("hasChannel", Context.MODE_PRIVATE);
                        hasChannelPrefs.edit().putBoolean("hasChannel", true).commit();

                        boolean isFirstOpen = AuraUtils.isFirstOpen(PrivacyRevokerHolder.getApplication());
                        // Reporting opens unless privacy is limited, and a first open overrides
                        // that limit.
                        if (!AuraUtils.isPrivacyLimited(PrivacyRevokerHolder.getApplication()) || isFirstOpen) {
                            InfocSdk.setReportState(PrivacyRevokerHolder.getApplication().getApplicationContext(), ReportState.OPEN, true);
                            if (pendingEvents != null && pendingEvents.size() > 0) {
                                for (PendingEvent pendingEvent : pendingEvents) {
                                    InfocSdk.reportDataText(pendingEvent.endpoint, pendingEvent.payload, pendingEvent.urgent);
                                }
                            }
                            // The queue is cleared only here; when reporting stays closed, queued
                            // events are kept.
                            pendingEvents.clear();
                        }
                    }
                }
            }, 30000L);
        }
    }

    /**
     * A zero delay posts the task without waiting; any other value defers it by that many
     * milliseconds.
     */
    private static void postTask(final Runnable task, final long delayMS) {
        if (0 == delayMS) {
            MainThreadRunner.post(6,task);
        } else {
            MainThreadRunner.postDelayed(6,task,delayMS);
        }
    }



    /**
     * Does nothing until the first-launch task has stored hasChannel as true.
     */
    public static void reportOpenIfActive() {
        if (hasChannel()) {
            InfocSdk.setReportState(PrivacyRevokerHolder.getApplication().getApplicationContext(), ReportState.OPEN, true);
        }
    }

    public static void reportClosed() {
        InfocSdk.setReportState(PrivacyRevokerHolder.getApplication().getApplicationContext(), ReportState.CLOSED, true);
    }

    private static boolean hasChannel() {
        final SharedPreferences hasChannelPrefs = PrivacyRevokerHolder.getApplication().getSharedPreferences("hasChannel", Context.MODE_PRIVATE);
        return hasChannelPrefs.getBoolean("hasChannel", false);
    }


    public static EventBuilder newEvent(String reportId, boolean reportImmediately) {
        return new EventBuilder(reportId, reportImmediately);
    }

    /**
     * Gathers string values under one event name; send hands them and the immediate flag to
     * reportData. Putting the same key again overwrites the earlier value.
     */
    public static class EventBuilder{

        String              eventName;

        boolean             immediate;

        ContentValues       values  =           new ContentValues();

        public EventBuilder(String eventName,boolean immediate) {
            this.eventName = eventName;
            this.immediate = immediate;
        }

        public EventBuilder putValue(String keyValue, String value) {
            values.put(keyValue,value);
            return this;
        }

        public void send() {
            InfocSdk.reportData(eventName, values, immediate);
        }
    }

    /**
     * Holds the arguments for one deferred reportDataText call.
     */
    static class PendingEvent {

        String endpoint;

        String payload;

        boolean urgent;
    }

}
