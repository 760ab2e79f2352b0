/*
 * Tests the apply button on ThemeActivity, opened as if from the launcher's theme page with the
 * helpers from ThemeActivityTest. StandIns.installLauncher puts a launcher package in place with a
 * version code and a binder, and answering builds binders whose applyTheme reports one fixed
 * result. Outcomes checked: the launcher's home started and the screen finishing, the failure
 * toast, the update-guide dialog, the store page, an APK chooser, back navigation, and the button
 * text after package broadcasts. nextStarted consumes Robolectric's queue of started activities,
 * so each call sees the next one.
 */
package com.dralerio.aura.theme;

import static com.dralerio.aura.theme.ThemeActivityTest.await;
import static com.dralerio.aura.theme.ThemeActivityTest.fromLauncherThemePage;
import static com.dralerio.aura.theme.ThemeActivityTest.idle;
import static com.dralerio.aura.theme.ThemeActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import com.dralerio.base.support.ApkFileHelper;
import org.robolectric.shadows.ShadowEnvironment;
import java.io.File;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import com.dralerio.aura.theme.adsdk.AdInitializer;
import com.dralerio.aura.theme.base.R;
import com.dralerio.aura.theme.base.ThemeBaseActivity;
import com.dralerio.aura.theme.base.view.BottomDialog;
import com.dralerio.aura.themeapply.ipc.ThemeApplyCallback;
import com.dralerio.aura.themeapply.ipc.ThemeApplyController;
import com.dralerio.aura.widget.TextProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ReportServer;

/** Applying the theme to the launcher from the detail screen, with the stand-in launcher. */
@RunWith(RobolectricTestRunner.class)
public class ApplyTest extends AppTestCase {

