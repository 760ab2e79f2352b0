/*
 * Decides from the active network whether uploads may go ahead.
 */
package com.base.infoc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the network allows an upload now.
 */
public final class ReportConditions {

    public static boolean isUrgentAllowed(Context context) {
        // A null context, a missing connectivity service or no active network all count as
        // offline.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isBatchAllowed(Context context) {
        // Batch uploads use the same test as urgent ones: any connected network.
        return isUrgentAllowed(context);
    }
}
