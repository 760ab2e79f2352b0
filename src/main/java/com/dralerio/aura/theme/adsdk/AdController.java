/*
 * Runs two ad placements for a theme. loadConfig reads an asset JSON, parseConfig turns it into
 * placements, and applyConfig builds waterfalls for placement 1001 (primary) and 1002 (secondary),
 * starts both loads and arms a 5-second timeout for the primary. The primary ends in showSlot,
 * which hands display to the registered AdSlot, whether the primary loads first or the timeout
 * finds it ready. The secondary is shown only on demand, through tryShowSecondary or onExit. Every
 * stage is logged through static report methods tagged with the static themeId, so configure
 * should run before any report is sent.
 */
package com.dralerio.aura.theme.adsdk;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.dralerio.aura.cmbase.utils.MainThreadRunner;
import com.dralerio.aura.theme.adsdk.AdPlacement.AdUnit;
import com.dralerio.aura.theme.base.util.Logger;
import com.dralerio.base.support.ConfigUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum AdController {
    INSTANCE;

    public interface AdLoadCallback {
        void onLoaded();

        void onFailed();
    }

    /**
     * Host-side hooks: show is called when the primary is ready, onFailed when it fails or times
     * out, and isReady lets tryShowSecondary defer to the host.
     */
    public interface AdSlot {
        void show();

        boolean isReady();

        void onFailed();
    }

    private AdSlot adSlot;
    private Context context;
    private AdSource primarySource;
    private AdSource secondarySource;
    /**
     * Static so the static report methods can attach it; null until configure runs.
     */
    private static String themeId;
    private boolean preferSecondary;
    private PrimaryAdListener primaryListener;
    private BackupAdListener secondaryListener;
    private long primaryStartTime;
    private long secondaryStartTime;
    private Handler handler;
    // Fires when the primary source has not reported back in time
    Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
            // setListener(null) detaches PrimaryAdListener before the outcome is decided. A source
            // that loaded without calling back is still shown and logged as result "1"; otherwise
            // result "0" marks a timeout, distinct from the "2" that onFailed logs.
            long endTime = System.currentTimeMillis();
            if (primarySource != null) {
                primarySource.setListener(null);
            }
            if (primarySource != null && primarySource.isReady()) {
                showSlot();
                AdController.reportResult("1", "1", (endTime - primaryStartTime) + "");
            } else {
                if (adSlot != null) {
                    adSlot.onFailed();
                }
                AdController.reportResult("1", "0", (endTime - primaryStartTime) + "");
            }
        }
    };

    /**
     * The three pending fields are set together by onExit and cleared together by
     * flushPendingReport once both strings are non-empty; BackupAdListener reads them to recognise
     * a click made at exit.
     */
    private boolean pendingReport = false;
    private String pendingPackage;
    private String pendingTarget;
    /**
     * Set true by loadConfig and through setEnabled; read only via isEnabled.
     */
    private boolean enabled;

    /**
     * Keeps PrimaryAdListener.onLoaded from showing again after showPrimaryAd; reset to false by
     * setContext and configure.
     */
    private boolean shown;

    public void setAdSlot(AdSlot adSlot) {
        this.adSlot = adSlot;
    }

    public void setContext(Context context) {
        this.context = context;
        // Resetting shown lets the primary be shown again for the new context.
        shown = false;
    }

    public void configure(Context context, boolean preferSecondary, String themeId) {
        this.context = context;
        this.preferSecondary = preferSecondary;
        AdController.themeId = themeId;
        shown = false;
    }

    public void setPreferSecondary(boolean prefer) {
        this.preferSecondary = prefer;
    }

    /**
     * Both outcomes cancel timeoutTask so it cannot report a second result; adClass is filled in
     * by showPrimaryAd so clicks are logged with the class of the ad shown.
     */
    class PrimaryAdListener implements AdSource.AdSourceListener {

        private String adClass;

        @Override
        public void onLoaded() {
            handler.removeCallbacks(timeoutTask);
            long endTime = System.currentTimeMillis();
            AdController.reportResult("1", "1", (endTime - primaryStartTime) + "");
            // Only the first load after a reset reaches showSlot.
            if (!shown) {
                showSlot();
            }
        }

        @Override
        public void onFailed() {
            handler.removeCallbacks(timeoutTask);
            long endTime = System.currentTimeMillis();
            // Result "2" is an explicit failure, as against the "0" the timeout logs.
            AdController.reportResult("1", "2", (endTime - primaryStartTime) + "");
            if (adSlot != null) {
                adSlot.onFailed();
            }
        }

        @Override
        public void onClicked() {
            AdController.reportClick("1", this.adClass);
        }

        public void setAdClass(String adClass) {
            this.adClass = adClass;
        }
    }

    /**
     * Only logs outcomes; the secondary is never shown from here.
     */
    class BackupAdListener implements AdSource.AdSourceListener {

        private String adClass;

        @Override
        public void onLoaded() {
            long endTime = System.currentTimeMillis();
            AdController.reportResult("2", "1", (endTime - secondaryStartTime) + "");
        }

        @Override
        public void onFailed() {
            long endTime = System.currentTimeMillis();
            AdController.reportResult("2", "2", (endTime - secondaryStartTime) + "");
        }

        @Override
        public void onClicked() {
            // Package and target are set by onExit, so a click on an ad shown at exit logs
            // position "3" and any other click logs "2".
            if (TextUtils.isEmpty(pendingPackage) && TextUtils.isEmpty(pendingTarget)) {
                AdController.reportClick("2", this.adClass);
            } else {
                AdController.reportClick("3", this.adClass);
            }
        }

        public void setAdClass(String adClass) {
            this.adClass = adClass;
        }
    }

    /**
     * enabled turns true at once, even if the asset later proves empty or unparsable. The asset is
     * read and parsed inside a task posted through MainThreadRunner, and applyConfig runs in a
     * second posted task. An empty file or one yielding no placements stops before anything loads.
     * context must already be set, since the task dereferences it.
     */
    public void loadConfig() {
        enabled = true;
        MainThreadRunner.post(6, new Runnable() {

            @Override
            public void run() {
                String json = readAsset(context.getApplicationContext(), "ad_new.json");
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                final HashMap<Integer, AdPlacement> config = parseConfig(json);
                if (config.isEmpty()) {
                    return;
                }
                MainThreadRunner.post(0, new Runnable() {

                    @Override
                    public void run() {
                        applyConfig(config);
                    }
                });
            }
        });
    }

    private void applyConfig(HashMap<Integer, AdPlacement> config) {
        // If placement 1001 is absent, a primarySource left from an earlier call is kept and
        // loaded again below.
        AdPlacement preAd = config.get(1001);
        if (preAd != null) {
            List<AdUnit> units = preAd.units;
            primarySource = new AdWaterfall(this.context, units);
        }
        if (primarySource != null) {
            primaryListener = new PrimaryAdListener();
            primarySource.setListener(primaryListener);
            primarySource.load();
        }
        // The clock, load report and 5000 ms timeout start even with no primary source; then
        // timeoutTask finds primarySource null and fails the slot with result "0".
        primaryStartTime = System.currentTimeMillis();
        reportLoad("1");
        // new Handler() binds to the looper of the thread running applyConfig, so timeoutTask runs
        // on that thread.
        handler = new Handler();
        handler.postDelayed(timeoutTask, 5000);

        // Placement 1002 loads in parallel with the primary and has no timeout.
        AdPlacement backupAd = config.get(1002);
        if (backupAd != null) {
            List<AdUnit> units = backupAd.units;
            secondarySource = new AdWaterfall(this.context, units);
        }
        if (secondarySource != null) {
            secondaryListener = new BackupAdListener();
            secondarySource.setListener(secondaryListener);
            secondarySource.load();
        }
        secondaryStartTime = System.currentTimeMillis();
        reportLoad("2");
    }

    /**
     * All three conditions must hold; a missing slot or an unready source makes this a no-op.
     */
    private void showSlot() {
        if (primarySource != null && primarySource.isReady() && adSlot != null) {
            adSlot.show();
        }
    }

    /**
     * Expects applyConfig to have created primarySource. The class is set on the listener before
     * showing so click reports carry it, and shown is set so a later onLoaded does not show again.
     */
    public void showPrimaryAd() {
        String adClass = classifyAd(primarySource.getAdType());
        if (primaryListener != null) {
            primaryListener.setAdClass(adClass);
        }
        AdController.reportShow(adClass, "1");
        primarySource.show();
        shown = true;
    }

    /**
     * Returns true without showing anything when the host slot is already ready. Otherwise the
     * secondary is shown only if neither preferSecondary nor force is set and it has loaded:
     * preferSecondary=false, force=false and a ready secondary log position "2" and return true,
     * while force=true returns false.
     */
    public boolean tryShowSecondary(boolean force) {
        if (adSlot != null && adSlot.isReady()) {
            return true;
        }
        if ((!preferSecondary && !force) && secondarySource != null && secondarySource.isReady()) {
            String adClass = classifyAd(secondarySource.getAdType());
            if (secondaryListener != null) {
                secondaryListener.setAdClass(adClass);
            }
            AdController.reportShow(adClass, "2");
            // Inside this branch preferSecondary is false, so the first value logged is always
            // "2".
            AdController.this.reportBackClick(preferSecondary ? "1" : "2", "2");
            secondarySource.show();
            return true;
        }
        return false;
    }

    /**
     * Gives the same result as startsWith for non-empty input: "fbi_native" with "fbi" has length
     * 10 ≥ 3 and first three characters "fbi", so true. Null or empty input is false.
     */
    private static boolean hasPrefix(String value, String prefix) {
        if (!TextUtils.isEmpty(value)) {
            int compareLen = prefix.length();
            return value.length() >= compareLen && prefix.equals(value.subSequence(0, compareLen));
        }
        return false;
    }

    private static boolean isCmiPrefixed(String value) {
        if (!TextUtils.isEmpty(value)) {
            return value.startsWith("cmi");
        }
        return false;
    }

    /**
     * Maps the source's type string to a report class code by prefix, checked in order: "fbi" →
     * "1", "googlei" → "3", "fbn" → "4", "cmi" → "2", and anything else, including null, → "0".
     */
    private String classifyAd(String adType) {
        if (hasPrefix(adType, "fbi")) {
            return "1";
        } else if (hasPrefix(adType, "googlei")) {
            return "3";
        } else if (hasPrefix(adType, "fbn")) {
            return "4";
        } else if (isCmiPrefixed(adType)) {
            return "2";
        } else {
            return "0";
        }
    }

    /**
     * Copies the asset into memory in 4 KB chunks and decodes it with the platform default
     * charset. An IOException is logged, and whatever was read so far is returned, often an empty
     * string, which loadConfig treats as no config.
     */
    public static String readAsset(Context context, String path) {
        BufferedInputStream bin = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = null;
        int len = 0;
        try {
            bin = new BufferedInputStream(context.getAssets().open(path));
            buffer = new byte[1024 * 4];
            while ((len = bin.read(buffer)) > 0) {
                bos.write(buffer, 0, len);
            }
        } catch (IOException e) {
            Log.e("", "IOException :" + e.getMessage());
        } catch (NullPointerException e) {
            // Retry the read once
            try {
                // The retry appends to the same output stream; any exception other than
                // IOException is swallowed here.
                bin = new BufferedInputStream(context.getAssets().open(path));
                buffer = new byte[1024 * 4];
                while ((len = bin.read(buffer)) > 0) {
                    bos.write(buffer, 0, len);
                }
            } catch (IOException e1) {
                Log.e("", "IOException :" + e1.getMessage());
            } catch (Exception e1) {
            } finally {
                safeClose(bin);
            }
        } finally {
            safeClose(bin);
        }
        return bos.toString();
    }

    /**
     * Close errors are ignored, and null is accepted because bin stays null when open fails.
     */
    private static void safeClose(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
        }
    }

    /**
     * Expects {"poslist":[{"placeid":int,"info":[{"name":...,"parameter":...}]}]}. Units with an
     * empty name or parameter are skipped, a placement left with no units is still stored, and a
     * repeated placeid replaces the earlier one. A JSONException ends parsing and returns the
     * placements completed so far, possibly none.
     */
    public static HashMap<Integer, AdPlacement> parseConfig(String json) {
        HashMap<Integer, AdPlacement> config = new HashMap<Integer, AdPlacement>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray posArray = jsonObject.getJSONArray("poslist");
            if (null != posArray) {
                int posCount = posArray.length();
                for (int k = 0; k < posCount; k++) {
                    AdPlacement placement = new AdPlacement();
                    JSONObject posObj = posArray.getJSONObject(k);
                    int placeId = posObj.getInt("placeid");
                    JSONArray infoArray = posObj.getJSONArray("info");
                    int count = infoArray.length();
                    List<AdUnit> unitList = new ArrayList<AdUnit>();
                    for (int i = 0; i < count; i++) {
                        JSONObject infoObj = infoArray.getJSONObject(i);
                        String adName = infoObj.getString("name");
                        String parameter = infoObj.getString("parameter");
                        if (TextUtils.isEmpty(adName) || TextUtils.isEmpty(parameter)) {
                            continue;
                        }
                        AdUnit adUnit = new AdUnit();
                        adUnit.name = adName;
                        adUnit.parameter = parameter;
                        unitList.add(adUnit);
                    }
                    placement.units = unitList;
                    placement.id = placeId;
                    config.put(placeId, placement);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * Stores the install flag and target as a pending report. If the secondary has loaded, it is
     * shown, logged with position "3", and the report stays pending; otherwise the report is
     * flushed now.
     */
    public void onExit(boolean installed, String pkgName, String dst) {
        pendingReport = installed;
        pendingPackage = pkgName;
        pendingTarget = dst;
        if (secondarySource != null && secondarySource.isReady()) {
            secondarySource.show();
            AdController.reportShow(classifyAd(secondarySource.getAdType()), "3");
        } else {
            flushPendingReport();
        }
    }

    /**
     * Saves only when pendingReport is set and both package and target are non-empty; otherwise
     * the state is left as is, so a later call can still flush it. Clearing after saving prevents
     * a second save.
     */
    public void flushPendingReport() {
        if (!pendingReport) {
            return;
        }
        if (!TextUtils.isEmpty(pendingPackage) && !TextUtils.isEmpty(pendingTarget)) {
            ConfigUtils.save(context, pendingPackage, pendingTarget);
            pendingReport = false;
            pendingPackage = null;
            pendingTarget = null;
        }
    }

    /**
     * Position codes: "1" primary, "2" secondary, "4" AdInitializer. Result "1" means loaded, "2"
     * failed, "0" timed out, and time is the elapsed milliseconds as a string.
     */
    public static void reportResult(String position, String result, String time) {
        Logger.log(false, "beautify_theme_adSDK_ReturnAD", "value", position, "themeid", themeId, "result", result, "loadtime", time);
    }

    public static void reportLoad(String position) {
        Logger.log(false, "beautify_theme_adSDK_LoadAD", "value", position, "themeid", themeId);
    }

    public static void reportShow(String cls, String position) {
        Logger.log(false, "beautify_theme_adSDK_showAD", "class", cls, "value", position, "themeid", themeId);
    }

    /**
     * Position "3" marks a secondary click after onExit; cls comes from classifyAd, or is "5" from
     * AdInitializer.
     */
    public static void reportClick(String position, String cls) {
        Logger.log(false, "beautify_theme_adSDK_clickAD", "click", position, "class", cls, "themeid", themeId);
    }

    /**
     * Unlike the other reports, this one is instance-level and omits themeid.
     */
    private void reportBackClick(String cminstalled, String click) {
        Logger.log(false, "beautify_theme_back_click", "cminstalled", cminstalled, "click", click);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
