package com.dralerio.aura.theme.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.dralerio.base.support.ApkFileHelper;

import java.io.File;

/**
 * Opens the launcher app, or offers the launcher's downloaded package for install.
 */
public class ThemeLauncher {

    /** Starts the package's launch activity with the given extras; nothing for an unknown package. */
    public static void launch(Context context, String packageName, Intent extras) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return;
        }
        if (extras != null && extras.getExtras() != null) {
            intent.putExtras(extras.getExtras());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /** Offers the downloaded launcher package to the installer; whether one could start. */
    public static boolean openLauncherPicker(Context context) {
        File dir = ApkFileHelper.getApkDir(context, ApkFileHelper.getDownloadDirName());
        File apk = new File(dir, ApkFileHelper.getApkFileName());
        if (dir == null || !apk.exists()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".files", apk),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
