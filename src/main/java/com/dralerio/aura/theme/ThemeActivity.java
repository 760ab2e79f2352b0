/*
 * Sets up the theme detail screen with its preview drawables and decides in onCreate whether to
 * run the loading and ad flow. That flow runs only when the activity was not opened from the Aura
 * theme, a network is connected, no file exists at the given path and the named asset is packaged.
 * It then places the AdController's LoadingView over the preview and loads the ad config when the
 * user is outside the EU or has consented. onBackPressed combines the EU dialog, the theme detail
 * and the ad engine to decide whether the activity closes.
 */
package com.dralerio.aura.theme;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.base.infoc.InfocSdk;
import com.dark.red.business.themes.R;
import com.pelvator.theme.util.ThemeStats;
import com.dralerio.aura.cmbase.utils.AuraUtils;
import com.dralerio.aura.theme.base.ThemeBaseActivity;
import com.dralerio.aura.theme.base.view.EuropePolicyDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ThemeActivity extends ThemeBaseActivity {

    private SharedPreferences prefs;
    private AdController adController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String appName = getResources().getString(R.string.app_name);
        String appVersionName = getResources().getString(R.string.app_version_name);
        String appAuthor = getResources().getString(R.string.theme_author);
        prefs = this.getSharedPreferences("isFirstLauncher", MODE_PRIVATE);
        themeDetail.setLauncherInfo(R.drawable.ic_launcher, appName, appVersionName, appAuthor, loadPreviewDrawables());
        themeDetail.setPageDrawables(readIntentFlags(), loadAdvertisingId());

        boolean isFromCMTheme = isFromAuraTheme();
        boolean bindApplyService = bindApplyService();
        // Because of this path, the ad flow is skipped whenever a file exists there.
        boolean applyThemeByPackage = applyThemeByPackage("/sdcard/cml_theme.noad");
        boolean findApplyService = findApplyService("ad_new.json");

        if (!isFromCMTheme && bindApplyService && !applyThemeByPackage && findApplyService) {
            boolean isLauncherInstalled = isLauncherInstalled();
            showLauncherGuide(isLauncherInstalled);

            // In the EU without consent, the config load waits for the dialog's accept callback
            // set in showLauncherGuide.
            if (!AuraUtils.isEuropeanUnion(ThemeActivity.this) || AuraUtils.checkUserConsent(ThemeActivity.this)) {
                com.dralerio.aura.theme.adsdk.AdController.INSTANCE.loadConfig();
            }

            themeDetail.setIsFromLoading(true);
        } else {
            // On the no-ad path the ad engine still gets this activity as its context, but no
            // loading view is added.
            com.dralerio.aura.theme.adsdk.AdController.INSTANCE.setContext(this);
            themeDetail.setIsFromLoading(false);
        }

        InfocSdk.updatePublicData(getApplicationContext(), ThemeStats.buildCommonValues(), true);
    }

    private void addPreviews(List<Drawable> previewDrawables) {
        // Can add specific illustrations here
        // 可在此处添加特定图
    }

    @Override
    protected List<Drawable> loadPreviewDrawables() {
        List<Drawable> drawables = new ArrayList<Drawable>();
        drawables.add(getResources().getDrawable(R.drawable.launcher_preview1));
        return drawables;
    }

    protected Drawable readIntentFlags() {
        return getResources().getDrawable(R.drawable.preview_background);
    }

    protected List<Drawable> loadAdvertisingId() {
        List<Drawable> drawables = new ArrayList<Drawable>();
        drawables.add(getResources().getDrawable(R.drawable.preview_page0));
        drawables.add(getResources().getDrawable(R.drawable.preview_page1));
        // addPreviews receives the list after the two page drawables are added, so any pages it
        // adds come after them.
        addPreviews(drawables);
        return drawables;
    }

    @Override
    protected String getThemeTitle() {
        return getPackageName();
    }

    @Override
    protected String getThemeSummary() {
        String themeId = getThemeId(this);
        String[] split = themeId.split("_");
        // For a theme id such as "a_b_c" this returns "b"; an id without an underscore is returned
        // whole.
        return split.length > 1 ? split[1] : themeId;
    }

    private void showLauncherGuide(boolean isAgreed) {
        adController = new AdController(ThemeActivity.this, isAgreed, getThemeSummary());
        final FrameLayout container = (FrameLayout) findViewById(R.id.ad_container);
        final LoadingView loadingView = adController.getView();
        // The preview starts before the loading view is added, and every way this flow ends stops
        // it and clears the container.
        startThemePreview();

        container.addView(loadingView);

        loadingView.setOnCompleteListener(new LoadingView.CompleteListener() {
            @Override
            public void onFinished() {
                stopThemePreview();
                container.removeAllViews();
            }
        });

        loadingView.setAgreeListener(new EuropePolicyDialog.ProtocolListener() {
            @Override
            public void onAccept() {
                com.dralerio.aura.theme.adsdk.AdController.INSTANCE.loadConfig();
            }

            @Override
            public void onReject() {
            }
        });

        // A loaded ad removes the view 300 ms later, while a failure removes it at once.
        adController.setListener(new com.dralerio.aura.theme.adsdk.AdController.AdLoadCallback() {
            @Override
            public void onLoaded() {
                //stop preview delay
                container.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopThemePreview();
                        container.removeAllViews();
                    }
                }, 300);
            }

            @Override
            public void onFailed() {
                stopThemePreview();
                container.removeAllViews();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (adController != null) {
            // Sets the ad engine's secondary preference from whether the launcher is installed,
            // before any back decision below.
            adController.setAgreed(isLauncherInstalled());
        }
        boolean superCall = true;

        if (AuraUtils.isEuropeanUnion(this) && !prefs.getBoolean("isAgreeEuropeUnionProtocol", false)) {
            // EU region without agreement: the loading view and detail decide whether back may proceed
            superCall = adController == null || adController.handleBackPress();
            // The theme detail gets its turn only when the loading view lets back through; either
            // one returning false stops here.
            if (superCall) {
                superCall = themeDetail.handleBackPressed();
            }
        }

        if (!superCall) {
            return;
        }

        // The activity closes when a preview is showing, when no ad flow was set up, or when
        // isAllowed returns false.
        if (isPreviewShowing() || adController == null || (adController != null && !adController.isAllowed(applied))) {
            super.onBackPressed();
        }
    }

    public boolean bindApplyService() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();

        // Connected and connecting both count; no active network gives false.
        if (info == null || !info.isConnectedOrConnecting()) {
            return false;
        }

        return true;
    }

    public boolean applyThemeByPackage(String pathName) {
        File file = new File(pathName);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    private boolean findApplyService(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        AssetManager asset = getAssets();
        String[] assetList;
        try {
            // Only the asset root is listed and the name must match exactly; an IOException is
            // printed and the result is false.
            assetList = asset.list("");

            for (int i = 0; i < assetList.length; i++) {
                if (fileName.equals(assetList[i])) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

}
