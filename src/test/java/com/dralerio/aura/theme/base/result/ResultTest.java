/*
 * Starts the theme result screen under Robolectric the way the launcher does and checks what it
 * shows: theme pages fetched from a local theme-list server, the footer and error views, an ad
 * row, the recommendation popup, closing, the privacy flow and the icon cache folder. setUp clears
 * ad and paging state on shared singletons by reflection, starts a server on the port of the app's
 * theme_list_url, and opens the detail screen before any result screen starts. Each test calls
 * start() to build ThemeResultActivity from an intent with an icon, a service package and a theme
 * id. The grid is then laid out at a fixed size so row holders exist, and each row's three slots
 * are read back as theme positions. The tests poll with await until the data they need has
 * arrived.
 */
package com.dralerio.aura.theme.base.result;

import static com.dralerio.aura.theme.ThemeActivityTest.await;
import static com.dralerio.aura.theme.ThemeActivityTest.fromLauncherThemePage;
import static com.dralerio.aura.theme.ThemeActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralerio.aura.theme.StandIns;
import com.dralerio.aura.theme.ThemeActivityTest;
import com.dralerio.aura.theme.adsdk.AdController;
import com.dralerio.aura.theme.adsdk.AdInitializer;
import com.dralerio.aura.theme.base.DataCollectionActivity;
import com.dralerio.aura.theme.base.R;
import com.dralerio.aura.theme.base.result.ResultAdapter.ResultItem;
import com.dralerio.aura.theme.base.result.data.ThemeRequestManager;
import com.dralerio.aura.theme.base.view.EuropePolicyDialog;
import com.dralerio.aura.theme.base.view.ResultAdView;
import com.dralerio.base.support.ConfigUtils;
import com.dralerio.base.volley.IconCacheDirs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.dralerio.aura.theme.AppTestCase;
import server.ReportServer;
import server.ThemeListServer;

/** The result screen as the launcher starts it, against the stand-in theme-list server. */
@RunWith(RobolectricTestRunner.class)
public class ResultTest extends AppTestCase {
    /**
     * Each test gets a fresh server, and tearDown stops it. Its requests list records the paths
     * asked for, in order and with repeats, so tests can assert on exactly which pages were
     * fetched.
     */
    private ThemeListServer themes;

    @Before
    public void setUp() throws Exception {
        // The port is taken from the configured URL, so the app's own requests reach this server
        // without the URL being changed.
        themes = new ThemeListServer(Uri.parse(app.getString(R.string.theme_list_url)).getPort());
        for (String field : new String[]{"primarySource", "secondarySource"}) {
            // Both ad source fields on the AdController singleton are set to null so that each
            // test starts with no ad source.
            Field source = AdController.class.getDeclaredField(field);
            source.setAccessible(true);
            source.set(AdController.INSTANCE, null);
        }
        AdInitializer.INSTANCE.clearAd();
        // a page asked for as an earlier test ended is never answered: the paging starts afresh
        for (String field : new String[]{"loadingMore", "hasMore"}) {
            Field paging = ThemeRequestManager.class.getDeclaredField(field);
            paging.setAccessible(true);
            // The value is field.equals("hasMore"), so loadingMore becomes false and hasMore
            // becomes true, and the manager is ready to ask for a first page.
            paging.set(ThemeRequestManager.getInstance(), field.equals("hasMore"));
        }
        // the detail screen comes first in the app's life
        open(fromLauncherThemePage());
    }

    @After
    public void tearDown() {
        themes.stop();
    }

