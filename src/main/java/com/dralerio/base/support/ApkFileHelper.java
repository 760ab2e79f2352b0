/*
 * Names the folder and file used for a downloaded launcher APK under the app's external cache
 * directory. getApkDir returns that directory and creates it if it is missing. It returns null
 * when there is no context, external storage is not mounted or has no cache dir, or the directory
 * cannot be created.
 * apkExists checks for launcher.apk inside it.
 */
package com.dralerio.base.support;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class ApkFileHelper {
	public static String getDownloadDirName()
	{
		return "DownloadedApk";
	}
	public static String getApkFileName()
	{
		return "launcher.apk";
	}
	public static boolean apkExists(Context context, String dirName)
	{
		File apkDir = getApkDir(context,dirName);
		File apkFile = new File(apkDir,getApkFileName());
		return apkFile.exists();
	}
	public static File getApkDir(Context context, String dirName)
	{
		if(context == null)
		{
			return null;
		}
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File cacheDir = context.getExternalCacheDir();
			String sd = cacheDir == null ? null : cacheDir.getAbsolutePath();
			if(!TextUtils.isEmpty(sd))
			{
				File file = new File(sd, dirName);
				if(!file.exists())
				{
					file.mkdirs();
				}
				// The directory is checked again after mkdirs, so a failed creation returns null
				// instead of a directory that does not exist.
				if(file.exists())
				{
					return file;
				}	
			}
		}
		return null;
	}
}
