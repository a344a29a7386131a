/*
 * Runs the call as a foreground service whose single notification, id 777, tracks the call.
 * onStartCommand reads the commandCall extra: startCall and startCallOut look up the caller name
 * through ProvideBase, record the call in mInfoCallTrue and post an incoming or outgoing
 * notification, while stopCall removes it. An incoming notification carries Reject and Answer
 * buttons that broadcast to ActionCallReceiver. onCreate creates an ActionCallReceiver with this
 * service as its listener, and onActionReceived replaces the notification with one holding an End
 * button. Every startForeground call reuses the same id, so each new notification replaces the
 * last.
 */
package ru.ixbevex.Knock;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class CallServiceForeground extends Service implements ActionCallReceiver.OnActionReceivedListener {

    /**
     * Points to the most recently created service; set in onCreate.
     */
    static CallServiceForeground instance;
    ActionCallReceiver receiver;
    /**
     * Turns a user uid into the display name shown in the notification.
     */
    final ProvideBase mProvideBase = new ProvideBase(this);
    final String LOG_TAG = "MyLogs [CallServiceForeground]";

    NotificationManager notificationManager;
    /**
     * Shared by both startForeground calls here, so each notification replaces the previous one
     * instead of adding another.
     */
    final int NOTIFY_ID = 777;
    NotificationChannel mChannel;
    NotificationCompat.Builder builder;
    String channelName = "Knock";
    String channelId = "Knock messenger";
    
    String description = "Knock messenger";
    /**
     * Holds the current call's name, uid and type. startNewForeground reads callUID from it, so it
     * must be filled before that call.
     */
    InfoCallTrue mInfoCallTrue = new InfoCallTrue();
    /**
     * Used as the extra key whose value names the pressed button: AnswerCall, RejectCall or
     * EndCall.
     */
    String ACTION = "ru.ixbevex.Knock.actionCall";



    /**
     * Declares no members, so a client that binds gets only a plain Binder with no call methods.
     */
    public static class ActionBinder extends Binder {

    }

    public ActionBinder mBinder = new ActionBinder();

    @Override
    public void onActionReceived(String TypeAction, String message) {
       Log.d(LOG_TAG, "[onActionReceived] Пришли данные от ресивера");
       // The action type becomes the notification title and the message becomes its text.
       updateNewForeground(TypeAction,message);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        receiver = new ActionCallReceiver();
        // Passing instance, set just above, makes this service the receiver's listener.
        receiver.setOnActionReceivedListener(instance);
        Log.d(LOG_TAG, "[onCreate] startNewForeground ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String UIDNameCall;
        Bundle extras = null;
        // intent is null when the system restarts the sticky service; extras then stay null and
        // nothing is done.
        if (intent != null) {
            try {
                extras = intent.getExtras();
            } catch (Exception e) {
                Log.e(LOG_TAG, "[onStartCommand] error [" + e.getMessage() + "] ");
            }
        }
        if (extras != null) {
            String commandCall =  extras.getString("commandCall");
            // A missing command becomes empty so the equals checks below don't throw; an empty
            // command matches no branch.
            if (commandCall == null) {
                commandCall = "";
            }
            // Each if tests a different literal, so at most one branch runs for a given command.
            if (commandCall.equals("stopCall")) {
                stopNewForeground();
            }

            if (commandCall.equals("startCall")) {
                String UIDUser = extras.getString("UIDUser");
                // The uid is resolved first because both mInfoCallTrue and the notification text
                // use the name.
                UIDNameCall = mProvideBase.GetNameUid(UIDUser);
                mInfoCallTrue.callName = UIDNameCall;
                mInfoCallTrue.callUID = UIDUser;
                mInfoCallTrue.callType = CallTypeInf.callIncomingAudio;
                // false selects the incoming form with Answer and Reject buttons.
                startNewForeground(getResources().getString(R.string.txtStateCallIn), UIDNameCall,false);
                Log.d(LOG_TAG, "[onStartCommand]  [startCall]");
            }

            if (commandCall.equals("startCallOut")) {
                String UIDUser = extras.getString("UIDUser");
                UIDNameCall = mProvideBase.GetNameUid(UIDUser);
                mInfoCallTrue.callName = UIDNameCall;
                mInfoCallTrue.callUID = UIDUser;
                mInfoCallTrue.callType = CallTypeInf.callOutcomingAudio;
                // true selects the outgoing form, which opens CallActivity through a full-screen
                // intent.
                startNewForeground(getResources().getString(R.string.txtStateCallOut), UIDNameCall,true);
                Log.d(LOG_TAG, "[onStartCommand]  [startCallOut]");
            }

            if (commandCall.equals("reconnect")) {
                Log.d(LOG_TAG, "[onStartCommand]  [reconnect]");
            }

        }

        // START_STICKY asks Android to recreate the service after it is killed and call
        // onStartCommand again with a null intent.
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        stopNewForeground();
        Log.d(LOG_TAG, "[onDestroy] stopNewForeground");
    }


    /**
     * This override and the ones down to dump only delegate to Service.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Swiping the app out of recent tasks also clears the call notification; the service
        // itself is not stopped here.
        stopNewForeground();
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(fd, writer, args);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Builds and posts the call notification, with Tema as title and ticker and callerName as
     * text. action_out picks the outgoing form, a full-screen CallActivity with no buttons.
     * Otherwise it builds the incoming form, which starts CallActivity at once and adds Reject and
     * Answer buttons. On Android 8.0 and later the channel is registered first.
     */
    private void startNewForeground(String Tema,String callerName, Boolean action_out) {

        int importance = 0;


        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            importance =
                    NotificationManager.IMPORTANCE_HIGH;
            mChannel = notificationManager.getNotificationChannel(channelId);

            mChannel = new NotificationChannel(channelId, channelName, importance);

            // Configure the notification channel.
            mChannel.setDescription(description);

            mChannel.enableVibration(false);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mChannel.setSound(null, null);
            mChannel.setLightColor(Color.YELLOW);

            // Android keeps an existing channel's importance, sound and vibration, so these
            // settings take effect only when the channel is first created.
            notificationManager.createNotificationChannel(mChannel);
        }


        builder = new NotificationCompat.Builder(this, channelId);
        if (action_out) {
            Intent intentCallActivity = new Intent(this, CallActivity.class);
            // NEW_TASK is required to start an activity from a service; CLEAR_TOP with SINGLE_TOP
            // reuses an open CallActivity instead of stacking another.
            intentCallActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            intentCallActivity.putExtra("fNameUserCall", callerName);
            intentCallActivity.putExtra("fTypeCall", "Out");
            intentCallActivity.putExtra("fUIDContact", mInfoCallTrue.callUID);
            // Both branches use request code 0 with FLAG_UPDATE_CURRENT, so a later call's extras
            // replace those of the earlier PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    0, intentCallActivity, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);



            builder.setContentTitle(Tema)
                    .setSmallIcon(R.drawable.ic_launcher_notify_bw)
                    .setContentText(callerName)
                    .setColor(ContextCompat.getColor(this, R.color.colorPrimaryOrange))
                    .setAutoCancel(false)
                    .setTicker(Tema)
                    .setSound(null)
                    .setShowWhen(false)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setFullScreenIntent(pendingIntent, true)
                    .setLights(Color.BLUE, 500, 500)
                    .setCategory(NotificationCompat.CATEGORY_CALL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(channelId);
            }
            Log.d(LOG_TAG, "[startNewForeground] action_out = true");
        } else {
            Intent intentCallActivity = new Intent(this, CallActivity.class);
            intentCallActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            intentCallActivity.putExtra("fNameUserCall", callerName);
            intentCallActivity.putExtra("fTypeCall", "In");
            intentCallActivity.putExtra("fUIDContact", mInfoCallTrue.callUID);
            PendingIntent fullScreenPendingIntent =
                    PendingIntent.getActivity(this,
                            0, intentCallActivity, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // For an incoming call the call screen opens at once, in addition to the
            // notification's tap intent.
            startActivity(intentCallActivity);

            Intent AnswerCall = new Intent(this,ActionCallReceiver.class);
            AnswerCall.setAction("AnswerCall");
            AnswerCall.putExtra(ACTION,"AnswerCall");
            // Request codes 1 and 2, plus 3 for End in updateNewForeground, and distinct actions
            // keep the button PendingIntents separate.
            PendingIntent bAnswerCall = PendingIntent.getBroadcast(this,1,AnswerCall, PendingIntent.FLAG_IMMUTABLE);
            Intent RejectCall = new Intent(this,ActionCallReceiver.class);
            RejectCall.setAction("RejectCall");
            RejectCall.putExtra(ACTION,"RejectCall");
            PendingIntent bRejectCall = PendingIntent.getBroadcast(this,2,RejectCall, PendingIntent.FLAG_IMMUTABLE);
            Log.d(LOG_TAG, "[startNewForeground] action_out = false");

            // Labels are Russian for Answer and Reject; Reject is added first, so it is placed
            // before Answer.
            NotificationCompat.Action AnswerAction = new NotificationCompat.Action.Builder(R.mipmap.ic_launcher, "Ответить", bAnswerCall)
                    .build();
            NotificationCompat.Action RejectAction = new NotificationCompat.Action.Builder(R.mipmap.ic_launcher, "Отклонить", bRejectCall)
                    .build();


            builder.setContentTitle(Tema)
                    .setSmallIcon(R.drawable.ic_launcher_notify_bw)
                    .setContentText(callerName)
                    .setColor(ContextCompat.getColor(this, R.color.colorPrimaryOrange))
                    .setAutoCancel(false)
                    .setContentIntent(fullScreenPendingIntent)
                    .setTicker(Tema)
                    .setSound(null)
                    .setShowWhen(false)
                    .addAction(RejectAction)
                    .addAction(AnswerAction)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setLights(Color.BLUE, 500, 500)
                    .setCategory(NotificationCompat.CATEGORY_CALL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(channelId);
            }

        }

        Notification notification = builder.build();

        // Notification id should be != 0.
        startForeground(NOTIFY_ID, notification);
        Log.d(LOG_TAG, "[startNewForeground] Start");


    }

    /**
     * Passing true also removes the notification; the service leaves foreground state but keeps
     * running.
     */
    private void stopNewForeground() {
        stopForeground(true);
        Log.d(LOG_TAG, "[stopNewForeground] Stop");
    }

    /**
     * Replaces the call notification with a minimum-priority one showing Tema and message and a
     * single End button that broadcasts EndCall to ActionCallReceiver. A null Tema falls back to
     * the call_notify string.
     */
    private void updateNewForeground(String Tema,String message) {


        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        int importance = 0;
        Intent EndCall = new Intent(this,ActionCallReceiver.class);
        EndCall.setAction("EndCall");
        EndCall.putExtra(ACTION,"EndCall");
        PendingIntent bEndCall = PendingIntent.getBroadcast(this,3,EndCall, 33554496);
        NotificationCompat.Action EndAction = new NotificationCompat.Action.Builder(R.mipmap.ic_launcher, "Завершить", bEndCall)
                .build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            importance =
                            NotificationManager.IMPORTANCE_NONE;

            // mChannel is null only if startNewForeground never ran, and then a channel is made
            // with IMPORTANCE_NONE. Otherwise the existing channel is fetched and registered
            // again, which keeps its earlier importance.
            if (mChannel == null) {
                mChannel = new NotificationChannel(channelId, channelName, importance);
            } else {
                mChannel = notificationManager.getNotificationChannel(channelId);
            }
            // Configure the notification channel.
            mChannel.setDescription(description);
            mChannel.enableVibration(false);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mChannel.setSound(null, null);


            notificationManager.createNotificationChannel(mChannel);
        }
        // A new builder, so the End button does not join the Reject and Answer buttons of the
        // incoming-call notification, and there is one even if no call notification was built.
        builder = new NotificationCompat.Builder(this, channelId);
        if (Tema==null){
            Tema = getString(R.string.call_notify);
        }

        builder
                .setContentTitle(Tema)
                .setSmallIcon(R.drawable.ic_launcher_notify_bw)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimaryOrange))
                .setContentText(message)
                .setTicker(Tema)
                .setShowWhen(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(EndAction)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setSound(null)
                .setChannelId(channelId)
                .setWhen(0)
                .setLights(Color.BLUE, 500, 500);


        Notification notification = builder.build();

        // Notification id should be != 0.
        startForeground(NOTIFY_ID, notification);
        Log.d(LOG_TAG, "[updateNewForeground] Update");

    }

}
