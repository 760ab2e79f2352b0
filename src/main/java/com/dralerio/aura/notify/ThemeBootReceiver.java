package com.dralerio.aura.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ThemeBootReceiver extends BroadcastReceiver {
    ThemeAlarmReceiver alarmReceiver = new ThemeAlarmReceiver();

    @Override
    public void onReceive(Context context, Intent intent) {
        alarmReceiver.ensureAlarmScheduled(context);
    }
}
