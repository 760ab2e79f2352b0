/*
 * Tests the daily reminder along the path Android takes to show it. The alarm intent from
 * ThemeAlarmReceiver is broadcast, and the receiver must start SchedulingService. The test then
 * builds and runs that service itself, and the service posts the notification. A reminder is
 * counted only if it is on channel "1" and carries a content intent, and reminders are counted in
 * the order they were posted. A tap replays the reminder's saved intent through the same path. A
 * boot must arm a repeating daily alarm and enable the boot receiver.
 */
package com.dralerio.aura.notify;

import static com.dralerio.aura.theme.ThemeActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;

import com.dralerio.aura.theme.StandIns;
import com.dralerio.aura.theme.base.R;
import com.dralerio.aura.theme.base.ThemeBaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

import com.dralerio.aura.theme.AppTestCase;
import server.ReportServer;

/** The daily reminder, through the receiver and the service as Android starts them. */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest extends AppTestCase {

    /** Delivers the broadcast to the receiver, then runs the service it starts. */
    private void deliver(Intent broadcast) {
        // Posting the broadcast only queues it, and idling the main looper runs the receiver. If
        // the receiver started no service, getNextStartedService returns null and the next line
        // throws.
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SchedulingService.class.getName(), service.getComponent().getClassName());
        // Robolectric records a started service without running it, so the service is built from
        // the recorded intent and keeps that intent's extras.
        Robolectric.buildService(SchedulingService.class, service).create().startCommand(0, 1);
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification reminder(int index) {
        for (Notification notification : posted()) {
            // The post-decrement compares before it counts down. For index 1, the first match
            // compares 1 with 0 and fails, which leaves index at 0, and the second match then
            // returns.
            if (notification.getChannelId().equals("1") && notification.contentIntent != null && index-- == 0) {
                return notification;
            }
        }
        return null;
    }

    @Test
    public void theAlarmPostsTheRemindersInTurn() throws Exception {
        // Each alarm delivery posts the next reminder in turn: the first title on this delivery,
        // the second title on the next.
        deliver(new ThemeAlarmReceiver().createAlarmIntent(app));
        await(() -> reminder(0) != null);
        assertEquals(app.getString(R.string.notify_first_title), reminder(0).extras.getString(Notification.EXTRA_TITLE));
        // the screen is woken for the reminder, and let go again
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        // The lock must be released within 11 seconds of simulated clock time, with no further
        // call from the test.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        assertFalse(wakeLock.isHeld());

        deliver(new ThemeAlarmReceiver().createAlarmIntent(app));
        await(() -> reminder(1) != null);
        assertEquals(app.getString(R.string.notify_second_title), reminder(1).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aTapOnTheReminderOpensTheThemesStorePage() throws Exception {
        deliver(new ThemeAlarmReceiver().createAlarmIntent(app));
        await(() -> reminder(0) != null);
        // The tap is not a click but the reminder's PendingIntent intent, sent back through the
        // receiver and the service.
        deliver(shadowOf(reminder(0).contentIntent).getSavedIntent());
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The expected link is the store URL with every "theme_" replaced by "t_n_". The NEW_TASK
        // flag is required because the activity is started from a service context, not from an
        // activity.
        assertEquals(Uri.parse(ThemeBaseActivity.buildStoreUrl(app).replace("theme_", "t_n_")), store.getData());
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private boolean reminderScheduled() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // The reminder's alarm is recognised only by its one-day repeat interval, so alarms
            // with any other interval are ignored.
            if (alarm.getIntervalMs() == AlarmManager.INTERVAL_DAY) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theBootArmsTheDailyAlarmAndTheBootReceiver() throws Exception {
        // Here the receiver is called directly, so the alarm and the enabled setting must be in
        // place as soon as onReceive returns.
        new ThemeBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(reminderScheduled());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, ThemeBootReceiver.class)));
    }
}
