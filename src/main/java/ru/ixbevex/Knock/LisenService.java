/*
 * Runs a long-lived Android service that keeps one listener thread, ServiceLisenThread, alive and
 * hands call and chat commands from the app to it. onCreate sets things up in order. It refreshes
 * the stored server IP, then loads the user id and server address through ProvideBase, copies them
 * into static fields, and configures and starts the thread. Bound clients get the service through
 * ActionBinder and call its methods, which change the thread's shared call-state object and the
 * static flags that other classes read. A Handler checks the thread every minute and restarts it
 * if needed, and onDestroy and onTaskRemoved set an alarm to restart the whole service one second
 * later.
 */
package ru.ixbevex.Knock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.Date;

import ru.ixbevex.Knock.MyFunction.ConverIpToString;
import ru.ixbevex.Knock.MyFunction.GetIPServer;
import ru.ixbevex.Knock.MyFunction.PrefWork;
import ru.ixbevex.MyKnock;

public class LisenService extends Service{
    final String LOG_TAG = "MyLogs [LisenService]";


    /**
     * Copy of ProvideBase.openid, taken in onCreate and onStartCommand; the static onRestartThread
     * reads it because it has no instance to load from.
     */
    public static String openid = "";
    public byte[] TPacket;
    /**
     * After loading it points to the same array object as ProvideBase.ipserver, not a copy. The
     * 4-byte array set here is replaced at that point.
     */
    static  byte[] ipAddr=new byte[4];

    /**
     * Set true by any non-empty chat id passed to ActionChatUser and false by the id "0".
     */
    public static boolean NotifyChatTrue = true;
    public static String IdChatCurrent = "";
    /**
     * True while a client is bound or after ServiceMainActive(true); cleared on unbind, on destroy
     * and by ServiceMainActive(false).
     */
    public static boolean MainInActive = false;
    /**
     * Set on bind and by ServiceMainActive, and cleared when a call completes, when the task is
     * removed and on destroy.
     */
    public static boolean CallInApp = false;

    public ProvideBase mProvideBase;
    /**
     * Static so the static onRestartThread and the watchdog can swap in a new thread; null means
     * no thread is running.
     */
    static ServiceLisenThread serviceLisen;
    /**
     * Set to this in onCreate and onStartCommand. hasConnection and onRestartThread dereference
     * it, so they must not run before the service is created.
     */
    private static Context ServiceContext;

    boolean lisen_true_connect = false;

    TPacketF mSystemTPacketFAnswer = new TPacketF();
    TPacketF mSystemTPacketF = new TPacketF();
    String mCommunication;

    DatagramSocket ds = null;
    DatagramPacket pack = new DatagramPacket(new byte[8096], 8096);


    public ActionBinder mBinder = new ActionBinder();
    /**
     * Lets a bound client reach the service object itself and call its public methods directly.
     */
    public class ActionBinder extends Binder {
        LisenService getService() { return  LisenService.this;  }
    }





    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;
    private String tagLock = "ru.ixbevex.Knock:LOCK";

    PrefWork prefWork = new PrefWork();

    @Override
    public void onCreate() {
        super.onCreate();

        // Only the object is created here; its fields are filled and start is called further down,
        // once the server data is loaded.
        serviceLisen = new ServiceLisenThread();
        mProvideBase = new ProvideBase(MyKnock.getAppContext());

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU on while the screen is off; onDestroy releases it.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tagLock);

        if (prefWork.getAutoGetIp() == 1) {
            GetIPServer getIPServer = new GetIPServer();
            String ipservera = getIPServer.getIp();

            if (!(ipservera == null) && !ipservera.equals("") && !ipservera.equals("0.0.0.0")) {
                //Если ip адрес не нал
                if (!(ipservera.equals("error"))) {
                    //проверяем ip с базой
                    if (!(ipservera.equals(mProvideBase.ReadIpServers()))) {
                        Log.d(LOG_TAG, "[getAutoGetIp] new [" + ipservera + "]");
                        mProvideBase.WriteIpServers(ipservera);
                    }
                } else {
                    if (!(ipservera == null)) {
                        Log.d(LOG_TAG, "[getAutoGetIp] не требовал перезаписи [" + ipservera + "]");
                    }
                }
            }
            if (ipservera != null) {
                Log.d(LOG_TAG, "[getAutoGetIp] getIPServer.getIp() = [" + ipservera + "]");
            }
        }



