/*
 * Runs the app under Robolectric the way a tap on its icon does. The launcher activity is resolved
 * from the MAIN/LAUNCHER intent through the package manager instead of being named. The report
 * server, the theme-list server and the launcher are set up before the activity starts, so
 * requests made at startup reach them. The main looper then runs for a while before the visible
 * window, any dialog still showing and the number of received reports are printed.
 */
package com.dralerio.aura.theme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import server.ReportServer;
import server.ThemeListServer;

/**
 * Starts the app as Android does from its icon, under Robolectric: the manifest's Application,
 * then its launcher activity; the stand-in report server, theme-list server and launcher are set
 * going first. Prints
 * what the screen shows. Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Runs this one class through JUnitCore and turns its result into exit status 0 for success or
     * 1 for failure.
     */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppStart.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ReportServer reports = StandIns.reportServer();
        // The port comes from the app's own theme_list_url string, so the app's list requests
        // reach this server. That URL must name an explicit port, because getPort returns -1
        // otherwise.
        ThemeListServer themes = new ThemeListServer(Uri.parse(RuntimeEnvironment.getApplication()
                .getString(com.dralerio.aura.theme.base.R.string.theme_list_url)).getPort());
        StandIns.installLauncher(RuntimeEnvironment.getApplication(), 10900, StandIns.launcherBinder());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // The first resolved activity is used, and an empty result throws at get(0).
        Class<? extends Activity> main = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        // Thirty rounds of 200 ms give six seconds of main-looper time. The short real sleep in
        // each round lets background threads deliver their results to the looper.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }

        System.out.println("== " + activity.getTitle() + " (" + main.getName() + ")");
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
        System.out.println("== reports received by the report server: " + reports.packets.size());
        reports.stop();
        themes.stop();
    }

    /**
     * An invisible view returns before its children are reached, so its whole subtree is skipped.
     * A TextView with text prints as a button if it is a Button or is clickable. A view whose text
     * is empty falls through to the content-description check, so a clickable image described as
     * "Close" prints "[button] Close".
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String kind = view instanceof Button || view.isClickable() ? "button" : "text";
            System.out.println("[" + kind + "] " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null && view.isClickable()) {
            System.out.println("[button] " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