    private ActivityController<ThemeResultActivity> start() {
        Intent intent = new Intent().setClassName(app, ThemeResultActivity.class.getName())
                .putExtra("intent_theme_icon", R.drawable.ic_launcher)
                .putExtra("intent_theme_service", StandIns.LAUNCHER)
                .putExtra("intent_theme_id", "1001");
        // setup() takes the activity through create, start and resume, and idling the main looper
        // then runs whatever the activity posted during that startup.
        ActivityController<ThemeResultActivity> controller = Robolectric.buildActivity(ThemeResultActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static RecyclerView grid(ThemeResultActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.theme_result_recycle_view);
        // Measuring and laying out at exactly 1080 by 6000 makes the RecyclerView bind holders for
        // the rows in that area. Without a layout pass, findViewHolderForAdapterPosition finds
        // nothing, so every lookup goes through this method to pick up adapter changes.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 6000);
        return grid;
    }

    /** The themes' positions, row by row, as the adapter holds them. */
    private static List<Integer> positions(ThemeResultActivity activity) {
        List<Integer> positions = new ArrayList<>();
        RecyclerView grid = grid(activity);
        ResultAdapter adapter = (ResultAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            // Holders of other kinds, such as the ad row and the footer, are skipped. Null slots
            // in a partly filled row are also skipped, so a row holding two themes adds only two
            // positions.
            if (holder instanceof ResultItemHolder) {
                ResultItem row = ((ResultItemHolder) holder).item;
                for (ThemeInfo theme : new ThemeInfo[]{row.first, row.second, row.third}) {
                    if (theme != null) {
                        positions.add(theme.getPosition());
                    }
                }
            }
        }
        return positions;
    }

    private static void loaded(ThemeResultActivity activity) throws Exception {
        // The first page counts as loaded once at least one theme slot is bound.
        await(() -> !positions(activity).isEmpty());
    }

    private static FooterViewHolder footer(ThemeResultActivity activity) {
        RecyclerView grid = grid(activity);
        // The footer is the adapter's last item. The cast fails if that item is not a
        // FooterViewHolder.
        return (FooterViewHolder) grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1);
    }

    private void scrollToTheEnd(ThemeResultActivity activity, int expectedThemes) throws Exception {
        RecyclerView grid = grid(activity);
        // A one-pixel scroll is enough to run the grid's scroll handling. The wait then lasts
        // until the given number of theme slots is bound, not rows: 10 themes fill three full rows
        // plus one slot.
        grid.scrollBy(0, 1);
        await(() -> positions(activity).size() == expectedThemes);
    }

