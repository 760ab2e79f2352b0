/*
 * Drives a theme detail screen whose subclass supplies the title, summary and preview images. On
 * creation it reads the launcher's status, which also locates an apply service in an installed
 * package, binds to that service when the theme can be applied, logs open statistics, schedules a
 * daily alarm and refreshes a cached advertising id. An apply click sends a JSON request to the
 * bound service on a worker thread; the result callback, a RemoteException or a one-minute timer
 * each post a code to a main-thread handler. That handler clears the applying flag, which blocks
 * clicks and back presses until then. A package receiver and onResume keep the detail view's
 * launcher status current.
 */
package com.dralerio.aura.theme.base;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.dralerio.aura.cmbase.utils.AuraUtils;
import com.dralerio.aura.cmbase.utils.MainThreadRunner;
import com.dralerio.aura.notify.ThemeAlarmReceiver;
import com.dralerio.aura.theme.adsdk.AdController;
import com.dralerio.aura.theme.adsdk.AdInitializer;
import com.dralerio.aura.theme.adsdk.AdPlacement;
import com.dralerio.aura.theme.base.util.Logger;
import com.dralerio.aura.theme.base.view.BigThemeDialog;
import com.dralerio.aura.theme.base.view.BottomDialog;
import com.dralerio.aura.theme.base.view.CenterDialog;
import com.dralerio.aura.theme.base.view.CustomTextView;
import com.dralerio.aura.theme.base.view.ThemeDetail;
import com.dralerio.aura.themeapply.ipc.ThemeApplyCallback;
import com.dralerio.aura.themeapply.ipc.ThemeApplyController;
import com.dralerio.base.BaseActivity;
import com.dralerio.base.support.ApkFileHelper;
import com.dralerio.base.support.HashUtils;
import com.dralerio.base.support.PackageUtils;
import com.dralerio.base.support.ResourceUtils;
import com.pelvator.theme.util.PreferenceStore;
import com.pelvator.theme.util.ThemeStats;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base screen for a single theme; onCreate finishes at once when loadPreviewDrawables returns
 * null, so none of the receivers, bindings or alarms are set up in that case.
 */
