/*
 * Foreground Android service that delivers stored chat messages and their attached files to a peer
 * over UDP, through a server on port 50005. Start commands and the bound interface put message
 * descriptors into a chat queue or a service queue. Each queue has a listener thread that polls
 * once a second and launches one MessageSendTask at a time, guarded by a busy flag. The task runs
 * a handshake, sends text chunks that must each be acknowledged, sends file parts in batches with
 * resends, then asks for a receipt, all over the shared datagramSocket and pack buffer. Its result
 * updates the local store, closes queue entries and clears the busy flag.
 */
package ru.ixbevex.Knock;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

import ru.ixbevex.Knock.MyFunction.AES256Cipher;
import ru.ixbevex.Knock.MyFunction.ConverIpToString;
import ru.ixbevex.Knock.MyFunction.MD5Full;
import ru.ixbevex.Knock.MyFunction.OnlyOffhands;
import ru.ixbevex.Knock.MyFunction.PrefWork;
import ru.ixbevex.Knock.TypesAndValues.ChatSettingValues;
import ru.ixbevex.MyKnock;

public class ServiceSendMessageThread extends Service {

    // идентификатор уведомления
    final String NOTIFY_ID = "888";
    // тег блокировки
    private String tagLock = "ru.ixbevex.Knock:LOCK";

    private static final String LOG_TAG = "MyLogs [ServiceSendMessageThread]";
    private Handler mHandlerTimeReq = new Handler();
    /**
     * Server address as four raw IPv4 bytes, static so every instance shares it. SendMessConnect
     * replaces the array with ProvideBase.ipserver when ReadIpServers succeeds; otherwise it keeps
     * the previous array and connects to that.
     */
    static byte[] ip_address = new byte[4];

    /**
     * Notification id for startForeground; stopForeground(true), called in the listener exit path
     * and in onDestroy, removes the notification posted under it.
     */
    static final int ID_SERVICE = 888;

    /**
     * Partial wake lock that keeps the CPU running while messages go out. onCreate creates it,
     * onStartCommand acquires it on every start and recreates it if the field is null, and
     * onDestroy releases it.
     */
    PowerManager.WakeLock wakeLock;
    PowerManager powerManager;

    public ServiceSendMessageThread() {
    }

    /**
     * Local store gateway shared by every task. The calls made here read the server address, load
     * a message, its chat settings and the recipient key, record delivery, and call
     * setMessageChatUpdate(true) after each task ends.
     */
    ProvideBase mProvideBase = new ProvideBase(this);

    /**
     * Most recent descriptor built by onStartCommand or the binder. It is overwritten on each
     * request, while the queue keeps its own reference to every descriptor added.
     */
    NewReceiveMessToSend newReceiveMessToSend;

    /**
     * One polling thread per queue. onStartCommand replaces an instance that has left its loop,
     * because a Thread cannot be started twice, and onDestroy stops and clears both.
     */
    LisenThreadForSend lisenMessageForSendChat;
    LisenThreadForSend lisenMessageForSendService;

    /**
     * Connected UDP socket shared by the tasks of both queues. SendMessConnect assigns a new one
     * on every start command, and each protocol step sets its own timeout before calling receive.
     */
    DatagramSocket datagramSocket = null;
    /**
     * Shared receive buffer reused by every receive call. Each reply is decoded through
     * AESpacketSys112 right after it arrives, before the next receive overwrites the buffer.
     */
    DatagramPacket pack = new DatagramPacket(new byte[65535], 65535);
    PrefWork prefWork = new PrefWork();
    /**
     * Cipher used with the task's derived key and salt to encrypt every outgoing datagram and
     * decrypt every 112-byte reply.
     */
    private AES256Cipher aes256Cipher = new AES256Cipher();

    MD5Full md5Full = new MD5Full();

    /**
     * True while a client is bound, or after the binder's setChatTrue(true). onPostExecute reads
     * it to choose between reopening ChatActivity and showing a delivery notification, and on
     * failure to decide whether to toast and reopen the chat.
     */
    Boolean chat_activity_visible = false;
    Boolean all_tsk_execute = false;
    /**
     * Connection state shared across tasks. onStartCommand stores the SendMessConnect result here,
     * and each task sets it true when its background work starts. The task sets it false when the
     * peer is not ready or a stop flag is seen.
     */
    boolean messenge_in_active = false;

    ConverIpToString ciTS = new ConverIpToString();
    /**
     * Idle limit, counted in one-second polls, for the listeners. Each run sets it back to 7, and
     * because it is a service field both listeners share that value.
     */
    int timeElapsed = 7;

    /**
     * Pending and finished chat entries in arrival order. This class only appends to the list and
     * never removes from it, so the index handed to a task still names the same entry when
     * onPostExecute closes it.
     */
    public ArrayList<NewReceiveMessToSend> listWorkChatSend = new ArrayList<NewReceiveMessToSend>();
    /**
     * Service queue with the same rules as the chat queue. It has its own listener and busy flag,
     * and new entries are checked against the chat queue as well.
     */
    public ArrayList<NewReceiveMessToSend> listWorkServiceSend = new ArrayList<NewReceiveMessToSend>();

    /**
     * Busy flag of the chat queue. looperMessage sets it before launching a task, and
     * onPostExecute or onCancelled clears it. While it is true no other chat task starts, and the
     * listener's idle countdown is held at 0.
     */
    boolean message_chat_in_worked = false;
    /**
     * Busy flag of the service queue, with the same life cycle as message_chat_in_worked, but set
     * and cleared for service tasks.
     */
    boolean message_service_in_worked = false;

    /**
     * Synchronized on the service instance, like the queue methods. A caller that does not already
     * hold the lock, such as the listener's run loop, therefore waits while a scan or an add is in
     * progress.
     */
    public synchronized boolean getStateWork() {
        return message_chat_in_worked;
    }

    public synchronized void setStateWork(boolean work_true) {
        message_chat_in_worked = work_true;
    }

    public synchronized boolean getStateWorkService() {
        return message_service_in_worked;
    }

    public synchronized void setStateWorkService(boolean work_true) {
        message_service_in_worked = work_true;
    }


