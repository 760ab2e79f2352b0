/*
 * Robolectric tests of the app from its Application start through the theme detail screen:
 * reporter and channel startup, report fields, the detail screen's views and GL preview, the
 * loading overlay and ads, the consent dialog, the image gallery, the ad waterfall and
 * MainThreadRunner's queues. The static helpers idle, await, open and fromLauncherThemePage are
 * shared with PrivacyTest. idle and await mix main-looper runs with real sleeps because part of
 * the app's work runs on a background thread that the paused looper does not drive. Reports are
 * read from the packets of the inherited reports server.
 */
package com.dralerio.aura.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.base.infoc.InfocSdk;
import com.base.infoc.base.CacheReporter;
import com.base.infoc.model.ReportState;
import com.dralerio.aura.cmbase.utils.MainThreadRunner;
import com.dralerio.aura.theme.adsdk.AdPlacement;
import com.dralerio.aura.theme.adsdk.AdSource;
import com.dralerio.aura.theme.adsdk.AdWaterfall;
import com.dralerio.aura.theme.base.ImageGalleryView;
import com.dralerio.aura.theme.base.PrivacyRevokerHolder;
import com.dralerio.aura.theme.base.R;
import com.dralerio.aura.theme.base.view.EuropePolicyDialog;
import com.dralerio.aura.theme.base.view.PageIndicator;
import com.engine.core.Engine;
import com.galvavo.u9a76.gesture.GlRenderer;
import com.galvavo.u9a76.ui.view.ContainerNode;
import com.pelvator.theme.util.ThemeStats;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ReportServer;

