/*
 * Resolves storage paths: a removable card's mount point read from /proc/mounts, and two
 * app-private directories under the data directory that are created on demand. The context is kept
 * in a static field. The directory methods therefore need some instance to have been constructed
 * first, and each constructor call replaces the context for all instances.
 */
package ru.ixbevex.Knock.MyFunction;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class MPath {
    private static Context mContext;
    final String LOG_TAG = "MyLogs [MPath]";

    public MPath(Context context) {
        mContext = context;
    }

    public String getSDcardPath() {
        String exts = Environment.getExternalStorageDirectory().getPath();
        FileReader fr;
        String sdCardPath = null;
        try {
            fr = new FileReader(new File("/proc/mounts"));
            BufferedReader br = new BufferedReader(fr);
            String line;
            while ((line = br.readLine()) != null) {
                // Lines containing "secure" or "asec" are skipped. The first line containing "fat"
                // whose second field differs from primary external storage wins: "/dev/x
                // /storage/sdcard1 vfat rw 0 0" yields "/storage/sdcard1".
                if (line.contains("secure")) continue;
                if (line.contains("asec")) continue;
                if (line.contains("fat")) {
                    String[] pars = line.split("\\s");
                    if (pars.length >= 2) {
                        String s = pars[1];
                        if (!s.equals(exts)) {
                            sdCardPath = pars[1];
                            break;
                        }
                    }
                }
            }
            fr.close();
            br.close();
        } catch (Exception e) {
            Log.d(LOG_TAG, "Ошибка чтения SDCARD [" + e.toString() + "]");
        }
        // The result is null when no line matched or reading failed.
        return sdCardPath;
    }

    public String TEMP_PATH() {
        String PtString = "";
        PtString = mContext.getApplicationInfo().dataDir + "/temp/";
        File mfile = new File(PtString);
        if (!mfile.exists()) {
            // mkdir creates one level only, inside the existing data directory. The path, with its
            // trailing slash, is returned whether or not mkdir succeeded.
            mfile.mkdir();
        }
        return PtString;
    }

    public String SET_PATH() {
        String PtString = "";
        PtString = mContext.getApplicationInfo().dataDir + "/sett/";
        File mfile = new File(PtString);
        if (!mfile.exists()) {
            mfile.mkdir();
        }
        return PtString;
    }
}
