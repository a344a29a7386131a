/*
 * Posts one high-priority notification per call to createNotification, using the application
 * context captured at construction and a notification manager that is fetched on first use and
 * then kept in the instance. On Android O and later it reuses the "Knock Chat" channel, creating
 * it with vibration, lights and public lock-screen visibility only when it does not exist yet;
 * older versions build without a channel. A tap opens MainActivity and, unless the id is -1,
 * passes the id as the "IdMessageChatRun" extra.
 */
package ru.ixbevex.Knock;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import ru.ixbevex.MyKnock;

public class NotifyAll extends Notification {

	public Context context;
	private NotificationManager notifManager;

    final String LOG_TAG = "MyLogs [NotifyAll]";

	/**
	 * The application context is read once here, so it must already be available when the object
	 * is created.
	 */
	public NotifyAll() {
        this.context = MyKnock.getAppContext();
	}

	/**
	 * IdNotify must be empty or a decimal integer string, otherwise Integer.parseInt throws
	 * NumberFormatException; for example "42" gives NOTIFY_ID 42, while "" becomes "-1" and is
	 * treated as a system notice.
	 */
	public void createNotification(String Tema, String aMessage, String IdNotify, boolean autocancel) {

	 // Пустой идентификатор заменяем на -1 (системное уведомление)
		if (IdNotify.equals("")) {
			IdNotify="-1";
		}
		final int NOTIFY_ID = Integer.parseInt(IdNotify);
        String name = "Knock Chat";
        // The name only takes effect when the channel is created below, so whichever call creates
        // "Knock Chat" first fixes its displayed name for later calls.
        if (IdNotify.equals("-1")) {name ="Knock System"; }
        // идентификатор канала
		String channel_id = "Knock Chat";
		// пользовательское описание канала
		String description = "Knock messenger";
		// Cached after the first call, so later notifications reuse the same manager.
		if (notifManager == null) {
			notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // An existing channel is reused unchanged, so the settings inside the null check apply
            // only when the channel is first created.
            NotificationChannel mChannel = notifManager.getNotificationChannel(channel_id);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();
            if (mChannel == null) {
                mChannel = new NotificationChannel(channel_id, name, importance);
                mChannel.setDescription(description);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                mChannel.enableVibration(true); // Включаем вибрацию для канала
                mChannel.enableLights(true); // Включаем свет
                mChannel.setLightColor(Color.YELLOW);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notifManager.createNotificationChannel(mChannel);
                Log.d(LOG_TAG, "[createNotification][mChannel == null] mChannel \u0441\u043e\u0437\u0434\u0430\u043b\u0438");
            }
            builder = new NotificationCompat.Builder(context, channel_id);
            Intent intentMess = new Intent(context, MainActivity.class);
            // SINGLE_TOP together with CLEAR_TOP brings an already running MainActivity to the
            // front instead of stacking another copy.
            intentMess.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // System notices (id -1) carry no extra, so MainActivity gets no chat id to open.
            if (!IdNotify.equals("-1")) {
                intentMess.putExtra("IdMessageChatRun", IdNotify);
            }
            // Свой код запроса на каждое уведомление: иначе новое подменяет IdMessageChatRun прежних
            PendingIntent intent = PendingIntent.getActivity(context, NOTIFY_ID, intentMess,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentTitle(Tema)  // required
                    .setColor(ContextCompat.getColor(context, R.color.colorPrimaryOrange))
                    .setContentText(aMessage)  // required
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(autocancel).setContentIntent(intent)
                    .setTicker(Tema).setSound(alarmSound).setPriority(Notification.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_MESSAGE).setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setChannelId(channel_id).setLights(Color.BLUE, 500, 500)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            // Android R and later get the colour icon; earlier versions in this branch get the
            // black-and-white one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                builder.setSmallIcon(R.drawable.ic_launcher_notify_color);
            } else {
                builder.setSmallIcon(R.drawable.ic_launcher_notify_bw);
            }
            Log.d(LOG_TAG, "[createNotification] Api > 26 builder");
        }
        else {
            // Before O there are no channels, so the builder takes only the context and the
            // priority set below controls how prominently it is shown.
            builder = new NotificationCompat.Builder(context);
            Intent intentMess = new Intent(context, MainActivity.class);
            intentMess.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (!IdNotify.equals("-1")) {
                intentMess.putExtra("IdMessageChatRun", IdNotify);
            }
            // Uses NOTIFY_ID as the request code, as in the O branch, so each id keeps its own
            // PendingIntent and its own extra.
            PendingIntent intent = PendingIntent.getActivity(context, NOTIFY_ID, intentMess,PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentTitle(Tema)  // required
                    .setSmallIcon(R.drawable.ic_launcher_notify_bw)
                    .setContentText(aMessage)  // required
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setColor(ContextCompat.getColor(context, R.color.colorPrimaryOrange))
                    .setAutoCancel(autocancel).setContentIntent(intent)
                    .setTicker(Tema).setSound(alarmSound).setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400}).setPriority(Notification.PRIORITY_HIGH);
            Log.d(LOG_TAG, "[createNotification] Api < 26 builder");

        }

		Notification notification = builder.build();

        // Posting again with the same NOTIFY_ID replaces the earlier notification instead of
        // adding a new one.
        notifManager.notify(NOTIFY_ID, notification);

	}
}
