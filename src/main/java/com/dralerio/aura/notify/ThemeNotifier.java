package com.dralerio.aura.notify;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dralerio.aura.theme.base.R;
import com.dralerio.aura.theme.base.ThemeBaseActivity;
import com.dralerio.aura.theme.base.util.Logger;
import com.dralerio.base.support.ConfigUtils;
import com.dralerio.base.support.HashUtils;
import com.dralerio.base.support.PackageUtils;

public class ThemeNotifier {
    private static int notificationId = 30000002;

    public static void handleNotificationIntent(Intent intent, Context context) {
        if (intent == null || context == null) return;

        final String store_url = ThemeBaseActivity.buildStoreUrl(context).replace("theme_", "t_n_");

        if (HashUtils.base64Decode("").equals(intent.getAction())) {
            String index = intent.getStringExtra("skin_index"); // skin index
            ConfigUtils.openUrl(context, store_url);
            Logger.log(true, "beautify_notification", "result", String.valueOf(2), "class", index);
            return;
        }

        if (HashUtils.base64Decode("").equals(intent.getAction())) {
            String index = intent.getStringExtra("skin_index"); // skin index
            Logger.log(true, "beautify_notification", "result", String.valueOf(3), "class", index);
            return;
        }

        if (PackageUtils.getVersionCode(context, HashUtils.base64Decode("")) > 0) {
            ThemeAlarmReceiver alarmReceiver = new ThemeAlarmReceiver();
            alarmReceiver.cancelAlarm(context);
            return;
        }
        // rotate through index 1 to 3
        String currentIndex;
        int resId;
        String title, content;

        String skinIndex = PreferenceManager.getDefaultSharedPreferences(context).getString("skin_index", null);
        if (TextUtils.isEmpty(skinIndex)) skinIndex = "1";
        if ("1".equals(skinIndex)) {
            resId = R.drawable.launcher_notification_first_bg;
            currentIndex = "2";
            title = context.getString(R.string.notify_first_title);
            content = context.getString(R.string.notify_first_subtitle);
        } else if ("2".equals(skinIndex)) {
            resId = R.drawable.launcher_notification_second_bg;
            currentIndex = "3";
            title = context.getString(R.string.notify_second_title);
            content = context.getString(R.string.notify_second_subtitle);
        } else {
            resId = R.drawable.launcher_notification_third_bg;
            currentIndex = "1";
            title = context.getString(R.string.notify_third_title);
            content = context.getString(R.string.notify_third_subtitle);
        }
        if (currentIndex != null)
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("skin_index", currentIndex).commit();
        acquireWakeLock(context);
        Bitmap bitmap = loadBitmap(context, resId);
        buildAndPostNotification(context, bitmap, title, content, currentIndex, store_url);
        Logger.log(true, "beautify_notification", "result", String.valueOf(1), "class", currentIndex);
    }

    /**
     * This method can generate different notifications
     * just change up the data and handle any logic needed for that specific notification
     */
    @SuppressLint("NewApi")
    public static void buildAndPostNotification(Context context, Bitmap bitmap, String title, String cnt, String currentClassIndex, String storeUrl) {
        CompatNotificationBuilder builder = new CompatNotificationBuilder(context);
        builder.setAutoCancel(true);

        builder.setTicker(title);
        builder.setSmallIcon(getSmallIcon());
        builder.setPriorityIfSupported(Notification.PRIORITY_MAX);

        builder.setContentTitle(title);
        builder.setContentText(cnt);
        builder.setLargeIcon(getLargeIcon(context));

        Intent clickIntent = new Intent(context, ThemeAlarmReceiver.class);
        clickIntent.setAction(HashUtils.base64Decode(""));
        clickIntent.putExtra("skin_index", currentClassIndex);
        PendingIntent activityPendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(activityPendingIntent);

        Intent cancelIntent = new Intent(context, ThemeAlarmReceiver.class);
        cancelIntent.setAction(HashUtils.base64Decode(""));
        cancelIntent.putExtra("skin_index", currentClassIndex);
        activityPendingIntent = PendingIntent.getBroadcast(context, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setDeleteIntent(activityPendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
            bigPictureStyle.bigPicture(bitmap);
            bigPictureStyle.bigLargeIcon(getLargeIcon(context));
            bigPictureStyle.setSummaryText(cnt);
            builder.setStyleIfSupported(bigPictureStyle);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("1");
        }
        Notification notification = builder.build();

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notification.defaults |= Notification.DEFAULT_ALL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("1", "Channel1",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(nextNotificationId(), notification);
    }

    public static int nextNotificationId() {
        return notificationId++;
    }

    public static Bitmap loadBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    private static void acquireWakeLock(Context context) {
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = null;
            if (powerManager != null) {
                wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, "NotificationTask");
            }
            if (wakeLock != null) {
                // Held long enough to light the screen for the notification, then released.
                wakeLock.acquire(10 * 1000L);
            }
        } catch (Exception ignored) {
        }
    }

    private static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    private static Bitmap getLargeIcon(Context context) {
        int resId = getDrawableId(context, "ic_launcher");
        return loadBitmap(context, resId);
    }

    private static int getSmallIcon() {
        return R.drawable.aura_logo;
    }
}
