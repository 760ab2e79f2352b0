package com.dralerio.aura.cmbase.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The user's region and consent, and the ids the stats carry. The region and consent checks work
 * before {@link #init}.
 */
public class AuraUtils {
    /** The countries where the consent rules apply: the EU, the rest of the EEA and the UK. */
    private static final List<String> EU = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR",
            "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO", "GB");
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** By the SIM's country, else the network's, else the locale's. */
    public static boolean isEuropeanUnion(Context context) {
        String country = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            country = telephony.getSimCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = telephony.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country != null && EU.contains(country.toUpperCase(Locale.US));
    }

    /** Whether the user agreed to the privacy policy. */
    public static boolean checkUserConsent(Context context) {
        return context.getSharedPreferences("isFirstLauncher", Context.MODE_PRIVATE).getBoolean("isAgreeEuropeUnionProtocol", false);
    }

    /** The revoke icon is for users under the consent rules. */
    public static boolean isPolicyRevokeEnabled(Context context) {
        return isEuropeanUnion(context);
    }

    /** Ads may be shown: outside the consent rules, or with consent. */
    public static boolean shouldShowAd(Context context) {
        return !isPrivacyLimited(context);
    }

    /** Reporting must stay off: under the consent rules without consent. */
    public static boolean isPrivacyLimited(Context context) {
        return isEuropeanUnion(context) && !checkUserConsent(context);
    }

    /** Within the first day after the install. */
    public static boolean isFirstOpen(Context context) {
        try {
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            return System.currentTimeMillis() - installed < 24 * 3600 * 1000L;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The device's id, "" before init. */
    @SuppressLint("HardwareIds")
    public static String getXaid() {
        if (appContext == null) {
            return "";
        }
        String id = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getChannelName(Context context) {
        return ChannelLoader.getChannel(context);
    }

    /** The package that started the install, where the system tells it. */
    public static String getSubChannelName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                String initiating = context.getPackageManager().getInstallSourceInfo(context.getPackageName()).getInitiatingPackageName();
                return initiating == null ? "" : initiating;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return "";
    }
}