    /** A launcher whose apply service answers every apply with this result, or never when -1. */
    private static IBinder answering(final int result) {
        // A result of -1 never calls back, so the activity is left waiting and only its own
        // timeout ends the apply.
        return new ThemeApplyController.Stub() {
            @Override
            public void applyTheme(String json, ThemeApplyCallback callback) throws android.os.RemoteException {
                if (result >= 0) {
                    callback.onApplyResult(result);
                }
            }

            @Override
            public String getCurrentTheme() {
                return null;
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        };
    }

    private ThemeActivity clickApply() {
        ThemeActivity activity = open(fromLauncherThemePage()).get();
        // One click on theme_controll, whose text and action depend on which launcher is
        // installed.
        activity.findViewById(R.id.theme_controll).performClick();
        return activity;
    }

    private Intent nextStarted() {
        // The intent is removed from the queue, so a later call returns the next started activity
        // or null.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void anAppliedThemeOpensTheLauncherAndClosesTheScreen() throws Exception {
        StandIns.installLauncher(app, 10900, StandIns.launcherBinder());
        ThemeActivity activity = clickApply();
        await(activity::isFinishing);
        Intent launched = nextStarted();
        assertEquals(StandIns.HOME, launched.getComponent().getClassName());
        // The -1 default shows whether the extra is missing, and the launcher must be started with
        // open_aura_from set to 0.
        assertEquals(0, launched.getIntExtra("open_aura_from", -1));
        // the native ad for the result screen was loaded on the way
        await(() -> AdInitializer.INSTANCE.getAd() != null);
        assertEquals("result-native", AdInitializer.INSTANCE.getAd().getHeadline());
    }

    @Test
    public void aThemeTheLauncherCantApplyShowsTheFailure() throws Exception {
        StandIns.installLauncher(app, 10900, StandIns.launcherBinder());
        ThemeActivity activity = open(fromLauncherThemePage()).get();
        // The launcher is installed but the app's own package is removed before the click. The
        // apply must then end in the failure toast while the screen stays open.
        shadowOf(app.getPackageManager()).removePackage(app.getPackageName());
        activity.findViewById(R.id.theme_controll).performClick();
        await(() -> app.getString(R.string.theme_changing_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anAnswerOfTwoShowsTheUpdateGuideWhoseButtonOpensTheStore() throws Exception {
        StandIns.installLauncher(app, 10900, answering(2));
        clickApply();
        await(() -> ShadowDialog.getLatestDialog() instanceof BottomDialog);
        Dialog guide = ShadowDialog.getLatestDialog();
        // The dialog shows the guide text without the resource's line breaks, so they are removed
        // before comparing.
        assertEquals(app.getString(R.string.laucher_guide_content_word).replace("\n", ""),
                ((TextView) guide.findViewById(R.id.guide_word_content)).getText().toString());
        TextView ok = guide.findViewById(R.id.ok_btn);
        assertEquals(app.getString(R.string.theme_detail_btn_update), ok.getText().toString());
        ok.performClick();
        assertEquals(Uri.parse(ThemeBaseActivity.buildStoreUrl(app)), nextStarted().getData());
    }

    @Test
    public void aBottomDialogsCancelButtonTellsItsListenersAndClosesIt() {
        BottomDialog dialog = new BottomDialog(open(fromLauncherThemePage()).get());
        List<String> told = new ArrayList<>();
        dialog.setOnCancelListener(cancelled -> told.add("cancel"));
        // Clicking cancel must run the click listener before the cancel listener, and that order
        // is asserted below.
        dialog.configure(null, R.string.theme_detail_btn_update, R.string.theme_detail_btn_apply, null, view -> told.add("click"));
        dialog.show();
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertEquals(Arrays.asList("click", "cancel"), told);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aNewProgressTextIsDrawn() {
        ThemeActivity activity = open(fromLauncherThemePage()).get();
        TextProgressBar bar = new TextProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        activity.setContentView(bar);
        shadowOf(Looper.getMainLooper()).idle();
        // The flag is cleared after the first layout pass, so only the invalidation caused by
        // setText is counted.
        shadowOf(bar).clearWasInvalidated();
        bar.setText("50%");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(bar).wasInvalidated());
    }

    @Test
    public void noAnswerWithinAMinuteCountsAsAFailure() throws Exception {
        StandIns.installLauncher(app, 10900, answering(-1));
        clickApply();
        // A real sleep just past sixty seconds lets the apply time out, which makes this test run
        // for over a minute.
        Thread.sleep(60500);
        await(() -> app.getString(R.string.theme_changing_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aClickBeforeTheServiceIsConnectedAppliesOnceItConnects() throws Exception {
        ThemeActivity activity = open(fromLauncherThemePage()).get();
        // The launcher is installed only after the screen is open, so the click comes before the
        // apply service is connected and has to be carried out once it connects.
        StandIns.installLauncher(app, 10900, StandIns.launcherBinder());
        activity.findViewById(R.id.theme_controll).performClick();
        await(activity::isFinishing);
        assertEquals(StandIns.HOME, nextStarted().getComponent().getClassName());
    }

    @Test
    public void withoutTheLauncherOrWithAnOldOneTheButtonOpensItsStorePage() {
        ThemeActivity activity = clickApply();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // With no launcher installed, the store intent is addressed to the store app's package
        // rather than left to any handler.
        assertEquals("com.android.vending", store.getPackage());
        assertEquals(Uri.parse(ThemeBaseActivity.buildStoreUrl(app)), store.getData());
        assertFalse(activity.isFinishing());

        // Version 10800 leaves the button showing the update text and opening the store. The other
        // tests use 10900, which gets apply.
        StandIns.installLauncher(app, 10800, StandIns.launcherBinder());
        activity = open(fromLauncherThemePage()).get();
        TextView button = activity.findViewById(R.id.theme_controll);
        assertEquals(app.getString(R.string.theme_detail_btn_update), button.getText().toString());
        button.performClick();
        assertEquals(Uri.parse(ThemeBaseActivity.buildStoreUrl(app)), nextStarted().getData());
    }

    @Test
    public void whenTheStoreCantStartADownloadedLauncherIsOffered() throws Exception {
        // Mounted storage makes the downloaded-APK directory usable. With checkActivities(true),
        // starting an intent that no activity resolves throws, so opening the store fails and only
        // the registered chooser resolves. The chooser's EXTRA_INTENT then holds the install
        // intent for the saved APK.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File apk = new File(ApkFileHelper.getApkDir(app, "DownloadedApk"), "launcher.apk");
        assertTrue(apk.createNewFile());
        shadowOf(app).checkActivities(true);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "android";
        picker.activityInfo.name = "ChooserActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), picker);
        clickApply();
        Intent offered = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/vnd.android.package-archive", offered.getType());
        assertTrue(offered.getData().toString().endsWith("launcher.apk"));
    }

    @Test
    public void leavingTheScreenOpensTheLauncherUnlessTheLauncherOpenedIt() {
        StandIns.installLauncher(app, 10900, StandIns.launcherBinder());
        ThemeActivity fromIcon = open(fromLauncherThemePage()).get();
        // Opened with no from_aura extra, back must start the launcher's home.
        fromIcon.onBackPressed();
        assertEquals(StandIns.HOME, nextStarted().getComponent().getClassName());

        // With from_aura set, back only finishes the screen, and no activity is started.
        ThemeActivity fromLauncher = open(fromLauncherThemePage().putExtra("from_aura", true)).get();
        fromLauncher.onBackPressed();
        assertTrue(fromLauncher.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void installingOrRemovingTheLauncherRefreshesTheButton() {
        ThemeActivity activity = open(fromLauncherThemePage()).get();
        TextView button = activity.findViewById(R.id.theme_controll);
        StandIns.installLauncher(app, 10900, StandIns.launcherBinder());
        // The PACKAGE_ADDED broadcast carries the launcher's package URI, and after idling the
        // button must read apply.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + StandIns.LAUNCHER)));
        idle(100);
        assertEquals(app.getString(R.string.theme_detail_btn_apply), button.getText().toString());

        shadowOf(app.getPackageManager()).removePackage(StandIns.LAUNCHER);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + StandIns.LAUNCHER)));
        idle(100);
        // After removal and PACKAGE_REMOVED, the button changes to the install-guide text.
        assertEquals(app.getString(R.string.launcher_guide_install), button.getText().toString());
    }
}
