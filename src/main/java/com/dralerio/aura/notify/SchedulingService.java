package com.dralerio.aura.notify;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dralerio.aura.theme.base.R;

public class SchedulingService extends IntentService {

    public SchedulingService() {
        super("SchedulingService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startChannelForeground();
        } else {
            startForeground(1, new Notification());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ThemeNotifier.handleNotificationIntent(intent, getApplicationContext());
        ThemeAlarmReceiver.completeWakefulIntent(intent);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void startChannelForeground() {
        String NOTIFICATION_CHANNEL_ID = "1";
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                "Theme3D", NotificationManager.IMPORTANCE_HIGH);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        assert service != null;
        service.createNotificationChannel(channel);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle("Theme3D")
                .setPriority(NotificationManager.IMPORTANCE_HIGH)
                .setCategory("service")
                .setOnlyAlertOnce(true)
                .build();
        startForeground(1, notification);
    }
}
