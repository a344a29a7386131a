/*
 * Builds one notification that tracks the progress of a send and updates it in place.
 * createNotification must run first: it stores the id and the maximum progress, gets the
 * NotificationManager, sets up the channel on API 26 and later, and prepares a builder whose tap
 * opens MainActivity. visibleNotify posts the notification. updateNotify and endNotify change the
 * same builder and post it again under the same id, which replaces the shown notification, and
 * hideNotify removes it. The later methods rely on the builder, manager, id and maximum set during
 * creation.
 */
package ru.ixbevex.Knock;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import ru.ixbevex.MyKnock;

public class NotifyAllProgress {
    public Context context = MyKnock.getAppContext();
    final String LOG_TAG = "MyLogs [NotifyAllProgress]";
    Notification notification;
    NotificationCompat.Builder builder;
    /**
     * Id passed to notify and cancel; it stays -1 when no id is given, which marks a system send.
     */
    int NOTIFY_ID = -1;
    Intent intent;
    PendingIntent pendingIntent;
    /**
     * Total progress units, used as the bar maximum and as the divisor for the percentage.
     */
    Integer maxProgress;

    private NotificationManager notifManager;

    /**
     * IdNotify must be empty or a decimal integer, or parseInt throws NumberFormatException; an
     * empty string is turned into "-1".
     */
    public void createNotification(String Tema, String aMessage, String IdNotify, Integer allProgress) {
        String IdNotifyUse = IdNotify;
        if (IdNotify.equals("")) {
            IdNotifyUse = "-1";
        }

        NOTIFY_ID = Integer.parseInt(IdNotifyUse);
        maxProgress = allProgress;

        String name = "Knock Chat Send";
        // A system send gets a different channel name but the same channel id, so both kinds share
        // one channel's user settings.
        if (IdNotifyUse.equals("-1")) {
            name = "Knock System Send";
        }
        final String id = "Knock send";
        final String description = "Knock messenger sending message";

        // The manager is fetched once per instance and reused by every later call.
        if (notifManager == null) {
            notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = notifManager.getNotificationChannel(id);
            // Both branches register the same settings under the id "Knock send"; when the channel
            // already exists it is registered again rather than skipped.
            if (mChannel == null) {
                mChannel = new NotificationChannel(id, name, importance);
                mChannel.setDescription(description);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                mChannel.enableVibration(false);
                mChannel.enableLights(false);
                mChannel.setLightColor(Color.YELLOW);
                mChannel.setSound(null, null);
                notifManager.createNotificationChannel(mChannel);

                Log.d(LOG_TAG, "[createNotification][mChannel == null] mChannel создали");
            } else {
                mChannel = new NotificationChannel(id, name, importance); //= новый канал
                mChannel.setDescription(description);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                mChannel.enableVibration(false);
                mChannel.enableLights(false);
                mChannel.setLightColor(Color.YELLOW);
                mChannel.setSound(null, null);
                notifManager.createNotificationChannel(mChannel);

                Log.d(LOG_TAG, "[createNotification][mChannel != null] mChannel пересоздали");
            }
            builder = new NotificationCompat.Builder(context, id);

            intent = new Intent(context, MainActivity.class);
            // Bring an already running Activity to the front instead of starting a new one
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Only a chat send carries its id to MainActivity as the IdMessageChatRun extra.
            if (!IdNotifyUse.equals("-1")) {
                intent.putExtra("IdMessageChatRun", IdNotifyUse);
            }

            // Create the PendingIntent
            pendingIntent = PendingIntent.getActivity(
                    context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
            );

            // The bar starts indeterminate until the first updateNotify sets real progress.
            builder
                    .setContentTitle(Tema)
                    .setColor(ContextCompat.getColor(context, R.color.colorPrimaryOrange))
                    .setContentText(aMessage)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(false)
                    .setContentIntent(pendingIntent)
                    .setTicker(Tema)
                    .setSound(null)
                    .setProgress(maxProgress, 0, true)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setChannelId(id);
            // API 30 and later get the colour icon; older versions get the black-and-white one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                builder.setSmallIcon(R.drawable.ic_launcher_notify_color);
            } else {
                builder.setSmallIcon(R.drawable.ic_launcher_notify_bw);
            }
            Log.d(LOG_TAG, "[createNotification] Api > 26 builder");
        } else {
            // Before API 26 there are no channels, so vibration and high priority are set on the
            // builder itself.
            builder = new NotificationCompat.Builder(context);

            intent = new Intent(context, MainActivity.class);
            // Bring an already running Activity to the front instead of starting a new one
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (!IdNotifyUse.equals("-1")) {
                intent.putExtra("IdMessageChatRun", IdNotifyUse);
            }
            // The same value as the assignment at the top of the method, since IdNotifyUse has not
            // changed.
            NOTIFY_ID = Integer.parseInt(IdNotifyUse);

            new Notification.InboxStyle();

            // Request code 0 with FLAG_UPDATE_CURRENT means each notification from this class
            // shares one PendingIntent, and the newest extras overwrite the old ones.
            pendingIntent = PendingIntent.getActivity(
                    context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
            );

            builder
                    .setContentTitle(Tema)
                    .setSmallIcon(R.drawable.ic_launcher_notify_bw)
                    .setContentText(aMessage)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setColor(ContextCompat.getColor(context, R.color.colorPrimaryOrange))
                    .setAutoCancel(false)
                    .setContentIntent(pendingIntent)
                    .setTicker(Tema)
                    .setSound(null)
                    .setProgress(maxProgress, 0, true)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setPriority(NotificationCompat.PRIORITY_HIGH);

            Log.d(LOG_TAG, "[createNotification] Api < 26 builder");
        }
    }

    public void visibleNotify() {
        notification = builder.build();

        notifManager.notify(NOTIFY_ID, notification);
        Log.d(LOG_TAG, "[visibleNotify] ");
    }


    public void updateNotify(Integer currentProgress, String speed_upload) {
        // Integer percentage, for example 250 of 1000 gives 250*100/1000 = 25; a maxProgress of 0
        // throws ArithmeticException here.
        int currProg = Math.round(currentProgress * 100 / maxProgress);
        //обновляем notify
        if (notifManager != null) {
            // Produces text such as "25 of 100% " followed by the speed string the caller passes.
            builder.setContentText(String.valueOf(currProg) + " of 100% " + speed_upload);
            builder.setProgress(maxProgress, currentProgress, false);

            notification = builder.build();

            notifManager.notify(NOTIFY_ID, notification);
        }
    }

    public void endNotify() {
        if (notifManager != null) {
            builder.setContentText(context.getString(R.string.new_send_message_complete));
            // The completion text replaces the percentage; the builder keeps its other settings
            // from creation.
            builder.setProgress(0, maxProgress, false);
            notification = builder.build();
            notifManager.notify(NOTIFY_ID, notification);
        }
        Log.d(LOG_TAG, "[endNotify]");
    }

    /**
     * Needed to remove the notification, because setAutoCancel(false) leaves it in place after a
     * tap.
     */
    public void hideNotify() {
        notifManager.cancel(NOTIFY_ID);

        Log.d(LOG_TAG, "[hideNotify] ");
    }
}