        // Failures are only logged, so the thread still starts, using whatever ProvideBase.openid
        // and ipserver already hold.
        try
        {
            mProvideBase.LoadMyUid();
            mProvideBase.ReadIpServers();
            ipAddr = ProvideBase.ipserver;

        }catch (Exception ex)
        {
            Log.d(LOG_TAG, "[onCreate] LoadMyUid ошибка ["+ex.getMessage()+"]");
        }
        ServiceContext =this;
        openid = ProvideBase.openid;


        serviceLisen.ipAddrServer=ProvideBase.ipserver;
        serviceLisen.FlagApp = false;
        serviceLisen.myOpenid =  ProvideBase.openid;
        // setDaemon must be called before start, or Thread throws IllegalThreadStateException. As
        // a non-daemon thread it does not end when other threads finish.
        serviceLisen.setDaemon(false);
        serviceLisen.setContext(ServiceContext);

        // All fields are assigned before start, so the new thread sees them once it runs.
        serviceLisen.start();





        ConverIpToString cip =new ConverIpToString();
        Log.d(LOG_TAG, "[onCreate] openid["+openid+"]");
        Log.d(LOG_TAG, "[onCreate] ipAddr["+cip.ToString(ipAddr)+"]");

        // The check avoids posting a second watchdog chain. The first check runs 60 000 ms after
        // creation.
        if (mHandlerTimeReq == null)
        {
            mHandlerTimeReq = new Handler();
            mHandlerTimeReq.postDelayed(runRequest,1000*60);
        }
    }
    @Override
    public IBinder onBind(Intent arg0) {
        // Binding marks the app as active both for chat notification and for calls.
        MainInActive = true;
        CallInApp = true;
        Log.d(LOG_TAG, "[onBind] intent");
        return mBinder;
    }
    @Override
    public void onRebind(Intent intent) {
        Log.d(LOG_TAG, "[onRebind] intent");
        super.onRebind(intent);
    }
    @Override
    public boolean onUnbind(Intent intent) {
        // Closes the database on unbind. The default onUnbind result is false, so the system will
        // not call onRebind for later binds.
        MainInActive = false;
        mProvideBase.CloseBase();
        Log.d(LOG_TAG, "[onUnbind] intent");
        return super.onUnbind(intent);
    }
    /**
     * Unlike the methods below, this one does not check serviceLisen for null.
     */
    public InfoCallTrue ActionReturnDataCall()
    {
        Log.d(LOG_TAG, "[ActionReturnDataCall] InfoCallTrue  возвращаем данные из сервиса");
        return  serviceLisen.mInfoCallTrue;
    }
    /**
     * Each of these four delegates does nothing but log when no listener thread exists.
     */
    public void bluetoothHeadSet()
    {
        if (serviceLisen != null) {
            serviceLisen.bluetoothHeadSetAudio();
        }
        Log.d(LOG_TAG, "[bluetoothHeadSet]  сервиса");
    }
    public void bluetoothHeadSetDisconnect()
    {
        if (serviceLisen != null) {
            serviceLisen.bluetoothHeadSetAudioDisconnect();
        }
        Log.d(LOG_TAG, "[bluetoothHeadSet]  сервиса");
    }
    public void MuteRingTone()
    {
        if (serviceLisen != null) {
            serviceLisen.RingToneStop();
        }
        Log.d(LOG_TAG, "[MuteRingTone]  сервиса");
    }
    public void sendPauseCall(boolean stateSend)
    {
        if (serviceLisen != null) {
            serviceLisen.pauseCallSend(stateSend);
        }
        Log.d(LOG_TAG, "[sendPauseCall]  сервиса");
    }
    /**
     * Each flag is tested separately with equals, so a null flag throws and an unknown flag does
     * nothing. "IncomingCall" and "PauseCall" only log.
     */
    public void ActionCallUser(String ActCallFlags,String callUid,String callName)
    {
        Log.d(LOG_TAG, "[ActionCallUser] intent ["+ActCallFlags+"]");

        if (ActCallFlags.equals("IncomingCall"))
        {


            Log.d(LOG_TAG, "[ActionCallUser][IncomingCall] IncomingCall ");
        }
        //Отвечаем на звонок
        if (ActCallFlags.equals("AnswerCall"))
        {
            //Поднимаем трубку
            if (serviceLisen != null)
            {
                // State 3 is stored before callAnswerUp, so the thread sees the answered state
                // when it acts.
                serviceLisen.mInfoCallTrue.callStateCurrent = 3;

                serviceLisen.callAnswerUp();
                Log.d(LOG_TAG, "[AnswerCall] serviceLisen != null отправили AnswerCall");
            }
            Log.d(LOG_TAG, "[AnswerCall] AnswerCall = true");
        }

        //сброс звонка при нажатии на кнопку сброс
        if (ActCallFlags.equals("CompleteCall"))
        {
            CallInApp = false;
            if (serviceLisen != null)
            {
                Log.d(LOG_TAG, "[ActionCallUser] serviceLisen not null");

                // Stops the foreground call service before the end state is chosen and the thread
                // is told to hang up.
                Intent mIntent = new Intent(MyKnock.getAppContext(), CallServiceForeground.class);
                mIntent.putExtra("commandCall","stopCall");
                MyKnock.getAppContext().stopService(mIntent);

                // Call state and direction select the ending state. From state 4 or 5 (paused), an
                // outgoing call (type 2) becomes 9 and an incoming call (type 1) becomes 13. From any
                // other state, outgoing becomes 8 and incoming becomes 12. Other types keep their state.
                if (serviceLisen.mInfoCallTrue.callStateCurrent == 4 || serviceLisen.mInfoCallTrue.callStateCurrent == 5)
                {
                    if (serviceLisen.mInfoCallTrue.callType == 2)
                    {
                        serviceLisen.mInfoCallTrue.callStateCurrent  = 9;
                        Log.d(LOG_TAG, "[ActionCallUser] исходящий callEndOut = true");
                    }
                    if (serviceLisen.mInfoCallTrue.callType == 1)
                    {
                        serviceLisen.mInfoCallTrue.callStateCurrent = 13;
                        Log.d(LOG_TAG, "[ActionCallUser] входящий callEndIn = true");
                    }
                }else{
                    if (serviceLisen.mInfoCallTrue.callType == 2)
                    {
                        serviceLisen.mInfoCallTrue.callStateCurrent = 8;
                        Log.d(LOG_TAG, "[ActionCallUser] исходящий callEndOut = true");
                    }
                    if (serviceLisen.mInfoCallTrue.callType == 1)
                    {
                        serviceLisen.mInfoCallTrue.callStateCurrent = 12;
                        Log.d(LOG_TAG, "[ActionCallUser] входящий callCancelIn = true");
                    }
                }
                // Runs after the end state is set, so the thread hangs up with the final state
                // already recorded.
                serviceLisen.callAnswerDown();
            }else{
                Log.d(LOG_TAG, "[ActionCallUser] serviceLisen == null");
            }
            Log.d(LOG_TAG, "[ActionCallUser] CompleteCall");
        }

        // Only stops the foreground call service; the call state and the thread are left as they
        // are.
        if (ActCallFlags.equals("CompleteCallEnd"))
        {
            CallInApp = false;
            if (serviceLisen != null) {
                Log.d(LOG_TAG, "[ActionCallUser] serviceLisen not null");
                Intent mIntent = new Intent(MyKnock.getAppContext(), CallServiceForeground.class);
                mIntent.putExtra("commandCall", "stopCall");
                MyKnock.getAppContext().stopService(mIntent);
            }else{
                Log.d(LOG_TAG, "[ActionCallUser] serviceLisen == null");
            }
            Log.d(LOG_TAG, "[ActionCallUser] CompleteCallEnd");
        }

        if (ActCallFlags.equals("PauseCall"))
        {
            Log.d(LOG_TAG, "[ActionCallUser] PauseCall");
        }
        // Starts an outgoing call record (type 2, state 14) stamped with the current time. This
        // branch does not check serviceLisen for null.
        if (ActCallFlags.equals("CallUser"))
        {

            serviceLisen.mInfoCallTrue.callDateBegin = new Date();
            serviceLisen.mInfoCallTrue.callType  = 2;
            serviceLisen.mInfoCallTrue.callName  = callName;
            serviceLisen.mInfoCallTrue.callStateCurrent  = 14;
            serviceLisen.mInfoCallTrue.callUID  = callUid;
            // callUid is both the stored call UID and the key used to look up the contact id.
            serviceLisen.mInfoCallTrue.callidContact  =  mProvideBase.GetIdByUidContact(callUid);

            Log.d(LOG_TAG, "[ActionCallUser] CallUser ["+callUid+"]");
        }
    }
    /**
     * An empty id changes nothing. Example: "0" is non-empty, so IdChatCurrent becomes "0" and
     * NotifyChatTrue is first set true and then false. The rest of the method only logs the flags.
     */
    public void ActionChatUser(String ActChatFlags)
    {
        //тут проверяем уведомлять или нет на предмет сообщений идёт двойное уведомление
        if (!ActChatFlags.equals("") )
        {
            IdChatCurrent = ActChatFlags;
            NotifyChatTrue = true;
            Log.d(LOG_TAG, "[ActChatFlags] ["+ActChatFlags+"]");
        }
        if (ActChatFlags.equals("0") )
        {
            NotifyChatTrue = false;
        }

        if (MainInActive)
        {
            Log.d(LOG_TAG, "[ActChatFlags] MainInActive = true");
        }else{
            Log.d(LOG_TAG, "[ActChatFlags] MainInActive = false");
        }

        if (NotifyChatTrue)
        {
            Log.d(LOG_TAG, "[ActChatFlags] NotifyChatTrue = true");
        }else{
            Log.d(LOG_TAG, "[ActChatFlags] NotifyChatTrue = false");
        }

        if (CallInApp)
        {
            Log.d(LOG_TAG, "[ActChatFlags] CallInApp = true");
        }else{
            Log.d(LOG_TAG, "[ActChatFlags] CallInApp = false");
        }

    }


    /**
     * Keeps both static flags and the thread's FlagApp in step. A null Boolean throws when
     * unboxed.
     */
    public void ServiceMainActive(Boolean isActive)
    {
        MainInActive = isActive;
        CallInApp = isActive;
        if (serviceLisen != null)
        {
            serviceLisen.FlagApp = isActive;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Turns off StrictMode checks for the calling thread, which for onStartCommand is the main
        // thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Any start that is not a retry rebuilds the thread and ProvideBase only if the thread
        // reference has been cleared; a thread that already exists is kept.
        if ((flags & START_FLAG_RETRY) == 0) {
            // Not a retry of an earlier start
            Log.d(LOG_TAG, "[onStartCommand] Повторно запустили");


            //пересоздай службу
            if (serviceLisen == null) {
                serviceLisen = new ServiceLisenThread();
                mProvideBase = new ProvideBase(MyKnock.getAppContext());
                try
                {
                    mProvideBase.LoadMyUid();
                    mProvideBase.ReadIpServers();
                    ipAddr = ProvideBase.ipserver;

                }catch (Exception ex)
                {
                    Log.d(LOG_TAG, "[onStartCommand] LoadMyUid ошибка ["+ex.getMessage()+"]");
                }
                ServiceContext =this;
                openid = ProvideBase.openid;

                serviceLisen.ipAddrServer=ProvideBase.ipserver;
                serviceLisen.FlagApp = false;
                serviceLisen.myOpenid =  openid;
                serviceLisen.setContext(ServiceContext);
                serviceLisen.setDaemon(false);
                serviceLisen.start();


                Log.d(LOG_TAG, "[onStartCommand] openid["+openid+"]");
                Log.d(LOG_TAG, "[onStartCommand] ipAddr["+Arrays.toString(ipAddr)+"]");
            }
        } else {
            // Retry of a start that didn't finish the first time
            Log.d(LOG_TAG, "[onStartCommand] продолжает работать");

        }
        if (MainInActive)
        {
            Log.d(LOG_TAG, "[ActChatFlags] MainInActive = true");
        }else{
            Log.d(LOG_TAG, "[ActChatFlags] MainInActive = false");
        }

        if (NotifyChatTrue)
        {
            Log.d(LOG_TAG, "[ActChatFlags] NotifyChatTrue = true");
        }else{
            Log.d(LOG_TAG, "[ActChatFlags] NotifyChatTrue = false");
        }

        // START_STICKY asks the system to recreate the service after it kills it, calling
        // onStartCommand again.
        return START_STICKY;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        // The stop flag is set before the static reference is cleared and the thread interrupted.
        // Other code then sees null and builds a new thread.
        if (serviceLisen!= null)
        {
            serviceLisen.setStopThread(true);
            Thread dummy = serviceLisen;
            serviceLisen = null;
            dummy.interrupt();

        }
        // Stops the minute-by-minute watchdog. The handler is created in onCreate, so it exists by
        // this point.
        mHandlerTimeReq.removeCallbacks(runRequest);
        mProvideBase.CloseBase();
        CallInApp = false;
        MainInActive = false;

        // Any failure in release, for example on a lock that is not held, is swallowed.
        synchronized (wakeLock) {
            if (wakeLock != null) {
                Log.v(LOG_TAG, "Releasing wakelock");
                try {
                    wakeLock.release();
                } catch (Throwable th) {
                    // ignoring this exception, probably wakeLock was already released
                }
            } else {
                // should never happen during normal workflow
                Log.e(LOG_TAG, "Wakelock reference is null");
            }
        }


        Log.d(LOG_TAG, "[onDestroy]");



        Log.d(LOG_TAG, "Service: попытка перезапустить");
        // Asks for a restart 1000 ms later on the elapsed-time clock. ELAPSED_REALTIME does not
        // wake the device, so on a sleeping device the alarm fires at the next wake. It uses
        // request code 1, the same code onTaskRemoved uses.
        Intent restartServiceIntent = new Intent(getApplicationContext(), getClass());
        restartServiceIntent.setPackage(getPackageName());
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);

    }
    /**
     * Blocks the calling thread for 5 seconds before swapping threads, so it should not run on the
     * main thread. If interrupted during the sleep it still goes on. It uses the static ipAddr,
     * openid and ServiceContext from the last onCreate or onStartCommand.
     */
    public static void onRestartThread()
    {

        Log.d("MyLogs [LisenService]", "[onRestartTread] Перезапускаем поток");
        try {
            Thread.sleep(5 * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (serviceLisen!= null)
        {
            serviceLisen.setStopThread(true);
            Thread dummy = serviceLisen;
            serviceLisen = null;
            dummy.interrupt();
        }

        serviceLisen = new ServiceLisenThread();
        serviceLisen.ipAddrServer = ipAddr;
        serviceLisen.FlagApp = false;
        serviceLisen.myOpenid =  openid;
        serviceLisen.setContext(ServiceContext);
        serviceLisen.setDaemon(false);
        serviceLisen.start();


    }
    /**
     * Returns true whenever the active network has a capabilities object, whatever its transport,
     * because the transport checks leave connected unchanged. It returns false when there is no
     * active network.
     */
    public static boolean hasConnection(){
        Boolean connected = false;
        Boolean.valueOf(false);

        ConnectivityManager cm = (ConnectivityManager) ServiceContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
        if(nc != null){
            if(nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                for (Network network : cm.getAllNetworks()) {
                    NetworkCapabilities otherNetworkCap = cm.getNetworkCapabilities(network);
                    if(otherNetworkCap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        Boolean.valueOf(true);
                    } else if(otherNetworkCap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        Boolean.valueOf(true);
                    }
                }
                Boolean.valueOf(true);
            }else if(nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
            {
                Boolean.valueOf(true);
            } else if(nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                Boolean.valueOf(true);
            }

            connected = true;
        }


        return connected;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context. The contact
     * name and id are looked up from the incoming UID, and any failure is logged.
     */
    public void ViewCallActivity(String CallUidIn)
    {
        try {
            Intent intentCallActivity = new Intent(getApplicationContext(), CallActivity.class);
            intentCallActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intentCallActivity.putExtra("fNameUserCall", mProvideBase.GetNameUid(CallUidIn));
            intentCallActivity.putExtra("fTypeCall", "In");
            intentCallActivity.putExtra("fUIDContact", CallUidIn);
            intentCallActivity.putExtra("fIDContact", mProvideBase.GetIdByUidContact(CallUidIn));
            startActivity(intentCallActivity);
        }catch (Exception ex)
        {
            Log.d(LOG_TAG, "[ViewCallActivity] ["+ex.getMessage()+"]");
        }
        Log.d(LOG_TAG, "[ViewCallActivity] Запускаем активити");
    }

    private Handler mHandlerTimeReq;
    // Checks every minute that the listening thread is running and restarts it if not
    Runnable runRequest = new Thread(){
        @Override
        public void run() {
            if (serviceLisen != null)
            {
                // A thread that has stopped is replaced, not restarted, because a Java thread can
                // be started only once.
                if (!serviceLisen.isAlive())
                {
                    serviceLisen = new ServiceLisenThread();
                    serviceLisen.ipAddrServer = mProvideBase.ipserver;
                    serviceLisen.FlagApp = false;
                    serviceLisen.myOpenid =  mProvideBase.openid;
                    serviceLisen.setDaemon(false);
                    serviceLisen.setContext(ServiceContext);
                    serviceLisen.start();
                    Log.d(LOG_TAG, "[runRequest] openid ["+openid+"] serviceLisen != null перезапуск потока");
                }
            }else{
                Log.d(LOG_TAG, "[runRequest] openid ["+openid+"] serviceLisen == null ");

                // With no thread at all, one is built from the static ProvideBase fields.
                serviceLisen = new ServiceLisenThread();
                serviceLisen.ipAddrServer=ProvideBase.ipserver;
                serviceLisen.FlagApp = false;
                serviceLisen.myOpenid =  ProvideBase.openid;
                serviceLisen.setDaemon(false);
                serviceLisen.setContext(ServiceContext);
                serviceLisen.start();

            }
            // The runnable reposts itself, so the check repeats every 60 000 ms until onDestroy
            // removes it.
            mHandlerTimeReq.postDelayed(runRequest, 1000*60);
        }
    };

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        Log.d(LOG_TAG, "Service: onTaskRemoved");
        CallInApp = false;
        Intent restartServiceIntent = new Intent(getApplicationContext(),getClass());
        restartServiceIntent.setPackage(getPackageName());
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent,  PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
        AlarmManager alarmService = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() +1000, restartServicePendingIntent);

        super.onTaskRemoved(rootIntent);
    }
    /**
     * Runs one ping and waits for the process to exit, so it blocks the caller. Exit code 0 gives
     * true; any other code, an IOException or an interrupt gives false.
     */
    public boolean isPingInternet()
    {
        Runtime runtime = Runtime.getRuntime();
        try
        {
            Process ipProcess = runtime.exec("/system/bin/ping -c 1 8.8.8.8");
            int     exitValue = ipProcess.waitFor();

            if (exitValue == 0) {
                return true;
            } else {
                return false;
            }

        }
        catch (IOException e)          { e.printStackTrace(); }
        catch (InterruptedException e) { e.printStackTrace(); }

        return false;
    }
    /**
     * Reads "host:port" from preferences and tries a TCP connect with a 1500 ms timeout. Only
     * IOException maps to false, so a value without ":" or with a non-numeric port throws.
     */
    public static boolean isInetOnLine()
    {
        int timeoutMs = 1500;
        try {
            Socket sock = new Socket();
            String[] inetCheck = new PrefWork().getInetCheck().split(":");
            SocketAddress sockaddr = new InetSocketAddress(inetCheck[0], Integer.parseInt(inetCheck[1]));
            sock.connect(sockaddr, timeoutMs);
            sock.close();
            return true;
        } catch(IOException e) { return false; }

    }
    /**
     * Splits the gap into days, hours, minutes and seconds, then adds them back. Example: 90 061
     * 500 ms is 1 day, 1 h, 1 min and 1.5 s, giving 86400 + 3600 + 60 + 1 = 90061. Null dates
     * throw. If EndDate is earlier, the result is negative.
     */
    public long DifferentSeconds(Date BeginDate,Date EndDate)
    {
        long different = EndDate.getTime() - BeginDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        // The whole difference in seconds: 125000 ms is 2 minutes and 5 seconds, so 125.
        long elapsedSeconds = different / secondsInMilli;
        return elapsedSeconds + 60 * elapsedMinutes + 60 * 60 * elapsedHours + 24 * 60 * 60 * elapsedDays;
    }
}
