/*
 * Reads an installed package's versionCode through PackageManager and folds every failure into -1.
 * An empty or null name, or a package that is not installed, returns -1 without throwing.
 */
package com.dralerio.base.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageUtils {

    /*******************************************************
     * 获取指定包名应用程序version code。
     *
     * @param pkgName    应用程序包名。
     * @return                     如果可以获取到，则返回相应的 version code；
     *                                   否则返回-1；
     ********************************************************/
    public static int getVersionCode(Context context, String pkgName)
    {
        if (TextUtils.isEmpty(pkgName))
            return -1;

        PackageInfo packageInfo = null;

        try
        {
            PackageManager packageManager = context.getPackageManager();
            // Flags 0 asks only for basic PackageInfo, which already includes versionCode.
            packageInfo = packageManager.getPackageInfo(pkgName, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Application is not installed.
        }
        // This check also covers the caught NameNotFoundException, where packageInfo stays null.
        if(packageInfo == null)
            return -1;

        return packageInfo.versionCode;
    }

}