    /**
     * Scans the chat queue and starts at most one task at a time: the busy flag is set before
     * launching, and onPostExecute (onCancelled for a cancelled task) clears it. The method holds
     * the service monitor and sleeps 100 ms per entry, so adds and completions wait behind the scan.
     */
    public synchronized void looperMessage() {
        // A null or empty queue returns at once. Otherwise every entry is visited, finished ones
        // included, so the length of a scan grows with the queue's whole history.
        if (listWorkChatSend != null && listWorkChatSend.size() != 0) {
            for (int inx = 0; inx < listWorkChatSend.size(); inx++) {
                // Once a task has been launched the flag is up, so later entries in the same scan
                // are only logged. Example: with entries 0, 1 and 2 pending, index 0 starts, and 1
                // and 2 wait for scans that come after its task clears the flag.
                if (!getStateWork()) {
                    if (!listWorkChatSend.get(inx).workInEnd) {
                        // Raising the flag before launching stops both this scan and the
                        // listener's next poll from starting a second task for the same queue.
                        setStateWork(true);
                        if (lisenMessageForSendChat != null) {
                            // Resets the idle countdown so the listener does not exit while the
                            // launched send is starting.
                            lisenMessageForSendChat.timerWait = 0;
                        }
                        Log.d(LOG_TAG, "[looperMessage] запустили в работу array [" + String.valueOf(inx) + "] id [" + listWorkChatSend.get(inx).id_message + "]");
                        // Passes the entry's index so onPostExecute can close it with
                        // endMessageSendChat; true sends the result to the chat queue and its
                        // flag.
                        TaskReceiver(listWorkChatSend.get(inx), inx, true);
                    }
                }
                Log.d(LOG_TAG, "[looperMessage] id [" + listWorkChatSend.get(inx).id_message + "] size [" + String.valueOf(inx) + "] of [" + String.valueOf(listWorkChatSend.size()) + "]  workInEnd = [" + listWorkChatSend.get(inx).workInEnd + "] message_chat_in_worked [" + message_chat_in_worked + "]");
                try {
                    // With 20 entries in the list a scan sleeps about 2 seconds. During that time
                    // setStateWork from a finishing task, and any add, wait for the monitor.
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }
        }
    }


    /**
     * Same scan as looperMessage, over the service queue, its busy flag and its listener. Tasks
     * for entries in this queue start with type_sender_chat false.
     */
    public synchronized void looperMessageService() {
        if (listWorkServiceSend != null && listWorkServiceSend.size() != 0) {
            for (int inx = 0; inx < listWorkServiceSend.size(); inx++) {
                if (!getStateWorkService()) {
                    if (!listWorkServiceSend.get(inx).workInEnd) {
                        setStateWorkService(true);
                        if (lisenMessageForSendService != null) {
                            lisenMessageForSendService.timerWait = 0;
                        }
                        Log.d(LOG_TAG, "[looperMessageService] запустили в работу array [" + String.valueOf(inx) + "] id [" + listWorkServiceSend.get(inx).id_message + "]");
                        TaskReceiver(listWorkServiceSend.get(inx), inx, false);
                    }
                }
                Log.d(LOG_TAG, "[looperMessageService] id [" + listWorkServiceSend.get(inx).id_message + "] size [" + String.valueOf(inx) + "] of [" + String.valueOf(listWorkServiceSend.size()) + "]  workInEnd = [" + listWorkServiceSend.get(inx).workInEnd + "] message_service_in_worked [" + message_service_in_worked + "]");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }
        }
    }


    /**
     * Appends the descriptor unless an entry with the same id_message is already in the chat
     * queue, finished or not, so a repeated request for a message already sent or abandoned is
     * ignored. The appended entry is forced to workInEnd false, so even a descriptor created as
     * finished is still sent.
     */
    public synchronized void addNewMessagaSendChat(NewReceiveMessToSend newReceiveMessToSend) {
        boolean find_id = false;
        for (int inx = 0; inx < listWorkChatSend.size(); inx++) {
            if (listWorkChatSend.get(inx).id_message.equals(newReceiveMessToSend.id_message)) {
                find_id = true;
            }
        }
        if (!find_id) {
            listWorkChatSend.add(newReceiveMessToSend);
            listWorkChatSend.get(listWorkChatSend.size() - 1).workInEnd = false;
        }
    }

    /**
     * The duplicate check covers both queues: an id already in the chat queue is not added for
     * service sending. addNewMessagaSendChat, by contrast, looks only at the chat queue.
     */
    public synchronized void addNewMessagaSendService(NewReceiveMessToSend newReceiveMessToSend) {
        boolean find_id = false;
        for (int inx = 0; inx < listWorkServiceSend.size(); inx++) {
            if (listWorkServiceSend.get(inx).id_message.equals(newReceiveMessToSend.id_message)) {
                find_id = true;
            }
        }
        if (listWorkChatSend != null) {
            if (listWorkChatSend.size() > 0) {
                for (int inx = 0; inx < listWorkChatSend.size(); inx++) {
                    if (listWorkChatSend.get(inx).id_message.equals(newReceiveMessToSend.id_message)) {
                        find_id = true;
                    }
                }
            }
        }

        if (!find_id) {
            listWorkServiceSend.add(newReceiveMessToSend);
            listWorkServiceSend.get(listWorkServiceSend.size() - 1).workInEnd = false;
        }
    }


    /**
     * Queue entry naming a stored message and its recipient. The message body and attachments are
     * loaded from the store only when a task starts for it.
     */
    public class NewReceiveMessToSend {
        String id_message = "";
        /**
         * Recipient id. It is the destination of every packet, the lookup key for the recipient's
         * encoding key, and the grouping key used to close a failed recipient's later entries.
         */
        String uid_chater = "";
        /**
         * Chat id whose stored settings decide whether the one-read message types are used.
         */
        String id_chat = "";
        /**
         * Recipient display name, used in the delivery notification and in the success broadcast.
         */
        String name_chater = "";
        int again_send_cnt = 0;
        /**
         * True once the entry is delivered, abandoned or cancelled; the looper methods skip
         * entries that have it set.
         */
        boolean workInEnd = false;

        public NewReceiveMessToSend(String id_message, String uid_chater, String id_chat, String name_chater, boolean workInEnd) {
            this.id_message = id_message;
            this.uid_chater = uid_chater;
            this.id_chat = id_chat;
            this.name_chater = name_chater;
            this.workInEnd = workInEnd;
        }
    }

    /**
     * On success only the finished entry is closed. On failure, that entry and every later entry
     * with the same uid_chater are closed, so queued messages to an unreachable recipient are not
     * each tried again. Example: with queue A→u1, B→u2, C→u1, a failure at index 0 closes A and C
     * and leaves B pending.
     */
    public synchronized void endMessageSendChat(int index, boolean sendTrue) {
        if (sendTrue) {
            listWorkChatSend.get(index).workInEnd = true;
        } else {
            // The scan starts at the failed index and compares against that entry's uid_chater.
            // The failed entry therefore closes itself, and earlier entries are left as they are.
            for (int inx = index; inx < listWorkChatSend.size(); inx++) {
                if (listWorkChatSend.get(index).uid_chater.equals(listWorkChatSend.get(inx).uid_chater)) {
                    listWorkChatSend.get(inx).workInEnd = true;
                }
            }
        }
    }


    /**
     * Service-queue counterpart of endMessageSendChat, with the same rules for success and for
     * closing a recipient's entries on failure.
     */
    public synchronized void endMessageSendService(int index, boolean sendTrue) {
        if (sendTrue) {
            listWorkServiceSend.get(index).workInEnd = true;
        } else {
            for (int inx = index; inx < listWorkServiceSend.size(); inx++) {
                if (listWorkServiceSend.get(index).uid_chater.equals(listWorkServiceSend.get(inx).uid_chater)) {
                    listWorkServiceSend.get(inx).workInEnd = true;
                }
            }
        }
    }

    /**
     * A new task is built for every launch, because an AsyncTask instance can run only once.
     * execute uses AsyncTask's serial default executor, so a chat task and a service task wait for
     * each other rather than overlapping.
     */
    public void TaskReceiver(NewReceiveMessToSend new_message_receive, int index_in_array_work, Boolean type_sender_chat) {
        MessageSendTask messageSendTask = new MessageSendTask(new_message_receive, index_in_array_work, type_sender_chat);
        messageSendTask.execute();
    }


    /**
     * Polling thread tied to one queue by typeSender. It calls the matching looper once a second,
     * keeps going while that queue is busy, and stops the service when idle. An instance cannot be
     * restarted, so onStartCommand creates a new one whenever the old one has left its loop.
     */
    public class LisenThreadForSend extends Thread {
        private boolean typeSender; //true chat ; false service
        /**
         * Idle polls since the queue was last seen busy. This thread resets it when the busy flag
         * is up, and the looper methods reset it whenever they launch a task.
         */
        int timerWait = 0;
        /**
         * True only while run is inside its loop. onStartCommand reads it to decide whether to
         * replace the thread, and the other listener reads it before stopping the service.
         */
        private boolean workThread = false;
        /**
         * Checked once per poll, after the scan. onStartCommand and onDestroy also interrupt the
         * thread, so the sleep ends early and the flag is seen after one more scan.
         */
        private boolean stopRequest = false;

        public LisenThreadForSend(boolean type_chat_true) {
            setTypeSender(type_chat_true);
        }

        public boolean getTypeSender() {
            return typeSender;
        }

        public void setTypeSender(boolean typeSender) {
            this.typeSender = typeSender;
        }

        public boolean getStateThread() {
            return workThread;
        }

        public void setStopThread(boolean stop) {
            stopRequest = stop;
        }

        @Override
        public synchronized void start() {
            super.start();
            Log.d(LOG_TAG, "[LisenThreadForSend] start type chat [" + getTypeSender() + "]");
        }

        /**
         * Polls once a second. The idle counter resets while a send is running, so the thread
         * exits after about 7 idle seconds. The 100-loop limit only triggers while the counter is
         * 0 after a loop, meaning the queue is busy. On exit it stops the whole service, unless
         * the other listener is still in its loop (that one stops the service when it exits).
         */
        @Override
        public void run() {
            // Fresh counters for this run. timeElapsed is a service field, so starting either
            // listener sets the limit for both.
            timerWait = 0;
            timeElapsed = 7;
            // Counts polls that end with the countdown at 0. It is never reset during a run, so
            // busy stretches separated by idle polls add up toward the limit of 100.
            int countLoopIWait = 0;
            workThread = true;

            // With no activity, timerWait reaches 7 after seven one-second sleeps and the loop
            // ends. A busy flag or a task launch keeps pulling it back to 0.
            while (timerWait < timeElapsed) {

                try {
                    // An interrupt ends the sleep early and is only logged. The loop then
                    // continues into the scan and checks stopRequest afterwards.
                    sleep(1000);
                } catch (InterruptedException ie) {
                    Log.d(LOG_TAG, "[LisenThreadForSend] sleep error[" + ie.getMessage() + "]");
                }

                timerWait++;

                if (typeSender) {
                    // Checked before the scan, so a send that is still running holds the countdown
                    // at 0 for this poll.
                    if (getStateWork()) {
                        timerWait = 0;
                    }
                    // The scan runs on every poll, busy or not, so a pending entry starts on the
                    // first poll after the running task clears the flag.
                    looperMessage();
                } else {
                    if (getStateWorkService()) {
                        timerWait = 0;
                    }
                    looperMessageService();
                }

                // A stop request ends the loop right after the scan. The exit code below still
                // runs, including the check that may stop the service.
                if (stopRequest) {
                    Log.d(LOG_TAG, "[LisenThreadForSend] stopRequest = true");
                    workThread = false;
                    break;
                }
                Log.d(LOG_TAG, "[LisenThreadForSend] Wait сообщения от пользователя [" + String.valueOf(timeElapsed - timerWait) + "]");
                // With timeElapsed at 7, the difference is 7 only when timerWait is 0. Example:
                // about 100 one-second polls with a send in progress end this run, even if the
                // queue still holds entries.
                if (timeElapsed-timerWait==7) {
                    countLoopIWait++;
                    if (countLoopIWait==100){
                        break;
                    }
                }
            }
            // Cleared before looking at the other listener, so that one, when it exits later, sees
            // this listener as stopped and stops the service itself.
            workThread = false;
            super.run();
            LisenThreadForSend other = typeSender ? lisenMessageForSendService : lisenMessageForSendChat;
            if (other == null || !other.getStateThread()) {
                // stopForeground(true) also removes the service notification. stopSelf lets the
                // system destroy the service once no client is bound, which runs onDestroy.
                ServiceSendMessageThread.this.stopForeground(true);
                ServiceSendMessageThread.this.stopSelf();
            }
            // Marks this instance as stopped, even when it ended by idling.
            setStopThread(true);
        }
    }



    @Override
    public void onCreate() {
        super.onCreate();
        // Allows every operation on the calling thread, network access included. SendMessConnect
        // runs from onStartCommand on the main thread and opens the socket there.
        StrictMode.ThreadPolicy gfgPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(gfgPolicy);

        // The power manager is kept so onStartCommand can recreate the wake lock if the field is
        // null.
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tagLock);
        wakeLock.setReferenceCounted(false); // each start command acquires it, onDestroy releases it once

        // Both listeners exist from here on but are not started. The first start command finds the
        // chosen one outside its loop and replaces it with a fresh, started thread.
        lisenMessageForSendChat = new LisenThreadForSend(true);
        lisenMessageForSendService = new LisenThreadForSend(false);
        if (mHandlerTimeReq == null) {
            mHandlerTimeReq = new Handler();
            mHandlerTimeReq.post(lisenMessageForSendChat);
            mHandlerTimeReq.post(lisenMessageForSendService);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O. On older versions the builder gets an
        // empty channel id, which NotificationCompat does not use there.
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel(notificationManager);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        // Ongoing, minimum-priority notification that shows only the app icon. startForeground
        // ties the service to it under ID_SERVICE for as long as sending goes on.
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(ID_SERVICE, notification);
    }


    /**
     * Registers the service channel and returns its id. The importance given to the constructor is
     * lowered to IMPORTANCE_NONE before registration, so notifications on this channel do not show
     * in the shade. Private visibility hides their content on a secure lock screen.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(NotificationManager notificationManager) {
        String channelId = "Knock System";
        String channelName = "Service send message";
        NotificationChannel channel = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.setImportance(NotificationManager.IMPORTANCE_NONE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(channel);
        return channelId;
    }


    /**
     * Returns the pid of the first running app process the activity manager reports, or 0 when the
     * lookup throws, for example on an empty list. The order of that list decides which process is
     * returned.
     */
    public int GetPidProcess() {
        ActivityManager manager;
        int service1pid = 0;
        try {
            manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            service1pid = manager.getRunningAppProcesses().get(0).pid;
        } catch (
                Exception e) {
            Log.e(LOG_TAG, "[GetPidProcess] erorro [" + e.getMessage() + "]");
            return service1pid;
        }
        return service1pid;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The else branch recreates the lock from the powerManager kept by onCreate, for the case
        // where the field was cleared.
        if (wakeLock != null) {
            wakeLock.acquire();
        } else {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tagLock);
            wakeLock.acquire();
        }
        Log.d(LOG_TAG, "[onStartCommand] запущена служба отправки");

        // A start without id_message queues nothing; it only reconnects the socket further down.
        if (intent.getStringExtra("id_message") != null) {
            //id_message, uid_chater, id_chat, name_chater, workInEnd
            newReceiveMessToSend = new NewReceiveMessToSend(
                    intent.getStringExtra("id_message"),
                    intent.getStringExtra("uid_chater"),
                    intent.getStringExtra("id_chat"),
                    intent.getStringExtra("name_chater"),
                    false
            );
            // The extra defaults to false, so a message intent without type_sender_chat goes to
            // the service queue.
            if (intent.getBooleanExtra("type_sender_chat", false)) {
                // When no listener object exists, the entry is queued before the thread starts, so
                // the thread's first scan, one second later, already sees it.
                if (lisenMessageForSendChat == null) {
                    lisenMessageForSendChat = new LisenThreadForSend(true);
                    addNewMessagaSendChat(newReceiveMessToSend);
                    lisenMessageForSendChat.start();
                    Log.d(LOG_TAG, "[onStartCommand] lisenMessageForSendChat START");

                } else {
                    // A listener still inside its loop is left running and picks up the new entry
                    // on its next poll. A listener outside its loop, either never started or
                    // finishing, is replaced.
                    if (!lisenMessageForSendChat.getStateThread()) {
                        if (lisenMessageForSendChat.isAlive()) {
                            try {
                                // The old thread is flagged, detached from the field and
                                // interrupted, but not joined; the replacement starts at once.
                                lisenMessageForSendChat.setStopThread(true);
                                Thread dummy = lisenMessageForSendChat;
                                lisenMessageForSendChat = null;
                                dummy.interrupt();
                            } catch (Exception e) {
                                Log.e(LOG_TAG, "[onStartCommand] interrupt Thread [" + e.getMessage() + "]");
                            }
                        }
                        lisenMessageForSendChat = new LisenThreadForSend(true);
                        lisenMessageForSendChat.start();
                    }

                    // Queued after the new thread starts; that thread's first scan comes only
                    // after its one-second sleep.
                    addNewMessagaSendChat(newReceiveMessToSend);
                    Log.d(LOG_TAG, "[onStartCommand] state Thread [" + lisenMessageForSendChat.getStateThread() + "]");
                }
                Log.d(LOG_TAG, "[onStartCommand] addNewMessagaSendChat ADD newReceiveMessToSend");
            } else {
                // Same replacement and queuing rules as the chat branch, applied to the service
                // listener. addNewMessagaSendService also rejects ids that are already in the chat
                // queue.
                if (lisenMessageForSendService == null) {
                    lisenMessageForSendService = new LisenThreadForSend(false);
                    addNewMessagaSendService(newReceiveMessToSend);
                    lisenMessageForSendService.start();
                    Log.d(LOG_TAG, "[onStartCommand] lisenMessageForSendService START");

                } else {
                    if (!lisenMessageForSendService.getStateThread()) {
                        if (lisenMessageForSendService.isAlive()) {
                            try {
                                lisenMessageForSendService.setStopThread(true);
                                Thread dummy = lisenMessageForSendService;
                                lisenMessageForSendService = null;
                                dummy.interrupt();
                            } catch (Exception e) {
                                Log.e(LOG_TAG, "[onStartCommand] interrupt Thread [" + e.getMessage() + "]");
                            }
                        }
                        lisenMessageForSendService = new LisenThreadForSend(false);
                        lisenMessageForSendService.start();
                    }
                    addNewMessagaSendService(newReceiveMessToSend);
                    Log.d(LOG_TAG, "[onStartCommand] state Thread [" + lisenMessageForSendService.getStateThread() + "]");
                }
                Log.d(LOG_TAG, "[onStartCommand] addNewMessagaSendService ADD newReceiveMessToSend");
            }
        }
        // Runs on every start command, with or without a message, and assigns a newly connected
        // socket to datagramSocket.
        messenge_in_active = SendMessConnect();
        // If the process is killed, the service is not recreated until the next start command, and
        // the queued entries, held only in memory, are not restored.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        synchronized (wakeLock) {
            if (wakeLock != null) {
                Log.d(LOG_TAG, "Releasing wakelock");
                try {
                    // Any error from release, such as releasing a lock that is not held, is
                    // swallowed so the rest of the shutdown still runs.
                    wakeLock.release();
                } catch (Throwable th) {
                }
            } else {
                Log.e(LOG_TAG, "Wakelock reference is null");
            }
        }


