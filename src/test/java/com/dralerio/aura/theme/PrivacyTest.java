/*
 * Robolectric tests of the consent-withdrawal and data-deletion screens and of the in-app web
 * page. Before every test, setUp sets a SIM country and stores consent as already given, and
 * agreed() reads that same flag back. openFromDetail taps the detail screen's privacy icon,
 * captures the intent it starts and builds the data collection screen from it. The revoke tests
 * then confirm or dismiss the dialog and check the flag and which screens finish. The web test
 * feeds the shadow WebView's client an error, a retry and a finished page, then walks back
 * navigation.
 */
package com.dralerio.aura.theme;

import static com.dralerio.aura.theme.ThemeActivityTest.fromLauncherThemePage;
import static com.dralerio.aura.theme.ThemeActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dralerio.aura.theme.base.CommonWebActivity;
import com.dralerio.aura.theme.base.DataCollectionActivity;
import com.dralerio.aura.theme.base.R;
import com.dralerio.aura.theme.base.view.EuropePolicyDialog;
import com.dralerio.base.support.HashUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import server.ReportServer;

/** The privacy screens: data collection (delete, revoke) and the web page. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest extends AppTestCase {

    @Before
    public void setUp() throws Exception {
        // A French SIM country puts the device under the consent rules that the revoke flow is
        // part of.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("fr");
        // commit() writes synchronously, so consent is stored before any screen reads it; with it
        // given, the privacy icon opens the data collection screen rather than the consent dialog.
        app.getSharedPreferences("isFirstLauncher", 0).edit().putBoolean("isAgreeEuropeUnionProtocol", true).commit();
    }

    private boolean agreed() {
        // The default of false means a removed key reads as revoked, the same as an explicit
        // false.
        return app.getSharedPreferences("isFirstLauncher", 0).getBoolean("isAgreeEuropeUnionProtocol", false);
    }

    /** The detail screen's privacy icon, with consent given, opens the data collection screen. */
    private ActivityController<DataCollectionActivity> openFromDetail(ThemeActivity detail) {
        detail.findViewById(R.id.iv_europe_policy_revoke).performClick();
        // getNextStartedActivity pops the intent the click started; if nothing started it is null
        // and the next line fails the test.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DataCollectionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("from_detail", started.getStringExtra("from"));
        // setup() runs create, start and resume, so the screen's views exist before the caller
        // clicks them.
        return Robolectric.buildActivity(DataCollectionActivity.class, started).setup();
    }

    @Test
    public void aConfirmedRevokeClearsTheConsentAndClosesEveryScreen() {
        ThemeActivity detail = open(fromLauncherThemePage()).get();
        DataCollectionActivity privacy = openFromDetail(detail).get();
        // Coming from the detail screen, the title's text is the delete-data string.
        assertEquals(app.getString(R.string.theme_delete_data_title), titleOf(privacy));
        privacy.findViewById(R.id.ll_europe_revoke).performClick();
        // In this revoke dialog the negative button is the one that confirms the withdrawal.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        assertFalse(agreed());
        assertTrue(privacy.isFinishing());
        // The revoke closes the detail screen that opened the privacy screen as well, not only the
        // privacy screen itself.
        assertTrue(detail.isFinishing());
        // a tap on the closing detail screen's icon now asks for consent
        detail.findViewById(R.id.iv_europe_policy_revoke).performClick();
        // getLatestDialog returns the newest dialog, so the type check tells the new consent
        // dialog apart from the revoke dialog just closed.
        assertTrue(ShadowDialog.getLatestDialog() instanceof EuropePolicyDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    private static String titleOf(DataCollectionActivity activity) {
        android.view.ViewGroup title = activity.findViewById(R.id.k_title);
        // The title group's second child, index 1, is the text view, so this depends on the
        // layout's child order.
        return ((TextView) title.getChildAt(1)).getText().toString();
    }

    @Test
    public void aDismissedRevokeChangesNothing() {
        ThemeActivity detail = open(fromLauncherThemePage()).get();
        DataCollectionActivity privacy = openFromDetail(detail).get();
        privacy.findViewById(R.id.ll_europe_revoke).performClick();
        // The positive button here only dismisses the dialog; consent and both screens stay as
        // they were.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(agreed());
        assertFalse(privacy.isFinishing());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void deleteOpensTheDataPage() {
        // Built directly with "from_result" instead of through the detail screen, so only the
        // delete action itself is exercised.
        DataCollectionActivity privacy = Robolectric.buildActivity(DataCollectionActivity.class,
                new Intent().putExtra("from", "from_result")).setup().get();
        privacy.findViewById(R.id.ll_europe_delete).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        // The expected address is kept encoded and decoded with HashUtils only at the comparison.
        assertEquals(HashUtils.base64Decode("aHR0cDovL3d3dy5jbWNtLmNvbS9lbi11cy9vcHQtb3V0L2luZGV4Lmh0bWw="), web.getStringExtra("url"));
    }

    @Test
    public void theWebScreenLoadsThePageShowsTheErrorPageAndRetries() {
        // A loopback address; the shadow WebView records the load without fetching anything.
        String url = "http://localhost/privacy";
        ActivityController<CommonWebActivity> controller = Robolectric.buildActivity(CommonWebActivity.class,
                new Intent().putExtra("url", url).putExtra("title", "Data")).setup();
        CommonWebActivity activity = controller.get();
        WebView webView = activity.findViewById(R.id.search_webview);
        ShadowWebView shadow = shadowOf(webView);
        View progress = activity.findViewById(R.id.search_browser_progress);
        View errorPage = activity.findViewById(R.id.search_webview_error_page);
        assertEquals(url, shadow.getLastLoadedUrl());
        // The progress bar stays visible until a page finishes loading.
        assertEquals(View.VISIBLE, progress.getVisibility());

        // Calling the client's error callback directly stands for a failed load and switches the
        // screen to its error page.
        shadow.getWebViewClient().onReceivedError(webView, -2, "unreachable", url);
        assertEquals(View.VISIBLE, errorPage.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());

        activity.findViewById(R.id.refresh_button).performClick();
        assertEquals(View.GONE, errorPage.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        // The retry reloads the current page, one reload, instead of loading the URL again.
        assertEquals(1, shadow.getReloadInvocations());
        shadow.getWebViewClient().onPageFinished(webView, url);
        assertEquals(View.GONE, progress.getVisibility());

        shadow.setCanGoBack(true);
        // With history available, back goes back inside the WebView and the screen stays open.
        activity.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadow.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Runs the main-looper tasks that finishing queued, so none are left pending after the
        // test.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
