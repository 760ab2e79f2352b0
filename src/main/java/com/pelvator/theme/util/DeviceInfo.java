/*
 * Collects static device facts for reporting: app version, language, SDK level, connection class
 * and the SIM operator's MCC and MNC. init must run first. Without it, the methods that read
 * appContext return fallback values ("0" or network code 1), except getVersionCode, which needs
 * the context. The SIM operator string is cached in a static field. getMcc and getMnc reload it
 * lazily under the class lock whenever the cached value is too short for the part they need.
 */
package com.pelvator.theme.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.LocaleList;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

public class DeviceInfo {

    private static  Context     appContext;

    private static  String      simOperator;

    private static  int         cachedFlag  =   -1;

    /**
     * True when the named system property parses to a positive integer; the -1 default makes an
     * absent property false.
     */
    public static   boolean     isMiui      =   com.dralerio.aura.cmbase.utils.CompatUtils.getIntProperty("ro.miui.ui.version.code", -1) > 0;

    /**
     * Both strings are lowercased once, when the class loads.
     */
    public static   String      deviceModel         =           Build.MODEL.toLowerCase();

    public static   String      deviceFingerprint   =           Build.FINGERPRINT.toLowerCase();

    /**
     * Stores the application context rather than the passed one, so the static field does not hold
     * an Activity. A null argument leaves any earlier value in place.
     */
    public static void init(Context context) {
        if (context != null) {
            if (context instanceof Application) {
                appContext =   context;
            } else {
                appContext =   context.getApplicationContext();
            }
        }
    }

    /**
     * Returns the manifest versionCode of this app's own package, or -1 if the package manager
     * cannot find it. appContext must already be set by init.
     */
    public static int getVersionCode() {
        PackageManager pm = appContext.getPackageManager();
        int    versionCode     =   -1;

        try {
            versionCode =   pm.getPackageInfo(appContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static  String getLanguage() {
        // From API 24 (N) the first entry of the default LocaleList is used; earlier versions use
        // Locale.getDefault. Either way the result is the bare language code, such as "en".
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? LocaleList.getDefault().get(0).getLanguage() : Locale.getDefault().getLanguage();
    }

    public static  int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Counts as connected only when Wi-Fi is enabled and the IP address is nonzero. A missing
     * WifiInfo counts as address 0. Any Throwable, including a null WifiManager, yields false.
     */
    public static boolean isWifiConnected() {
        boolean iRet = false;
        if(appContext == null)
            return iRet;

        WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        final int defaultIpAddr = 0;
        try{
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            final int ipAddress = wifiInfo==null ? defaultIpAddr : wifiInfo.getIpAddress();
            if (wifiManager.isWifiEnabled() && ipAddress != defaultIpAddr)
                iRet =true;
        }catch (Throwable t){
            iRet = false;
        }
        return iRet;
    }

    /**
     * Result codes: 1 without a context, a non-mobile non-Wi-Fi link or an unlisted mobile
     * subtype; 0 when not connected; 2 Wi-Fi with an address; 4 for 2G-class, 8 for 3G-class and
     * 16 for LTE subtypes; 32 on a NullPointerException. Example: an active mobile link with
     * subtype HSPA gives 8.
     */
    public static int getNetworkType() {
        int netWorkId = 1;
        if (appContext == null) {
            return netWorkId;
        }
        netWorkId = 0;
        try {
            ConnectivityManager cManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cManager.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                int index = netInfo.getType();
                int netType = netInfo.getSubtype();
                // An active Wi-Fi network that has no IP address yet leaves the result at 0.
                if (index == ConnectivityManager.TYPE_WIFI) {
                    if (isWifiConnected()) {
                        netWorkId = 2;
                    }

                } else {
                    netWorkId = 1;

                    if (index == ConnectivityManager.TYPE_MOBILE) {
                        switch (netType) {
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                netWorkId = 4;
                                break;

                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                netWorkId = 8;
                                break;

                            case TelephonyManager.NETWORK_TYPE_LTE:
                                netWorkId = 16;
                                break;
                            default:
                                netWorkId = 1;
                        }
                    }
                }
            }
        } catch (NullPointerException ex) {
            // Other exceptions keep whatever value was reached before the throw.
            netWorkId = 32;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return netWorkId;
    }


    /**
     * The operator is the MCC followed by the MNC digits. An empty result leaves the cached value
     * untouched, so an earlier good value survives.
     */
    public static synchronized  void loadSimOperator(Context context){
        String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        if (!TextUtils.isEmpty(operator)) {
            simOperator = operator;
            Log.d("DeviceInfoUtils", "MCC_NCC Value: " + simOperator);
        }
    }


    /**
     * Returns the first three characters of the cached operator, reloading it when shorter than 3.
     * Returns "0" with no context or if it is still too short. Example: "310260" gives "310".
     */
    public static  synchronized String getMcc() {
        if (appContext == null) {
            return "0";
        }

        if( TextUtils.isEmpty(simOperator) || simOperator.length() < 3 )
            loadSimOperator(appContext);

        if(!TextUtils.isEmpty(simOperator) && simOperator.length() >= 3)
            return    simOperator.substring(0, 3);
        else
            return    "0";
    }


    public static  synchronized String getMnc() {
        if (appContext == null) {
            return "0";
        }
        // MNC is every digit after the 3 MCC digits, two or three of them. Example: "310260" gives
        // "260"; a 5-character operator is needed, otherwise "0".
        if( TextUtils.isEmpty(simOperator) || simOperator.length() < 5 )
            loadSimOperator(appContext);

        if(!TextUtils.isEmpty(simOperator) && simOperator.length() >= 5)
            return    simOperator.substring(3);
        else
            return    "0";
    }

}