public abstract class ThemeBaseActivity extends BaseActivity implements View.OnClickListener, BigThemeDialog.Callback {
    /**
     * Holds the full-screen image gallery, which is added over the detail view while a preview is
     * open.
     */
    private FrameLayout container;
    /**
     * Set once the user has been sent to the store from an apply button; the dialog buttons pair
     * it with an UnInstall status to choose their statistics codes.
     */
    protected boolean applied;
    private CenterDialog applyDialog;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; when null, an apply click
     * binds first and applies once the connection arrives.
     */
    private ThemeApplyController applyService;
    /**
     * Filled by findApplyService each time getLauncherStatus finds the launcher installed; stays
     * empty until a matching service is found, and bindService, openBoxMainActivity and
     * ThemeLauncher.launch all target it.
     */
    private String applyPackage = "";
    private String applyServiceClass = "";
    private ThemeAlarmReceiver alarmReceiver = new ThemeAlarmReceiver();
    private ApplyServiceConnection serviceConnection = new ApplyServiceConnection();
    private Timer applyTimer;
    /**
     * Accumulated with OR, so one successful bind is enough for onDestroy to unbind even if later
     * binds fail.
     */
    private boolean applyServiceBound;
    private BigThemeDialog bigThemeDialog;
    private boolean fromAura = false;
    private boolean fromAuraTheme = false;
    private ImageGalleryView themePreview;
    private List<Drawable> previewDrawables;
    protected ThemeDetail themeDetail;
    /**
     * Defaults used until initScreenSize runs; static, so every instance shares the last measured
     * size.
     */
    private static int screenWidth = 480;
    private static int screenHeight = 800;
    private PackageChangeReceiver packageReceiver;
    /**
     * Static copies of the subclass title and summary, overwritten by each onCreate so the most
     * recently created instance wins.
     */
    private static String cachedTitle;
    private static String cachedSummary;
    private boolean showLockGuide = true;
    /**
     * True from startApply until the handler receives a result; while it is true, onClick and
     * onBackPressed do nothing.
     */
    private boolean applying;
    // Result codes: 0 applied, 1 failed, 2 launcher has to be installed or updated first
    private Handler applyResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cleared first so that any result code, including one the switch does not handle,
            // unblocks input again.
            ThemeBaseActivity.this.applying = false;
            switch(msg.what) {
                // Success: re-enables the button animation, records result 0, opens the launcher
                // package with open_aura_from set to 0 and closes this screen.
                case 0:
                    if (ThemeBaseActivity.this.themeDetail != null) {
                        ThemeBaseActivity.this.themeDetail.resumeActiveButtonAnim();
                    }

                    ThemeStats.reportThemeSet("0", "0");
                    Logger.log(false, "beautify_theme_set", new String[]{"result", "0", "inlet", "2", "context", "1"});
                    Intent launchIntent = new Intent();
                    launchIntent.putExtra("open_aura_from", 0);
                    ThemeLauncher.launch(ThemeBaseActivity.this, ThemeBaseActivity.this.applyPackage, launchIntent);
                    ThemeBaseActivity.this.finish();
                    break;
                // Failure, from the service's own result code, a RemoteException or the one-minute
                // timeout; the screen stays open so the user can retry.
                case 1:
                    if (ThemeBaseActivity.this.themeDetail != null) {
                        ThemeBaseActivity.this.themeDetail.startActiveButtonAnim();
                    }

                    ThemeStats.reportThemeSet("1", "0");
                    Logger.log(false, "beautify_theme_set", new String[]{"result", "1", "inlet", "2", "context", "1"});
                    Toast.makeText(ThemeBaseActivity.this, R.string.theme_changing_fail, Toast.LENGTH_LONG).show();
                    break;
                // The launcher must be installed or updated first; the guide dialog shows the
                // install wording when it is missing and the update wording otherwise.
                case 2:
                    if (ThemeBaseActivity.this.themeDetail != null) {
                        ThemeBaseActivity.this.themeDetail.startActiveButtonAnim();
                    }

                    LauncherStatus status = ThemeBaseActivity.this.getLauncherStatus();
                    ThemeBaseActivity.this.showLauncherGuide(status == LauncherStatus.UnInstall);
            }

        }
    };

    /**
     * Invoked on the background task posted by loadGoogleAdvertisingId, never with a null Info.
     */
    private interface AdIdCallback {
        void onAdIdLoaded(AdvertisingIdClient.Info adInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached before anything else so the static getters are filled even if this instance then
        // finishes for lack of previews.
        cachedTitle = this.getThemeTitle();
        cachedSummary = this.getThemeSummary();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        this.setFullscreen(true);
        // Read before any logging, because the open event reports fromAuraTheme as its inlet.
        this.readIntentFlags();
        this.setContentView(R.layout.theme_main_activity);
        initScreenSize(this);
        this.previewDrawables = this.loadPreviewDrawables();
        // Without previews there is nothing to show; finishing here leaves packageReceiver null
        // and applyServiceBound false, which onDestroy checks.
        if (this.previewDrawables == null) {
            this.finish();
        } else {
            this.themeDetail = this.findViewById(R.id.theme_detail);
            this.container = this.findViewById(R.id.container);
            this.themeDetail.setIsAutoApply(true);
            this.themeDetail.setOnThemeClickListener(this);
            // Besides returning the status, this call fills applyPackage and applyServiceClass,
            // which bindApplyService below depends on.
            LauncherStatus status = this.getLauncherStatus();
            boolean hasCmLocker = this.isLockerInstalled();
            boolean hasWallpaperMarket = this.isWallpaperMarketInstalled();
            // Only an installed, current launcher is bound eagerly; any other status defers
            // binding to the apply click.
            if (status == LauncherStatus.CanApply) {
                this.bindApplyService();
            }

            ThemeStats.reportThemeDetail("0");
            // False only on the very first launch, after which the flag is stored, so the open
            // event reports action 1 once and 2 afterwards.
            boolean isReopen = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_launched", false);
            if (!isReopen) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("pref_launched", true).apply();
            }

            // getResourceId is compared with zero to test whether each preview drawable exists;
            // both present gives type 1, only contacts_preview gives 3, only
            // lockscreen_new_preview gives 2, neither leaves 0.
            int contactsPreviewCount = ResourceUtils.getResourceId(this, "contacts_preview", "drawable");
            int newerCount = ResourceUtils.getResourceId(this, "lockscreen_new_preview", "drawable");
            int bigThemeType = 0;
            if (contactsPreviewCount > 0 && newerCount > 0) {
                bigThemeType = 1;
            } else if (contactsPreviewCount > 0 && newerCount <= 0) {
                bigThemeType = 3;
            } else if (contactsPreviewCount <= 0 && newerCount > 0) {
                bigThemeType = 2;
            }

            String isInstalled;
            // getLauncherStatus yields only UnInstall, NeedUpdate or CanApply, so this maps them
            // to 0, 2 and 1.
            if (status == LauncherStatus.UnInstall) {
                isInstalled = "0";
            } else if (status == LauncherStatus.NeedUpdate) {
                isInstalled = "2";
            } else {
                isInstalled = "1";
            }

            ThemeStats.reportThemeOpen(isReopen ? "2" : "1", isInstalled);
            Logger.log(true, "beautify_theme_open",
                    "action", isReopen ? "2" : "1",
                    "inlet", this.fromAuraTheme ? "1" : "2",
                    "cmlinstalled", isInstalled,
                    "lockerinstalled", hasCmLocker ? "1" : "0",
                    "context", "1",
                    "hdinstalled", hasWallpaperMarket ? "1" : "0",
                    "bigtheme", "" + bigThemeType);
            Logger.log(true, "beautify_theme_source",
                    "source", this.getString(R.string.theme_source));
            this.themeDetail.setLauncherStatus(status);
            this.themeDetail.setBlurBackground(this.getBlurWallpaper());
            this.packageReceiver = new PackageChangeReceiver();
            // PACKAGE_ADDED and PACKAGE_REMOVED carry a package: data URI, so the filter needs the
            // package scheme or no broadcast would match.
            IntentFilter packageFilter = new IntentFilter();
            packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
            packageFilter.addAction("android.intent.action.PACKAGE_REMOVED");
            packageFilter.addDataScheme("package");
            this.registerReceiver(this.packageReceiver, packageFilter);
            // The alarm intent comes from the receiver itself, so scheduling and handling stay in
            // one class.
            Intent alarmIntent = this.alarmReceiver.createAlarmIntent(this);
            // The first alarm fires 30 minutes from now, then once a day.
            long alarmDelay = System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_HOUR;
            this.alarmReceiver.scheduleAlarm(this, alarmIntent, alarmDelay, AlarmManager.INTERVAL_DAY);
            // Runs on every creation but only does work when the cached id is missing or older
            // than a day.
            loadAdvertisingId();
        }
    }

    /**
     * Missing extras read as false, so a plain launch counts as not from either source.
     */
    private void readIntentFlags() {
        Intent intent = this.getIntent();
        this.fromAura = intent.getBooleanExtra("from_aura", false);
        this.fromAuraTheme = intent.getBooleanExtra("from_aura_theme", false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent before re-reading, so readIntentFlags sees the new extras
        // rather than the original ones.
        this.setIntent(intent);
        this.readIntentFlags();
    }

    // Refreshes the cached advertising id once a day or when none is stored yet
    private void loadAdvertisingId() {
        String cachedAdvertisingInfo = PreferenceManager.getDefaultSharedPreferences(this).getString("key_gaid_info", "");
        long cachedTimeStamp = PreferenceManager.getDefaultSharedPreferences(this).getLong("key_gaid_stamp", 0L);
        // 86400000 ms is 24 hours; abs also refreshes when the clock moved backwards, and the
        // stamp default of 0 forces a load on first run, e.g. stamp 0 with now 1.7e12 ms is far
        // past the limit.
        if (Math.abs(System.currentTimeMillis() - cachedTimeStamp) > 86400000L || TextUtils.isEmpty(cachedAdvertisingInfo)) {
            this.loadGoogleAdvertisingId(new AdIdCallback() {
                @Override
                public void onAdIdLoaded(AdvertisingIdClient.Info info) {
                    // The id and its stamp are written separately, in that order; a failed lookup
                    // never reaches here, so the old pair is kept.
                    PreferenceManager.getDefaultSharedPreferences(ThemeBaseActivity.this).edit().putString("key_gaid_info", info.getId()).apply();
                    PreferenceManager.getDefaultSharedPreferences(ThemeBaseActivity.this).edit().putLong("key_gaid_stamp", System.currentTimeMillis()).apply();
                }
            });
        }

    }

    private boolean bindApplyService() {
        // Binds by action plus the explicit package and class that findApplyService chose; with
        // neither found yet, both parts are empty strings.
        Intent applyServiceIntent = new Intent(HashUtils.base64Decode("Y29tLmxpZ2h0d29vZG9mZmljaWFsLmF1cmEudGhlbWUuYWN0aW9uLkFwcGx5U2VydmljZQ=="));
        applyServiceIntent.setClassName(this.applyPackage, this.applyServiceClass);
        // Bound on the application context, the same context onDestroy unbinds with, since the
        // unbind must use the context that bound.
        boolean bound = this.getApplicationContext().bindService(applyServiceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        this.applyServiceBound |= bound;
        return bound;
    }

    /**
     * Called from onClick when the service is already connected or from onServiceConnected for a
     * pending click.
     */
    private void startApply() {
        if (this.themeDetail != null) {
            this.themeDetail.startActiveButtonAnim();
            this.themeDetail.pauseActiveButtonAnim();
        }

        // Set before the request goes out so a second click during the round trip is ignored.
        this.applying = true;
        // Ad configuration is loaded only when ads may be shown. It does not delay the apply that
        // follows.
        if (AuraUtils.shouldShowAd(this)) {
            this.loadAdConfig();
        }

        // The theme title is what applyThemeByPackage sends as the PACKAGE_NAME value.
        this.applyThemeByPackage(this.getThemeTitle());
    }

    private void loadAdConfig() {
        // The asset is read and parsed in a task posted with code 6, and the ad SDK is then
        // started from a second task posted with code 0.
        MainThreadRunner.post(6, new Runnable() {
            @Override
            public void run() {
                String adConfig = AdController.readAsset(ThemeBaseActivity.this.getApplicationContext(), "ad_new.json");
                if (!TextUtils.isEmpty(adConfig)) {
                    HashMap<Integer, AdPlacement> adPlacementMap = AdController.parseConfig(adConfig);
                    // An empty asset or a config with no placements stops here without touching
                    // the ad SDK.
                    if (adPlacementMap.size() > 0) {
                        MainThreadRunner.post(0, new Runnable() {
                            @Override
                            public void run() {
                                // Only placement 1003 is used, and only its first unit's parameter
                                // is passed to the initializer.
                                AdPlacement adPlacement = adPlacementMap.get(1003);
                                if (adPlacement != null) {
                                    List<AdPlacement.AdUnit> adUnits = adPlacement.units;
                                    if (adUnits != null && adUnits.size() > 0) {
                                        AdInitializer.INSTANCE.initAds(ThemeBaseActivity.this, adUnits.get(0).parameter);
                                    }
                                }

                            }
                        });
                    }
                }

            }
        });
    }

    private void showBigThemeDialog() {
        // A new dialog is created on each call; the reference is kept so onDestroy can dismiss it.
        this.bigThemeDialog = new BigThemeDialog(this);
        this.bigThemeDialog.setCallback(this);
        this.bigThemeDialog.setCanceledOnTouchOutside(false);
        this.bigThemeDialog.show();
        // Cleared every time the dialog is shown, not only the first time.
        PreferenceStore.getInstance(this).setFirstShowUpdateLauncherDialog(false);
    }

    @Override
    public void onClick(View view) {
        // Every click is ignored while an apply is in flight; the two apply buttons take the final
        // else branch and all other views are dispatched by id.
        if (!this.applying) {
            if (view.getId() != R.id.theme_controll && view.getId() != R.id.btn_apply_to_launcher) {
                if (view.getId() == R.id.btn_negative) {
                    // Statistic 24 when the user already went to the store for a missing launcher,
                    // otherwise 29.
                    boolean uninstalled = this.getLauncherStatus() == LauncherStatus.UnInstall;
                    ThemeStats.reportThemeDetail(this.applied && uninstalled ? "24" : "29");
                    this.dismissDialog(this.applyDialog);
                    this.returnToLauncher();
                    this.finish();
                } else if (view.getId() == R.id.btn_positive) {
                    LauncherStatus status = this.getLauncherStatus();
                    boolean uninstalled = status == LauncherStatus.UnInstall;
                    String extraId = "28";
                    // An applied-but-still-missing launcher sends the user to the store again with
                    // code 23; with the launcher present it opens the launcher's main screen;
                    // otherwise only code 28 is recorded before finishing.
                    if (this.applied && uninstalled) {
                        extraId = "23";
                        startStoreActivity(this, buildStoreUrl(this), uninstalled);
                    } else if (status == LauncherStatus.CanApply || status == LauncherStatus.NeedUpdate) {
                        this.openBoxMainActivity();
                    }

                    ThemeStats.reportThemeDetail(extraId);
                    this.dismissDialog(this.applyDialog);
                    this.finish();
                } else if (view.getId() == R.id.dialog_iv_close) {
                    this.dismissDialog(this.applyDialog);
                    boolean uninstalled = this.getLauncherStatus() == LauncherStatus.UnInstall;
                    ThemeStats.reportThemeDetail(this.applied && uninstalled ? "25" : "30");
                } else if (view.getId() == R.id.btn_apply_to_locker) {
                    this.openStorePage();
                    this.reportLockGuideAction();
                } else {
                    // Preview thumbnails carry their Integer index in previewDrawables as a tag;
                    // untagged views fall through with no effect.
                    Object tag = view.getTag();
                    if (tag != null) {
                        ThemeStats.reportThemeDetail("4");
                        int index = (Integer)tag;
                        this.themePreview = new ImageGalleryView(this);
                        this.themePreview.showImages(index, this.previewDrawables);
                        // Tapping the gallery closes it, as does the back key through
                        // onBackPressed.
                        this.themePreview.setImageClickLinstener(new ImageGalleryView.ImageClickListener() {
                            @Override
                            public void onImageClick() {
                                ThemeBaseActivity.this.removeThemePreview();
                            }
                        });
                        this.themeDetail.hidePreview();
                        this.container.addView(this.themePreview);
                    }
                }
            } else {
                // showLockGuide is cleared for this click and set back only on the store path
                // below.
                this.showLockGuide = false;
                LauncherStatus clickStatus = this.getLauncherStatus();
                if (clickStatus == LauncherStatus.BigThemeNeedUpdate) {
                    this.showBigThemeDialog();
                } else if (clickStatus != LauncherStatus.CanApply && clickStatus != LauncherStatus.CanApplyWithRecommendLocker) {
                    boolean uninstalled = clickStatus == LauncherStatus.UnInstall;
                    startStoreActivity(this, buildStoreUrl(this), uninstalled);
                    this.applied = true;
                    this.showLockGuide = true;
                } else {
                    if (view instanceof CustomTextView) {
                        ((CustomTextView)view).playClickAnimation();
                    }

                    // With no connection yet the click is remembered and a bind requested; if the
                    // bind cannot start, the user is returned to the launcher instead.
                    if (this.applyService != null) {
                        this.startApply();
                    } else {
                        // Apply as soon as the service is connected
                        this.serviceConnection.markPendingApply();
                        if (!this.bindApplyService()) {
                            this.returnToLauncher();
                        }
                    }
                }

                // Logged for the launcher apply button whichever status branch ran above.
                if (view.getId() == R.id.btn_apply_to_launcher) {
                    this.reportLockGuideOpened();
                }
            }

        }
    }

    /**
     * Called from onResume; logs guide action 1 when the detail view is absent or its button
     * container is visible.
     */
    private void showLockGuideIfNeeded() {
        if (this.themeDetail == null || this.themeDetail.isBtnContainerVisible()) {
            Logger.log(true, "beautify_theme_lock_guide", "action", "1");
        }

    }

    private void reportLockGuideOpened() {
        Logger.log(true, "beautify_theme_lock_guide", "action", "2");
    }

    private void reportLockGuideAction() {
        Logger.log(true, "beautify_theme_lock_guide", "action", "3");
    }

    /**
     * Opens a fixed store listing through the same store-restricted view intent used for the
     * launcher.
     */
    private void openStorePage() {
        String storeUrl = HashUtils.base64Decode("aHR0cHM6Ly9wbGF5Lmdvb2dsZS5jb20vc3RvcmUvYXBwcy9kZXRhaWxzP2lkPXRoZW1lLmxvY2suY2hlZXRhaCZyZWZlcnJlcj11dG1fc291cmNlJTNEYmlndGhlbWU=");
        if (!TextUtils.isEmpty(storeUrl)) {
            this.startActivity(this.buildViewIntent(storeUrl));
        }

    }

    /**
     * Triggered by the big theme dialog; passes uninstalled as false, so the store open is
     * recorded as code 6.
     */
    @Override
    public void onBigThemeAction() {
        startStoreActivity(this, buildStoreUrl(this), false);
    }

    /**
     * Null and already hidden dialogs are skipped, and any exception from dismiss is swallowed, so
     * this can be called freely during teardown.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
        }

    }

    public void setFullscreen(boolean fullscreen) {
        // Entering full screen also clears FLAG_FORCE_NOT_FULLSCREEN, which would otherwise
        // override FLAG_FULLSCREEN.
        if (fullscreen) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

    }

    /**
     * Nulling the field is what isPreviewShowing and onBackPressed use to know the gallery is
     * closed.
     */
    private void removeThemePreview() {
        this.themeDetail.showPreview();
        this.container.removeView(this.themePreview);
        this.themePreview = null;
    }

    /**
     * Lets subclasses hide and restore the detail view's preview without opening the gallery.
     */
    protected void startThemePreview() {
        this.themeDetail.hidePreview();
    }

    protected void stopThemePreview() {
        this.themeDetail.showPreview();
    }

    protected abstract String getThemeTitle();

    protected abstract String getThemeSummary();

    /**
     * Returning null makes onCreate finish the activity; the list is also the source of the
     * gallery images indexed by view tags.
     */
    protected abstract List<Drawable> loadPreviewDrawables();

    public static String getThemeId(Context context) {
        // getIdentifier returns 0 when the theme_id string is absent, and getString then throws
        // Resources.NotFoundException.
        int id = context.getResources().getIdentifier("theme_id", "string", context.getPackageName());
        return context.getResources().getString(id);
    }

    public static String buildStoreUrl(Context context) {
        String themeId = getThemeId(context);
        String storeUrl = HashUtils.base64Decode("aHR0cHM6Ly9wbGF5Lmdvb2dsZS5jb20vc3RvcmUvYXBwcy9kZXRhaWxzP2lkPWxpdmUud2FsbHBhcGVyLnRoZW1lcy5sYXVuY2hlciZyZWZlcnJlcj11dG1fc291cmNlJTNE");
        // %26xaid%3D is the URL-encoded form of &xaid=, so the theme id and xaid stay inside the
        // referrer value; e.g. id t1 and xaid x9 append t1%26xaid%3Dx9.
        return storeUrl + themeId + "%26xaid%3D" + AuraUtils.getXaid();
    }

    public Drawable getBlurWallpaper() {
        // Returns null when the drawable is absent, and that null is passed straight to
        // setBlurBackground.
        int resId = this.getResources().getIdentifier("blur_wallpaper", "drawable", getPackageName());
        return resId == 0 ? null : this.getResources().getDrawable(resId);
    }

    private void showLauncherGuide(final boolean launcherUninstalled) {
        // Records code 7 each time the guide opens; the install button then opens the store and
        // dismisses the dialog.
        ThemeStats.reportThemeDetail("7");
        final BottomDialog guideDialog = new BottomDialog(this);
        View.OnClickListener installListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeBaseActivity.this.startStoreActivity(ThemeBaseActivity.this, ThemeBaseActivity.buildStoreUrl(ThemeBaseActivity.this), launcherUninstalled);
                guideDialog.dismiss();
            }
        };

        // Any failure while building the content is swallowed, and the dialog is still shown
        // afterwards.
        try {
            View guideView = LayoutInflater.from(this).inflate(R.layout.launcher_guide_install_layout, null);
            TextView title = guideView.findViewById(R.id.guide_word_title);
            title.getPaint().setFakeBoldText(true);
            String guideText = this.getString(launcherUninstalled ? R.string.laucher_guide_uninstall_word : R.string.laucher_guide_content_word);
            try {
                // Newlines are removed from the guide text so it shows as one run-on paragraph.
                guideText = Pattern.compile("\n").matcher(guideText).replaceAll("");
            } catch (Exception ignored) {
            }

            TextView content = guideView.findViewById(R.id.guide_word_content);
            content.setText(guideText);
            guideDialog.configure(guideView, launcherUninstalled ? R.string.launcher_guide_install : R.string.theme_detail_btn_update, -1, installListener, null);
        } catch (Throwable ignored) {
        }

        guideDialog.show();
    }

    private void applyThemeByPackage(final String packageName) {
        // Records code 2, then starts the remote call on its own thread and arms a one-minute
        // failure timer.
        ThemeStats.reportThemeDetail("2");
        final ThemeApplyCallback applyCallback = new ThemeApplyCallback.Stub() {
            @Override
            public void onApplyResult(int resultCode) {
                if (ThemeBaseActivity.this.applyTimer != null) {
                    ThemeBaseActivity.this.applyTimer.cancel();
                }

                ThemeBaseActivity.this.applyResultHandler.sendEmptyMessage(resultCode);
            }
        };
        Thread applyThread = new Thread() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();

                try {
                    // The request is a one-field JSON object whose PACKAGE_NAME holds the value
                    // passed in, here the theme title.
                    params.put("PACKAGE_NAME", packageName);
                } catch (JSONException ignored) {
                }

                String json = params.toString();

                try {
                    // Runs off the main thread so a slow remote service cannot block the UI; the
                    // reply arrives later through applyCallback.
                    ThemeBaseActivity.this.applyService.applyTheme(json, applyCallback);
                } catch (RemoteException e) {
                    // A dead or failing remote service is reported as result 1, a failed apply,
                    // and the timer's later report of the same failure is cancelled.
                    if (ThemeBaseActivity.this.applyTimer != null) {
                        ThemeBaseActivity.this.applyTimer.cancel();
                    }
                    ThemeBaseActivity.this.applyResultHandler.sendEmptyMessage(1);
                }

            }
        };
        applyThread.start();
        // Report a failure if no result arrives within a minute
        this.applyTimer = new Timer();
        // If the callback or the RemoteException path has not cancelled the timer by then, this
        // posts result 1 after 60000 ms.
        this.applyTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ThemeBaseActivity.this.applyResultHandler.sendEmptyMessage(1);
            }
        }, 60000L);
    }

    @Override
    protected void onDestroy() {
        // Unbound whenever a bind succeeded, whether or not the service is connected now.
        if (this.applyServiceBound) {
            this.getApplicationContext().unbindService(this.serviceConnection);
        }

        // Restarting the button animation keeps the detail view's state consistent with the
        // unpaused state apply left behind.
        if (this.themeDetail != null) {
            this.themeDetail.startActiveButtonAnim();
        }

        // Dialogs still showing at destruction would leak their windows, so both are dismissed
        // before super.onDestroy.
        this.dismissDialog(this.applyDialog);
        this.dismissDialog(this.bigThemeDialog);
        // Non-null only when onCreate got past the preview check and registered it.
        if (this.packageReceiver != null) {
            this.unregisterReceiver(this.packageReceiver);
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with resumeButtonAnimation in onResume so the animation only runs while the
        // screen is visible.
        if (this.themeDetail != null) {
            this.themeDetail.pauseButtonAnimation();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onThemeStatusChanged(boolean isApplied) {
        // Records code 10 on every status change and does not use the flag.
        ThemeStats.reportThemeDetail("10");
    }

    @Override
    protected void onResume() {
        // Status is re-read on each return, for example after the user installed the launcher from
        // the store, which also refreshes applyPackage.
        if (this.themeDetail != null) {
            this.themeDetail.resumeButtonAnimation();
        }

        LauncherStatus status = this.getLauncherStatus();
        this.themeDetail.setLauncherStatus(status);
        this.showLockGuideIfNeeded();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored during an apply; otherwise it first closes an open gallery, and only a
        // second press records code 9 and leaves.
        if (!this.applying) {
            if (this.themePreview != null) {
                this.removeThemePreview();
            } else {
                ThemeStats.reportThemeDetail("9");
                // The back click reports cminstalled as 1 or 2 and click type 3.
                this.reportBackClick(this.isLauncherInstalled() ? "1" : "2", "3");
                this.returnToLauncher();
                this.finish();
            }
        }
    }

    private void openBoxMainActivity() {
        // Opens a fixed activity inside applyPackage with target, TARGET_PAGE and inlet extras; if
        // it cannot start, the exception is swallowed and the caller finishes anyway.
        Intent intent = new Intent();
        String boxMainActivityClass = HashUtils.base64Decode("Y29tLmxpZ2h0d29vZG9mZmljaWFsLmF1cmEuYm94Lm1vZHVsZS5tYWluLk1haW5BY3Rpdml0eQ==");
        intent.setClassName(this.applyPackage, boxMainActivityClass);
        intent.putExtra("target", 2);
        intent.putExtra("TARGET_PAGE", 1);
        intent.putExtra("inlet", "22");

        try {
            this.startActivity(intent);
        } catch (Exception ignored) {
        }

    }

    private void returnToLauncher() {
        // Skipped when the screen was opened with from_aura set.
        if (!this.fromAura) {
            ThemeLauncher.launch(this, this.applyPackage, null);
        }
    }

    /**
     * A missing PackageManager or a negative version code counts as UnInstall; otherwise the apply
     * service is searched before the version check, so NeedUpdate still fills applyPackage;
     * version 10899 gives NeedUpdate and 10900 gives CanApply.
     */
    private LauncherStatus getLauncherStatus() {
        if (this.getPackageManager() == null) {
            return LauncherStatus.UnInstall;
        } else {
            String cmLauncher = HashUtils.base64Decode("bGl2ZS53YWxscGFwZXIudGhlbWVzLmxhdW5jaGVy");
            int ver = PackageUtils.getVersionCode(this, cmLauncher);
            if (ver < 0) {
                return LauncherStatus.UnInstall;
            } else {
                this.findApplyService(cmLauncher);
                return ver < 10900 ? LauncherStatus.NeedUpdate : LauncherStatus.CanApply;
            }
        }
    }

    // Prefers the given launcher's apply service; otherwise keeps the last matching one found
    private void findApplyService(String launcherPackage) {
        // Resolved services without package info or with an empty package are skipped, and a
        // failed query leaves applyPackage and applyServiceClass unchanged; for the launcher
        // package a fixed class name is used instead of the resolved one.
        Intent serviceIntent = new Intent(HashUtils.base64Decode("Y29tLmxpZ2h0d29vZG9mZmljaWFsLmF1cmEudGhlbWUuYWN0aW9uLkFwcGx5U2VydmljZQ=="));
        List<ResolveInfo> services = null;

        try {
            services = this.getPackageManager().queryIntentServices(serviceIntent, PackageManager.GET_SERVICES);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (services != null) {
            Iterator<ResolveInfo> iterator = services.iterator();

            // The inner do-while skips null entries, and the only exits are the two returns, on
            // exhaustion or on finding the launcher package.
            while(true) {
                while(true) {
                    ResolveInfo info;
                    do {
                        if (!iterator.hasNext()) {
                            return;
                        }

                        info = iterator.next();
                    } while(info == null);

                    if (info != null && info.serviceInfo != null) {
                        String packageName = info.serviceInfo.packageName;
                        if (!TextUtils.isEmpty(packageName)) {
                            if (launcherPackage.equals(packageName)) {
                                this.applyPackage = launcherPackage;
                                this.applyServiceClass = HashUtils.base64Decode("Y29tLmxpZ2h0d29vZG9mZmljaWFsLmF1cmEudGhlbWVsaWIuc2VydmljZS5UaGVtZUFwcGx5U2VydmljZQ==");
                                return;
                            }

                            // Overwritten for each non-launcher match, so without the launcher the
                            // last service in query order is kept.
                            this.applyPackage = packageName;
                            this.applyServiceClass = info.serviceInfo.name;
                        }
                    }
                }
            }
        }
    }

    /**
     * A package counts as installed only if the platform resolves at least one of its activities;
     * no activities, a null result or any exception all give false.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = this.getPackageManager();
        if (packageManager == null) {
            return false;
        } else {
            Intent intent = new Intent();
            intent.setPackage(packageName);

            try {
                List<ResolveInfo> activities = this.getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
                if (activities == null) {
                    return false;
                } else {
                    return activities.size() > 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    private boolean isLockerInstalled() {
        // Used only for the lockerinstalled value in the open statistics.
        return this.isPackageInstalled(HashUtils.base64Decode("Y29tLmNtY20ubG9ja2Vy"));
    }

    private boolean isWallpaperMarketInstalled() {
        return this.isPackageInstalled(HashUtils.base64Decode("Y29tLmtzbW9iaWxlLndhbGxwYXBlci5tYXJrZXQ="));
    }

    public boolean isPreviewShowing() {
        return this.themePreview != null;
    }

    public boolean isFromAuraTheme() {
        return this.fromAuraTheme;
    }

    /**
     * Shares getLauncherStatus's side effect of refreshing the apply service fields.
     */
    public boolean isLauncherInstalled() {
        return this.getLauncherStatus() != LauncherStatus.UnInstall;
    }

    public static int getScreenWidth() {
        // Always the portrait width once initScreenSize has run, 480 before that.
        return screenWidth;
    }

    public static void initScreenSize(Activity activity) {
        // Static and shared by every instance, so the last activity to call it sets the values for
        // all readers.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // In landscape the width and height are swapped, so screenWidth always holds the portrait
        // width.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = metrics.heightPixels;
            screenHeight = metrics.widthPixels;
        } else {
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }

    }

    /**
     * A null context or URL returns false with no statistic; otherwise code 8 or 6 is recorded
     * before the store opens.
     */
    private boolean startStoreActivity(Context context, String url, boolean uninstalled) {
        if (context != null && url != null) {
            Intent intent = this.buildViewIntent(url);
            boolean started = true;

            try {
                ThemeStats.reportThemeDetail(uninstalled ? "8" : "6");
                context.startActivity(intent);
            } catch (Exception e) {
                if (ApkFileHelper.apkExists(this, ApkFileHelper.getDownloadDirName())) {
                    started = ThemeLauncher.openLauncherPicker(this);
                    ThemeStats.reportThemeDetail("12");
                } else {
                    ThemeStats.reportThemeDetail("11");
                }
            }

            return started;
        } else {
            return false;
        }
    }

    private Intent buildViewIntent(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        // Restricted to the store package named here, and started as a new task because
        // startStoreActivity may receive a non-activity context.
        intent.setPackage("com.android.vending");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static String getCachedTitle() {
        // Null until some instance's onCreate has run.
        return cachedTitle;
    }

    public static String getCachedSummary() {
        return cachedSummary;
    }

    private void loadGoogleAdvertisingId(final AdIdCallback callback) {
        // Posted with code 6 because getAdvertisingIdInfo blocks and throws when called on the
        // main thread.
        MainThreadRunner.post(6, new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info info = null;

                try {
                    info = AdvertisingIdClient.getAdvertisingIdInfo(ThemeBaseActivity.this);
                } catch (Exception ignored) {
                }

                // Any exception leaves info null, so the callback is skipped and the cached values
                // stay as they were until the next creation retries.
                if (info != null) {
                    callback.onAdIdLoaded(info);
                }

            }
        });
    }

    private void reportBackClick(String launcherInstalled, String clickType) {
        // The first argument is reported as cminstalled, the second as the click type.
        Logger.log(false, "beautify_theme_back_click",
                "cminstalled", launcherInstalled,
                "click", clickType);
    }

    /**
     * getLauncherStatus returns only the first three values; onClick also checks the other two.
     */
    public enum LauncherStatus {
        UnInstall,
        NeedUpdate,
        CanApply,
        CanApplyWithRecommendLocker,
        BigThemeNeedUpdate
    }

    /**
     * Connection callbacks arrive on the main thread, so applyService and pendingApply are read
     * and written only there.
     */
    private class ApplyServiceConnection implements ServiceConnection {
        private boolean pendingApply = false;

        public void markPendingApply() {
            // Set by an apply click made before the service is connected.
            this.pendingApply = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A later apply click sees the null service and binds again with a pending apply.
            ThemeBaseActivity.this.applyService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ThemeBaseActivity.this.applyService = ThemeApplyController.Stub.asInterface(binder);
            // A pending click is applied exactly once, then the flag is cleared so reconnects do
            // not re-apply.
            if (this.pendingApply) {
                ThemeBaseActivity.this.startApply();
                this.pendingApply = false;
            }

        }
    }

    class PackageChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context packageContext, Intent intent) {
            // The data URI has the form package:<name>, so its scheme-specific part is the changed
            // package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            // The status is read first: that refreshes applyPackage, which is still empty when
            // the launcher is being installed.
            LauncherStatus status = ThemeBaseActivity.this.getLauncherStatus();
            // The detail view is updated only when the change concerns the package that holds the
            // apply service.
            if (ThemeBaseActivity.this.applyPackage.equals(packageName) && ThemeBaseActivity.this.themeDetail != null) {
                ThemeBaseActivity.this.themeDetail.setLauncherStatus(status);
            }

        }
    }
}
