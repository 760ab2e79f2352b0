package com.dralerio.aura.notify;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ThemeAlarmReceiver extends WakefulBroadcastReceiver {

    private static List<String> extraKeys = new ArrayList<>();

    static {
        extraKeys.add("skin_index");
    }
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;
    private boolean alarmEnabled = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, SchedulingService.class);
        if (intent != null) {
            for (int i = 0; i < extraKeys.size(); i++) {
                String key = extraKeys.get(i);
                if (!TextUtils.isEmpty(key))
                    service.putExtra(key, intent.getStringExtra(key));
            }
            // noinspection ConstantConditions
            service.setAction(intent.getAction());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            startWakefulService(context, service);
        }
    }

    /**
     * Sets a repeating alarm and enables the boot receiver, if alarms are enabled.
     */
    public void scheduleAlarm(Context context, Intent alarmIntent, long triggerAt, long interval) {
        if (!alarmEnabled) return;
        // Get the AlarmManager service
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.alarmIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, interval, this.alarmIntent);

        // Enable the boot receiver
        ComponentName receiver = new ComponentName(context, ThemeBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public void cancelAlarm(Context context) {
        // A receiver that did not schedule the alarm looks up the same pending intent to cancel it.
        if (null == alarmManager) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmIntent = PendingIntent.getBroadcast(context, 0, createAlarmIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        if (null != alarmManager) {
            alarmManager.cancel(alarmIntent);
        }
        // Disable the boot receiver
        ComponentName receiver = new ComponentName(context, ThemeBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public void ensureAlarmScheduled(Context context) {
        Intent alarmIntent = createAlarmIntent(context);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_NO_CREATE);
        if (pending == null) { // PendingIntent.FLAG_NO_CREATE will return null if the alarm is not scheduled.
            scheduleAlarm(context, alarmIntent, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                    AlarmManager.INTERVAL_DAY);
        }
    }

    public Intent createAlarmIntent(Context context) {
        return new Intent(context, ThemeAlarmReceiver.class);
    }
}