        try {
            Thread.sleep(1000);
        } catch (InterruptedException ie) {
            Log.d(LOG_TAG, "[onDestroy] sleep error[" + ie.getMessage() + "]");
        }

        // Each listener is flagged, detached and interrupted. The interrupt ends its one-second
        // sleep; it then scans once more and sees stopRequest.
        if (lisenMessageForSendChat != null) {
            lisenMessageForSendChat.setStopThread(true);
            Thread dummy = lisenMessageForSendChat;
            lisenMessageForSendChat = null;
            dummy.interrupt();
        }

        if (lisenMessageForSendService != null) {
            lisenMessageForSendService.setStopThread(true);
            Thread dummy = lisenMessageForSendService;
            lisenMessageForSendService = null;
            dummy.interrupt();
        }
        // Removes the foreground notification in case the listener's exit path has not already
        // done so.
        ServiceSendMessageThread.this.stopForeground(true);
        Log.d(LOG_TAG, "[onDestroy]  onDestroy");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding marks the chat screen as visible until onUnbind, and every client receives the
        // same stub.
        chat_activity_visible = true;
        Log.d(LOG_TAG, "[onBind]  connect");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        chat_activity_visible = false;
        Log.d(LOG_TAG, "[onUnbind]  disconnect");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        chat_activity_visible = true;
        Log.d(LOG_TAG, "[onRebind]  reconnect");
        super.onRebind(intent);
    }

    /**
     * Whole days from d1 to d2: the millisecond difference divided by 86,400,000, truncated toward
     * zero. So 36 hours give 1 and minus 36 hours give -1.
     */
    public int daysBetween(Date d1, Date d2) {
        return (int) ((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
    }

    public boolean SendMessConnect() {
        Boolean true_connect = true;
        try {
            // ReadIpServers fills the static ProvideBase.ipserver array. If it throws, the error
            // is only logged and the previous ip_address is used.
            mProvideBase.ReadIpServers();
            ip_address = ProvideBase.ipserver;
        } catch (Exception e) {
            Log.e(LOG_TAG, "[onCreate] ReadIpServers ошибка загрузки [" + e.getMessage() + "]");
        }
        Log.d(LOG_TAG, "[SendMessConnect] ip_address [" + ciTS.ToString(ip_address) + "]");
        try {
            // A new socket on an ephemeral local port. connect fixes the server as the only peer,
            // so send needs no address and receive accepts datagrams only from that server.
            datagramSocket = new DatagramSocket();
            datagramSocket.setBroadcast(false);
            // Initial 200 ms timeout; every task step sets its own timeout before receiving.
            datagramSocket.setSoTimeout(200);
            // InetAddress.getByAddress performs no lookup. It throws UnknownHostException only for
            // an array whose length is neither 4 nor 16.
            datagramSocket.connect(InetAddress.getByAddress(ip_address), 50005);
        } catch (SocketException e) {
            true_connect = false;
            Log.e(LOG_TAG, "[SendMessConnect] DatagramSocket Error [" + e.getMessage() + "]");
        } catch (UnknownHostException e) {
            true_connect = false;
            Log.e(LOG_TAG, "[SendMessConnect] DatagramSocket UnknownHostException [" + e.getMessage() + "]");
        }
        Log.d(LOG_TAG, "[SendMessConnect] Подключились к серверу");
        // False only when one of the two caught exceptions occurred; a failed server-address read
        // does not change the result.
        return true_connect;
    }

    /**
     * Disconnects and closes the shared socket. A task that uses it afterwards gets an exception
     * on send or receive, which the task treats as a failed attempt.
     */
    public void SendMessDisconnect() {
        if (datagramSocket != null) {
            datagramSocket.disconnect();
            datagramSocket.close();
        }
        Log.d(LOG_TAG, "[SendMessageTask][SendMessDisconnect] Отключились от сервера");
    }

    /**
     * Parses both strings with the pattern yyyy-MM-dd in the default time zone and returns true
     * only when the resulting dates are equal. Parsing reads from the start and ignores trailing
     * text, and the formatter is lenient, so out-of-range day numbers roll over. Any parse error
     * is printed and gives false.
     */
    public boolean CompareDates(String date1, String date2) {
        Boolean DateTrue = false;
        try {
            String pattern = "yyyy-MM-dd";
            SimpleDateFormat formatter = new SimpleDateFormat(pattern);
            Date Date1 = formatter.parse(date1);
            Date Date2 = formatter.parse(date2);
            if (Date1 != null && Date2 != null) {
                if (Date1.equals(Date2)) {
                    DateTrue = true;
                } else {
                    DateTrue = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DateTrue;
    }


    private final IRemInterfaceSendService.Stub binder = new IRemInterfaceSendService.Stub() {
        // Reports the pid of the process making the current binder call.
        public int getPid() {
            return getCallingPid();
        }

        // Lets a client set the visibility flag directly, whatever the bind state.
        public void setChatTrue(boolean set_true) {
            chat_activity_visible = set_true;
        }

        // This queues a new entry, as onStartCommand does, in the chat or the service queue; a
        // listener already running sends it.
        public void newMessageSend(String id_message_bind, String id_chat_bind, String uid_chater_bind, String name_chater_bind, boolean type_sender_chat) {
            //Получаем id
            newReceiveMessToSend = new NewReceiveMessToSend(id_message_bind, uid_chater_bind, id_chat_bind, name_chater_bind, false);
            // The parameter order here is message, chat, uid, name, while the descriptor's
            // constructor takes message, uid, chat, name; the call above matches them by name.
            if (type_sender_chat) {
                addNewMessagaSendChat(newReceiveMessToSend);
            } else {
                addNewMessagaSendService(newReceiveMessToSend);
            }

            Log.d(LOG_TAG, "[IRemInterfaceSendService.Stub] " + " [newMessageSend]");
        }
    };


    //ЗАпускаем задачу по отправки сообщения
    private class MessageSendTask extends AsyncTask<String, Integer, Integer> {
        /**
         * The queue entry itself, not a copy, so onCancelled sets workInEnd on it directly.
         */
        NewReceiveMessToSend new_message_receive;
        /**
         * Stored message loaded in onPreExecute; if it is null, the task is cancelled before
         * anything is sent.
         */
        AllMessReceive messReceiveSend = null;
        /**
         * Default settings, replaced by the chat's stored settings; OneReadChat selects the
         * one-read message type codes.
         */
        ChatSettingValues chatSettingValues = new ChatSettingValues();
        /**
         * UTF-8 bytes of the message text, which are split into 124-byte text chunks.
         */
        byte[] message_normal;
        String textSendMessage;
        /**
         * Packet builders reused across calls; each builder method sets every field it relies on
         * before serializing.
         */
        TPacketF mTPacketF = new TPacketF();
        TPacketSys mTPacketAnswer = new TPacketSys();
        TPacketFLite mTPacketFLite = new TPacketFLite();
        /**
         * Sender id, taken from the store when background work starts and placed in every packet
         * as the sender.
         */
        private String myOpenId = "";
        private double time_elapsed = 0;
        private long time_begin = 0;
        private double speed_in_kb = 0;
        private String speed_upload = "0 kB";

        /**
         * File part size in bytes. It stays 780 unless testMaxSendPacket runs, which happens only
         * after a ready answer and only when files are attached.
         */
        int packetmax = 780;


        private int thread_cnt = 1; //количество потоков
        /**
         * Number of parts buffered in the current batch; reset to 0 after each batch check.
         */
        private int thread_cur = 0; //Текущий поток
        /**
         * Batch size: how many file parts go out before a batch check. testMaxSendPacket sets it
         * to 64000 / (part size + 260), for example 64000 / 1024 = 62 for 764-byte parts.
         * doInBackground lowers it to the total part count when that is smaller.
         */
        private int thread_max = 50; //максимум потоков
        private int thread_all = 0; //Всего количество частей файла
        /**
         * First part number of the current batch, sent as sumpack in the type 6 batch check.
         */
        private int thread_sum = 0;

        //повтор отправки пакета если 8
        private boolean next_thread = false;
        /**
         * Set by a type 8 reply that names a missing part; repeat_numpack holds that part's
         * number. next_thread, just above, ends the batch check loop.
         */
        private boolean repeat_pack = false;
        private int repeat_numpack = 0;

        /**
         * Parallel lists holding the bytes and numbers of the parts sent in the current batch.
         * They are kept for resends until the batch check ends, and both number lists receive the
         * same part number.
         */
        private ArrayList<byte[]> bufferPartFile = new ArrayList<byte[]>();//Массив из байтовых массивов;
        private ArrayList<Integer> bufferCurrentNum = new ArrayList<Integer>();//номера частей в буфере
        private ArrayList<Integer> bufferPartFileNum = new ArrayList<Integer>();//сквозной счетчик частей фалов

        /**
         * Per-step acknowledgment flag. Each step clears it and sets it only when its expected
         * reply arrives, and the next step runs only if it is true.
         */
        private boolean messenge_in_true_send = false;

        /**
         * Becomes true only on the type 35 receipt reply; onPostExecute decides between success
         * and failure from this flag alone.
         */
        private boolean messenge_success = false;
        private boolean part_message_success = false;

        /**
         * Running packet number over text chunks and file parts. It is the progress value, and the
         * numpack of text packets and file name packets.
         */
        int CurrentPack = 0; //Текукщий пакет
        /**
         * Number of 124-byte text chunks, at least 1; for example, 300 bytes give 3.
         */
        int AllCurrentPack = 1; //Всего пакетов текста по 124 байта
        /**
         * Total file parts over all attachments at the current part size.
         */
        int SumNumber = 0;
        /**
         * Text chunks plus file parts. It is sent as sumpack in every text packet and used as the
         * progress maximum. Example: 3 text chunks, plus files of 1000 and 200 bytes at 780 bytes
         * per part, give 3 + 2 + 1 = 6.
         */
        int CountAllMess = 0; //Всего пакетов

        int LenMessage = 0; //Длина сообщения в байтах


        Charset UTF8_CHARSET = Charset.forName("UTF-8");
        private boolean stopeSendMessage = false;
        /**
         * Raised when a batch check or a resend gets no decisive answer after ten attempts; the
         * next file part sees it and abandons the message.
         */
        private boolean breakSendMessage = false;

        /**
         * Attachment paths; an empty or null list means a text-only message with no progress
         * notification.
         */
        ArrayList<String> fileListSend = new ArrayList<String>();
        boolean notify_progress_visible = true;

        /**
         * Message type code for text packets, set by LoadChatMessageSettings to 1, 31, 51 or 52.
         * Codes 31 and 52 make SenderPacket encode the text with the recipient key.
         */
        int TypeMess = 1;//тип сообщения на отправку
        /**
         * Recipient key loaded for uid_chater; a key equal to the empty string selects the plain
         * variants.
         */
        String UidKeyDefense = "";

        /**
         * Index of the entry in its queue, passed back to endMessageSendChat or
         * endMessageSendService.
         */
        int index_message_array = 0;

        boolean type_sender_chat = true;

        /**
         * Token, stored key and salt, and the key and salt that prefWork derives from them. The
         * derived pair encrypts and decrypts every datagram, and the token fills the leading bytes
         * of each one.
         */
        private String myToken = "";
        private String myAesKey = "";
        private String myAesSalt = "";
        private String realAesKey = ""; //User key
        private String realAesSalt = ""; //User Salt

        /**
         * count_true goes back to 0 on every decoded 112-byte reply, so it holds the timeouts
         * since the last answer; count_fail keeps growing for the whole task.
         */
        int count_true= 0;
        int count_fail = 0;

        /**
         * Progress notification, created only when files are attached.
         */
        NotifyAllProgress notifyAllProgress;//оповещение

        public MessageSendTask(NewReceiveMessToSend newReceiveMessToSend, int index_message, boolean type_sender_chat_true) {
            new_message_receive = newReceiveMessToSend;
            index_message_array = index_message;
            type_sender_chat = type_sender_chat_true;
        }


        //Тестирум максимальный пакет
        public int testMaxSendPacket() {
            // Probes payload sizes in rising order with type 5 file packets; a size passes when a
            // 112-byte reply decodes to type 55. Probing stops at the first send or receive
            // failure, including the 100 ms timeout, or after all eight sizes. The result is one
            // size below the largest passing one, or 764 if nothing larger passed. Example: 764,
            // 1200 and 1750 pass and 3926 times out, so the best is 1750, the result is 1200, and
            // thread_max becomes 64000 / 1460 = 43.
            int cnt_try = 0;
            Date SendDate = new Date();
            // Candidate sizes in rising order, up to 65000.
            List<Integer> sizeByte = Arrays.asList(764, 1200, 1750, 3926, 7922, 16104, 32508, 65000);

            int bestSizeSend = 764;
            int k = 0;
            while (cnt_try < sizeByte.size()) {
                cnt_try++;
                Boolean true_recieve = true;

                Random rnd = new Random();
                Log.d(LOG_TAG, "[testMaxSendPacket] sizeByte.get(k) [" + String.valueOf(sizeByte.get(k)) + "] k[" + String.valueOf(k) + "] cnt_try [" + String.valueOf(cnt_try) + "]");
                byte[] dataByteTest = new byte[sizeByte.get(k)];
                for (int j = 0; j < dataByteTest.length; j++) {
                    // Filler bytes with values from 0 to 8.
                    dataByteTest[j] = (byte) rnd.nextInt(9);
                }
                try {
                    // A short 100 ms timeout for each probe, so a size that gets no reply ends
                    // probing quickly.
                    datagramSocket.setSoTimeout(100);
                } catch (SocketException e) {
                    Log.e(LOG_TAG, "[testMaxSendPacket][setSoTimeout][error][" + e.getMessage() + "]");
                }
                try {
                    // numpack and sumpack are 0. The datagram is larger than the probe size by the
                    // 149-byte header, the encryption and the 32-byte token area.
                    datagramSocket.send(SenderPacketFile(
                            myOpenId,
                            new_message_receive.uid_chater,
                            0,
                            0,
                            (byte) 5,
                            SendDate,
                            dataByteTest
                    ));
                } catch (Exception e) {
                    Log.e(LOG_TAG, "[testMaxSendPacket][send][error] 5 запрос [" + e.getMessage() + "]");
                    true_recieve = false;
                }

                //чекаем ответ
                try {
                    datagramSocket.receive(pack);
                } catch (IOException e) {
                    Log.e(LOG_TAG, "[testMaxSendPacket][receive][error] 5 [" + e.getMessage() + "]");
                    true_recieve = false;
                }
                Log.d(LOG_TAG, "[try] receive N[" + String.valueOf(cnt_try) + "]");
                if (true_recieve) {
                    // Only 112-byte replies are decoded. A reply of another length or type uses up
                    // the size without counting it, and probing moves on.
                    if (pack.getLength() == 112) {
                        if (pack.getLength() < 65534) {
                            mTPacketAnswer = AESpacketSys112(pack.getData());
                            Log.d(LOG_TAG, "[testMaxSendPacket][receive] mSystemTPacketFAnswer FOutc[" + mTPacketAnswer.getFOpenIdString() + "] type[" + String.valueOf(mTPacketAnswer.typepack) + "]");
                            if (mTPacketAnswer.typepack == 55) {
                                if (bestSizeSend < sizeByte.get(k)) {
                                    bestSizeSend = sizeByte.get(k);
                                }
                                Log.d(LOG_TAG, "[testMaxSendPacket][receive] bestSizeSend [" + String.valueOf(bestSizeSend) + "]");
                            }
                        }
                    }
                } else {
                    // The first failed send or receive ends probing; sizes above the last passing
                    // one are not tried.
                    break;
                }
                k++;
                if (k > sizeByte.size() - 1) {
                    break;
                }
            }
            if (bestSizeSend < 764) {
                bestSizeSend = sizeByte.get(0);
            }
            if (bestSizeSend != 764) {
                // Steps back one size from the largest confirmed one; for example, 7922 becomes
                // 3926.
                bestSizeSend = sizeByte.get(sizeByte.indexOf(bestSizeSend) - 1);//уменьшение пакета
            }
            // Integer division: 1200 gives 64000 / 1460 = 43 parts per batch, and 32508 gives 1.
            thread_max = 64000 / (bestSizeSend+260);
            return bestSizeSend;
        }



        @Override
        protected void onPreExecute() {
            // Cancelling here sends the task to onCancelled instead of doInBackground and
            // onPostExecute. setMessageChatUpdate(true) is called first, as onPostExecute would
            // call it.
            messReceiveSend = mProvideBase.LoadChatMessageOne(new_message_receive.id_message);
            if (messReceiveSend == null) {
                mProvideBase.setMessageChatUpdate(true);//Разрешаем идти следующему сообщению
                cancel(true);
            }
            //Ошибка в сообщении с текстом и файлом
            if (messReceiveSend != null) {
                // Non-short-circuit &: a message with neither text nor files is cancelled the same
                // way.
                if ((messReceiveSend.MessageText == null) & (messReceiveSend.FileList == null)) {
                    mProvideBase.setMessageChatUpdate(true);//Разрешаем идти следующему сообщению
                    cancel(true);
                }
            }

            // Runs even after a cancel. It loads the credentials, recipient key and message type
            // that every packet builder uses.
            LoadChatMessageSettings(new_message_receive.uid_chater, new_message_receive.id_chat);

            if (messReceiveSend != null) {
                if (messReceiveSend.getMessageText() != null) {
                    textSendMessage = messReceiveSend.getMessageText();
                }
            }

            // A message with only files gets an empty text, so one empty text chunk still goes out
            // before the files.
            if (textSendMessage == null) {
                textSendMessage = "";
            }
            String message_in_edit = textSendMessage;
            // The byte count, not the character count, sizes the chunks; a character outside ASCII
            // takes two to four bytes.
            message_normal = new byte[message_in_edit.getBytes(UTF8_CHARSET).length];
            message_normal = message_in_edit.getBytes(UTF8_CHARSET);

            if (messReceiveSend != null) {
                if (messReceiveSend.FileList != null) {
                    fileListSend = messReceiveSend.FileList;
                }
            }

            // Puts the send state back to its starting values before background work begins.
            messenge_success = false;
            part_message_success = false;
            messenge_in_true_send = false;
            CurrentPack = 0; //Текукщий пакет
            AllCurrentPack = 1; //Всего пакетов текста
            SumNumber = 0;
            CountAllMess = 0; //Всего пакетов
            super.onPreExecute();
        }

        //Создаем сообщение
        @Override
        protected Integer doInBackground(String... parameter) {
            // Runs the send protocol on the background thread: a type 4 readiness handshake, then
            // each 124-byte text chunk acknowledged by type 3, then for each file a type 32 name
            // acknowledged by type 2 and its parts in type 30 batches confirmed through type 6
            // checks, and finally a type 34 receipt request answered by type 35. A step without
            // its expected reply skips all later steps. This single timestamp gives every text and
            // file packet the same FUidm.
            Date SendDate = new Date();
            // Set true here, so the readiness loop below always runs.
            messenge_in_active = true;
            myOpenId = mProvideBase.openid;

            Boolean true_recieve = true;
            time_begin = System.currentTimeMillis();

            //если true то готов слушать или имеет подключение
            int cnt_try = 0;
            if (messenge_in_active) {
                // Up to eleven attempts, cnt_try 1 to 11, each with a timeout 200 ms longer than
                // the last: 200, 400 … 2200 ms, about 13.2 s in all when nothing answers.
                while (cnt_try <= 10) {
                    cnt_try++;
                    true_recieve = true;

                    try {
                        datagramSocket.setSoTimeout(cnt_try * 200);
                    } catch (SocketException e) {
                        Log.e(LOG_TAG, "[doInBackground][setSoTimeout][error] 4 [" + e.getMessage() + "]");
                    }
                    try {
                        datagramSocket.send(SenderPacketSystem(
                                myOpenId,
                                new_message_receive.uid_chater,
                                "",
                                (byte) 4
                        ));
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "[doInBackground][send][error] 4 запрос [" + e.getMessage() + "]");
                        true_recieve = false;
                    }
                    Log.d(LOG_TAG, "[doInBackground] отправляем подготовку к сообщению [4]");

                    //чекаем ответ
                    try {
                        datagramSocket.receive(pack);
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "[doInBackground][receive][error] 4 [" + e.getMessage() + "]");
                        // Timeouts ("Poll timed out") count toward count_true and other errors
                        // toward count_fail. onPostExecute compares the two to pick which not-sent
                        // toast to show. An error without a message counts toward count_fail.
                        if (!"Poll timed out".equals(e.getMessage())) {
                            count_fail++;
                        } else {
                            count_true++;
                        }
                        true_recieve = false;
                    }
                    Log.d(LOG_TAG, "[try] receive N[" + String.valueOf(cnt_try) + "]");
                    // A decoded reply of another type is ignored without resetting the attempts,
                    // so the handshake keeps counting down.
                    if (true_recieve) {
                        if (pack.getLength() == 112) {
                            if (pack.getLength() < 65534) {
                                mTPacketAnswer = AESpacketSys112(pack.getData());
                                Log.d(LOG_TAG, "[receive] mSystemTPacketFAnswer FOutc[" + mTPacketAnswer.getFOpenIdString() + "] type[" + String.valueOf(mTPacketAnswer.typepack) + "]");
                                count_true = 0;
                                if (mTPacketAnswer.typepack == 4) {
                                    messenge_in_true_send = true; //готов
                                    Log.d(LOG_TAG, "[doInBackground][receive] получили ответ готовности");
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // Size probing runs only after a ready answer and only when files are attached;
            // otherwise packetmax stays 780.
            if (messenge_in_true_send) {
                if (fileListSend != null) {
                    if (fileListSend.size() > 0) {
                        packetmax = testMaxSendPacket();
                        Log.d(LOG_TAG, "[doInBackground][receive] нашли максимальный пакет packetmax [" + packetmax + "] и количество макс частей [" + thread_max + "]");
                    }
                }
            }


            LenMessage = message_normal.length;

            // The decoded and trimmed text is used only for logging.
            String messageText = new String(message_normal, StandardCharsets.UTF_8);
            messageText = messageText.trim();

            // Text is cut by bytes, not characters. 300 bytes give ceil(300 / 124.0) = 3 chunks of
            // 124, 124 and 52 bytes; 124 bytes or fewer stay one chunk.
            if (LenMessage > 124) {
                AllCurrentPack = (int) Math.ceil(LenMessage / 124.0);
                Log.d(LOG_TAG, "[prepareMessage] AllPACK [" + AllCurrentPack + "] [" + messageText + "] LenMessage [" + String.valueOf(LenMessage) + "]");
            } else {
                Log.d(LOG_TAG, "[prepareMessage] AllPACK [" + AllCurrentPack + "] [" + messageText + "]  LenMessage [" + String.valueOf(LenMessage) + "] ");
            }

            if (fileListSend != null) {
                if (fileListSend.size() > 0) {
                    // Counts the parts of each file at the current part size; 2000 bytes at 780
                    // give ceil(2.56) = 3 parts. A missing or empty file has length 0 and adds
                    // none.
                    for (int n = 0; n < fileListSend.size(); n++) {
                        File file = new File(fileListSend.get(n));

                        int size = (int) file.length();
                        float cntsize = (float) size / (float) packetmax;
                        int CurrPackFile = (int) Math.ceil(cntsize);
                        SumNumber = SumNumber + CurrPackFile;
                    }
                    // When the total reaches the batch size, thread_max keeps its value; otherwise
                    // it shrinks to the total, so each file's parts fit in a single batch.
                    if (SumNumber >= thread_max) {
                        thread_cnt = (int) Math.ceil((float) (SumNumber / thread_max));
                        thread_all = SumNumber;
                    } else {
                        thread_cnt = 1;
                        thread_max = SumNumber;
                        thread_all = SumNumber;
                    }
                    Log.d(LOG_TAG, "[prepareMessage] SumNumber количество частей файлов = [" + String.valueOf(SumNumber) + "] ---");
                } else {
                    // The progress notification is shown only for messages with files.
                    notify_progress_visible = false;
                }
            }

            if (fileListSend == null) {
                notify_progress_visible = false;
            }

            // Example: 3 text chunks and 3 file parts give 6, which becomes the sumpack of every
            // text packet.
            CountAllMess = AllCurrentPack + SumNumber;
            CurrentPack = 0;

            // The notification's maximum is the full packet count, so text chunks and file parts
            // both advance it.
            if (notify_progress_visible) {
                notifyAllProgress = new NotifyAllProgress();
                notifyAllProgress.createNotification(messReceiveSend.getNameUser(), getResources().getString(R.string.new_send_message), messReceiveSend.getIdMessage(), CountAllMess);
                notifyAllProgress.visibleNotify();
            }

            Log.d(LOG_TAG, "[prepareMessage] SumNumber количество частей всего[" + String.valueOf(CountAllMess) + "] ---");


            if (stopeSendMessage) {
                messenge_in_active = false;
                messenge_success = false;
                messenge_in_true_send = false;
            }

            // Without a ready answer nothing is sent and messenge_success stays false, which
            // onPostExecute reports as a failure.
            if (!messenge_in_true_send) {
                messenge_in_active = false;
                Log.d(LOG_TAG, "[receive] пользователь не готов получить сообщение");
            }


            if (messenge_in_active) {
                // Cleared so that the text loop's per-chunk acknowledgment starts unset.
                messenge_in_true_send = false;
                countSendMessage:
                for (int i = 0; i < AllCurrentPack; i++) { //для каждой части сообщения по 124 байта
                    if (stopeSendMessage) {
                        messenge_in_active = false;
                        messenge_in_true_send = false;
                        messenge_success = false;
                    }
                    CurrentPack++;
                    // Publishes the running packet number for the notification and the speed
                    // estimate.
                    publishProgress(CurrentPack);
                    Log.d(LOG_TAG, "[doInBackground] FOR NumPack[" + CurrentPack + "] of [" + AllCurrentPack + "]");

                    byte[] txtmess;
                    // The last chunk takes the remainder: with 300 bytes, the third chunk copies
                    // 300 - 2 × 124 = 52 bytes from offset 248. A single chunk copies the whole
                    // text from offset 0.
                    if (CurrentPack == AllCurrentPack) {
                        if (i == 0) {
                            txtmess = new byte[message_normal.length];
                        } else {
                            txtmess = new byte[message_normal.length - (CurrentPack - 1) * 124];
                        }
                        System.arraycopy(message_normal, (CurrentPack - 1) * 124, txtmess, 0, txtmess.length);
                        String partText = new String(txtmess, StandardCharsets.UTF_8);
                        partText = partText.trim();
                        Log.d(LOG_TAG, "[doInBackground] txt [" + partText + "] txtmess length[" + String.valueOf(txtmess.length) + "] ");

                    } else {
                        // A middle chunk copies exactly 124 bytes, starting at offset i × 124.
                        txtmess = new byte[124];
                        System.arraycopy(message_normal, i * 124, txtmess, 0, txtmess.length);
                        String partText = new String(txtmess, StandardCharsets.UTF_8);
                        partText = partText.trim();
                        Log.d(LOG_TAG, "[doInBackground] <> txt [" + partText + "] txtmess length[" + String.valueOf(txtmess.length) + "]");
                    }

                    //text отправляем
                    int cnt_try1 = 0;
                    // Same eleven-attempt scheme with rising timeouts as the handshake.
                    while (cnt_try1 <= 10) {
                        true_recieve = true;
                        Log.d(LOG_TAG, "[doInBackground][sendtext] CurrentPack [" + String.valueOf(CurrentPack) + "] of [" + String.valueOf(CountAllMess) + "] myOpenId [" + myOpenId + "] of [" + new_message_receive.uid_chater + "]");
                        cnt_try1++;
                        try {
                            datagramSocket.setSoTimeout(cnt_try1 * 200);
                        } catch (SocketException e) {
                            Log.e(LOG_TAG, "[doInBackground][sendtext][setSoTimeout] [" + e.getMessage() + "]");
                        }
                        try {
                            // numpack is this chunk's running number and sumpack the whole
                            // message's packet count; TypeMess selects plain or encoded text.
                            datagramSocket.send(SenderPacket(
                                    myOpenId,
                                    new_message_receive.uid_chater,
                                    txtmess,
                                    CurrentPack,
                                    CountAllMess,
                                    (byte) TypeMess,
                                    SendDate
                            ));
                        } catch (Exception e) {
                            Log.e(LOG_TAG, "[doInBackground][sendtext][send][error] [" + e.getMessage() + "]");
                            true_recieve = false;
                        }

                        //чекаем ответ
                        try {
                            datagramSocket.receive(pack);
                        } catch (IOException e) {
                            Log.e(LOG_TAG, "[doInBackground][sendtext][receive][error] [" + e.getMessage() + "]");
                            true_recieve = false;
                            if (!"Poll timed out".equals(e.getMessage())) {
                                count_fail++;
                            } else {
                                count_true++;
                            }
                        }
                        Log.d(LOG_TAG, "[doInBackground][sendtext][try] receive N[" + String.valueOf(cnt_try1) + "]");
                        if (true_recieve) {
                            if (pack.getLength() == 112) {
                                if (pack.getLength() < 65534) {
                                    mTPacketAnswer = AESpacketSys112(pack.getData());
                                    Log.d(LOG_TAG, "[receive] FOutc[" + mTPacketAnswer.getFOpenIdString() + "] typepack[" + String.valueOf(mTPacketAnswer.typepack) + "] numpack in ysTxt[" + mTPacketAnswer.getFSysTxtString() + "]");
                                    count_true = 0;
                                    // A type 3 reply counts only when its text echoes this chunk's
                                    // number, such as 2 for the second chunk. Any other type
                                    // resets the attempts to 0, so waiting continues while the
                                    // peer keeps answering. A type 3 reply for another chunk uses
                                    // up an attempt.
                                    if ((mTPacketAnswer.typepack == 3) & (mTPacketAnswer.getFSysTxtString().equals(String.valueOf(CurrentPack)))) {
                                        messenge_in_true_send = true;
                                        break; //Если увидели что пакет пришел, ждать больше не надо выходим из полученя пакета
                                    } else {
                                        if (mTPacketAnswer.typepack != 3) {
                                            cnt_try1 = 0;// пришел другой ответ, обнуляем счетчик попыток
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // An unacknowledged chunk ends the text loop, and the flag, left false, skips
                    // the files and the receipt.
                    if (!messenge_in_true_send) {
                        break countSendMessage;
                    }
                }

                // Files go out only after every text chunk has been acknowledged.
                if (messenge_in_true_send) {
                    if (fileListSend != null) {
                        if (fileListSend.size() > 0) {

                            for (int i = 0; i < fileListSend.size(); i++) {
                                File file = new File(fileListSend.get(i));
                                FileInputStream bufFile = null;

                                //Файл на отправку
                                int size = (int) file.length();
                                try {
                                    bufFile = new FileInputStream(file);
                                } catch (FileNotFoundException e) {
                                    Log.e(LOG_TAG, "[FileListSend] ошибка чтения файла FileInputStream [" + e.getMessage() + "]");
                                    messenge_in_true_send = false; // as a failed file: the message is not sent
                                    break;
                                }

                                // Parts are counted with the same formula as before, from the file
                                // length cast to int.
                                float cntsize = (float) size / (float) packetmax;
                                int CurrPackFile = (int) Math.ceil(cntsize);
                                Log.d(LOG_TAG, "[FileListSend] размер файла [" + size + "] cnt [" + CurrPackFile + "]");


                                //сначала шлем имя фалйа дальше шлем хвосты файлов
                                int cnt_try1 = 0;
                                // Cleared so that only a type 2 reply to the file name lets the
                                // parts go out.
                                messenge_in_true_send = false;
                                cntTryFile:
                                while (cnt_try1 <= 10) {
                                    true_recieve = true;
                                    Log.d(LOG_TAG, "[doInBackground][send filename type 32] myOpenId [" + myOpenId + "] of [" + new_message_receive.uid_chater + "]");
                                    cnt_try1++;
                                    try {
                                        datagramSocket.setSoTimeout(cnt_try1 * 200);
                                    } catch (SocketException e) {
                                        Log.e(LOG_TAG, "[doInBackground][send filename type 32][setSoTimeout] [" + e.getMessage() + "]");
                                    }
                                    try {
                                        // Type 32 carries the file name bytes; numpack is the
                                        // running count reached so far and sumpack is this file's
                                        // part count.
                                        datagramSocket.send(SenderPacket(
                                                myOpenId,
                                                new_message_receive.uid_chater,
                                                file.getName().getBytes(StandardCharsets.UTF_8),
                                                CurrentPack,
                                                CurrPackFile,
                                                (byte) 32,
                                                SendDate
                                        ));
                                    } catch (Exception e) {
                                        Log.e(LOG_TAG, "[doInBackground][send filename type 32][send][error] [" + e.getMessage() + "]");
                                        true_recieve = false;
                                    }

                                    //чекаем ответ
                                    try {
                                        datagramSocket.receive(pack);
                                    } catch (IOException e) {
                                        Log.e(LOG_TAG, "[doInBackground][send filename type 32][receive][error] [" + e.getMessage() + "]");
                                        true_recieve = false;
                                        if (!"Poll timed out".equals(e.getMessage())) {
                                            count_fail++;
                                        } else {
                                            count_true++;
                                        }
                                    }
                                    Log.d(LOG_TAG, "[doInBackground][send filename type 32][try] receive N[" + String.valueOf(cnt_try1) + "]");
                                    if (true_recieve) {
                                        if (pack.getLength() == 112) {
                                            if (pack.getLength() < 65534) {
                                                mTPacketAnswer = AESpacketSys112(pack.getData());
                                                Log.d(LOG_TAG, "[receive][send filename type 32] FOutc[" + mTPacketAnswer.getFOpenIdString() + "] typepack[" + String.valueOf(mTPacketAnswer.typepack) + "]");
                                                count_true = 0;
                                                // Type 2 accepts the name; any other type resets the
                                                // attempts to 0, as in the text loop.
                                                if (mTPacketAnswer.typepack == 2) {
                                                    messenge_in_true_send = true;
                                                    break cntTryFile; //Если увидели что пакет пришел, ждать больше не надо выходим из полученя пакета
                                                } else {
                                                    if (mTPacketAnswer.typepack != 2) {
                                                        cnt_try1 = 0; // пришел другой ответ, обнуляем счетчик попыток
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                if (messenge_in_true_send) {
                                    //Записываем куски текущего чанка
                                    for (int snf = 1; snf <= CurrPackFile; snf++) {
                                        if (stopeSendMessage) {
                                            messenge_in_active = false;
                                            messenge_in_true_send = false;
                                            messenge_success = false;
                                            next_thread = true;
                                            repeat_pack = false;
                                            Log.d(LOG_TAG, "[FileListSend] stopeSendMessage [true] выходим и оставливает посылку сообщения");
                                            break;
                                        }

                                        // Reached on the part that follows a batch check or resend
                                        // that gave up; the message is abandoned and the part loop
                                        // ends.
                                        if (breakSendMessage){
                                            messenge_in_active = false;
                                            messenge_in_true_send = false;
                                            messenge_success = false;
                                            next_thread = true;
                                            repeat_pack = false;
                                            Log.d(LOG_TAG, "[FileListSend] breakSendMessage [true] выходим и оставливает посылку сообщения");
                                            break;
                                        }

                                        messenge_in_true_send = false;
                                        CurrentPack++;
                                        thread_cur++;
                                        publishProgress(CurrentPack);

                                        int CurrentSizePartFile = packetmax;
                                        if (snf == CurrPackFile) {
                                            // Every part is packetmax bytes except the last, which
                                            // takes the remainder: 2000 bytes at 780 give 780, 780
                                            // and 2000 - 780 × 2 = 440.
                                            CurrentSizePartFile = size - packetmax * (CurrPackFile - 1);
                                        }
                                        byte[] ByteReadFilePart = new byte[CurrentSizePartFile];
                                        try {
                                            bufFile.read(ByteReadFilePart);
                                        } catch (IOException e) {
                                            Log.d(LOG_TAG, "[FileLlistSend] ошибка чтения файла [" + e.getMessage() + "]");
                                        }

                                        // Buffered parts are kept until the batch check ends, so a
                                        // missing one can be sent again.
                                        try {
                                            // кладем во временный буфер
                                            bufferPartFile.add(ByteReadFilePart);
                                            // Parts are numbered 1 to CurrPackFile within each
                                            // file, and these numbers, not the running count,
                                            // label the part packets and their resends.
                                            bufferCurrentNum.add(snf);
                                            bufferPartFileNum.add(snf);

                                            Log.d(LOG_TAG, "[FileLlistSend] add часть файла [" + ByteReadFilePart.length + "]byte  snf [" + String.valueOf(snf) + "] thread_cur[" + thread_cur + "] CurrPackFile [" + String.valueOf(CurrPackFile) + "]");
                                        } catch (Exception e) {
                                            Log.e(LOG_TAG, "[FileLlistSend] ошибка add файла [" + e.getMessage() + "]");
                                        }

                                        // A batch is flushed when it reaches the batch size or the
                                        // file's last part, so a batch never spans two files. For
                                        // example, 100 parts with thread_max 43 go out as batches
                                        // of 43, 43 and 14.
                                        if ((thread_cur == thread_max) || (snf == CurrPackFile)) { //отправляем накопленные части и очищаем буфер
                                            Log.d(LOG_TAG, "[FileLlistSend][next_thread] thread_cur == thread_max TypeMess [" + TypeMess + "]");
                                            // The whole batch is sent back to back as type 30,
                                            // with no wait between parts. Send errors are only
                                            // logged; gaps are found by the batch check.
                                            for (int ls = 0; ls < thread_cur; ls++) {
                                                Log.d(LOG_TAG, "[FileLlistSend][next_thread] [send] numpart[" + String.valueOf(bufferCurrentNum.get(ls)) + "] num file part[" + String.valueOf(bufferPartFileNum.get(ls)) + "]");
                                                try {
                                                    datagramSocket.send(SenderPacketFile(
                                                            myOpenId,
                                                            new_message_receive.uid_chater,
                                                            bufferPartFileNum.get(ls),
                                                            CurrPackFile,
                                                            (byte) 30,
                                                            SendDate,
                                                            bufferPartFile.get(ls)
                                                    ));
                                                } catch (Exception e) {
                                                    Log.e(LOG_TAG, "[FileLlistSend][next_thread] [error] SenderPacketFile [" + e.getMessage() + "]");
                                                }
                                            }
                                            next_thread = false;

                                            // Repeats the type 6 batch check after every confirmed
                                            // resend, until a type 9 reply or a give-up sets
                                            // next_thread.
                                            while (!next_thread) {
                                                repeat_pack = false;
                                                messenge_in_true_send = false;

                                                Log.d(LOG_TAG, "[next_thread] Зашли в цикл проверки на полуния всех частей");
                                                int cnt_try2 = 0;
                                                receiveWhilePart:
                                                while (cnt_try2 <= 10) {
                                                    Log.d(LOG_TAG, "[next_thread] LastPArtNum [" + String.valueOf(bufferCurrentNum.get(bufferCurrentNum.size() - 1)) + "] of [" + String.valueOf(CurrPackFile) + "]");
                                                    true_recieve = true;
                                                    cnt_try2++;

                                                    // First part number of the batch: the last part
                                                    // minus the buffered count, plus one. For example,
                                                    // last part 86 with 43 buffered gives 44.
                                                    thread_sum = (bufferCurrentNum.get(bufferCurrentNum.size() - 1) - thread_cur) + 1;
                                                    Log.d(LOG_TAG, "[next_thread] посылаем SUM[" + String.valueOf(thread_sum) + "] of NUM[" + String.valueOf(bufferCurrentNum.get(bufferCurrentNum.size() - 1)) + "]");

                                                    try {
                                                        // Type 6 batch check with no payload: numpack names
                                                        // the batch's last part and sumpack its first.
                                                        datagramSocket.send(SenderPacket(
                                                                myOpenId,
                                                                new_message_receive.uid_chater,
                                                                new byte[0],
                                                                bufferCurrentNum.get(bufferCurrentNum.size() - 1),
                                                                thread_sum,
                                                                (byte) 6,
                                                                SendDate
                                                        ));
                                                    } catch (Exception e) {
                                                        Log.e(LOG_TAG, "[next_thread][send][error] SenderPacket 6 [" + e.getMessage() + "]");
                                                        true_recieve = false;
                                                    }

                                                    try {
                                                        datagramSocket.setSoTimeout(cnt_try2 * 200);
                                                    } catch (SocketException e) {
                                                        Log.e(LOG_TAG, "[next_thread][send][setSoTimeout] [" + e.getMessage() + "]");
                                                    }

                                                    //чекаем ответ
                                                    try {
                                                        datagramSocket.receive(pack);
                                                    } catch (IOException e) {
                                                        Log.e(LOG_TAG, "[next_thread][receive][error] 6 [" + e.getMessage() + "]");
                                                        if (!"Poll timed out".equals(e.getMessage())) {
                                                            count_fail++;
                                                        } else {
                                                            count_true++;
                                                        }
                                                        true_recieve = false;
                                                    }
                                                    Log.d(LOG_TAG, "[next_thread] receive N[" + String.valueOf(cnt_try2) + "]");
                                                    if (true_recieve) {
                                                        if (pack.getLength() == 112) {
                                                            if (pack.getLength() < 65534) {
                                                                mTPacketAnswer = AESpacketSys112(pack.getData());
                                                                Log.d(LOG_TAG, "[next_thread] FOutc[" + mTPacketAnswer.getFOpenIdString() + "] ждем numpack[" + String.valueOf(bufferCurrentNum.get(bufferCurrentNum.size() - 1)) + "] пришел numpack [" + mTPacketAnswer.getFSysTxtString() + "] typepack [" + String.valueOf(mTPacketAnswer.typepack) + "]");
                                                                count_true = 0;

                                                                // Type 7 echoing the last part resets the attempts,
                                                                // so the check keeps waiting for as long as the peer
                                                                // answers this way.
                                                                if ((mTPacketAnswer.typepack == 7)&(mTPacketAnswer.getFSysTxtString().equals(String.valueOf(bufferCurrentNum.get(bufferCurrentNum.size() - 1))))) {
                                                                    Log.d(LOG_TAG, "[next_thread] typepack[7] обнуляем cnt_try numpack[" + mTPacketAnswer.getFSysTxtString() + "]");
                                                                    repeat_pack = false;
                                                                    cnt_try2 = 0;
                                                                }

                                                                // Type 9 echoing the last part confirms the whole
                                                                // batch and ends both loops with the acknowledgment
                                                                // set.
                                                                if ((mTPacketAnswer.typepack == 9) & (mTPacketAnswer.getFSysTxtString().equals(String.valueOf((bufferCurrentNum.get(bufferCurrentNum.size() - 1)))))) {
                                                                    //Если увидели что пакет пришел, ждать больше не надо выходим из полученя пакета
                                                                    messenge_in_true_send = true;
                                                                    next_thread = true;
                                                                    repeat_pack = false;
                                                                    Log.d(LOG_TAG, "[next_thread] получили 9 size bufferCurrentNum [" + String.valueOf(bufferCurrentNum.get((bufferCurrentNum.size() - 1))) + "]");
                                                                    break receiveWhilePart;
                                                                } else {
                                                                    if (mTPacketAnswer.typepack == 8) {
                                                                        repeat_pack = true;
                                                                        messenge_in_true_send = true;
                                                                        // Type 8 carries a missing part number in its text,
                                                                        // which is parsed as an int.
                                                                        repeat_numpack = Integer.parseInt(mTPacketAnswer.getFSysTxtString());
                                                                        Log.d(LOG_TAG, "[next_thread] typepack[8] не ВСе дошли части файла выходим из цикла N[" + String.valueOf(repeat_numpack) + "]");

                                                                        // A resend is planned only for a number not below
                                                                        // the batch's first part. Example: batch 44 to 86
                                                                        // reporting 50 missing resends part 50. If 12 is
                                                                        // reported, no resend is planned, and since
                                                                        // next_thread stays false the batch check is sent
                                                                        // again.
                                                                        if (repeat_numpack < thread_sum) {
                                                                            repeat_pack = false;
                                                                        }
                                                                        break receiveWhilePart;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // Ten attempts without a decisive answer abandon the
                                                    // message through breakSendMessage; the
                                                    // acknowledgment stays false, as set at the top of
                                                    // the loop.
                                                    if (cnt_try2 == 10) {
                                                        next_thread = true;
                                                        repeat_pack = false;
                                                        breakSendMessage = true;
                                                        Log.d(LOG_TAG, "[next_thread] вышли из цикла не пришел нормальный ответ прервали отправку");
                                                        break;
                                                    }
                                                }

                                                // повторная отправка части файла из буфера
                                                if (repeat_pack) {
                                                    Log.d(LOG_TAG, "[repeat_pack] зашли в  отправку повторной части файла N[" + String.valueOf(repeat_numpack) + "]");
                                                    int cnt_try3 = 0;
                                                    repeat_pack_while:
                                                    while (cnt_try3 <= 10) {
                                                        // next_thread is raised first, so running out of
                                                        // attempts leaves the batch loop; only a matching
                                                        // type 7 clears it, which runs another batch check.
                                                        next_thread = true;
                                                        repeat_pack = false;
                                                        messenge_in_true_send = false;
                                                        cnt_try3++;
                                                        true_recieve = true;
                                                        //взять номер
                                                        int num_send_repeat = bufferCurrentNum.indexOf(Integer.valueOf(repeat_numpack));
                                                        try {
                                                            Log.d(LOG_TAG, "[repeat_pack] num[" + String.valueOf(bufferCurrentNum.get(num_send_repeat)) + "]");
                                                        } catch (Exception e) {
                                                            Log.e(LOG_TAG, "[repeat_pack] [error] значение [" + e.getMessage() + "]");
                                                        }

                                                        try {
                                                            // Type 33 resends, under its original part number,
                                                            // the bytes found in the batch buffers at the
                                                            // position of the reported part number.
                                                            datagramSocket.send(SenderPacketFile(
                                                                    myOpenId,
                                                                    new_message_receive.uid_chater,
                                                                    bufferPartFileNum.get(num_send_repeat),
                                                                    CurrPackFile,
                                                                    (byte) 33,
                                                                    SendDate,
                                                                    bufferPartFile.get(num_send_repeat)
                                                            ));

                                                        } catch (Exception e) {
                                                            Log.e(LOG_TAG, "[repeat_pack] [error] send [" + e.getMessage() + "]");
                                                            true_recieve = false;
                                                        }

                                                        try {
                                                            datagramSocket.setSoTimeout(cnt_try3 * 200);
                                                        } catch (SocketException e) {
                                                            Log.e(LOG_TAG, "[repeat_pack][send][setSoTimeout] [" + e.getMessage() + "]");
                                                        }

                                                        //чекаем ответ
                                                        try {
                                                            datagramSocket.receive(pack);
                                                        } catch (IOException e) {
                                                            Log.e(LOG_TAG, "[repeat_pack][error] receive [" + e.getMessage() + "]");
                                                            if (!"Poll timed out".equals(e.getMessage())) {
                                                                count_fail++;
                                                            } else {
                                                                count_true++;
                                                            }
                                                            true_recieve = false;
                                                        }
                                                        Log.d(LOG_TAG, "[repeat_pack] receive N[" + String.valueOf(cnt_try3) + "]");
                                                        if (true_recieve) {
                                                            if (pack.getLength() == 112) {
                                                                if (pack.getLength() < 65534) {
                                                                    mTPacketAnswer = AESpacketSys112(pack.getData());
                                                                    Log.d(LOG_TAG, "[repeat_pack] mSystemTPacketFAnswer numpack[" + mTPacketAnswer.getFSysTxtString() + "] typepack[" + String.valueOf(mTPacketAnswer.typepack) + "]");
                                                                    count_true = 0;
                                                                    // Type 7 echoing the resent number confirms it and
                                                                    // returns to the batch check, which looks for
                                                                    // further gaps or the final type 9. Another type
                                                                    // resets the attempts, while a type 7 for a
                                                                    // different number uses one up.
                                                                    if ((mTPacketAnswer.typepack == 7) & (mTPacketAnswer.getFSysTxtString().equals(String.valueOf(repeat_numpack)))) {
                                                                        //Если увидели что пакет пришел, ждать больше не надо выходим из полученя пакета
                                                                        next_thread = false;
                                                                        messenge_in_true_send = true;
                                                                        break repeat_pack_while;
                                                                    } else {
                                                                        //Если не тот номер то надо повтрить пока не дойдет нужный номер
                                                                        if (mTPacketAnswer.typepack != 7) {
                                                                            cnt_try3 = 0; // пришел другой ответ, обнуляем счетчик попыток
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        // Ten attempts without confirmation abandon the
                                                        // message, the same way as in the batch check.
                                                        if (cnt_try3 == 10) {
                                                            next_thread = true;
                                                            repeat_pack = false;
                                                            breakSendMessage = true;
                                                            Log.d(LOG_TAG, "[repeat_pack] вышли из цикла не пришел нормальный ответ прервали отправку");
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                            Log.d(LOG_TAG, "[FOR CurrPackFile] вышли из цикла");
                                            //очищаем буфер частей
                                            thread_cur = 0;
                                            // The buffers and the batch counter are cleared after
                                            // each batch, confirmed or not, so the next batch
                                            // starts empty.
                                            bufferPartFileNum.clear();
                                            bufferCurrentNum.clear();
                                            bufferPartFile.clear();
                                        }
                                    }
                                }
                                Log.d(LOG_TAG, "[FOR CurrPackFile] вышли из FOR закончили читать файл по частям");

                                // The stream is closed after each file, both on success and when
                                // the file is abandoned.
                                try {
                                    if (bufFile != null) {
                                        bufFile.close();
                                    }
                                } catch (IOException e) {
                                    Log.e(LOG_TAG, "[error] close файла [" + e.getMessage() + "]");
                                }

                                // A failed file ends the file loop, and the remaining attachments
                                // are not sent.
                                if (!messenge_in_true_send) {
                                    Log.d(LOG_TAG, "[END current file send] messenge_in_true_send FALSE");
                                    messenge_success = false;
                                    break;
                                }
                                Log.d(LOG_TAG, "[END current file send] messenge_in_true_send TRUE");
                            }
                        }
                    }

                    // Reached only when the text and every attachment have been acknowledged.
                    if (messenge_in_true_send) {
                        messenge_in_true_send = false;
                        messenge_success = false;

                        //если true_recieve  все дошло
                        int cnt_try1 = 0;
                        while (cnt_try1 <= 10) {
                            Log.d(LOG_TAG, "[messenge_in_true_send] отправляем запрос [" + new_message_receive.uid_chater + "] подтверждения получения сообщению [34]");
                            true_recieve = true;
                            cnt_try1++;
                            try {
                                // Type 34 receipt request, with no payload and 77 as both numpack
                                // and sumpack.
                                datagramSocket.send(SenderPacket(
                                        myOpenId,
                                        new_message_receive.uid_chater,
                                        new byte[0],
                                        77,
                                        77,
                                        (byte) 34,
                                        SendDate
                                ));

                            } catch (Exception e) {
                                Log.e(LOG_TAG, "[messenge_in_true_send] [error] send [" + e.getMessage() + "]");
                                true_recieve = false;
                            }

                            try {
                                datagramSocket.setSoTimeout(cnt_try1 * 200);
                            } catch (SocketException e) {
                                Log.e(LOG_TAG, "[messenge_in_true_send][setSoTimeout] [" + e.getMessage() + "]");
                            }

                            //чекаем ответ
                            try {
                                datagramSocket.receive(pack);
                            } catch (IOException e) {
                                Log.e(LOG_TAG, "[messenge_in_true_send] [receive] [error] [" + e.getMessage() + "]");
                                if (!"Poll timed out".equals(e.getMessage())) {
                                    count_fail++;
                                } else {
                                    count_true++;
                                }
                                true_recieve = false;
                            }

                            if (pack.getLength() > 0) {
                                Log.d(LOG_TAG, "[messenge_in_true_send] pack.getLength() = [" + String.valueOf(pack.getLength()) + "]");
                            }

                            // Decoding is gated by the receive flag. Type 9 replies reset the
                            // attempts, and type 35 marks delivery; this is the only place where
                            // messenge_success becomes true.
                            if ((true_recieve) & (pack.getLength() == 112)) {
                                if (pack.getLength() < 65534) {
                                    mTPacketAnswer = AESpacketSys112(pack.getData());
                                    Log.d(LOG_TAG, "[messenge_in_true_send] [receive] mSystemTPacketFAnswer FOpenIDString[" + mTPacketAnswer.getFOpenIdString() + "] typepack[" + String.valueOf(mTPacketAnswer.typepack) + "]");
                                    count_true = 0;

                                    if (mTPacketAnswer.typepack == 9) {
                                        cnt_try1 = 0; // пришел другой ответ, обнуляем счетчик попыток
                                    }

                                    if (mTPacketAnswer.typepack == 35) {
                                        messenge_in_true_send = true;
                                        messenge_success = true;
                                        Log.d(LOG_TAG, "[messenge_in_true_send] [receive] получили ответ о получении сообщению [35]");
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The result is not used; onPostExecute reads the outcome from the task's fields.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Speed counts every published packet, text chunks included, as packetmax bytes: 30
            // packets of 780 bytes after 10 s give 30 × 780 / 1024 / 10 ≈ 2.29 kB/s.
            if ((notify_progress_visible) & (notifyAllProgress != null)) {
                time_elapsed = (double) (System.currentTimeMillis() - time_begin) / 1000;
                // Skips the division while no time has elapsed since the start; the previous speed
                // is shown again.
                if (time_elapsed > 0) {
                    speed_in_kb = ((double) progress[0] * (double) packetmax) / (double) 1024 / time_elapsed;
                }
                speed_upload = String.format("%.2f", speed_in_kb) + " kB/s";
                notifyAllProgress.updateNotify(progress[0], speed_upload);
            }
        }

        // A task cancelled in onPreExecute (nothing to send) closes only its own entry and frees
        // the queue, as onPostExecute does for a finished one
        @Override
        protected void onCancelled(Integer result) {
            new_message_receive.workInEnd = true;
            if (type_sender_chat) {
                setStateWork(false);
            } else {
                setStateWorkService(false);
            }
        }

        /**
         * Runs on the main thread once the background work ends. It closes the progress
         * notification, and on success records and announces delivery. It then closes the queue
         * entry and frees the queue, and on failure tells a visible chat screen.
         */
        protected void onPostExecute(Integer result) {
            if ((notify_progress_visible) & (notifyAllProgress != null)) {
                notifyAllProgress.endNotify();
                notifyAllProgress.hideNotify();
                notifyAllProgress = null;
            }

            // Success path: the delivery is recorded in the store, where a failed write is only
            // logged, and the broadcast and notices below still follow.
            if (messenge_success) {
                ///СОхраняем состояние сообщения после его отпрвки
                if (mProvideBase.UpdateChatMessage(new_message_receive.id_message)) {
                    Log.d(LOG_TAG, "[onPostExecute] true записали в базу id [" + new_message_receive.id_message + "]");
                } else {
                    Log.e(LOG_TAG, "[onPostExecute] true НЕ записали в базу id [" + new_message_receive.id_message + "]");
                }

                //Если сохранили то высылаем сигнал для перерисовки списка сообщений
                Intent responseIntent = new Intent();
                // Broadcast carrying the delivered message's ids and the recipient's name.
                responseIntent.setAction("ru.ixbevex.Knock.intent.action.SENDMESSAGE");
                responseIntent.putExtra("id_message", new_message_receive.id_message);
                responseIntent.putExtra("id_chat", new_message_receive.id_chat);
                responseIntent.putExtra("uid_chater", new_message_receive.uid_chater);
                responseIntent.putExtra("name_chater", new_message_receive.name_chater);
                MyKnock.getAppContext().sendBroadcast(responseIntent);
                if (chat_activity_visible) {
                    Log.d(LOG_TAG, "[onPostExecute]  chat_activity_visible == true");
                    Intent chatNewMess = new Intent(MyKnock.getAppContext(), ChatActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity
                    // context. SINGLE_TOP together with CLEAR_TOP brings an existing chat screen
                    // to the front with the new extra.
                    chatNewMess.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    chatNewMess.putExtra("IdMessage", new_message_receive.id_message);
                    MyKnock.getAppContext().startActivity(chatNewMess);
                } else {
                    Log.d(LOG_TAG, "[onPostExecute]  chat_activity_visible == false");
                    //оповестим пользователя
                    //Если загруз включина в уведомлениях
                    if (mProvideBase.notifyDeliLoad()) {
                        // Shown only when the store's notification setting allows it.
                        NotifyAll notifyAll = new NotifyAll();
                        notifyAll.createNotification(getResources().getString(R.string.mess_info_noty_true), getResources().getString(R.string.mess_info_noty) + " [" + new_message_receive.name_chater + "]", "-1", true);
                    }
                }

                if (fileListSend != null) {
                    Log.d(LOG_TAG, "[onPostExecute] Записываем в базу файлы и копируем");
                    fileListSend = null;
                }
            }

            if (type_sender_chat) {
                // The entry is closed before the busy flag drops, so the next scan does not
                // relaunch it. On failure the close also covers later entries to the same
                // recipient.
                endMessageSendChat(index_message_array, messenge_success);
                setStateWork(false);
            } else {
                endMessageSendService(index_message_array, messenge_success);
                setStateWorkService(false);
            }


            if (!messenge_success) {
                Log.d(LOG_TAG, "[onPostExecute]  messenge_success == false");
                if (chat_activity_visible) {
                    // Toast choice: with more than two errors other than timeouts, the timeouts
                    // since the last answer are compared with those errors. count_fail 3 with
                    // count_true 5 shows message_not_send_you, and count_true 2 shows
                    // message_not_send_his. With two such errors or fewer,
                    // message_not_send_his_avaible is shown.
                    if (count_fail > 2) {
                        if (count_true > count_fail) {
                            Toast.makeText(MyKnock.getAppContext(), R.string.message_not_send_you, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(MyKnock.getAppContext(), R.string.message_not_send_his, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(MyKnock.getAppContext(), R.string.message_not_send_his_avaible, Toast.LENGTH_LONG).show();
                    }
                    Log.d(LOG_TAG, "[onPostExecute]  chat_activity_visible == true");
                    Intent chatNewMess = new Intent(MyKnock.getAppContext(), ChatActivity.class);
                    chatNewMess.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Failure reopens the chat with the id under IdMessage_False instead of
                    // IdMessage.
                    chatNewMess.putExtra("IdMessage_False", new_message_receive.id_message);
                    MyKnock.getAppContext().startActivity(chatNewMess);
                } else {
                    Log.d(LOG_TAG, "[onPostExecute]  chat_activity_visible == false");
                }
            }
            // Runs after every finished task, success or failure, matching the cancel path in
            // onPreExecute.
            mProvideBase.setMessageChatUpdate(true);//Разрешаем идти следующему сообщению
            super.onPostExecute(result);
        }

        /**
         * Loads the credentials, the recipient key and the chat settings for this task, and turns
         * them into the message type code.
         */
        public void LoadChatMessageSettings(String uid_chater_settings, String id_chat_settings) {
            // Local label that shadows the int field TypeMess until the mapping below assigns
            // this.TypeMess.
            String TypeMess = "NORMAL";

            // The key and salt are derived again only when the stored token differs from the one
            // cached in this task.
            if (!myToken.equals(prefWork.getToken())) {
                myToken = prefWork.getToken();
                myAesKey = prefWork.getAESKey();
                myAesSalt = prefWork.getAESSalt();
                realAesKey = prefWork.getRealKey(myAesKey); //User key
                realAesSalt = prefWork.getRealSalt(myAesSalt); //User Salt
            }

            try {
                mProvideBase.LoadMyUid();
            } catch (Exception e) {
                Log.e(LOG_TAG, "[LoadChatMessageSettings] LoadMyUid ошибка загрузки [" + e.getMessage() + "]");
            }

            try {
                UidKeyDefense = mProvideBase.LoadKeyDefense(uid_chater_settings);
            } catch (Exception e) {
                Log.e(LOG_TAG, "[LoadChatMessageSettings] LoadKeyDefense ошибка чтения[" + e.getMessage() + "]");
            }

            try {
                chatSettingValues = mProvideBase.LoadChatSettings(id_chat_settings);
            } catch (Exception e) {
                Log.e(LOG_TAG, "[LoadChatMessageSettings] LoadChatSettings ошибка чтения[" + e.getMessage() + "]");
            }

            // A null key leaves the label NORMAL. A key equal to the empty string picks the plain
            // variants and any other key the DEFENSE variants; each becomes its one-read variant
            // when OneReadChat is set.
            if (UidKeyDefense != null) {
                if (UidKeyDefense.equals("")) {
                    if (chatSettingValues.OneReadChat) {
                        TypeMess = "NORMAL_SMS";
                    } else {
                        TypeMess = "NORMAL";
                    }
                } else {
                    if (chatSettingValues.OneReadChat) {
                        TypeMess = "DEFENSE_SMS";
                    } else {
                        TypeMess = "DEFENSE";
                    }
                }
            }

            // Label to code: NORMAL 1, DEFENSE 31, NORMAL_SMS 51, DEFENSE_SMS 52, anything else 1.
            if (TypeMess.equals("NORMAL")) {
                this.TypeMess = 1;
            } else {
                if (TypeMess.equals("DEFENSE")) {
                    this.TypeMess = 31;
                } else {
                    if (TypeMess.equals("NORMAL_SMS")) {
                        this.TypeMess = 51;
                    } else {
                        if (TypeMess.equals("DEFENSE_SMS")) {
                            this.TypeMess = 52;
                        } else {
                            this.TypeMess = 1;
                        }
                    }
                }
            }
            Log.d(LOG_TAG, "[LoadChatMessageSettings] " + "OneReadChat [" + chatSettingValues.OneReadChat + "] TypeMess [" + this.TypeMess + "]");

        }

        /**
         * Builds a control packet. A TPacketSys holding sender, destination, text, type and the
         * current time is serialized, encrypted with the derived key and salt, and placed at
         * offset 32 of a 144-byte datagram whose leading bytes hold the token. If serialization or
         * encryption throws, the buffer allocated for that stage is used as it is.
         */
        public DatagramPacket SenderPacketSystem(String whosnd, String destxt, String textmess, byte typems) {
            byte[] dataByteSystem = new byte[108];
            byte[] dataByteAes = new byte[112];
            byte[] dataByteAesToken = new byte[144];
            TPacketSys mSystemTPacketSys = new TPacketSys();

            Date date = new Date();
            mSystemTPacketSys.SetFOpenID(whosnd); //myUid
            mSystemTPacketSys.SetFSysDest(destxt); //Дестенейшен хеш
            mSystemTPacketSys.SetFSysTxt(textmess);
            mSystemTPacketSys.typepack = typems;
            // Uses its own current time, not the message's SendDate.
            mSystemTPacketSys.SetDateSend(date);
            try {
                try {
                    dataByteSystem = mSystemTPacketSys.GetByteBuffer();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "[SenderPacketSystem] error  TPacketSys.GetByteBuffer() [" + e.getMessage() + "]");
                }
            } catch (Throwable th) {
                throw th;
            } finally {
            }
            //Шифруем пакет AES
            try {
                dataByteAes = aes256Cipher.encrypt(dataByteSystem, realAesKey, realAesSalt);
            } catch (Exception e) {
                Log.e(LOG_TAG, "[SenderPacketSystemAES] error encrypt [" + e.getMessage() + "]");
            } catch (Throwable th) {
                throw th;
            } finally {
            }
            // The token occupies the leading bytes and the ciphertext starts at offset 32; a
            // ciphertext longer than 112 bytes does not fit, and arraycopy throws.
            System.arraycopy(myToken.getBytes(), 0, dataByteAesToken, 0, myToken.length());
            System.arraycopy(dataByteAes, 0, dataByteAesToken, 32, dataByteAes.length);

            DatagramPacket datagramPacket = new DatagramPacket(dataByteAesToken, dataByteAesToken.length);
            return datagramPacket;
        }

        /**
         * Builds a text or control packet in the shared mTPacketF. For types 31 and 52 the payload
         * is encoded with OnlyOffhands from the recipient key and the packet's send time. FUidm is
         * an MD5 of date, recipient and sender, and FMD5 covers the id, parties, type, counts and
         * the MD5 of the payload before encoding. The serialized form is encrypted and placed at
         * offset 32 of a 448-byte datagram, after the token.
         */
        public DatagramPacket SenderPacket(String whosnd, String whoanswer, byte[] textmess, int numpack, int sumpack, byte typems, Date datesend) {
            byte[] dataByteClear = new byte[406];
            byte[] dataByteAes = new byte[416];
            byte[] dataByteAesToken = new byte[448];

            Log.d(LOG_TAG, "[SenderPacket] typems [" + String.valueOf(typems) + "]");

            byte[] textToByteMessage = new byte[textmess.length];
            mTPacketF.SetDateSend(datesend);
            if ((typems == 31) | (typems == 52)) {
                OnlyOffhands onlyOffhands = new OnlyOffhands();
                // The send time set on the builder just above feeds the encoding, so each message
                // is encoded together with its own timestamp.
                textToByteMessage = onlyOffhands.encodeInMess(textmess, UidKeyDefense, String.valueOf(mTPacketF.DateSend));
            } else {
                System.arraycopy(textmess, 0, textToByteMessage, 0, textmess.length);
            }

            mTPacketF.SetFUidm(md5Full.GetMd5Str(datesend.toString() + whoanswer + whosnd)); //id сообщения
            mTPacketF.SetFDest(whoanswer); //Дестенейшен хеш
            mTPacketF.SetFOpenId(whosnd);
            mTPacketF.setSumpack(sumpack);
            mTPacketF.setNumpack(numpack);
            mTPacketF.typepack = typems;
            mTPacketF.SetFMestextByte(textToByteMessage);

            // Checksum input order: FUidm, recipient, sender, type, sumpack, numpack, then the
            // payload's MD5.
            String md5string = mTPacketF.getFUidmString() + whoanswer + whosnd + String.valueOf(typems) + sumpack + numpack;

            md5string = md5string + md5Full.GetMd5Byte(textmess);
            Log.d(LOG_TAG, "[SenderPacket] сообщения numpack [" + mTPacketF.getNumpack() + "] sumpack [" + mTPacketF.getSumpack() + "]");
            Log.d(LOG_TAG, "[SenderPacket] сообщения textmess [" + new String(textmess, StandardCharsets.UTF_8) + "] len [" + mTPacketF.LenMestext + "]");
            Log.d(LOG_TAG, "[SenderPacket] сообщения md5string [" + md5string + "]  md5Full textmess [" + md5Full.GetMd5Byte(textmess) + "]");

            mTPacketF.SetFMD5(md5Full.GetMd5Str(md5string));

            try {
                try {
                    dataByteClear = mTPacketF.GetByteBuffer();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "[SenderPacket] error  mTPacketF.GetByteBuffer() [" + e.getMessage() + "]");
                }
            } catch (Throwable th) {
                throw th;
            } finally {
            }

            //Шифруем пакет AES
            try {

                dataByteAes = aes256Cipher.encrypt(dataByteClear, realAesKey, realAesSalt);
            } catch (Exception e) {
                Log.e(LOG_TAG, "[SenderPacketAES] error encrypt [" + e.getMessage() + "]");
            } catch (Throwable th) {
                throw th;
            } finally {
            }
            System.arraycopy(myToken.getBytes(), 0, dataByteAesToken, 0, myToken.length());
            System.arraycopy(dataByteAes, 0, dataByteAesToken, 32, dataByteAes.length);

            DatagramPacket datagramPacket = new DatagramPacket(dataByteAesToken, dataByteAesToken.length);
            return datagramPacket;
        }


        //TPacketFLite
        public DatagramPacket SenderPacketFile(String whosnd, String whoanswer, int numpack, int sumpack, byte typems, Date datesend, byte[] PartFileByte) {

            // Builds file and probe packets with TPacketFLite. The 149-byte serialized header and
            // the raw part bytes share one buffer and are encrypted together, so a 780-byte part
            // gives a 929-byte plaintext. The checksum uses the MD5 of an empty array in place of
            // a payload hash, and the datagram length is the ciphertext length plus 32 token
            // bytes.
            int CntByte = PartFileByte.length + 149;
            byte[] allByteSystem = new byte[CntByte];
            byte[] dataByteAes = null;

            mTPacketFLite.SetFUidm(md5Full.GetMd5Str(datesend.toString() + whoanswer + whosnd)); //id сообщения
            mTPacketFLite.SetFDest(whoanswer); //Дестенейшен хеш
            mTPacketFLite.SetFOpenId(whosnd);
            mTPacketFLite.setSumpack(sumpack);
            mTPacketFLite.setNumpack(numpack);
            mTPacketFLite.typepack = typems;
            mTPacketFLite.SetDateSend(datesend);

            try {
                try {
                    String md5string = mTPacketFLite.getFUidmString() + whoanswer + whosnd + String.valueOf(typems) + String.valueOf(sumpack) + String.valueOf(numpack);
                    md5string = md5string + md5Full.GetMd5Byte(new byte[0]);

                    mTPacketFLite.SetFMD5(md5Full.GetMd5Str(md5string));
                } catch (Exception e) {
                    Log.e(LOG_TAG, "[SenderPacketFile] сошибка md5String [" + mTPacketFLite.getFMD5String() + "]");
                }


                Log.d(LOG_TAG, "[SenderPacketFile] сообщения getFMD5String [" + mTPacketFLite.getFMD5String() + "]");
                try {
                    byte[] dataByteClear = mTPacketFLite.GetByteBuffer();

                    System.arraycopy(dataByteClear, 0, allByteSystem, 0, dataByteClear.length);
                    System.arraycopy(PartFileByte, 0, allByteSystem, 149, PartFileByte.length);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "[SenderPacketFile] error  mTPacketF.GetByteBuffer() [" + e.getMessage() + "]");
                }

            } catch (Throwable th) {
                throw th;
            } finally {
            }

            //Шифруем пакет AES
            try {
                dataByteAes = aes256Cipher.encrypt(allByteSystem, realAesKey, realAesSalt);
            } catch (Exception e) {
                Log.e(LOG_TAG, "[SenderPacketFileAES] error encrypt [" + e.getMessage() + "]");
            } catch (Throwable th) {
                throw th;
            } finally {
            }
            byte[] dataByteAesToken = new byte[dataByteAes.length + 32];
            System.arraycopy(myToken.getBytes(), 0, dataByteAesToken, 0, myToken.length());
            System.arraycopy(dataByteAes, 0, dataByteAesToken, 32, dataByteAes.length);

            DatagramPacket datagramPacket = new DatagramPacket(dataByteAesToken, dataByteAesToken.length);
            return datagramPacket;
        }


        /**
         * Decrypts the first 112 bytes of a reply with the derived key and salt and parses them
         * into a new TPacketSys. Errors are only logged and the packet is returned anyway, so
         * callers act on its typepack and echoed text.
         */
        public TPacketSys AESpacketSys112(byte[] datapack) {
            TPacketSys tPacketSys = new TPacketSys();
            byte[] AESDecrypedPack = new byte[108];
            byte[] readPackByte = new byte[112];
            System.arraycopy(datapack, 0, readPackByte, 0, readPackByte.length);
            try {
                AESDecrypedPack = aes256Cipher.decrypt(readPackByte, realAesKey, realAesSalt);
            } catch (Exception e) {
                Log.e(LOG_TAG, "[AESpacketSys112][aes256Cipher] AESDecrypedPack pack.get error [" + e.getMessage() + "]");
            }
            try {
                tPacketSys.SetByteBuffer(AESDecrypedPack);
            } catch (Exception e) {
                Log.e(LOG_TAG, "[AESpacketSys112][SetByteBuffer] mSystemPacketAnswer error [" + e.getMessage() + "]");
            }
            return tPacketSys;
        }
    }


}
