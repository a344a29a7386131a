/*
 * Reports version names, either from an APK file on disk or from the installed package, with a
 * fallback value when the lookup fails.
 */
package ru.ixbevex.Knock.MyFunction;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import ru.ixbevex.Knock.BuildConfig;

public class VersionApp {
    public String getVersion(Context context, String apkFilePath){
        PackageManager packageManager = context.getPackageManager();
        String verName = "0.0.0.0";
        try {
            PackageInfo archInfo = packageManager.getPackageArchiveInfo(apkFilePath, 0);
            verName = archInfo.versionName;
        } catch(Exception e) {
            new Exception("Error while reading version from file: "+ apkFilePath+" error [" + e.getMessage() + "]");
        }
        return verName;
    }

    // версия установленного приложения
    public String getVersion(Context context){
        String verName = BuildConfig.VERSION_NAME;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Keeps the build-time name when the installed package reports none.
            if (info.versionName != null) verName = info.versionName;
        } catch(Exception e) {
            verName = BuildConfig.VERSION_NAME;
        }
        return verName;
    }
}
