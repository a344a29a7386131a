/*
 * When the boot-completed broadcast arrives, starts LisenService through startService on every API
 * level; any other action is only logged.
 */
package ru.ixbevex.Knock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {
    final String LOG_TAG = "MyLogs [BroadcastReceiver]";

     public void onReceive(Context context, Intent intent) {
         // Every received action is logged before the check, so unexpected broadcasts still appear
         // in the log.
         Log.d(LOG_TAG, "onReceive " + intent.getAction());
         if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
             Log.d(LOG_TAG, "Action [" + intent.getAction() + "]");

             if (Build.VERSION.SDK_INT >= 26) {
                 Intent intentNew = new Intent(context, LisenService.class);
                 intent.addCategory(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                 context.startService(intentNew);
             } else {
                 context.startService(new Intent(context, LisenService.class));
             }
         }
     }
}
