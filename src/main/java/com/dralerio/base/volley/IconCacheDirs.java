package com.dralerio.base.volley;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class IconCacheDirs {
    private static IconCacheDirs instance;
    private static String cacheDirName;
    private static Context context ;

    /**
     * Sets the context for the internal path and the app-specific external dir, and the folder
     * name under the external storage root used when that dir is missing.
     */
    public static void init(Context appContext, String dirName) {
        context = appContext.getApplicationContext();
        cacheDirName = dirName;
    }

    /**
     * Uses external storage when mounted, else the app's internal files path. The directory is
     * created when it does not exist, and the nomedia file when it is missing; returns null if
     * either cannot be made or the path is empty.
     */
    public static String getOrCreateDir(String subDir, String nomedia) {
        String strDir = "";
        if ("mounted".equals(Environment.getExternalStorageState())) {
            strDir = getExternalSubDir(subDir);

        } else {
            // context is static and must have been set by init before this branch runs, or
            // getPackageName throws.
            strDir = Environment.getDataDirectory() + "/data/" + context.getPackageName() + "/files" + subDir;
        }

        if (TextUtils.isEmpty(strDir))
            return null;

        File ff = null;

        try {
            ff = new File(strDir);
            if (!ff.exists() && !ff.isDirectory()) {
                boolean bl = ff.mkdirs();
                if (!bl) {
                    return null;
                }
            }
            File nomediaFile = new File(strDir, nomedia);
            if (!nomediaFile.exists()) {
                nomediaFile.createNewFile();
            }

        } catch (IOException e) {
            return null;
        }

        return strDir;
    }
    public static String getIconCacheDir() {
        return getOrCreateDir("/iconcache/", ".nomedia");
    }

    public static String getExternalSubDir(String dirName) {
        String extDir = getExternalStoragePath();
        Log.e("project", "extsdcard==" + extDir);
        if (extDir != null) {
            extDir += dirName;
            File file = new File(extDir);
            // A plain file sitting at the path is deleted so the directory can be created in its
            // place.
            if (!file.exists() || file.isFile()) {
                file.delete();
                file.mkdirs();
            }
            if (file.exists() && file.isDirectory())
                return extDir;
        }
        return null;
    }

    /**
     * Prefers the app-specific external files dir; falls back to cacheDirName under the public
     * external storage root.
     */
    public static String getExternalStoragePath() {
        File appExtFilesDir = null;

        try {
            appExtFilesDir = getAppExternalFilesDir();
        } catch (NullPointerException e) {
            // falls back to the public external storage below
        }
        String extStoragePath = null;
        if (appExtFilesDir != null && appExtFilesDir.exists()) {
            extStoragePath = appExtFilesDir.getAbsolutePath();
        }
        try {
            if (extStoragePath == null) {
                if (Environment.getExternalStorageDirectory() != null) {
                    extStoragePath = new File(Environment.getExternalStorageDirectory(),
                            cacheDirName).getAbsolutePath();
                }
            }
            // If both sources fail, extStoragePath is null and this builds the path "null/"; the
            // exception handler covers only errors raised here.
            new File(extStoragePath + "/").mkdirs();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return extStoragePath;
    }

    /**
     * Any of the listed platform exceptions, including a context not yet set by init, yields null
     * instead of failing.
     */
    public static File getAppExternalFilesDir() {
        try {
            return context.getExternalFilesDir(null);
        } catch (NullPointerException e) {
        } catch (SecurityException e) {
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        // no usable app-specific external files dir
        return null;
    }
}