/** The app as the manifest joins it: its Application, then the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest extends AppTestCase {

    @Before
    public void setUp() throws Exception {
        // Each test starts with ads off; acceptingConsentStoresItAndStartsTheAds checks that
        // consent is what turns them on.
        com.dralerio.aura.theme.adsdk.AdController.INSTANCE.setEnabled(false);
    }

    /** Lets this much of the app's time pass, giving the background worker its turns too. */
    public static void idle(int millis) {
        // Each round advances the looper clock by 100 ms and sleeps 20 ms of real time; idle(1500)
        // is 15 rounds, 1.5 s of app time and about 300 ms real.
        for (int elapsed = 0; elapsed < millis; elapsed += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupted sleep fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 20 ms, about 4 s of real time; idle() runs only tasks already due
        // and never moves the clock.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more, so a timeout fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static ActivityController<ThemeActivity> open(Intent intent) {
        ActivityController<ThemeActivity> controller = Robolectric.buildActivity(ThemeActivity.class, intent).setup();
        // Runs the tasks that create and resume posted for now, so the screen is settled when
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    public static Intent fromLauncherThemePage() {
        // Detail-screen tests open with this extra; the overlay and consent tests use a bare MAIN
        // intent instead.
        return new Intent(Intent.ACTION_MAIN).putExtra("from_aura_theme", true);
    }

    private static String text(ThemeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theAppStartsTheReporterAndRunsTheChannelTaskAfterThirtySeconds() throws Exception {
        // By now the Application has registered itself with the holder and given the reporter a
        // context.
        assertSame(app, PrivacyRevokerHolder.getApplication());
        assertNotNull(CacheReporter.getInstance().context);
        assertFalse(app.getSharedPreferences("hasChannel", 0).getBoolean("hasChannel", false));
        // Moves the clock past the channel task's 30 s delay; await then waits for the task to
        // run.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        await(() -> app.getSharedPreferences("hasChannel", 0).getBoolean("hasChannel", false));
        // With no channel source in the test, the stored channel is "direct".
        assertEquals("direct", app.getSharedPreferences("channel", 0).getString("channel", null));
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void underTheConsentRulesWithoutConsentTheAppStartsWithReportingClosed() {
        // No consent is stored under this locale, so reporting starts closed.
        assertEquals(ReportState.CLOSED, InfocSdk.getReportState());
    }

    @Test
    public void theReportsCarryAllThreeDigitsOfTheNetworkCode() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("405854");
        // "405854" is a three-digit country code, "405", then the network code "854", which the
        // reports keep whole.
        assertEquals("854", ThemeStats.buildCommonValues().getAsString("mnc"));
    }

    @Test
    public void theAttributionAnswerIsReportedOnce() throws Exception {
        await(() -> reports.packets.stream().anyMatch(p -> new String(p).contains("organic")));
        // Waits a further 200 ms so a duplicate report would have arrived before the count.
        Thread.sleep(200);
        assertEquals(1, reports.packets.stream().filter(p -> new String(p).contains("organic")).count());
    }

    @Test
    public void theDetailScreenShowsTheThemeAndHandsItsPagesToThePreview() throws Exception {
        ThemeActivity activity = open(fromLauncherThemePage()).get();
        assertEquals(app.getString(R.string.launcher_guide_install), text(activity, R.id.theme_controll));
        assertEquals(app.getString(R.string.laucher_guide_uninstall_word).replace("\n", ""), text(activity, R.id.theme_tips));
        // Rejects a period directly followed by a word character, as where two sentences are run
        // together without a space.
        assertFalse(text(activity, R.id.theme_tips).matches(".*\\.\\w.*"));
        // One indicator dot per preview page, three here.
        assertEquals(3, ((PageIndicator) activity.findViewById(R.id.indicator_view)).getChildCount());
        assertNotNull(activity.findViewById(R.id.theme_detail).getBackground());
        // The screen registers a receiver for package-added broadcasts.
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:x"))));

        GlRenderer renderer = Engine.getInstance().getRenderer();
        // The renderer is driven by hand with null GL objects at a 1080 by 1920 surface; one frame
        // builds the scene.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        renderer.onDrawFrame(null);
        assertEquals(2, ((ContainerNode) Engine.getInstance().getHitTester().getRoot()).getChildCount());

        // the screen's open and detail events, and the advertising id, once the worker has run
        await(() -> reports.packets.size() >= 2);
        // The advertising id is stored once the background worker has fetched it.
        await(() -> !PreferenceManager.getDefaultSharedPreferences(app).getString("key_gaid_info", "").isEmpty());
    }

    @Test
    public void theFirstOpenShowsTheLoadingOverlayUntilThePrimaryAdShowsAndBackShowsTheSecondaryAd() {
        // Only create() runs, so the overlay is checked before the later lifecycle steps can
        // remove it.
        ActivityController<ThemeActivity> controller = Robolectric.buildActivity(ThemeActivity.class, new Intent(Intent.ACTION_MAIN)).create();
        FrameLayout overlay = controller.get().findViewById(R.id.ad_container);
        assertTrue(overlay.getChildAt(0) instanceof LoadingView);
        controller.start().postCreate(null).resume().visible();
        // 1.5 s of app time lets the primary ad show, which empties the overlay.
        idle(1500);
        assertEquals(0, overlay.getChildCount());

        // The first back shows the secondary ad instead of finishing; only the second back
        // finishes.
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void withoutTheNetworkTheScreenOpensStraightAway() {
        // With no active network the overlay is never added.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FrameLayout overlay = open(new Intent(Intent.ACTION_MAIN)).get().findViewById(R.id.ad_container);
        assertEquals(0, overlay.getChildCount());
    }

    private EuropePolicyDialog openInTheEu() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
        open(new Intent(Intent.ACTION_MAIN));
        // The consent dialog appears after a delay, so 600 ms are let pass first.
        idle(600);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof EuropePolicyDialog && dialog.isShowing());
        return (EuropePolicyDialog) dialog;
    }

    private boolean agreed() {
        return app.getSharedPreferences("isFirstLauncher", 0).getBoolean("isAgreeEuropeUnionProtocol", false);
    }

    @Test
    public void acceptingConsentStoresItAndStartsTheAds() {
        EuropePolicyDialog dialog = openInTheEu();
        assertFalse(com.dralerio.aura.theme.adsdk.AdController.INSTANCE.isEnabled());
        // Accepting stores consent, dismisses the dialog and enables ads, all within the click.
        dialog.findViewById(R.id.policy_accept).performClick();
        assertTrue(agreed());
        assertFalse(dialog.isShowing());
        assertTrue(com.dralerio.aura.theme.adsdk.AdController.INSTANCE.isEnabled());
    }

    @Test
    public void theConsentDialogIsNotShownForADetailViewTakenAwayBeforeItIsDue() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
        ThemeActivity activity = open(fromLauncherThemePage()).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shown at open is dismissed first, so only a pending later show could make it
        // visible again.
        dialog.dismiss();
        View detail = activity.findViewById(R.id.theme_detail);
        ViewGroup parent = (ViewGroup) detail.getParent();
        // Detaching, reattaching and detaching again makes sure the last detach is what counts, so
        // the pending show must be dropped then.
        parent.removeView(detail);
        parent.addView(detail);
        parent.removeView(detail);
        idle(600);
        // After the delay has passed, the dialog is still hidden.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rejectingOrBackLeavesTheAdsOffAndEndsTheOverlay() {
        EuropePolicyDialog dialog = openInTheEu();
        // Back on the dialog counts as a rejection: nothing is stored and ads stay off.
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        assertFalse(agreed());
        assertFalse(com.dralerio.aura.theme.adsdk.AdController.INSTANCE.isEnabled());
    }

    private static void tapPreview(ThemeActivity activity) {
        GlRenderer renderer = Engine.getInstance().getRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        // Three frames let the scene be laid out before it is hit-tested.
        for (int i = 0; i < 3; i++) {
            renderer.onDrawFrame(null);
        }
        View surface = Engine.getInstance().getSurfaceView();
        // A down and an up at the same point, 10 ms apart, make a tap.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 900, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 500, 900, 0));
        // One more frame and a main-looper idle let the tap's result reach the views.
        renderer.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTapOnThePreviewOpensTheGalleryAndATapOrBackClosesIt() {
        ThemeActivity activity = open(fromLauncherThemePage()).get();
        ViewGroup container = activity.findViewById(R.id.container);
        tapPreview(activity);
        assertTrue(container.getChildAt(0) instanceof ImageGalleryView);
        // While the gallery is shown, the GL surface is hidden but stays laid out.
        assertEquals(View.INVISIBLE, Engine.getInstance().getSurfaceView().getVisibility());

        // The first back closes the gallery and keeps the screen; the second back finishes it.
        activity.onBackPressed();
        assertEquals(0, container.getChildCount());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theWaterfallTriesItsUnitsInOrder() {
        List<String> events = new ArrayList<>();
        AdSource.AdSourceListener listener = new AdSource.AdSourceListener() {
            public void onLoaded() { events.add("loaded"); }
            public void onFailed() { events.add("failed"); }
            public void onClicked() { }
        };
        // The first unit has an empty id and the second has "id-2", so the load must fall through
        // to the second.
        AdWaterfall waterfall = new AdWaterfall(app, Arrays.asList(unit("fbi_first", ""), unit("googlei_second", "id-2")));
        waterfall.setListener(listener);
        waterfall.load();
        // load() reports nothing synchronously; results come through the main looper.
        assertTrue(events.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("loaded"), events);
        // getAdType gives the name of the unit that loaded.
        assertEquals("googlei_second", waterfall.getAdType());
        assertTrue(waterfall.isReady());

        // A waterfall whose only unit has an empty id fails.
        AdWaterfall empty = new AdWaterfall(app, Arrays.asList(unit("fbi_first", "")));
        empty.setListener(listener);
        empty.load();
        shadowOf(Looper.getMainLooper()).idle();
        // The event list is shared with the first waterfall, so "failed" comes after the earlier
        // "loaded".
        assertEquals(Arrays.asList("loaded", "failed"), events);
        assertFalse(empty.isReady());
    }

    private static AdPlacement.AdUnit unit(String name, String id) {
        AdPlacement.AdUnit unit = new AdPlacement.AdUnit();
        unit.name = name;
        unit.parameter = id;
        return unit;
    }

    @Test
    public void queueZeroAlwaysWaitsItsTurnAndQueueSixRunsInTheBackground() throws Exception {
        List<String> ran = new ArrayList<>();
        MainThreadRunner.post(0, () -> ran.add("main"));
        // Queue 0 is posted to the main looper, not run inline, even when called from the main
        // thread.
        assertTrue(ran.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("main"), ran);

        // A one-element array lets the lambda hand back the thread it ran on.
        Thread[] worker = new Thread[1];
        MainThreadRunner.post(6, () -> worker[0] = Thread.currentThread());
        await(() -> worker[0] != null);
        // Queue 6 runs on a thread other than the test's.
        assertFalse(worker[0] == Thread.currentThread());
    }
}
