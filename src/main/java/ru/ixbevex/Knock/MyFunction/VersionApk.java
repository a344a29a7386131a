package ru.ixbevex.Knock.MyFunction;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionApk {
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
}