    @Test
    public void theScreenOpensOnTheFirstPage() throws Exception {
        ThemeResultActivity activity = start().get();
        // The applied-success banner shows as soon as the screen opens, and it is hidden only when
        // scrolling starts, as checked below.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.theme_result_applied_success_layout).getVisibility());

        loaded(activity);
        assertTrue(themes.requests.contains("DATA_HOT/1"));
        // In these lists the tens digit follows the row and the units digit follows the slot, so
        // 11, 12, 13 is row one and 21, 22 starts row two.
        assertEquals(Arrays.asList(11, 12, 13, 21, 22), positions(activity).subList(0, 5));
        // A null result means the retry view is not in the hierarchy at all, not merely hidden.
        assertNull(activity.findViewById(R.id.theme_result_retry_view));
        ResultItemHolder first = (ResultItemHolder) grid(activity).findViewHolderForAdapterPosition(0);
        // The expected text comes from the same formatter the app uses, so the test holds whatever
        // that format is.
        assertEquals(ThemeInfo.formatDownloadCount(18000), first.leftText.getText().toString());
        // Icons load asynchronously, so the test waits until a bitmap is set on the first row's
        // left image.
        await(() -> ((ImageView) ((ResultItemHolder) grid(activity).findViewHolderForAdapterPosition(0)).leftImage).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

        ((ThemeResultRecycleView) grid(activity)).onScrollStateChanged(RecyclerView.SCROLL_STATE_DRAGGING);
        assertEquals(View.GONE, activity.findViewById(R.id.theme_result_applied_success_layout).getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPagesUntilThereAreNoMore() throws Exception {
        ThemeResultActivity activity = start().get();
        loaded(activity);
        scrollToTheEnd(activity, 10);
        // The second page completes row two and adds rows three and four, the latter with only 41.
        assertEquals(Arrays.asList(11, 12, 13, 21, 22, 23, 31, 32, 33, 41), positions(activity));
        scrollToTheEnd(activity, 12);
        assertEquals(Arrays.asList(11, 12, 13, 21, 22, 23, 31, 32, 33, 41, 42, 43), positions(activity));
        assertTrue(themes.requests.contains("DATA_HOT/3"));
        // After page 3 the footer's text switches to the no-more message.
        assertEquals(app.getString(R.string.theme_result_no_more_themes), footer(activity).noMoreView.getText().toString());
        grid(activity).scrollBy(0, 1);
        ThemeActivityTest.idle(300);
        // A further scroll and 300 ms of idling must not request page 4, because the paging has
        // ended.
        assertFalse(themes.requests.contains("DATA_HOT/4"));
    }

    @Test
    public void aListThatFitsOnePageEndsWithNoMore() throws Exception {
        Field list = ThemeListServer.class.getDeclaredField("list");
        list.setAccessible(true);
        ((JSONObject) list.get(themes)).put("pageSize", 20);
        ThemeResultActivity activity = start().get();
        loaded(activity);
        grid(activity).scrollBy(0, 1);
        await(() -> app.getString(R.string.theme_result_no_more_themes).equals(footer(activity).noMoreView.getText().toString()));
        // The expected list is exactly two requests, both for page 1, so page 2 is never asked
        // for.
        assertEquals(Arrays.asList("DATA_HOT/1", "DATA_HOT/1"), themes.requests);
    }

    @Test
    public void aFailedFirstPageShowsTheErrorViewAndAFailedPageTheFailedFooterAndBothAskAgain() throws Exception {
        // With the server stopped before start, the first page request fails and the retry view
        // appears with no theme rows.
        themes.stop();
        ThemeResultActivity activity = start().get();
        await(() -> activity.findViewById(R.id.theme_result_retry_view) != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.theme_result_retry_view).getVisibility());
        assertTrue(positions(activity).isEmpty());
        // rows enough that only a scroll shows the footer
        activity.updateThemeRows(themesNamed(15), false);
        grid(activity).scrollBy(0, 1);
        FooterViewHolder footer = footer(activity);
        // The stopped server makes the next-page request fail, and the footer then shows the
        // load-failed retry text.
        await(() -> app.getString(R.string.load_fail_retry).equals(footer.noMoreView.getText().toString()));
        // a tap on the failed footer shows the spinner and asks the page again
        themes = new ThemeListServer(Uri.parse(app.getString(R.string.theme_list_url)).getPort());
        footer.noMoreView.performClick();
        // The spinner is visible straight after the tap, before any answer has arrived.
        assertEquals(View.VISIBLE, footer.progressBar.getVisibility());
        await(() -> !themes.requests.isEmpty());
        await(() -> app.getString(R.string.theme_result_no_more_themes).equals(footer(activity).noMoreView.getText().toString()));

        // the error view's retry asks the first page again
        activity.findViewById(R.id.theme_result_retry_view).performClick();
        // The retry view is still in the layout, and its tap reloads page 1. The wait ends when
        // row zero's first slot holds the server's first package.
        await(() -> ((ResultItemHolder) grid(activity).findViewHolderForAdapterPosition(0)).item.first.getPackageName()
                .equals("com.dark.red.business.themes"));
    }

    @Test
    public void aPreloadedNativeAdTakesRowOne() throws Exception {
        // The native ad is preloaded under the key "result-native" and awaited before the screen
        // starts, so the adapter finds it when it builds its rows.
        AdInitializer.INSTANCE.initAds(app, "result-native");
        await(() -> AdInitializer.INSTANCE.getAd() != null);
        ThemeResultActivity activity = start().get();
        loaded(activity);
        RecyclerView.ViewHolder row1 = grid(activity).findViewHolderForAdapterPosition(1);
        assertTrue(row1 instanceof AdHolder);
        TextView headline = row1.itemView.findViewById(R.id.ad_title);
        assertEquals("result-native", headline.getText().toString());
        assertNotEquals(app.getColor(R.color.text_dark), headline.getCurrentTextColor());
        // The ad sits at adapter position 1 while the theme positions are unchanged, so the ad
        // takes a row of its own rather than a slot.
        assertEquals(Arrays.asList(11, 12, 13, 21, 22), positions(activity).subList(0, 5));
        // a row typed for the ad whose ad is gone by now still gets its (empty) holder
        AdInitializer.INSTANCE.clearAd();
        assertTrue(grid(activity).getAdapter().onCreateViewHolder(grid(activity), 4) instanceof AdHolder);
    }

    @Test
    public void aTapOnAThemeRecordsTheChoice() throws Exception {
        ThemeResultActivity activity = start().get();
        loaded(activity);
        ((ResultItemHolder) grid(activity).findViewHolderForAdapterPosition(0)).midImage.performClick();
        // Tapping the middle image of row zero stores "_themeapk_result" under that theme's
        // package in the config_choices preferences.
        assertEquals("_themeapk_result", app.getSharedPreferences("config_choices", 0).getString("com.example.theme02", null));
    }

    @Test
    public void thePopupOffersTheFirstThemeNotInstalled() throws Exception {
        start();
        // The recommendation dialog appears without any tap once the screen has started, and the
        // test waits for its cover image to load.
        await(() -> ShadowDialog.getLatestDialog() instanceof ThemeRecommendDialog);
        Dialog popup = ShadowDialog.getLatestDialog();
        await(() -> ((ImageView) popup.findViewById(R.id.cover)).getDrawable() != null);
        popup.findViewById(R.id.download).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The download button opens the URI read from the config key (default "Theme 2") and
        // dismisses the popup.
        assertEquals(Uri.parse(ConfigUtils.getConfig("cml_themelist_themeapk_result_popups", "Theme 2")), opened.getData());
        assertFalse(popup.isShowing());
    }

    @Test
    public void closeReopensTheLauncherWhenItIsRecentEnough() throws Exception {
        ThemeResultActivity withoutLauncher = start().get();
        withoutLauncher.findViewById(R.id.theme_result_close_view).performClick();
        assertTrue(withoutLauncher.isFinishing());
        // With no launcher installed, close only finishes the screen and starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A launcher package is installed at version 10900 with a service binder. Back then
        // finishes the screen and starts an activity in that package.
        StandIns.installLauncher(app, 10900, StandIns.launcherBinder());
        ThemeResultActivity withLauncher = start().get();
        withLauncher.onBackPressed();
        assertTrue(withLauncher.isFinishing());
        assertEquals(StandIns.LAUNCHER, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void thePrivacyIconShowsTheConsentDialogThenThePrivacyScreen() throws Exception {
        // The SIM country "it" is set before start, and under it the privacy icon is visible.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("it");
        ThemeResultActivity activity = start().get();
        View icon = activity.findViewById(R.id.theme_result_europe_policy_view);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof EuropePolicyDialog && consent.isShowing());
        // Accepting consent changes what the icon does, so the second tap opens
        // DataCollectionActivity with "from" set to "from_result".
        consent.findViewById(R.id.policy_accept).performClick();

        icon.performClick();
        Intent privacy = shadowOf(app).getNextStartedActivity();
        assertEquals(DataCollectionActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("from_result", privacy.getStringExtra("from"));
    }

    @Test
    public void aPartialLastRowIsFilledBeforeNewRowsStart() {
        ThemeResultActivity activity = start().get();
        activity.updateThemeRows(themesNamed(4), false);
        activity.updateThemeRows(themesNamed(3), true);
        // Four themes give 11, 12, 13, 21. The three appended ones fill 22 and 23 first and only
        // then start row three at 31.
        assertEquals(Arrays.asList(11, 12, 13, 21, 22, 23, 31), positions(activity));
    }

    @Test
    public void theIconCacheDirIsMadeWithItsNoMediaMarkerOnEitherStorage() {
        IconCacheDirs.init(app, "themes");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The .nomedia marker must exist in the cache folder whether external storage is mounted
        // or unmounted.
        assertTrue(new File(IconCacheDirs.getIconCacheDir(), ".nomedia").exists());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertTrue(new File(IconCacheDirs.getIconCacheDir(), ".nomedia").exists());
    }

    /**
     * Only a title and a package are set here. The positions asserted for these themes are
     * assigned by the screen, not by this method.
     */
    private static List<ThemeInfo> themesNamed(int count) {
        List<ThemeInfo> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ThemeInfo theme = new ThemeInfo();
            theme.setTitle("t" + i);
            theme.setPackageName("p" + i);
            list.add(theme);
        }
        return list;
    }
}
