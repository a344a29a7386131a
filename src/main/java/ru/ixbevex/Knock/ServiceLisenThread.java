/*
 * A background thread keeps a UDP session with a server on port 50000 of ipAddrServer, registers
 * this device's openid there, and drives voice calls from the system packets it receives. run()
 * connects and performs the handshake in RegisterServer, which obtains a token and derives
 * realAesKey and realAesSalt. It then loops: every 25 seconds it re-sends an encrypted
 * registration, every 5 minutes it starts MessageSendLaterTask for chats with waiting messages,
 * and between those it reads datagrams through the shared 65535-byte pack buffer. Decrypted
 * 112-byte packets move mInfoCallTrue.callStateCurrent through numbered states, and after every
 * receive attempt the acknowledgements, resends and timeouts are chosen from that state. startCall
 * and stopCall start and tear down the audio objects, the tone player and CallActivity, and every
 * cipher call reads the session key and salt, which stay empty until a handshake step derives
 * them.
 */
package ru.ixbevex.Knock;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import ru.ixbevex.Knock.MyClass.GetMyInfoMessageChat;
import ru.ixbevex.Knock.MyFunction.AES256Cipher;
import ru.ixbevex.Knock.MyFunction.ConverIpToString;
import ru.ixbevex.Knock.MyFunction.MD5Full;
import ru.ixbevex.Knock.MyFunction.PrefWork;
import ru.ixbevex.MyKnock;

/**
 * Owns the control socket and the call state. Create it, call setContext before start(), and end
 * it with setStopThread(true). Methods marked synchronized share this object's monitor, so a
 * caller of callAnswerUp or callAnswerDown waits while ReConnect or RegisterServer is blocking
 * inside it.
 */
public class ServiceLisenThread extends Thread {

    final String LOG_TAG = "MyLogs [ServiceLisenThread]";

    /**
     * Four-byte IPv4 address passed to InetAddress.getByAddress; the array reference itself, not a
     * copy, is assigned to the ipAddrServer fields of the message and audio threads started here.
     */
    public byte[] ipAddrServer = new byte[4];    // ip адрес udp сервера
    /**
     * Static flag read by stopCall: the notification for a call ending in state 10 is posted only
     * while it is false.
     */
    public static Boolean FlagApp = false;
    private Context myServiceContext;
    /**
     * Static openid of this device; run() loads it from ProvideBase.openid, and it is replaced by
     * mProvideBase.ReCreateMyUid() whenever the server answers a registration with type 8.
     */
    static String myOpenid;

    /**
     * Heartbeat period in seconds; run() multiplies it by 1000 and compares it with the time of
     * the last round, so 25 means a new registration round after 25000 ms.
     */
    int lisen_sec_server = 25;

    /**
     * Loop condition of run(); it is only read at the top of each outer pass, so a stop request
     * takes effect after the current pass of up to eleven 200 ms receives and its sends.
     */
    private boolean stopThread = false;
    /**
     * Result of the last socket setup: LisenConnect sets it, RegisterServer clears it when no
     * token can be obtained, and ReConnect loops until it is true.
     */
    private boolean true_connect = true;
    /**
     * Whether the server accepted the registration; it gates the five-minute pending-message check
     * in run() and is recomputed on every heartbeat round.
     */
    private boolean register_ok = false;

    String name = "Knock";
    String id = "Knock messenger";
    String description = "Knock messenger";

    /**
     * Session key and salt derived by prefWork.getRealKey and getRealSalt during RegisterServer;
     * they start empty, and every encrypt and decrypt call in this class reads them.
     */
    String realAesKey = "";
    String realAesSalt = "";

    MD5Full md5Full = new MD5Full();

    private AES256Cipher aes256Cipher = new AES256Cipher();

    /**
     * Handler bound to the looper of mHandlerThread; it is assigned in onLooperPrepared, so it
     * stays null until that thread has started and prepared its looper.
     */
    private Handler mWorkHandler;
    private State mState;
    private HandlerThread mHandlerThread;
    /**
     * Lifecycle values for the work handler thread; the only value this class assigns to mState is
     * started, from onLooperPrepared.
     */
    public enum State{
        stopped,
        starting,
        started,
        stopping
    }

    Intent intentCallActivity;
    RecordPlayCallAudioThread recordPlayCallAudioThread;
    RecordAudioBuffer recordAudioBuffer;
    TPacketHl mHelloTPacketAnswer;
    TPacketSys mSystemPacketAnswer;
    TPacketSysNotify mNotifySystemPacketAnswer;
    /**
     * Record of the current call. callStateCurrent is the number that every call branch of run()
     * tests, alongside the peer uid, name, type, dates and length that stopCall passes on;
     * stopCall resets the record through ClearInfoTrue.
     */
    InfoCallTrue mInfoCallTrue;
    /**
     * Timestamp in ms used for two timeouts: the 3000 ms wait in the closing states 81, 91, 121
     * and 131, and the 5000 ms limit on repeating a type 10 call request in state 14.
     */
    private long FTimeNotAnswerCall = 0;
    /**
     * Time of the last type 12 packet sent in state 15; run() sends the next one only after 2000
     * ms have passed.
     */
    private long FTimeSendCall = 0;
    /**
     * Current pending-message task; run() replaces it only once its status is FINISHED, so at most
     * one task started by this loop is in progress at a time.
     */
    MessageSendLaterTask messageSendLaterTask;
    /**
     * Peer uids with messages waiting to be sent; the same list object is given to
     * MessageSendLaterTask, which removes a uid once that peer answered as online.
     */
    ArrayList<String> uidOnLineLoad = new ArrayList<String>();
    /**
     * Set by the first type 10 request of an outgoing call so FTimeNotAnswerCall keeps the time of
     * that first send; stopCall and the 5-second timeout clear it.
     */
    private boolean callStadyStart = false;
    /**
     * Thread started when the server sends a type 4 system packet; it is recreated only when the
     * previous one is no longer alive.
     */
    private ServiceLisenMessageThread serviceLisenMessageThread;
    /**
     * Ringtone created once by RingTonePlay and reused; RingToneStop stops it without releasing
     * it.
     */
    Ringtone ringTone;

    public ProvideBase mProvideBase;
    /**
     * Player for the ringback and busy sounds; when a different sound must start, the old player
     * is told to stop through its flags and a new one is created.
     */
    AudioTrackPlayer atr_goodok;

    /**
     * Builds the database helper from the application context, an empty call record and the first
     * sound player; no socket is opened until run().
     */
    public ServiceLisenThread() {

        mProvideBase = new ProvideBase(MyKnock.getAppContext());
        mInfoCallTrue = new InfoCallTrue();
        atr_goodok = new AudioTrackPlayer();
    }

    private DatagramSocket  datagramSocket = null;
    /**
     * Single receive buffer reused by every receive on datagramSocket; each receive overwrites it,
     * so a reply is parsed with SetByteBuffer or copied out with System.arraycopy before the next
     * receive.
     */
    private DatagramPacket  pack = new DatagramPacket(new byte[65535], 65535);

    /**
     * Context used for notifications, for starting CallActivity and for starting the message
     * services; it must be set before a system notice or an incoming call arrives.
     */
    public void setContext(Context context)
    {
        myServiceContext = context;
    }

    public void setStopThread(boolean stop)
    {
        stopThread = stop;
    }

    /**
     * Opens a fresh UDP socket connected to port 50000 of ipAddrServer and stores it in
     * datagramSocket. It returns false when socket creation, an option or the address fails, and
     * the field can then be null or unconnected. The previous socket is not closed here, which is
     * why ReConnect calls LisenDisconnect first.
     */
    public synchronized boolean LisenConnect(){
        true_connect = true;
        ConverIpToString cip = new ConverIpToString();
        Log.d(LOG_TAG, "[LisenConnect] [" + cip.ToString(ipAddrServer) + "]");
        datagramSocket =  null;

        try {
            datagramSocket = new DatagramSocket();
            datagramSocket.setBroadcast(false);
            // Each receive on this socket blocks at most 200 ms and then throws a timeout, which
            // callers treat as no packet; the listening loop's eleven receives therefore take
            // about 2.2 s when nothing arrives.
            datagramSocket.setSoTimeout(200);
            datagramSocket.setReuseAddress(false);
            // Connecting fixes the peer, so the send calls need no address in their packets and
            // the socket receives only from that server.
            datagramSocket.connect(InetAddress.getByAddress(ipAddrServer), 50000);
        } catch (SocketException e) {
            true_connect = false;
            Log.d(LOG_TAG, "[LisenConnect] DatagramSocket Error [" + e.getMessage() +  "]");
        } catch (UnknownHostException e) {
            true_connect = false;
            Log.d(LOG_TAG, "[LisenConnect] DatagramSocket UnknownHostException [" + e.getMessage() +  "]");
        }
        Log.d(LOG_TAG, "[LisenConnect] Подключились к серверу");
        return true_connect;
    }

    /**
     * Handshake that leaves a token in preferences and the session key and salt derived, then
     * registers myOpenid with an encrypted type 7 hello. Each step sends a 67-byte plain hello and
     * accepts only a 67-byte reply whose typepack echoes the step. Step 1 yields a token; steps 2
     * to 4 exchange token, key and salt when either of those is empty; step 5 checks an existing
     * token, and a type 9 answer there clears it so the next pass starts again at step 1.
     */
    public synchronized boolean RegisterServer(){

        // Starts true and is cleared only by explicit failures, so a step whose reply timed out
        // leaves it true and the pass still goes on to the type 7 registration.
        boolean register_true = true;
        boolean true_send = false;

        DatagramPacket datagramPacketSend = null;
        PrefWork prefWork = new PrefWork();
        String myToken = prefWork.getToken();
        String myAesKey = prefWork.getAESKey();
        String myAesSalt = prefWork.getAESSalt();
        // MD5 text of ProvideBase.mysig, sent as the text field of the type 7 hello in this
        // method; the heartbeat in run() sends an empty text instead.
        String myHashSign = md5Full.GetMd5Str(ProvideBase.mysig);

        mHelloTPacketAnswer = null;
        mHelloTPacketAnswer = new TPacketHl();
        int cnt_try = 0;

        // At most 11 passes, with cnt_try going from 1 to 11; the type 7 step sets cnt_try to 11,
        // so that step runs once per call apart from the recursive call for type 8.
        while(cnt_try <= 10){
            cnt_try++;

            // если не регистрировали в БД сервера получим Token
            if(myToken.equals("")) {

                try {
                    // Step 1, used when no token is stored: the stored key goes into the openid
                    // field and the salt into the text field of a type 1 hello.
                    datagramSocket.send(SenderPacketHello(myAesKey, myAesSalt, (byte) 1));
                } catch (Exception e) {
                    Log.e(LOG_TAG, "[RegisterServer] [error] [send] [1] [" + e.getMessage() + "]");
                }

                try {
                    datagramSocket.receive(pack);
                } catch (IOException e) {
                    // A timeout occurs each time the server is silent for 200 ms, so only other
                    // receive errors are logged.
                    if (!"Poll timed out".equals(e.getMessage()) && !"Receive timed out".equals(e.getMessage())) {
                        Log.e(LOG_TAG, "[RegisterServer][error] receive [" + e.getMessage() + "]");
                    }
                }
                // Only a 67-byte reply is treated as a plain hello; replies of any other length
                // are ignored at this step.
                if (pack.getLength() == 67) {
                    if (pack.getLength() < 65534) {

                            try {
                                mHelloTPacketAnswer.SetByteBuffer(pack.getData());
                            } catch (Exception e) {
                                Log.e(LOG_TAG, "[RegisterServer][SetByteBuffer] mHelloTPacketAnswer error 1[" + e.getMessage() + "]");
                            }
                            // A type 1 answer carries the new token in its openid field; the token
                            // is saved to preferences, and the session key and salt are derived at
                            // once from the key and salt read at the start of this call.
                            if(mHelloTPacketAnswer.typepack == 1){
                                myToken = mHelloTPacketAnswer.getFOpenIDString();
                                prefWork.setToken(myToken);

                                realAesKey = prefWork.getRealKey(myAesKey);
                                realAesSalt = prefWork.getRealSalt(myAesSalt);

                                register_true = true;
                                Log.d(LOG_TAG, "[RegisterServer] mHelloTPacketAnswer typepack [9] myToken [***]");
                            } else {
                                register_true = false;
                            }
                    }
                }
                // Without a token the later steps cannot run, so the connection is marked as
                // failed; the loop still tries step 1 again on the next pass.
                if (myToken.equals(""))
                {
                    true_connect = false;
                }
            }

            // если зарегистрировали получим Ключ
            if(!myToken.equals(""))
            {
                // если на стороне клиента и серевра нет ключей необходимо их сгенерировать
                if(myAesKey.equals("") | myAesSalt.equals(""))
                {
                    // еще раз проверяем получили ли ключи из базы
                    myAesKey = prefWork.getAESKey();
                    // Key and salt are read again from preferences before steps 2 to 4, which send
                    // the token first and then the key and the salt in separate hellos of types 3
                    // and 4.
                    myAesSalt = prefWork.getAESSalt();

                    try {
                        // Step 2 sends the token alone; a type 2 reply returns a token in its
                        // openid field that replaces the stored one.
                        datagramSocket.send(SenderPacketHello(myToken, "", (byte) 2));
                    } catch (Exception e) {
                        register_true = false;
                        Log.e(LOG_TAG, "[RegisterServer] [error] [send] [2] [" + e.getMessage() + "]");
                    }

                    try {
                        datagramSocket.receive(pack);
                    } catch (IOException e) {
                        if (!"Poll timed out".equals(e.getMessage()) && !"Receive timed out".equals(e.getMessage())) {
                            Log.e(LOG_TAG, "[RegisterServer][error] receive [" + e.getMessage() + "]");
                        }
                    }

                    if (pack.getLength() == 67) {
                        if (pack.getLength() < 65534) {
                            try {
                                mHelloTPacketAnswer.SetByteBuffer(pack.getData());
                            } catch (Exception e) {
                                Log.e(LOG_TAG, "[RegisterServer][SetByteBuffer] mHelloTPacketAnswer error 2[" + e.getMessage() + "]");
                                register_true = false;
                            }
                            Log.d(LOG_TAG, "[RegisterServer] были пустые ключи пришел ответ [" +
                                    String.valueOf(mHelloTPacketAnswer.typepack) + "]");
                            if (mHelloTPacketAnswer.typepack == 2) {
                                myToken = mHelloTPacketAnswer.getFOpenIDString();
                                prefWork.setToken(myToken);
                                Log.d(LOG_TAG, "[RegisterServer] mHelloTPacketAnswer typepack [9] myToken [***]");
                            } else {
                                register_true = false;
                            }
                        }
                    }

                    // отправим новый токен серверу для генерации новых ключей AES
                    try {
                        // Step 3 sends the key in the text field; any reply type other than 3
                        // clears register_true.
                        datagramSocket.send(SenderPacketHello(myToken, myAesKey, (byte) 3));
                    } catch (Exception e) {
                        register_true = false;
                        Log.e(LOG_TAG, "[RegisterServer] [error] [send] [3] [" + e.getMessage() + "]");
                    }

                    try {
                        datagramSocket.receive(pack);
                    } catch (IOException e) {
                        if (!"Poll timed out".equals(e.getMessage()) && !"Receive timed out".equals(e.getMessage())) {
                            Log.e(LOG_TAG, "[RegisterServer][error] receive [" + e.getMessage() + "]");
                        }
                    }
                    if (pack.getLength() == 67) {
                        try {
                            mHelloTPacketAnswer.SetByteBuffer(pack.getData());
                        } catch (Exception e) {
                            Log.e(LOG_TAG, "[RegisterServer][SetByteBuffer] mHelloTPacketAnswer error 3[" + e.getMessage() + "]");
                        }
                        if (mHelloTPacketAnswer.typepack == 3) {
                            Log.d(LOG_TAG, "[RegisterServer] mHelloTPacketAnswer typepack [3]");
                        } else {
                            register_true = false;
                        }
                    }

                    try {
                        // Step 4 sends the salt; only a type 4 reply derives realAesKey and
                        // realAesSalt and marks success.
                        datagramSocket.send(SenderPacketHello(myToken, myAesSalt, (byte) 4));
                    } catch (Exception e) {
                        register_true = false;
                        Log.e(LOG_TAG, "[RegisterServer] [error] [send] [4] [" + e.getMessage() + "]");
                    }

                    try {
                        datagramSocket.receive(pack);
                    } catch (IOException e) {
                        if (!"Poll timed out".equals(e.getMessage()) && !"Receive timed out".equals(e.getMessage())) {
                            Log.e(LOG_TAG, "[RegisterServer][error] receive [" + e.getMessage() + "]");
                        }
                    }
                    if (pack.getLength() == 67) {
                        if (pack.getLength() < 65534) {
                            try {
                                mHelloTPacketAnswer.SetByteBuffer(pack.getData());
                            } catch (Exception e) {
                                Log.e(LOG_TAG, "[RegisterServer][SetByteBuffer] mHelloTPacketAnswer error 4[" + e.getMessage() + "]");
                            }
                            if (mHelloTPacketAnswer.typepack == 4) {
                                realAesKey = prefWork.getRealKey(myAesKey);
                                realAesSalt = prefWork.getRealSalt(myAesSalt);
                                register_true = true;
                                Log.d(LOG_TAG, "[RegisterServer] mHelloTPacketAnswer typepack [4]");
                            } else {
                                register_true = false;
                            }
                        }
                    }
                }

                // если ключи уже есть
                if(!(myAesKey.equals("") | myAesSalt.equals("")))
                {
                    // получаем настоящее значение ключа из токена
                    try {
                        // Step 5, used when key and salt are both present: the server is asked
                        // about the stored token. A type 5 reply derives the session key and salt,
                        // and a type 9 reply clears the local token so the next pass returns to
                        // step 1.
                        datagramSocket.send(SenderPacketHello(myToken, "", (byte) 5));
                    } catch (Exception e) {
                        register_true = false;
                        Log.e(LOG_TAG, "[RegisterServer] [error] [send] [5] [" + e.getMessage() + "]");
                    }

                    try {
                        datagramSocket.receive(pack);
                    } catch (IOException e) {
                        if (!"Poll timed out".equals(e.getMessage()) && !"Receive timed out".equals(e.getMessage())) {
                            Log.e(LOG_TAG, "[RegisterServer][error] receive [" + e.getMessage() + "]");
                        }
                    }
                    if (pack.getLength() == 67){
                        if (pack.getLength() < 65534){
                            try {
                                mHelloTPacketAnswer.SetByteBuffer(pack.getData());
                            } catch (Exception e) {
                                Log.e(LOG_TAG, "[RegisterServer][SetByteBuffer] mHelloTPacketAnswer error 5[" + e.getMessage() + "]");
                                register_true = false;
                            }
                            if (mHelloTPacketAnswer.typepack == 5) {
                                realAesKey = prefWork.getRealKey(myAesKey);
                                realAesSalt = prefWork.getRealSalt(myAesSalt);
                                register_true = true;
                                Log.d(LOG_TAG, "[RegisterServer] mHelloTPacketAnswer typepack [5]");
                            }
                            // Only the local copy is cleared; the token in preferences stays until
                            // step 1 saves a new one.
                            if (mHelloTPacketAnswer.typepack == 9) {
                                myToken = "";
                                register_true = false;
                                Log.d(LOG_TAG, "[RegisterServer] Не был найдет токен на сервере typepack [9]");
                            }
                        }
                    }
                }
            }
            // ключи получены, регистрируем свой uid шифрованным пакетом 7
             if(register_true) {
                 // Ends the outer loop after this pass, whatever the type 7 reply turns out to be.
                 cnt_try = 11;
                 true_send = true;

                try {
                    // Builds the 112-byte encrypted hello; when encryption throws, nothing is sent
                    // and register_true is cleared.
                    datagramPacketSend = SenderPacketHelloAes(myOpenid, myHashSign, (byte) 7);
                } catch (Exception e) {
                    true_send = false;
                    register_true = false;
                    Log.e(LOG_TAG, "[run] [error] [datagramPacketSend] [" + e.getMessage() + "]");
                }
                try {
                    if(true_send)
                        datagramSocket.send(datagramPacketSend);
                } catch (Exception e) {
                    true_connect = false;
                    Log.d(LOG_TAG, "[RegisterServer] [error] [send] [7] [" + e.getMessage() + "]");
                }

                try {
                    datagramSocket.receive(pack);
                } catch (IOException e) {
                    if (!"Poll timed out".equals(e.getMessage()) && !"Receive timed out".equals(e.getMessage())) {
                        Log.e(LOG_TAG, "[RegisterServer][error] receive [" + e.getMessage() + "]");
                    }
                }
                // A plain 67-byte reply at this step is checked only for type 9, which clears
                // register_true.
                if (pack.getLength() == 67) {
                    if (pack.getLength() < 65534) {
                        try {
                            mHelloTPacketAnswer.SetByteBuffer(pack.getData());
                        } catch (Exception e) {
                            Log.e(LOG_TAG, "[RegisterServer][SetByteBuffer] mHelloTPacketAnswer error 7[" + e.getMessage() + "]");
                            register_true = false;
                        }
                        if (mHelloTPacketAnswer.typepack == 9) {
                            Log.d(LOG_TAG, "[RegisterServer] mHelloTPacketAnswer ОШИБКА Tokena иди SING typepack [9]");
                            register_true = false;
                        }
                    }
                }

                // An 80-byte reply is an encrypted hello; it is copied out of pack, decrypted into
                // the 67-byte layout and parsed.
                if (pack.getLength() == 80) {
                    if (pack.getLength() < 65534) {
                        // Buffers sized to the two layouts, 80 encrypted bytes in and 67 plain
                        // bytes out; if decryption throws, the zero-filled 67-byte array is parsed
                        // instead.
                        byte[] AESDecrypedPack = new byte[67];
                        byte[] readPackByte = new byte[80];
                        System.arraycopy(pack.getData(), 0, readPackByte, 0, readPackByte.length);

                        try {
                            AESDecrypedPack = aes256Cipher.decrypt(readPackByte, realAesKey, realAesSalt);
                        } catch (Exception e) {
                            Log.e(LOG_TAG, "[run30][aes256Cipher] AESDecrypedPack mHelloTPacketAnswer 80 get error [" + e.getMessage() + "]");
                        }

                        try {
                            mHelloTPacketAnswer.SetByteBuffer(AESDecrypedPack);
                        } catch (Exception e) {
                            Log.e(LOG_TAG, "[run30][SetByteBuffer] mHelloTPacketAnswer 80 error [" + e.getMessage() + "]");
                        }

                        // Any type other than 7 clears register_true, including the type 8 handled
                        // next.
                        if (mHelloTPacketAnswer.typepack == 7) {
                            register_true = true;
                            Log.d(LOG_TAG, "[RegisterServer] mHelloTPacketAnswer РЕГИСТРАЦИЯ Ok typepack [7]");
                        } else {
                            register_true = false;
                        }

                        // Type 8: a new uid is created and loaded, and the whole handshake runs
                        // again recursively; its result is stored in register_ok, while this
                        // call's own return value is register_true.
                        if (mHelloTPacketAnswer.typepack == 8) {
                            Log.d(LOG_TAG, "[run30] mHelloTPacketAnswer 80 ОШИБКА UIDA typepack [8]");
                            myOpenid = mProvideBase.ReCreateMyUid();
                            mProvideBase.LoadMyUid();
                            register_ok = RegisterServer ();
                        }
                    }
                }

                // On success the loop is left at once; otherwise it ends anyway because cnt_try is
                // now 11.
                if(!register_true){
                    Log.d(LOG_TAG, "[RegisterServer] register_true = false");
                } else
                    break;
            }
        }

        return register_true;
    }

    /**
     * Forwards a headset change to the sending side of a running call; nothing happens while
     * recordAudioBuffer is null.
     */
    public void bluetoothHeadSetAudio() {
        if(recordAudioBuffer != null)
            recordAudioBuffer.reconnectHeadSetAudio();
    }

    /**
     * Counterpart of bluetoothHeadSetAudio; it is likewise ignored while recordAudioBuffer is
     * null.
     */
    public void bluetoothHeadSetAudioDisconnect() {
        if(recordAudioBuffer != null)
            recordAudioBuffer.disconnectMicBluethooth();
    }

    /**
     * Passes the same flag to the sender and to the receiver thread, each only if that object
     * currently exists.
     */
    public void pauseCallSend(boolean stateSend) {
        if(recordAudioBuffer != null)
            recordAudioBuffer.pauseCallSend(stateSend);
        if(recordPlayCallAudioThread != null)
            recordPlayCallAudioThread.pauseCallRecv(stateSend);
    }

    /**
     * Disconnects and closes the control socket, then nulls the field, so a second call does
     * nothing.
     */
    public synchronized void LisenDisconnect(){
        Log.d(LOG_TAG, "[LisenDisconnect] Отключились от сервера");
        if (datagramSocket != null) {
            datagramSocket.disconnect();
            datagramSocket.close();
            datagramSocket = null;
        }
    }

    /**
     * Blocks until a new control socket is connected. While the device is offline it polls
     * LisenService.isInetOnLine; once online it closes the old socket, waits 5 s and calls
     * LisenConnect. It has no attempt limit and holds this object's monitor throughout, so other
     * synchronized methods wait until it returns true.
     */
    public synchronized boolean ReConnect(){
        Log.d(LOG_TAG, "[ReConnect] Переподключение к серверу");
        true_connect = false;
        Boolean find_inet = false;
        int cnt_try = 0;

        while(!true_connect)
        {
            // надо проверить есть ли интерет
            if(!LisenService.isInetOnLine()){
                Log.d(LOG_TAG, "[ReConnect] isInetOnLine нет соединения с интернетом");
                find_inet = false;
                cnt_try++;
                try {
                    // Offline back-off: checks 1 to 10 each sleep 2 s, the eleventh sleeps 30 s
                    // and resets the count; an interrupt only ends the current sleep and the loop
                    // goes on.
                    if(cnt_try > 10) {
                        sleep(30000); // поспали пол минуты
                        cnt_try = 0;
                    }
                    else{
                            sleep(2000);
                    }
                }
                catch (InterruptedException e) {
                    Log.d(LOG_TAG, "[ReConnect] isInetOnLine нет InterruptedException [" + e.getMessage() +  "]");
                }
            }
            else {
                Log.d(LOG_TAG, "[ReConnect] isInetOnLine есть соединение с интернетом");
                find_inet = true;
            }

            if(find_inet)
            {
                // The old socket is closed before a new one is made, because LisenConnect
                // overwrites the field without closing it.
                LisenDisconnect();
                try {
                    sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                true_connect = LisenConnect();

                // Only logs the current network state; true_connect comes from LisenConnect alone.
                ConnectivityManager connectivityManager = (ConnectivityManager) MyKnock.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                NetworkInfo.DetailedState detailedState = networkInfo != null ? networkInfo.getDetailedState() : null;
                Log.d(LOG_TAG, "[ReConnect] Очистили конект проверка интернета [" + detailedState +  "]");
            }
        }
        return true_connect;
    }

    /**
     * Main loop: connect and register, then alternate heartbeat rounds, the five-minute
     * pending-message check and a burst of up to eleven receives, each followed by the
     * state-driven sends. If the first LisenConnect fails, the loop is skipped and the thread ends
     * after logging.
     */
    @Override
    public void run() {

        // myOpenid must be set before RegisterServer, which puts it into the type 7 hello.
        myOpenid = ProvideBase.openid;
        long endTime = System.currentTimeMillis();
        long endTimeSent = System.currentTimeMillis();
        true_connect = LisenConnect();

        boolean true_recieve = false;

        PrefWork prefWork = new PrefWork();
        prefWork.getToken();
        prefWork.getAESKey();
        prefWork.getAESSalt();

        register_ok = RegisterServer();

        DatagramPacket datagramPacketSend = null;
        String FOutc = "";

        // HandlerThread whose looper backs mWorkHandler; the synchronized block in
        // onLooperPrepared locks the HandlerThread object, not this class.
        mHandlerThread = new HandlerThread("WorkHandlerThread"){
            @Override
            protected void onLooperPrepared() {
                mWorkHandler = new Handler(getLooper());
                synchronized (this) {
                    mState = ServiceLisenThread.State.started;
                }
            }
        };

        mHandlerThread.start();


        if (true_connect)
        {
            try {
                // Pause of 2 s after registration before the first heartbeat check and receive.
                sleep(2000);

            }
            catch (Exception e) {
                Log.d(LOG_TAG, "[run] [error] [sleep] [" + e.getMessage() +  "]");
            }

            while (!stopThread) {

                    // Heartbeat: with lisen_sec_server at 25, a round starts once more than 25000
                    // ms have passed since endTime. endTime is reset at the start of the round, so
                    // rounds are spaced from their starts.
                    if (endTime < System.currentTimeMillis() - (lisen_sec_server * 1000)) {
                        endTime = System.currentTimeMillis();
                        register_ok = false;
                        int cnt_try = 0;

                        // No break leaves this loop, so each round sends four type 7 hellos and
                        // reads four replies; register_ok becomes true as soon as one pass has
                        // both built its packet and received a datagram.
                        while (cnt_try <= 3) {
                            cnt_try++;
                            true_recieve = true;
                            boolean error_false = true;
                            // зарегистрируем на сервере свой openid когда его получил
                            boolean true_send = true;
                            try {
                                // Heartbeat hello with an empty text field, unlike the signed one
                                // sent by RegisterServer.
                                datagramPacketSend = SenderPacketHelloAes(myOpenid, "", (byte) 7);
                            } catch (Exception e) {
                                true_send = false;
                                error_false = false;
                                // An exception whose message is Empty key gets an extra log line;
                                // either way nothing is sent in this pass.
                                if (e.getMessage().equals("Empty key")){
                                    Log.e(LOG_TAG, "[run30] [error] [datagramPacketSend]  register_ok = false  clearTokenAndKey[" + e.getMessage() + "]");
                                }

                                Log.e(LOG_TAG, "[run30] [error] [datagramPacketSend] [" + e.getMessage() + "]");
                            }
                            if(true_send)
                            {
                                try {
                                    datagramSocket.send(datagramPacketSend);
                                } catch (Exception e) {
                                    // Any of these four send errors makes the loop rebuild the
                                    // socket through ReConnect, which blocks until the network is
                                    // back.
                                    if ("Pending connect failure".equals(e.getMessage()) |
                                            String.valueOf(e.getMessage()).contains("ENETUNREACH") |
                                            String.valueOf(e.getMessage()).contains("EPERM") |
                                            String.valueOf(e.getMessage()).contains("EINVAL"))
                                            {
                                                ReConnect();
                                            }
                                    Log.e(LOG_TAG, "[run30] [error] [send] [" + e.getMessage() + "]");
                                }
                            }

                            try {
                                datagramSocket.receive(pack);
                            } catch (IOException e) {
                                error_false = false;

                                if (!"Poll timed out".equals(e.getMessage()) && !"Receive timed out".equals(e.getMessage())) {
                                    Log.e(LOG_TAG, "[run30][error] receive 1 [" + e.getMessage() + "]");
                                }
                                // Only these four errors clear true_recieve; a plain timeout
                                // leaves it set.
                                if ("Pending connect failure".equals(e.getMessage()) |
                                        String.valueOf(e.getMessage()).contains("ENETUNREACH")|
                                        String.valueOf(e.getMessage()).contains("EPERM")|
                                        String.valueOf(e.getMessage()).contains("EINVAL")   ){
                                    true_recieve = false;
                                }

                            }
                            if(error_false){
                                register_ok = true; // нет ошибки нет не регистрации
                            }

                            if (true_recieve) {
                                // шифрованный ответ 80 байт
                                if (pack.getLength() == 80) {
                                    // An 80-byte reply is decrypted to the 67-byte hello layout;
                                    // type 8 makes the thread create a new uid and repeat the full
                                    // handshake.
                                    if (pack.getLength() < 65534) {
                                        byte[] AESDecrypedPack = new byte[67];
                                        byte[] readPackByte = new byte[80];
                                        System.arraycopy(pack.getData(), 0, readPackByte, 0, readPackByte.length);
                                        try {
                                            AESDecrypedPack = aes256Cipher.decrypt(readPackByte, realAesKey, realAesSalt);
                                        } catch (Exception e) {
                                            Log.e(LOG_TAG, "[run30][aes256Cipher] AESDecrypedPack mHelloTPacketAnswer 80 get error [" + e.getMessage() + "]");
                                        }

                                        try {
                                            mHelloTPacketAnswer.SetByteBuffer(AESDecrypedPack);
                                        } catch (Exception e) {
                                            Log.e(LOG_TAG, "[run30][SetByteBuffer] mHelloTPacketAnswer 80 error [" + e.getMessage() + "]");
                                        }
                                        if (mHelloTPacketAnswer.typepack == 8) {
                                            Log.d(LOG_TAG, "[run30] mHelloTPacketAnswer 80 ОШИБКА UIDA typepack [8]");
                                            myOpenid = mProvideBase.ReCreateMyUid();
                                            mProvideBase.LoadMyUid();
                                            register_ok = RegisterServer ();
                                        }
                                    }
                                }

                                // при запуске пришла 9 ошибка самоидентификации
                                if (pack.getLength() == 67) {
                                    // A plain 67-byte reply of type 9 makes the thread run the
                                    // whole RegisterServer handshake again, inside the heartbeat
                                    // round.
                                    if (pack.getLength() < 65534) {
                                        try {
                                            mHelloTPacketAnswer.SetByteBuffer(pack.getData());
                                        } catch (Exception e) {
                                            Log.e(LOG_TAG, "[run30] mHelloTPacketAnswer error 67 SetByteBuffer["+ e.getMessage() + "]");
                                        }
                                        Log.d(LOG_TAG, "[run30] pack 67 type[" + String.valueOf(mHelloTPacketAnswer.typepack) + "]");

                                        if (mHelloTPacketAnswer.typepack == 9) {
                                            register_ok = RegisterServer ();
                                        }
                                    }
                                }
                            }
                        }
                        // When no heartbeat pass built its packet and got a reply, the socket is
                        // rebuilt; ReConnect returns only after connecting, so registration then
                        // runs again.
                        if (!register_ok) {
                            if(ReConnect()) {
                                Log.d(LOG_TAG, "[run30] register_ok = false");
                                register_ok = RegisterServer();
                            }
                        }
                    }

                    // Pending messages are handled only while registered, and at most once every 5
                    // * 60 * 1000 = 300000 ms.
                    if(register_ok) {

                        if (endTimeSent < System.currentTimeMillis() - (5 * 60 * 1000)) {
                            endTimeSent = System.currentTimeMillis();

                            // The uid list is reloaded only when
                            // mProvideBase.isMessageChatUpdate() returns true; otherwise the uids
                            // left over from the previous task are tried again.
                            if(mProvideBase.isMessageChatUpdate())
                            {
                                uidOnLineLoad.clear();
                                uidOnLineLoad.addAll(mProvideBase.LoadUidChatSendLater());
                            }
                            if(uidOnLineLoad.size() > 0){
                                // A task is started when none exists or the previous one has
                                // FINISHED; a PENDING or RUNNING task is left alone.
                                if(messageSendLaterTask == null)
                                {
                                    messageSendLaterTask = new MessageSendLaterTask(uidOnLineLoad);
                                    messageSendLaterTask.execute();
                                } else {
                                    if(messageSendLaterTask.getStatus() == AsyncTask.Status.FINISHED) {
                                        messageSendLaterTask = null;
                                        messageSendLaterTask = new MessageSendLaterTask(uidOnLineLoad);
                                        messageSendLaterTask.execute();
                                    }
                                    if((messageSendLaterTask.getStatus() == AsyncTask.Status.RUNNING) |
                                            (messageSendLaterTask.getStatus() == AsyncTask.Status.PENDING)){
                                    }
                                }
                            }
                        }
                    }


                    // слушаем отправитель!
                    mSystemPacketAnswer = null;
                    // Fresh packet objects for each outer pass. Within one pass they keep the last
                    // parsed packet, so checks after a receive, such as the type 11 test further
                    // down, still see what was decoded earlier in the same pass.
                    mSystemPacketAnswer = new TPacketSys();
                    mNotifySystemPacketAnswer = null;
                    mNotifySystemPacketAnswer = new TPacketSysNotify();

                    int cnt_try = 0;
                    // Up to eleven receive attempts per outer pass; after each one, whether or not
                    // a datagram arrived, the call state is checked and the pending
                    // acknowledgements, resends and timeouts below are carried out.
                    while (cnt_try <= 10) {
                        true_recieve = true;
                        cnt_try++;

                        try {
                            datagramSocket.receive(pack);
                        } catch (IOException e) {
                            if (!"Poll timed out".equals(e.getMessage()) && !"Receive timed out".equals(e.getMessage())) {
                                Log.e(LOG_TAG, "[run][error] receive 2 [" + e.getMessage() + "]");
                            }
                            true_recieve = false;
                            // A receive failing with one of these errors triggers ReConnect before
                            // the next attempt; a timeout only skips parsing.
                            boolean error_conect = ("Pending connect failure".equals(e.getMessage()));

                            if(String.valueOf(e.getMessage()).contains("ENETUNREACH")|
                                    error_conect|
                                    String.valueOf(e.getMessage()).contains("EPERM")|
                                    String.valueOf(e.getMessage()).contains("EINVAL")   ) {
                                ReConnect();
                            }
                        }
                        if (true_recieve) {

                            //  если пришло системное уведомление
                            if (pack.getLength() == 336) // если пришли системные пакеты
                            {
                                // A 336-byte datagram is an encrypted system notice that decrypts
                                // into the 332-byte TPacketSysNotify layout.
                                if (pack.getLength() < 65534) {
                                    byte[] AESDecrypedPack = new byte[332];
                                    byte[] readPackByte = new byte[336];
                                    System.arraycopy(pack.getData(), 0, readPackByte, 0, readPackByte.length);

                                    try {
                                        AESDecrypedPack = aes256Cipher.decrypt(readPackByte, realAesKey, realAesSalt);
                                    } catch (Exception e) {
                                        Log.e(LOG_TAG, "[пакет][aes256Cipher] AESDecrypedPack mNotifySystemPacketAnswer 332 get error [" + e.getMessage() + "]");
                                    }

                                    try {
                                        mNotifySystemPacketAnswer.SetByteBuffer(AESDecrypedPack);

                                    } catch (Exception e) {
                                        Log.e(LOG_TAG, "[пакет][SetByteBuffer] mNotifySystemPacketAnswer 332 error [" + e.getMessage() + "]");
                                    }

                                    // Type 77 shows the notice text as a notification under the
                                    // system title; the packet date is only formatted for the log.
                                    if (mNotifySystemPacketAnswer.typepack == 77) // системное уведомление
                                    {
                                        NotifyAll ntSystem = new NotifyAll();
                                        String newMessagaSystem = mNotifySystemPacketAnswer.getFSysTxtString();
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        String myDateStr = dateFormat.format(mNotifySystemPacketAnswer.getDatePacket());
                                        Log.d(LOG_TAG, "[пакет] Пришел системный дата[" + myDateStr + "]");
                                        ntSystem.createNotification(myServiceContext.getString(R.string.system), newMessagaSystem,  "-1", true);
                                    }
                                }
                            }

                            //  если пришла пакет!
                            if (pack.getLength() == 112) // если пришли системные пакеты
                            {
                                // A 112-byte datagram is an encrypted system packet in the
                                // 108-byte TPacketSys layout; every call control message handled
                                // below arrives in this form.
                                if (pack.getLength() < 65534) {

                                    byte[] AESDecrypedPack = new byte[108];
                                    byte[] readPackByte = new byte[112];
                                    System.arraycopy(pack.getData(), 0, readPackByte, 0, readPackByte.length);

                                    try {
                                        AESDecrypedPack = aes256Cipher.decrypt(readPackByte, realAesKey, realAesSalt);
                                    } catch (Exception e) {
                                        Log.e(LOG_TAG, "[пакет][aes256Cipher] AESDecrypedPack pack.get error [" + e.getMessage() + "]");
                                    }

                                    try {
                                        mSystemPacketAnswer.SetByteBuffer(AESDecrypedPack);

                                    } catch (Exception e) {
                                        Log.e(LOG_TAG, "[пакет][SetByteBuffer] mSystemPacketAnswer error [" + e.getMessage() + "]");
                                    }

                                    // For any nonzero type the openid field names the peer, kept
                                    // in FOutc, and the handlers below compare it with
                                    // mInfoCallTrue.callUID; FOutc is declared outside the loop,
                                    // so a zero-type packet leaves the previous peer in place.
                                    if (mSystemPacketAnswer.typepack != 0) { // если прислали uid принимажщего соединение
                                        FOutc = mSystemPacketAnswer.getFOpenIdString();
                                        Log.d(LOG_TAG, "[пакет] mSystemPacketAnswer FOutc[" + FOutc + "] pack [" + String.valueOf(mSystemPacketAnswer.typepack) + "]");
                                    }

                                    // Type 4 is echoed back to the server with the peer in the
                                    // destination field, and the message-receiving thread is
                                    // started if needed.
                                    if (mSystemPacketAnswer.typepack == 4)
                                    {
                                        // потвердим изменения серверу
                                        try {
                                            datagramSocket.send(SenderPacketSystem(myOpenid, FOutc, "", (byte) 4));
                                        } catch (Exception e) {
                                            Log.d(LOG_TAG, "[error] SenderPacketSystem type pack 5 [" + e.getMessage() + "]");
                                        }
                                        Log.d(LOG_TAG, "[пакет] Отправляем подтверждение получения разрешения приемки пакета ");

                                        // Запускаем поток который будет принимать пакеты сообщений
                                        if (serviceLisenMessageThread == null) {
                                            // A new message thread receives the same server
                                            // address array and myOpenid before start().
                                            serviceLisenMessageThread = new ServiceLisenMessageThread();
                                            serviceLisenMessageThread.ipAddrServer = ipAddrServer;
                                            serviceLisenMessageThread.setOpenid(myOpenid);
                                            serviceLisenMessageThread.start();
                                            Log.d(LOG_TAG, "[пакет] Запускаем сервис был ранее уничтожен приемки сообщения [" + myOpenid + "]");
                                        } else {
                                            Log.d(LOG_TAG, "[пакет] Попытка запустить поток заново");
                                            // A finished Java thread cannot be started again, so a
                                            // dead one is replaced by a new instance; a live one
                                            // is left running.
                                            if (!serviceLisenMessageThread.isAlive()) {
                                                Thread dummy = serviceLisenMessageThread;
                                                serviceLisenMessageThread = null;
                                                dummy.interrupt();
                                                serviceLisenMessageThread = new ServiceLisenMessageThread();
                                                serviceLisenMessageThread.ipAddrServer = ipAddrServer;
                                                serviceLisenMessageThread.setOpenid(myOpenid);
                                                serviceLisenMessageThread.start();
                                            }
                                        }
                                    }

                                    // Type 13 while our own request is in state 14: the call ends
                                    // as state 16, the ringback player is told to stop, and a new
                                    // player plays the busy sound once before stopCall.
                                    if((mSystemPacketAnswer.typepack == 13)&(mInfoCallTrue.callStateCurrent == 14)) // абонент, которому звоним, занят
                                    {
                                        Log.d(LOG_TAG, "[пакет] mSystemPacketAnswer type [" + String.valueOf(mSystemPacketAnswer.typepack) + "] Пришел ответ от абонента что он занят разговором ");
                                        mInfoCallTrue.callDateBegin =  new Date();
                                        mInfoCallTrue.callDateEnd =  new Date();
                                        mInfoCallTrue.callLenght = 0;
                                        mInfoCallTrue.callStateCurrent = 16;

                                        if(atr_goodok != null)
                                        {
                                            // Both flags are set because the player loop copies
                                            // one_play into stopedd after each write; setting
                                            // stopedd alone would be overwritten.
                                            atr_goodok.stopedd = true;
                                            atr_goodok.one_play = true;
                                            atr_goodok = null;
                                            atr_goodok = new AudioTrackPlayer();
                                            atr_goodok.busy_sound_load();
                                            atr_goodok.start();
                                        } else
                                        {
                                            atr_goodok = new AudioTrackPlayer();
                                            atr_goodok.busy_sound_load();
                                            atr_goodok.start();
                                        }

                                        stopCall(mInfoCallTrue);

                                    }

                                    // Types 10 and 30 are incoming call requests; 30 gives
                                    // callType 3 and 10 gives callType 1. A request is answered
                                    // with type 11 when idle or when it comes again from the same
                                    // peer, and with type 13 when a different peer is already in
                                    // the call record.
                                    if((mSystemPacketAnswer.typepack == 10) | (mSystemPacketAnswer.typepack == 30))  // если пошел запрос
                                    {
                                        Log.d(LOG_TAG, "[пакет] mSystemPacketAnswer type [" + String.valueOf(mSystemPacketAnswer.typepack) + "] Поступил запрос от [" + FOutc + "] на входящий вызов");

                                        // если ни кто не звонит на нас
                                        if(mInfoCallTrue.callStateCurrent == 0) {

                                            // State 0 means no call; the record is filled from the
                                            // request and set to state 1, which the ringing check
                                            // below turns into state 2 in this same pass.
                                            mInfoCallTrue.callUID = FOutc;
                                            mInfoCallTrue.callName = mProvideBase.GetNameUid(FOutc);
                                            mInfoCallTrue.callidContact = mProvideBase.GetIdByUidContact(FOutc);
                                            mInfoCallTrue.callRoomUID = "";
                                            if(mSystemPacketAnswer.typepack == 30)
                                            {
                                                mInfoCallTrue.callType = 3;
                                            }
                                            else
                                                mInfoCallTrue.callType = 1;
                                            mInfoCallTrue.callDateBegin =  new Date();
                                            mInfoCallTrue.callDateEnd =  new Date();
                                            mInfoCallTrue.callLenght = 0;
                                            mInfoCallTrue.callStateCurrent = 1;

                                            Log.d(LOG_TAG, "[CallStateCurrent.free] type ["  + String.valueOf(mSystemPacketAnswer.typepack) + "] infoCallTrue.callUID[" + mInfoCallTrue.callUID + "]");
                                            Log.d(LOG_TAG, "[CallStateCurrent.free] type ["  + String.valueOf(mSystemPacketAnswer.typepack) + "] infoCallTrue.callName[" + mInfoCallTrue.callName + "]");
                                            Log.d(LOG_TAG, "[CallStateCurrent.free] type ["  + String.valueOf(mSystemPacketAnswer.typepack) + "] infoCallTrue.callType[" + mInfoCallTrue.callType + "]");

                                            try {
                                                datagramSocket.send(SenderPacketSystem(myOpenid, mInfoCallTrue.callUID, "", (byte) 11));
                                            } catch (Exception e) {
                                                Log.e(LOG_TAG, "[CallStateCurrent.free] SenderPacketSystem type pack 11 [" + e.getMessage() + "]");
                                            }
                                            Log.d(LOG_TAG, "[CallStateCurrent.free] type 10 Подтвердили запрос от [" + mInfoCallTrue.callUID + "] на входящий вызов");
                                        }
                                        else  {
                                            // Busy with another peer: only the new peer is told,
                                            // and the current call record is left unchanged.
                                            if((!mInfoCallTrue.callUID.equals(FOutc)) && (!mInfoCallTrue.callUID.equals("")))
                                            {
                                                try {
                                                    datagramSocket.send(SenderPacketSystem(myOpenid, FOutc, "",  (byte) 13));
                                                } catch (Exception e) {
                                                    Log.e(LOG_TAG, "[error] SenderPacketSystem type pack 13 [" + e.getMessage() + "]");
                                                }
                                                Log.d(LOG_TAG, "[!= CallStateCurrent.free] type 10 Поступил запрос на входящий вызов от ["+ FOutc + "] ответили что заняты'");
                                            }else {
                                                try {
                                                    datagramSocket.send(SenderPacketSystem(myOpenid, mInfoCallTrue.callUID, "", (byte) 11));
                                                } catch (Exception e) {
                                                    Log.e(LOG_TAG, "[error] SenderPacketSystem type pack 11 [" + e.getMessage() + "]");
                                                }
                                                Log.d(LOG_TAG, "[!= CallStateCurrent.free] type 10 Поступил запрос на входящий вызов от того же ["+ mInfoCallTrue.callUID + "] Отправил еще раз подтверждение'");
                                             }
                                        }

                                        // Already ringing for this peer, so the acknowledgement is
                                        // repeated.
                                        if (mInfoCallTrue.callStateCurrent == 2 & mInfoCallTrue.callUID.equals(FOutc) )
                                        {
                                                Log.d(LOG_TAG, "[CallStateCurrent.callInAnswer] еще раз отправили подтверждение type pack 11 ");
                                            try {
                                                datagramSocket.send(SenderPacketSystem(myOpenid, mInfoCallTrue.callUID, "", (byte) 11));
                                            } catch (Exception e) {
                                               Log.e(LOG_TAG, "[CallStateCurrent.callInAnswer][error] SenderPacketSystem type pack 11 [" + e.getMessage() + "]");
                                            }
                                        }

                                        // Reached in the same pass as the state 0 branch above, so
                                        // a first request both fills the record and starts
                                        // ringing; requiring state 1 keeps later repeats of the
                                        // request from ringing again.
                                        if (!FOutc.equals("") & !mInfoCallTrue.callUID.equals("") )
                                                if(     (mInfoCallTrue.callStateCurrent == 1) &
                                                        (mInfoCallTrue.callUID.equals(FOutc)))
                                                {
                                                    RingTonePlay();
                                                    mInfoCallTrue.callStateCurrent = 2;

                                                    Log.d(LOG_TAG, "[CallStateCurrent.callInAnswer] Показываем звонок");

                                                    try {
                                                        datagramSocket.send(SenderPacketSystem(myOpenid, mInfoCallTrue.callUID, "", (byte) 11));
                                                    } catch (Exception e) {
                                                        Log.d(LOG_TAG, "[CallStateCurrent.callInAnswer][error] SenderPacketSystem type pack 11 [" + e.getMessage() + "]");
                                                    }

                                                    // From API 26 the call screen is opened directly
                                                    // only while LisenService.MainInActive or CallInApp
                                                    // is true, and CallServiceForeground is started as a
                                                    // foreground service with the startCall command in
                                                    // either case.
                                                    if (Build.VERSION. SDK_INT >= Build.VERSION_CODES.O) {
                                                        Log.d(LOG_TAG, "[CallStateCurrent.callInAnswer] >= Build.VERSION_CODES.O");

                                                        if(LisenService.MainInActive)
                                                        {
                                                            Log.d(LOG_TAG, "[CallStateCurrent.callInAnswer][MainInActive = true]");
                                                        } else{
                                                            Log.d(LOG_TAG, "[CallStateCurrent.callInAnswer][MainInActive = false]");
                                                        }

                                                        if(LisenService.CallInApp)
                                                        {
                                                            Log.d(LOG_TAG, "[CallStateCurrent.callInAnswer][CallInApp = true]");
                                                        } else{
                                                            Log.d(LOG_TAG, "[CallStateCurrent.callInAnswer][CallInApp = false]");
                                                        }

                                                        if(LisenService.MainInActive | LisenService.CallInApp) {
                                                            Log.d(LOG_TAG, "[CallStateCurrent.callInAnswer][intentCallActivity] Находимся в приложении");
                                                            intentCallActivity = new Intent(myServiceContext, CallActivity.class);
                                                            intentCallActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            intentCallActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            intentCallActivity.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                                                            intentCallActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP );
                                                            intentCallActivity.putExtra("fNameUserCall",  mInfoCallTrue.callName);
                                                            intentCallActivity.putExtra("fTypeCall",  mInfoCallTrue.getInfoCallType(mInfoCallTrue.callType));
                                                            intentCallActivity.putExtra("fUIDContact", mInfoCallTrue.callUID);
                                                            intentCallActivity.putExtra("fIDContact", mInfoCallTrue.callidContact);

                                                            myServiceContext.startActivity(intentCallActivity);
                                                        } else{
                                                            Log.d(LOG_TAG, "[CallStateCurrent.callInAnswer][intentCallActivity] Не в приложении");
                                                        }


                                                        Intent mIntent = new Intent(MyKnock.getAppContext(), CallServiceForeground.class);
                                                        mIntent.putExtra("commandCall", "startCall");
                                                        mIntent.putExtra("UIDUser", mInfoCallTrue.callUID);
                                                        MyKnock.getAppContext().startForegroundService(mIntent);
                                                    }  else
                                                    {
                                                        Log.d(LOG_TAG, "[CallStateCurrent.callInAnswer] < Build.VERSION_CODES.O");
                                                        // Below API 26 the call screen is started directly
                                                        // from the service context, with the same extras.
                                                        intentCallActivity = new Intent(myServiceContext, CallActivity.class);
                                                        intentCallActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        intentCallActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        intentCallActivity.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                                                        intentCallActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP );
                                                        intentCallActivity.putExtra("fNameUserCall",  mInfoCallTrue.callName);
                                                        intentCallActivity.putExtra("fTypeCall",  mInfoCallTrue.getInfoCallType(mInfoCallTrue.callType));
                                                        intentCallActivity.putExtra("fUIDContact", mInfoCallTrue.callUID);
                                                        intentCallActivity.putExtra("fIDContact", mInfoCallTrue.callidContact);

                                                        myServiceContext.startActivity(intentCallActivity);
                                                    }
                                                    Log.d(LOG_TAG,  "[CallStateCurrent.callInAnswer] type 10 Запустили activity со звонком от абонента [" + mInfoCallTrue.callUID + "] Отправил еще раз подтверждение'");


                                                }

                                    }

                                    // Type 12 is the caller's repeated ring. In states 3 and 4 for
                                    // the same peer it is answered with type 16; in states 12 and
                                    // 121 the ringtone stops and type 14 is sent, without checking
                                    // the peer.
                                    if (mSystemPacketAnswer.typepack == 12) {
                                        Log.d(LOG_TAG, " Идет звонок абонента [" + mInfoCallTrue.callUID + "] mInfoCallTrue [" + mInfoCallTrue.callStateCurrent + "]");

                                        if ((mInfoCallTrue.callStateCurrent == 4) && (mInfoCallTrue.callUID.equals(FOutc)))
                                        {
                                            Log.d(LOG_TAG, " Отправил повторное поднятие трубки [" + mInfoCallTrue.callUID + "]");
                                            try {
                                                datagramSocket.send(SenderPacketSystem(myOpenid, mInfoCallTrue.callUID, "",  (byte) 16));
                                            } catch (Exception e) {
                                                Log.e(LOG_TAG, "[error] SenderPacketSystem type pack 16 [" + e.getMessage() + "]");
                                            }
                                        }

                                        if ((mInfoCallTrue.callStateCurrent == 3) && (mInfoCallTrue.callUID.equals(FOutc))) {
                                            try {
                                                datagramSocket.send(SenderPacketSystem(myOpenid, mInfoCallTrue.callUID, "",  (byte) 16));
                                            } catch (Exception e) {
                                                Log.d(LOG_TAG, "[error] SenderPacketSystem type pack 16 [" + e.getMessage() + "]");
                                            }
                                            Log.d(LOG_TAG, " Отправил поднятие трубки [" + mInfoCallTrue.callUID + "]");
                                        }
                                        // State 121 is set by callAnswerDown; each type 12
                                        // received in that state repeats the type 14 rejection.
                                        if (mInfoCallTrue.callStateCurrent == 121) {
                                            RingToneStop();
                                            Log.d(LOG_TAG, " отправили повторно отклонения вызова [" + mInfoCallTrue.callUID + "]");
                                            try {
                                                datagramSocket.send(SenderPacketSystem(myOpenid, mInfoCallTrue.callUID, "",  (byte) 14));
                                            } catch (Exception e) {
                                                Log.e(LOG_TAG, "[error] повторно SenderPacketSystem type pack 15 [" + e.getMessage() + "]");
                                            }
                                        }
                                        // State 12 sends the type 14 rejection on each type 12 but
                                        // keeps its value; callAnswerDown is what moves it to 121.
                                        if (mInfoCallTrue.callStateCurrent == 12) {
                                            RingToneStop();
                                            Log.d(LOG_TAG, " отправили отклонения вызова [" + mInfoCallTrue.callUID + "]");
                                            try {
                                                datagramSocket.send(SenderPacketSystem(myOpenid, mInfoCallTrue.callUID, "",  (byte) 14));
                                            } catch (Exception e) {
                                                Log.e(LOG_TAG, "[error] SenderPacketSystem type pack 15 [" + e.getMessage() + "]");
                                            }
                                        }
                                    }

                                    // если кто-то звонил мне а потом отменил
                                    if ((mSystemPacketAnswer.typepack == 15) && (mInfoCallTrue.callUID.equals(FOutc)) & (mInfoCallTrue.callStateCurrent == 10)) {
                                        // A type 15 arriving in state 10 only gets the type 20
                                        // acknowledgement again; the call is not ended a second
                                        // time.
                                        Log.d(LOG_TAG, " повторно подтверждаем Абонент отменил звонок [" + mInfoCallTrue.callUID + "]");
                                        try {
                                            datagramSocket.send(SenderPacketSystem(myOpenid, mInfoCallTrue.callUID, "",  (byte) 20));
                                        } catch (Exception e) {
                                            Log.d(LOG_TAG, "[error] SenderPacketSystem type pack 10 [" + e.getMessage() + "]");
                                        }
                                    }

                                    // Type 15 from the current peer in any other state: it is
                                    // acknowledged with type 20, the ringtone stops, and the call
                                    // ends as state 10 with zero length.
                                    if ((mSystemPacketAnswer.typepack == 15) && (mInfoCallTrue.callUID.equals(FOutc)) & (mInfoCallTrue.callStateCurrent != 10)) {
                                        Log.d(LOG_TAG, " Абонент нам звонили и отменил звонок [" + mInfoCallTrue.callUID + "]");
                                        try {
                                            datagramSocket.send(SenderPacketSystem(myOpenid, mInfoCallTrue.callUID, "",  (byte) 20));
                                        } catch (Exception e) {
                                            Log.d(LOG_TAG, "[error] SenderPacketSystem type pack 10 [" + e.getMessage() + "]");
                                        }

                                        RingToneStop();
                                        mInfoCallTrue.callDateBegin =  new Date();
                                        mInfoCallTrue.callDateEnd =  new Date();
                                        mInfoCallTrue.callLenght = 0;
                                        // State 10 is set before stopCall, so stopCall posts the
                                        // notification for it and picks the FinishCallOut extra.
                                        mInfoCallTrue.callStateCurrent = 10;

                                        stopCall(mInfoCallTrue); // запускаем activity и завершаем

                                    }


                                    // Если мы подняли трубку а он бросил
                                    if ((mSystemPacketAnswer.typepack == 17) && (mInfoCallTrue.callUID.equals(FOutc)) && (mInfoCallTrue.callStateCurrent == 11)) {
                                        Log.d(LOG_TAG, " повторное Абонент завершил вызов [" + mInfoCallTrue.callUID + "]");
                                        try {
                                            datagramSocket.send(SenderPacketSystem(myOpenid, mInfoCallTrue.callUID, "",  (byte) 20));
                                        } catch (Exception e) {
                                            Log.e(LOG_TAG, "[error] SenderPacketSystem type pack 10 [" + e.getMessage() + "]");
                                        }
                                    }

                                    // Type 17 from the current peer in any state but 11: it is
                                    // acknowledged with type 20, the length is computed from
                                    // callDateBegin, and the call ends as state 11; in state 11 a
                                    // repeat only resends the acknowledgement.
                                    if ((mSystemPacketAnswer.typepack == 17) && (mInfoCallTrue.callUID.equals(FOutc)) && (mInfoCallTrue.callStateCurrent != 11)) {
                                        Log.d(LOG_TAG, " Абонент завершил вызов [" + mInfoCallTrue.callUID + "]");
                                        try {
                                            datagramSocket.send(SenderPacketSystem(myOpenid, mInfoCallTrue.callUID, "",  (byte) 20));
                                        } catch (Exception e) {
                                            Log.e(LOG_TAG, "[error] SenderPacketSystem type pack 10 [" + e.getMessage() + "]");
                                        }
                                        mInfoCallTrue.callDateEnd =  new Date();
                                        mInfoCallTrue.callLenght = DifferentMinutes(mInfoCallTrue.callDateBegin, mInfoCallTrue.callDateEnd);
                                        // callLenght holds whole seconds as returned by
                                        // DifferentMinutes.
                                        mInfoCallTrue.callStateCurrent = 11;
                                        // добавим записи в базу
                                        stopCall(mInfoCallTrue); // запускаем activity и завершаем
                                    }

                                    // A repeat of a type 14 already handled in state 6 only gets
                                    // the acknowledgement again.
                                    if ((mSystemPacketAnswer.typepack == 14) && (mInfoCallTrue.callUID.equals(FOutc)) & (mInfoCallTrue.callStateCurrent == 6)) {
                                        try {
                                            datagramSocket.send(SenderPacketSystem(myOpenid, mInfoCallTrue.callUID, "",  (byte) 20));
                                        } catch (Exception e) {
                                            Log.e(LOG_TAG, "[error] SenderPacketSystem type pack 20 [" + e.getMessage() + "]");
                                        }
                                    }

                                    // Type 14 from the current peer ends the call as state 6 with
                                    // zero length and the busy sound; an existing ringback player
                                    // is flagged to stop and replaced.
                                    if ((mSystemPacketAnswer.typepack == 14) && (mInfoCallTrue.callUID.equals(FOutc)) & (mInfoCallTrue.callStateCurrent != 6)) {
                                        Log.d(LOG_TAG, " Абонент отменил вызов [" + mInfoCallTrue.callUID + "]");

                                        RingToneStop();
                                        mInfoCallTrue.callDateBegin =  new Date();
                                        mInfoCallTrue.callDateEnd =  new Date();
                                        mInfoCallTrue.callLenght = 0;
                                        mInfoCallTrue.callStateCurrent = 6;

                                        try {
                                            datagramSocket.send(SenderPacketSystem(myOpenid, mInfoCallTrue.callUID, "",  (byte) 20));
                                        } catch (Exception e) {
                                            Log.e(LOG_TAG, "[error] SenderPacketSystem type pack 20 [" + e.getMessage() + "]");
                                        }

                                        if (atr_goodok != null) {
                                            atr_goodok.stopedd = true;
                                            atr_goodok.one_play = true;
                                            atr_goodok = null;
                                            atr_goodok = new AudioTrackPlayer();
                                            atr_goodok.busy_sound_load();
                                            atr_goodok.start();
                                        }
                                        stopCall(mInfoCallTrue); // запускаем activity и завершаем
                                    }

                                    if ((mSystemPacketAnswer.typepack == 18) && (mInfoCallTrue.callUID.equals(FOutc)) & (mInfoCallTrue.callStateCurrent == 7)) {
                                        Log.d(LOG_TAG, "повторное подтверждение Абонент завершил разговор трубку [" + mInfoCallTrue.callUID + "]");
                                        try {
                                            datagramSocket.send(SenderPacketSystem(myOpenid, mInfoCallTrue.callUID, "",  (byte) 20));
                                        } catch (Exception e) {
                                            Log.d(LOG_TAG, "[error] SenderPacketSystem type pack 20 [" + e.getMessage() + "]");
                                        }
                                    }

                                    // Type 18 from the current peer: it is acknowledged with type
                                    // 20, the length is stored, and the call ends as state 7; in
                                    // state 7 a repeat only resends the acknowledgement.
                                    if ((mSystemPacketAnswer.typepack == 18) && (mInfoCallTrue.callUID.equals(FOutc)) & (mInfoCallTrue.callStateCurrent != 7)) {
                                        Log.d(LOG_TAG, "подтверждение Абонент завершил разговор трубку [" + mInfoCallTrue.callUID + "]");
                                        try {
                                            datagramSocket.send(SenderPacketSystem(myOpenid, mInfoCallTrue.callUID, "",  (byte) 20));
                                        } catch (Exception e) {
                                            Log.d(LOG_TAG, "[error] SenderPacketSystem type pack 10 [" + e.getMessage() + "]");
                                        }
                                        mInfoCallTrue.callDateEnd =  new Date();
                                        mInfoCallTrue.callLenght = DifferentMinutes(mInfoCallTrue.callDateBegin, mInfoCallTrue.callDateEnd);
                                        mInfoCallTrue.callStateCurrent = 7;

                                        Log.d(LOG_TAG, " Отключаемся от сервера звука");
                                        // добавим записи в базу
                                        stopCall(mInfoCallTrue); // запускаем activity и завершаем
                                    }

                                    // Type 20 acknowledges our own closing packet; in states 131,
                                    // 91, 81 and 121 for the current peer it ends the call
                                    // locally.
                                    if ((mSystemPacketAnswer.typepack == 20) && mInfoCallTrue.callStateCurrent == 131 & (mInfoCallTrue.callUID.equals(FOutc))) {
                                        Log.d(LOG_TAG, " Пришло подтверждение завершения звонка[" + mInfoCallTrue.callUID + "]");
                                        stopCall(mInfoCallTrue); // запускаем activity и завершаем
                                    }

                                    if ((mSystemPacketAnswer.typepack == 20) && mInfoCallTrue.callStateCurrent == 91 & (mInfoCallTrue.callUID.equals(FOutc))) {
                                        Log.d(LOG_TAG, " Пришло подтверждение завершения звонка[" + mInfoCallTrue.callUID + "]");
                                        stopCall(mInfoCallTrue); // запускаем activity и завершаем
                                    }

                                    if ((mSystemPacketAnswer.typepack == 20) && mInfoCallTrue.callStateCurrent == 81 & (mInfoCallTrue.callUID.equals(FOutc))) {
                                        Log.d(LOG_TAG, " Пришло подтверждение отмены звонка[" + mInfoCallTrue.callUID + "]");
                                        stopCall(mInfoCallTrue); // запускаем activity и завершаем
                                    }

                                    if ((mSystemPacketAnswer.typepack == 20) && (mInfoCallTrue.callStateCurrent == 121) & (mInfoCallTrue.callUID.equals(FOutc))) {
                                        Log.d(LOG_TAG, " Пришло подтверждение отмены звонка[" + mInfoCallTrue.callUID + "]");
                                        stopCall(mInfoCallTrue); // запускаем activity и завершаем
                                    }

                                    // абонент не подтвердил завершение за 3 секунды
                                    if (((mInfoCallTrue.callStateCurrent == 91) |
                                            (mInfoCallTrue.callStateCurrent == 131) |
                                            (mInfoCallTrue.callStateCurrent == 81) |
                                            (mInfoCallTrue.callStateCurrent == 121))  && (FTimeNotAnswerCall < (System.currentTimeMillis() - 3000 ))) {
                                        // Fires when one of the closing states 91, 131, 81 or 121
                                        // is still set more than 3000 ms after FTimeNotAnswerCall;
                                        // with FTimeNotAnswerCall at t, the first check after t +
                                        // 3000 ms ends the call and clears the record.
                                        Log.d(LOG_TAG, "[FTimeNotAnswerCall] [" + String.valueOf(FTimeNotAnswerCall) + "] [" + String.valueOf(System.currentTimeMillis() - 3000) + "]");
                                        Log.d(LOG_TAG, "  Абонент не подтвердил (3 секунд) завершаем посылку подтверждения ");
                                        stopCall(mInfoCallTrue);  // запускаем activity и завершаем
                                        mInfoCallTrue.ClearInfoTrue();
                                    }

                                    // Type 16 from the peer we are ringing in state 15 means the
                                    // call was picked up: audio starts, the dates restart from now
                                    // and the state becomes 4.
                                    if ((mSystemPacketAnswer.typepack == 16) && (mInfoCallTrue.callUID.equals(FOutc)) && (mInfoCallTrue.callStateCurrent == 15)) {
                                        Log.d(LOG_TAG, "[CallOut] Абонент поднял трубку запускаем голос");
                                        startCall(mInfoCallTrue.callUID);
                                        mInfoCallTrue.callDateBegin =  new Date();
                                        mInfoCallTrue.callDateEnd =  new Date();
                                        mInfoCallTrue.callLenght = 0;
                                        mInfoCallTrue.callStateCurrent = 4;

                                        // From API 26 the foreground call service is started with
                                        // the startCallOut command; below API 26 no service is
                                        // started here.
                                        if (Build.VERSION. SDK_INT >= Build.VERSION_CODES.O) {
                                            Intent mIntent = new Intent(MyKnock.getAppContext(), CallServiceForeground.class);
                                            mIntent.putExtra("commandCall", "startCallOut");
                                            mIntent.putExtra("UIDUser", mInfoCallTrue.callUID);
                                            MyKnock.getAppContext().startForegroundService(mIntent);

                                            Log.d(LOG_TAG, "[CallStateCurrent.callInUpAnswer] >= Build.VERSION_CODES.O");
                                        }
                                    }

                                }
                            }
                        }

                        //отправим подтверждение завершение звонка

                        if(mInfoCallTrue.callStateCurrent == 131)
                        {
                            // State 131 sends the type 18 closing packet again after each receive
                            // attempt while the state remains 131.
                            Log.d(LOG_TAG, " Отправили завершение вызова входящий !CU[" + mInfoCallTrue.callUID + "]");
                            try {
                                datagramSocket.send(SenderPacketSystem(myOpenid, mInfoCallTrue.callUID, "",  (byte) 18));
                            } catch (Exception e) {
                                Log.e(LOG_TAG, "[error] SenderPacketSystem type pack 18 [" + e.getMessage() + "]");
                            }
                        }

                        // State 13: the first type 18 is sent, the ringtone stops, the length is
                        // stored and the state becomes 131 before stopCall, so stopCall sees 131.
                        if(mInfoCallTrue.callStateCurrent == 13)
                        {
                            Log.d(LOG_TAG, " Отправили завершение вызова входящий !CU[" + mInfoCallTrue.callUID + "]");
                            try {
                            datagramSocket.send(SenderPacketSystem(myOpenid, mInfoCallTrue.callUID, "",  (byte) 18));
                            } catch (Exception e) {
                            Log.e(LOG_TAG, "[error] SenderPacketSystem type pack 18 [" + e.getMessage() + "]");
                            }
                            RingToneStop();

                            mInfoCallTrue.callDateEnd =  new Date();
                            mInfoCallTrue.callLenght = DifferentMinutes(mInfoCallTrue.callDateBegin, mInfoCallTrue.callDateEnd);
                            mInfoCallTrue.callStateCurrent = 131;

                            Log.d(LOG_TAG, " Отключаемся от сервера звука");
                            // добавим записи в базу
                            stopCall(mInfoCallTrue); // запускаем activity и завершаем

                            // Taken after stopCall, this time starts the 3000 ms wait for the
                            // peer's type 20.
                            FTimeNotAnswerCall = System.currentTimeMillis();
                        }

                        // State 91 sends the type 17 closing packet again after each receive
                        // attempt.
                        if(mInfoCallTrue.callStateCurrent == 91)
                        {
                            Log.d(LOG_TAG, " Отправили повторно завершение вызова исходящего !CU[" + mInfoCallTrue.callUID + "]");
                            try {
                            datagramSocket.send(SenderPacketSystem(myOpenid, mInfoCallTrue.callUID, "",  (byte) 17));
                            } catch (Exception e) {
                            Log.e(LOG_TAG, "[error] SenderPacketSystem type pack 18 [" + e.getMessage() + "]");
                            }
                        }

                        // State 9 sends type 17 once, stores the length, moves to 91 for stopCall
                        // and starts the 3000 ms confirmation wait.
                        if(mInfoCallTrue.callStateCurrent == 9)
                        {
                            Log.d(LOG_TAG,  " Отправили завершение вызова исходящего ["+ mInfoCallTrue.callUID + "]");
                            try {
                            datagramSocket.send(SenderPacketSystem(myOpenid, mInfoCallTrue.callUID, "",  (byte) 17));
                            } catch (Exception e) {
                            Log.e(LOG_TAG, "[error] SenderPacketSystem type pack 17 [" + e.getMessage() + "]");
                            }
                            mInfoCallTrue.callDateEnd =  new Date();
                            mInfoCallTrue.callLenght = DifferentMinutes(mInfoCallTrue.callDateBegin, mInfoCallTrue.callDateEnd);
                            mInfoCallTrue.callStateCurrent = 91;
                            stopCall(mInfoCallTrue);
                            FTimeNotAnswerCall = System.currentTimeMillis();
                        }

                        // State 81 sends the type 15 cancel packet again after each receive
                        // attempt.
                        if(mInfoCallTrue.callStateCurrent == 81)
                        {
                            Log.d(LOG_TAG,  " повторно Отправили отмену вызова исходящий ["+ mInfoCallTrue.callUID + "]");
                            try {
                            datagramSocket.send(SenderPacketSystem(myOpenid, mInfoCallTrue.callUID, "",  (byte) 15));
                            } catch (Exception e) {
                            Log.d(LOG_TAG, "[error] SenderPacketSystem type pack 14 [" + e.getMessage() + "]");
                            }

                        }

                        // State 8 cancels an outgoing call: type 15 is sent, the length is zero,
                        // the state becomes 81 for stopCall, and the 3000 ms wait starts.
                        if(mInfoCallTrue.callStateCurrent == 8)
                        {
                            Log.d(LOG_TAG,  " Отправили отмену вызова исходящий ["+ mInfoCallTrue.callUID + "]");
                            try {
                            datagramSocket.send(SenderPacketSystem(myOpenid, mInfoCallTrue.callUID, "",  (byte) 15));
                            } catch (Exception e) {
                            Log.d(LOG_TAG, "[error] SenderPacketSystem type pack 14 [" + e.getMessage() + "]");
                            }
                            mInfoCallTrue.callDateBegin =  new Date();
                            mInfoCallTrue.callDateEnd =  new Date();
                            mInfoCallTrue.callLenght = 0;
                            mInfoCallTrue.callStateCurrent = 81;
                            stopCall(mInfoCallTrue);
                            FTimeNotAnswerCall = System.currentTimeMillis();
                            Log.d(LOG_TAG, "[FTimeNotAnswerCall] [" + String.valueOf(FTimeNotAnswerCall) + "]");
                        }

                        // звоним абоненту раз в 2 секунды
                        if((mInfoCallTrue.callStateCurrent == 15) && (FTimeSendCall < (System.currentTimeMillis() - 2000) )){

                            // While the peer is being rung in state 15, a type 12 is sent at most
                            // every 2000 ms; with FTimeSendCall at t, the next one goes out on the
                            // first check after t + 2000 ms.
                            Log.d(LOG_TAG, "  Звоним абоненту [" + mInfoCallTrue.callUID + "] раз в 2 секунды");
                            try {
                            datagramSocket.send(SenderPacketSystem(myOpenid, mInfoCallTrue.callUID, "", (byte) 12));
                            } catch (Exception e) {
                            Log.e(LOG_TAG, "[error] SenderPacketSystem type pack 12 [" + e.getMessage() + "]");
                            }
                            FTimeSendCall = System.currentTimeMillis();
                        }

                        // Type 11 answering our request in state 14 starts the ringing phase:
                        // state 15, outgoing callType 2, a looping ringback and the 2 s resend
                        // timer. This check comes before the state 14 block below, so no further
                        // type 10 is sent once the answer has arrived.
                        if((mSystemPacketAnswer.typepack == 11)&(mInfoCallTrue.callStateCurrent == 14)){ // получили ответ на исходящий вызов
                            Log.d(LOG_TAG, "Получили ответ на запрос звонка исходящего type pack 11 [CallStateCurrent.callOutStady]");
                            mInfoCallTrue.callName = mProvideBase.GetNameUid(mInfoCallTrue.callUID);
                            mInfoCallTrue.callRoomUID = "";
                            mInfoCallTrue.callType = 2;
                            mInfoCallTrue.callDateBegin =  new Date();
                            mInfoCallTrue.callDateEnd =  new Date();
                            mInfoCallTrue.callLenght = 0;

                            mInfoCallTrue.callStateCurrent = 15;

                            // good_ok_sound_load clears one_play, so the player repeats the
                            // ringback until startCall or stopCall sets its flags.
                            if(atr_goodok != null)
                            {
                                atr_goodok.good_ok_sound_load();
                                atr_goodok.start();
                            } else
                            {
                                atr_goodok = new AudioTrackPlayer();
                                atr_goodok.good_ok_sound_load();
                                atr_goodok.start();
                            }

                            FTimeSendCall = System.currentTimeMillis();
                            Log.d(LOG_TAG, "[CallOutTrue] Получили ответ на запрос звонка начинаем звонить [" + mInfoCallTrue.callUID + "]");
                            Log.d(LOG_TAG, "[CallOutTrue] Подключаемся к серверу звука и готовимся принять звуковые пакеты ");

                        }

                        // State 14 resends the type 10 request after every receive attempt, about
                        // every 200 ms when idle; only the first send records FTimeNotAnswerCall.
                        if(mInfoCallTrue.callStateCurrent == 14){
                            try {
                            datagramSocket.send(SenderPacketSystem(myOpenid, mInfoCallTrue.callUID, "",  (byte) 10));
                            } catch (Exception e) {
                            Log.e(LOG_TAG, "[error] SenderPacketSystem type pack 10 [" + e.getMessage() + "]");
                            }
                            Log.d(LOG_TAG, "[пакет] send Отправили запрос звонка [" + mInfoCallTrue.callUID + "]");

                            // зафиксируем время первого запуска
                            if(!callStadyStart){
                                callStadyStart = true;
                                FTimeNotAnswerCall = System.currentTimeMillis();
                            }
                            // если выевание не заментилось после 5 секунд
                            if((FTimeNotAnswerCall < (System.currentTimeMillis() - 5000 ))){
                                // No type 11 arrived within 5000 ms of the first request: the busy
                                // sound plays once, and stopCall ends the call while the state is
                                // still 14, which selects the FinishCallOutNotOnline extra.
                                Log.d(LOG_TAG, "[callOutStady]  Абонент не в сети (5 секунд) завершаем посылку вызова ");

                                if (atr_goodok != null) {
                                    atr_goodok.busy_sound_load();
                                    atr_goodok.start();
                                } else
                                {
                                    atr_goodok = new AudioTrackPlayer();
                                    atr_goodok.busy_sound_load();
                                    atr_goodok.start();
                                }

                                stopCall(mInfoCallTrue);
                                mInfoCallTrue.ClearInfoTrue();
                                callStadyStart = false;
                            }
                        }
                    }
            }
            // Reached once stopThread ends the loop; the control socket is closed before the
            // thread finishes.
            LisenDisconnect();
        }
        Log.d(LOG_TAG,"[run] Завершили слушать");
    }

    /**
     * Accepts a ringing call. The ringtone is stopped in every case, but only in state 3 are the
     * dates reset, the state moved to 4, the audio started and type 16 sent. This class never
     * assigns state 3 itself, and in state 4 run() answers the caller's repeated type 12 with type
     * 16 again.
     */
    protected synchronized void callAnswerUp() {
        RingToneStop();
        if(mInfoCallTrue.callStateCurrent == 3){
            mInfoCallTrue.callDateBegin =  new Date();
            mInfoCallTrue.callDateEnd =  new Date();
            mInfoCallTrue.callLenght = 0;
            mInfoCallTrue.callStateCurrent = 4;
            startCall(mInfoCallTrue.callUID);

            try {
                datagramSocket.send(SenderPacketSystem(myOpenid, mInfoCallTrue.callUID, "", (byte) 16));
            } catch (Exception e) {
                Log.d(LOG_TAG, "[error] SenderPacketSystem type pack 16 [" + e.getMessage() + "]");
            }
        }
        Log.d(LOG_TAG, " Отправил поднятие трубки [" + mInfoCallTrue.callUID + "] pack [16]");
    }

    /**
     * Rejects a ringing call: the ringtone stops and, only in state 12, the state becomes 121, the
     * 3000 ms timer starts and type 14 is sent. run() then resends type 14 on each type 12 and
     * ends the call on type 20 or after the timeout.
     */
    protected synchronized void callAnswerDown() {
        RingToneStop();
        if (mInfoCallTrue.callStateCurrent == 12) {
            mInfoCallTrue.callDateBegin =  new Date();
            mInfoCallTrue.callDateEnd =  new Date();
            mInfoCallTrue.callLenght = 0;
            mInfoCallTrue.callStateCurrent = 121;
            FTimeNotAnswerCall = System.currentTimeMillis();
            Log.d(LOG_TAG, " отправили отклонения вызова [" + mInfoCallTrue.callUID + "]");
            try {
                datagramSocket.send(SenderPacketSystem(myOpenid, mInfoCallTrue.callUID, "",  (byte) 14));
            } catch (Exception e) {
                Log.e(LOG_TAG, "[error] SenderPacketSystem type pack 14 [" + e.getMessage() + "]");
            }
        }
    }

    /**
     * Starts call audio for the given peer. The ringback player is flagged to stop, any previous
     * receive thread is stopped and replaced, and a new RecordAudioBuffer starts recording toward
     * CallUidUserOut. CallActivity then gets the BeginTimeCall extra, and both audio objects
     * receive the same server address array and myOpenid.
     */
    private synchronized void startCall(String CallUidUserOut) {

        if (atr_goodok != null) {
            {
                atr_goodok.stopedd = true;
                atr_goodok.one_play = true;
                Log.d(LOG_TAG, "[atr_goodok] [dummy.interrupt()]");
            }
        }

        Log.d(LOG_TAG, "[StartCall] [" + Arrays.toString(ipAddrServer) + "]");

        // запускаем на прием
        if(recordPlayCallAudioThread != null) {
            // The old receiver is stopped through its flags, the field is cleared, and the thread
            // is interrupted before a new one takes its place.
            recordPlayCallAudioThread.CallInProgress = false;
            recordPlayCallAudioThread.setStopThread(true);

            Thread dummy = recordPlayCallAudioThread;
            recordPlayCallAudioThread = null;
            dummy.interrupt();
        }
        recordPlayCallAudioThread = new RecordPlayCallAudioThread();
        recordPlayCallAudioThread.ipAddrServer = ipAddrServer;
        recordPlayCallAudioThread.CallInProgress = true;
        recordPlayCallAudioThread.openid = myOpenid;
        RecordPlayCallAudioThread.setContext(MyKnock.getAppContext());
        recordPlayCallAudioThread.start();

        // запускаем на передачу
        recordAudioBuffer = new RecordAudioBuffer();
        recordAudioBuffer.CallUidOut = CallUidUserOut;
        recordAudioBuffer.CallInProgress = true;
        recordAudioBuffer.ipAddrServer = ipAddrServer;
        recordAudioBuffer.openid = myOpenid;
        RecordAudioBuffer.setContext(MyKnock.getAppContext());
        recordAudioBuffer.recordStart();


            Intent callNew = new Intent(MyKnock.getAppContext(), CallActivity.class);
            callNew.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            callNew.putExtra("intenCall", "BeginTimeCall");
            MyKnock.getAppContext().startActivity(callNew);
    }

    /**
     * Ends the current call from the state it was left in. It stops the tone player or lets it
     * finish, hands the call to mProvideBase.AddCallOut, and starts CallActivity with a finish
     * extra chosen by state. It then tears down both audio objects and, from API 26, stops
     * CallServiceForeground; because the state is read before being cleared, callers set the final
     * state first.
     */
    private synchronized void stopCall(InfoCallTrue lInfoCallTrue) {

        callStadyStart = false;

        if(atr_goodok != null)
        {
            // In states 14, 16 and 6 the busy sound has just been loaded with one_play set, so the
            // player is left to finish that single pass.
            if((lInfoCallTrue.callStateCurrent == 14) |
                    (lInfoCallTrue.callStateCurrent == 16) |
                    (lInfoCallTrue.callStateCurrent == 6)){
                {
                        atr_goodok.one_play = true;
                    }
                }

            // A player still in looping mode, such as the ringback, is stopped through both flags
            // and dropped.
            if(!atr_goodok.one_play)
            {
                atr_goodok.one_play = true;
                atr_goodok.stopedd = true;
                atr_goodok = null;
            }
        }

       try {
           // Math.toIntExact throws when the length exceeds the int range; that exception is
           // caught here with the other failures, so the call screen and the teardown still run.
           mProvideBase.AddCallOut(lInfoCallTrue.callUID, lInfoCallTrue.callDateBegin,
                   lInfoCallTrue.getInfoCallState(lInfoCallTrue.callStateCurrent),
                   Math.toIntExact(lInfoCallTrue.callLenght));
       }
       catch (Exception e) {
            Log.e(LOG_TAG, "[stopCall] Ошибка записи в базу о звонке ["+ lInfoCallTrue.callUID + "] ошибка ["+ e.getMessage() + "]");
        }

        Intent callNew = new Intent(MyKnock.getAppContext(), CallActivity.class);
        callNew.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        // State 10, set after the peer sent type 15, posts a notification with the peer's name
        // unless FlagApp is set.
        if (lInfoCallTrue.callStateCurrent == 10) {
            Log.d(LOG_TAG, "[stopCall] о звонке [" + lInfoCallTrue.callUID + "] name [" + lInfoCallTrue.callName + "]");
            String newMessagaNotify = mProvideBase.GetNameUid(lInfoCallTrue.callUID);
            if(!FlagApp){
                NotifyAll ntSystem = new NotifyAll();
                ntSystem.createNotification(myServiceContext.getString(R.string.call_missed), newMessagaNotify,  "-1", true);
            }
        }

        // Extra chosen from the state: 6 gives FinishCallOutIn; 11, 131, 10, 121, 81, 7 and 91
        // give FinishCallOut; 16 gives FinishCallOutBusy; 14 gives FinishCallOutNotOnline; any
        // other value gives FinishCallIn.
        if(      (lInfoCallTrue.callStateCurrent == 11) |
                (lInfoCallTrue.callStateCurrent == 131) |
                (lInfoCallTrue.callStateCurrent == 10) |
                (lInfoCallTrue.callStateCurrent == 121) |
                (lInfoCallTrue.callStateCurrent == 6) |
                (lInfoCallTrue.callStateCurrent == 81) |
                (lInfoCallTrue.callStateCurrent == 7) |
                (lInfoCallTrue.callStateCurrent == 91))

        {
            if(lInfoCallTrue.callStateCurrent == 6)
                callNew.putExtra("intenCall", "FinishCallOutIn");
            else
                callNew.putExtra("intenCall", "FinishCallOut");
        }
        else {

            if (lInfoCallTrue.callStateCurrent == 16)
                callNew.putExtra("intenCall", "FinishCallOutBusy");
            else {
                if (lInfoCallTrue.callStateCurrent == 14)
                    callNew.putExtra("intenCall", "FinishCallOutNotOnline");
                else
                    callNew.putExtra("intenCall", "FinishCallIn");
            }
        }

        MyKnock.getAppContext().startActivity(callNew);

        // The call record is cleared before the audio teardown and cleared again at the end of the
        // method.
        mInfoCallTrue.ClearInfoTrue();
        Log.d(LOG_TAG, "[stopCall] mInfoCallTrue [ClearInfoTrue]");


        // Тушим потоки на прием разговоров
        if(recordPlayCallAudioThread != null) {
            // Receiver teardown mirrors startCall: flags first, then the field is nulled and the
            // thread interrupted.
            recordPlayCallAudioThread.CallInProgress = false;
            recordPlayCallAudioThread.setStopThread(true);

            Thread dummy = recordPlayCallAudioThread;
            recordPlayCallAudioThread = null;
           dummy.interrupt();
        }

        // Тушим потоки на передачи разговоров
        if(recordAudioBuffer != null) {
            // The sender is stopped through its flags and recordStop and then dropped, so
            // bluetoothHeadSetAudio and pauseCallSend ignore it afterwards.
            recordAudioBuffer.CallInProgress = false;
            recordAudioBuffer.setStopThread(true);
            recordAudioBuffer.recordStop();
            recordAudioBuffer = null;
        }

        // The stopService intent carries a stopCall extra, but stopService matches the service by
        // its component.
        if (Build.VERSION. SDK_INT >= Build.VERSION_CODES.O) {
            Intent mIntent = new Intent(MyKnock.getAppContext(), CallServiceForeground.class);
            mIntent.putExtra("commandCall", "stopCall");
            MyKnock.getAppContext().stopService(mIntent);
        }


        if(mInfoCallTrue != null) {
            mInfoCallTrue.ClearInfoTrue();
        }
    }

    /**
     * Builds an outgoing system packet. The 108-byte TPacketSys with sender, destination, text,
     * type and current date is encrypted with the session key and placed after the token, giving
     * 144 bytes: 32 for the token and 112 for the cipher text. Build or encryption failures are
     * only logged, and the zero-filled buffers are sent instead.
     */
    public synchronized DatagramPacket SenderPacketSystem(String whosnd,
                                          String destxt,
                                          String textmess,
                                          byte typems){
        PrefWork prefWork = new PrefWork();
        String myToken = prefWork.getToken();
        prefWork.getAESKey();
        prefWork.getAESSalt();

        byte[] dataByteSystem = new byte[108];
        byte[] dataByteAes = new byte[112];
        byte[] dataByteAesToken = new byte[144];  // 32+112=144

        TPacketSys mSystemTPacketSys = new TPacketSys();
        Date date = new Date();
        mSystemTPacketSys.SetFOpenID(whosnd);
        mSystemTPacketSys.SetFSysDest(destxt); // кому отправить
        mSystemTPacketSys.SetFSysTxt(textmess); // если нужно что то написать
        mSystemTPacketSys.typepack = typems;
        mSystemTPacketSys.SetDateSend(date);

        try {
            dataByteSystem = mSystemTPacketSys.GetByteBuffer();
        } catch (Exception e) {
            Log.e(LOG_TAG, "[SenderPacketSystem] error  TPacketSys.GetByteBuffer() [" + e.getMessage() +  "]");
        }

        try {
            dataByteAes = aes256Cipher.encrypt(dataByteSystem, realAesKey, realAesSalt);
        } catch (Exception e) {
            Log.e(LOG_TAG, "[SenderPacketSystem] error encrypt [" + e.getMessage() +  "]");
        }

        // Token bytes fill the start of the buffer, and the rest up to offset 32 stays zero; a
        // 20-character token, for example, leaves bytes 20 to 31 zero.
        System.arraycopy(myToken.getBytes(), 0, dataByteAesToken, 0, myToken.length());
        // The cipher text starts at offset 32; a 112-byte result fills the buffer to exactly 144
        // bytes.
        System.arraycopy(dataByteAes, 0 , dataByteAesToken , 32, dataByteAes.length);

        DatagramPacket datagramPacket = new DatagramPacket(dataByteAesToken, dataByteAesToken.length);
        return  datagramPacket;
    }

    /**
     * Plain hello used by the registration steps: a 67-byte TPacketHl holding an openid field, a
     * text field and the type, sent without token or encryption; if building fails, the 67 zero
     * bytes are sent.
     */
    public synchronized DatagramPacket SenderPacketHello(String OpenId,
                                      String textmess,
                                      byte typems){
        byte[] dataByteSystem = new byte[67];

        TPacketHl mSystemTPacketH = new TPacketHl();
        mSystemTPacketH.SetFOpenID(OpenId);
        mSystemTPacketH.SetFSysTxt(textmess);
        mSystemTPacketH.typepack = typems;
        try {
            dataByteSystem = mSystemTPacketH.GetByteBuffer();
        } catch (Exception e) {
            Log.d(LOG_TAG, "[SenderPacketSystem] error  mTPacketF.GetByteBuffer() [" + e.getMessage() +  "]");
        }

        DatagramPacket datagramPacket = new DatagramPacket(dataByteSystem, dataByteSystem.length);
        return  datagramPacket;
    }

    // отправляем пакет шифрованный
    public synchronized DatagramPacket SenderPacketHelloAes(String OpenId,
                                                            String textmess,
                                                            byte typems)  throws Exception {
        // The TPacketHl is encrypted with the session key and placed after the 32-byte token in a
        // 112-byte buffer, which fits an 80-byte cipher text exactly (32 + 80 = 112). Unlike
        // SenderPacketSystem, it lets build and encryption errors propagate, so callers can skip
        // the send.
        PrefWork prefWork = new PrefWork();
        String myToken = prefWork.getToken();
        prefWork.getAESKey();
        prefWork.getAESSalt();

        byte[] dataByteAesToken = new byte[112];  // 32 это токен, дальше шифрованный пакет

        TPacketHl mSystemTPacketH = new TPacketHl();
        mSystemTPacketH.SetFOpenID(OpenId);
        mSystemTPacketH.SetFSysTxt(textmess);
        mSystemTPacketH.typepack = typems;

            byte[] dataByteHello = mSystemTPacketH.GetByteBuffer();
            byte[] dataByteAes = AES256Cipher.encrypt(dataByteHello, realAesKey, realAesSalt);


        System.arraycopy(myToken.getBytes(), 0, dataByteAesToken, 0, myToken.length());
        System.arraycopy(dataByteAes, 0 , dataByteAesToken , 32, dataByteAes.length);

        DatagramPacket datagramPacket = new DatagramPacket(dataByteAesToken, dataByteAesToken.length);
        return  datagramPacket;
    }

    /**
     * Returns the whole seconds between the two dates, counting hours, minutes and seconds; whole
     * days are dropped by the remainder step. Example: 3725000 ms gives 0 days, 1 hour, 2 minutes
     * and 5 seconds, so the result is 3725, while 90000000 ms (25 hours) gives 3600.
     */
    public long DifferentMinutes(Date BeginDate, Date EndDate) {
        //milliseconds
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

        long elapsedSeconds = different / secondsInMilli;
        if (elapsedMinutes > 0) {
            elapsedSeconds = elapsedSeconds + (60 * elapsedMinutes);
        }
        if (elapsedHours > 0) {
            elapsedSeconds = elapsedSeconds + ((60 * 60) * elapsedHours);
        }

        return elapsedSeconds;

    }


    /**
     * Probes TCP port 5000 on ipAddrServer with a 2000 ms connect timeout and returns true only
     * when the connection succeeds; any IOException, including that timeout, gives false.
     */
    public Boolean IsConnect() {
        boolean exists = false;

        try {
            SocketAddress sockaddr = new InetSocketAddress(InetAddress.getByAddress(ipAddrServer), 5000);
            // Create an unbound socket
            Socket sock = new Socket();

            // This method will block no more than timeoutMs.
            // If the timeout occurs, SocketTimeoutException is thrown.
            int timeoutMs = 2000;   // 2 seconds
            sock.connect(sockaddr, timeoutMs);
            exists = true;

        } catch (IOException e) {
        }

        return exists;
    }

    /**
     * Acquires a partial wake lock and releases it straight away, so the lock is held only between
     * those two calls.
     */
    public void WakeNetWork(Context context) {
        //acquire a partial wake lock
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Knock::WakeUp");
        wakeLock.acquire();
        wakeLock.release();
    }

    /**
     * Creates the default ringtone on first use and plays it; from API 28 it is set to loop, and
     * below that it is not set to loop. A failure while creating it is printed and leaves ringTone
     * null, so nothing plays.
     */
    public void RingTonePlay(){
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

        if (ringTone == null) {
            Log.d(LOG_TAG, "[RingTonePlay] ");
            try{
                ringTone = RingtoneManager.getRingtone(myServiceContext.getApplicationContext(), notification);


                if (Build.VERSION. SDK_INT >= Build.VERSION_CODES.P){
                    ringTone.setLooping(true);
                }
            }
            catch (Exception e )
            {
                e.printStackTrace();
            }
        }

        if (ringTone != null) {
            ringTone.play(); // проиграли
        }
    }

    /**
     * Stops playback but keeps the object, so RingTonePlay reuses it; with no ringtone created,
     * nothing happens.
     */
    public void RingToneStop(){
        Log.d(LOG_TAG, "[RingToneStop] ");
        if (ringTone != null) {
            ringTone.stop();
        }
    }


    /**
     * Fetches the notification service from the application context on first use and caches it in
     * notificationManager.
     */
    private NotificationManager getNotificationManager() {

        if (notificationManager == null) {
            notificationManager = (NotificationManager) MyKnock.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    NotificationManager notificationManager;
    NotificationChannel mChannel;
    NotificationCompat.Builder builder;

    /**
     * Thread that writes bytes from a raw resource to the voice-call stream as 16-bit mono PCM at
     * 44100 Hz. Load a sound with busy_sound_load or good_ok_sound_load, then call start();
     * one_play decides whether the sound is written once or repeated until stopped.
     */
    public class AudioTrackPlayer extends Thread {

        AudioTrack aTrack;

        InputStream is_goodok;
        InputStream is2_busy;
        byte[] dataFullByte;

        /**
         * Stop flags read by run(); stopping from outside needs both set to true, because run()
         * assigns stopedd = one_play after each write.
         */
        boolean stopedd = false;
        boolean one_play = false;

        public AudioTrackPlayer() {
            Log.d(LOG_TAG, "[AudioTrackPlayer] init");
        }

        /**
         * Loads R.raw.busy without its first 200 bytes and sets one_play, so run() writes it once.
         */
        public void busy_sound_load() {
            byte[] full_byte = null;

            try {
                is2_busy = MyKnock.getAppContext().getResources().openRawResource(R.raw.busy);
                Log.d(LOG_TAG, "[AudioTrackPlayer] isload busy size [" + String.valueOf(is2_busy.available()) + "]");
            } catch (IOException e) {
                Log.e(LOG_TAG, "[AudioTrackPlayer] error load [" + e.getMessage() + "]");
            }

            try {
                full_byte = new byte[is2_busy.available()];
                is2_busy.read(full_byte, 0, is2_busy.available());
            } catch (IOException e) {
                Log.e(LOG_TAG, "[AudioTrackPlayer] error read [" + e.getMessage() + "]");
            }

            one_play = true;

            // A resource of 8200 bytes, for example, leaves 8000 bytes to play.
            dataFullByte = new byte[(full_byte.length - 200)];
            System.arraycopy(full_byte, 200, dataFullByte, 0, full_byte.length - 200);
        }


        /**
         * Loads R.raw.good_ok without its first 100 bytes and clears one_play, so run() repeats it
         * until both stop flags are set.
         */
        public void good_ok_sound_load() {
            byte[] full_byte = null;
            one_play = false;
            try {
                is_goodok = MyKnock.getAppContext().getResources().openRawResource(R.raw.good_ok);
                Log.d(LOG_TAG, "[AudioTrackPlayer] isload good_ok size [" + String.valueOf(is_goodok.available()) + "]");
            } catch (IOException e) {
                Log.e(LOG_TAG, "[AudioTrackPlayer] error load [" + e.getMessage() + "]");
            }

            try {
                full_byte = new byte[is_goodok.available()];
                is_goodok.read(full_byte, 0, is_goodok.available());
            } catch (IOException e) {
                Log.e(LOG_TAG, "[AudioTrackPlayer] error read [" + e.getMessage() + "]");
            }

            dataFullByte = new byte[(full_byte.length - 100)];
            System.arraycopy(full_byte, 100, dataFullByte, 0, full_byte.length - 100);
        }


        /**
         * Writes dataFullByte in MODE_STREAM using the minimum buffer size; when the loop ends,
         * the track is stopped and released and the outer atr_goodok field is set to null.
         */
        public void run() {
            Log.d(LOG_TAG, "[AudioTrackPlayer] play");
            int bufferSize = AudioTrack.getMinBufferSize(44100,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);

            aTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 44100,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);

            aTrack.play();
            aTrack.setPlaybackHeadPosition(200);
            while (!stopedd) {
                if (dataFullByte != null) {
                    aTrack.write(dataFullByte, 0, dataFullByte.length);
                    // With one_play true the loop ends after the first full write; with one_play
                    // false, stopedd is reset to false and the sound repeats.
                    stopedd = one_play;
                }
            }

            aTrack.stop();
            aTrack.release();
            atr_goodok = null;
        }
    }

    /**
     * Decrypts the first 112 bytes of a received buffer with the session key and parses them as a
     * TPacketSys. On a decrypt failure the zero-filled 108-byte array is parsed, and errors are
     * only logged.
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


    /**
     * Background job that asks the server on port 50004 which peers with waiting messages are
     * online, and for each online peer starts ServiceSendMessageThread once per stored message. It
     * uses its own socket and buffer, not the control socket or pack.
     */
    private class MessageSendLaterTask extends AsyncTask<String, Integer, Integer> {

        ArrayList<String> uidOnLine = new ArrayList<String>();
        DatagramSocket datagramSocketReq = null;
        DatagramPacket packReq = new DatagramPacket(new byte[65535], 65535);
        TPacketSys mSystemReqTPacketFAnswer = new TPacketSys();

        boolean connect_true  = false;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat dateFormatAll = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date myDateAll = new Date();
        Date myDateAllNow = new Date();
        Date myDate = new Date();
        boolean returnOnLine = false;

        /**
         * Stores the caller's list itself, not a copy, so removing an answered uid in
         * doInBackground also removes it from uidOnLineLoad.
         */
        public MessageSendLaterTask(ArrayList<String> uidOnLineLoad){
            uidOnLine  = uidOnLineLoad;
        }

        /**
         * AsyncTask calls this on the thread that called execute, here the run() loop, so the
         * socket exists before doInBackground; with an empty list no socket is opened and
         * doInBackground does nothing.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(uidOnLine.size() > 0){
                Log.d(LOG_TAG, "[MessageSendLaterTask][onPreExecute] uidOnLine.size() [" + uidOnLine.size() + "]");
                connect_true = connectServer();
            }
        }

        /**
         * Closes the request socket after doInBackground; disconnectServer checks for null, so
         * this also works when no socket was opened.
         */
        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            disconnectServer();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * For each non-empty uid, sends a type 3 system packet naming it and waits for a 112-byte
         * reply, up to four times. A reply of type 1 counts as online, and any other 112-byte
         * reply as offline. Online peers get their stored messages sent and are removed from the
         * list, while the rest stay for the next five-minute round.
         */
        @Override
        protected Integer doInBackground(String... strings) {
            int cnt_try = 0;
            boolean true_recieve = false;

            if(uidOnLine.size() > 0){
                if(connect_true){

                    for (int inx = 0; inx < uidOnLine.size() ; inx++)
                    {
                        returnOnLine = false;
                        cnt_try = 0;

                        if(!uidOnLine.get(inx).equals("")) {

                            // Four attempts at most: cnt_try goes from 1 to 4, and the loop breaks
                            // when it exceeds 3 or on the first 112-byte reply.
                            while (true){
                                if(cnt_try > 3)
                                    break;
                                cnt_try++;
                                true_recieve = true;

                                try {
                                    datagramSocketReq.send(SenderPacketSystem(myOpenid, uidOnLine.get(inx), "", (byte) 3));
                                } catch (Exception e) {
                                    Log.e(LOG_TAG, "[MessageSendLaterTask][MessageSendLaterTask][doInBackground] [send] [error] send [" + e.getMessage() + "]");
                                }

                                try {
                                    // The wait grows with each attempt, 100, 200, 300 and then 400
                                    // ms; it is set after the send and before the reply is read.
                                    datagramSocketReq.setSoTimeout(cnt_try * 100);
                                } catch (SocketException e) {
                                    Log.e(LOG_TAG, "[doInBackground][setSoTimeout][error] 4 [" + e.getMessage() + "]");
                                }

                                try {
                                    datagramSocketReq.receive(packReq);
                                } catch (IOException e) {
                                    true_recieve = false;
                                    Log.e(LOG_TAG, "[MessageSendLaterTask][MessageSendLaterTask][doInBackground] [receive] [error] [" + e.getMessage() + "]");
                                }

                                if (true_recieve) {
                                    if (packReq.getLength() == 112){
                                        if (packReq.getLength() < 65534) {

                                            mSystemReqTPacketFAnswer = AESpacketSys112(packReq.getData());

                                            int typePacket = mSystemReqTPacketFAnswer.typepack;

                                            if (typePacket == 1){
                                                // находим есть ли пользователь
                                                returnOnLine = true;
                                            } else {
                                                returnOnLine = false;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        if(returnOnLine)
                        {
                            Log.d(LOG_TAG, "[MessageSendLaterTask][doInBackground] returnOnLine = true Зашли в отправку сообщения");
                            ArrayList<GetMyInfoMessageChat> listMyInfoMessageChat = new ArrayList<>();
                            listMyInfoMessageChat = mProvideBase.LoadIdMessagesInfoByUid(uidOnLine.get(inx));

                            if (listMyInfoMessageChat != null) {
                                if(listMyInfoMessageChat != null && listMyInfoMessageChat.size() > 0)
                                {
                                    for(int inx2 = 0; inx2 < listMyInfoMessageChat.size(); inx2++)
                                    {
                                        // One service start per message, identified by message id,
                                        // chat id, chater uid and name, with type_sender_chat set
                                        // to false.
                                        Intent mIntent = new Intent(MyKnock.getAppContext(), ServiceSendMessageThread.class);
                                        // передаем параметры для поиска в базе чата
                                        mIntent.putExtra("id_message", listMyInfoMessageChat.get(inx2).getId_message());
                                        mIntent.putExtra("id_chat", listMyInfoMessageChat.get(inx2).getId_chat());
                                        mIntent.putExtra("uid_chater", listMyInfoMessageChat.get(inx2).getUid_chater());
                                        mIntent.putExtra("name_chater", listMyInfoMessageChat.get(inx2).getName_chater());
                                        mIntent.putExtra("type_sender_chat", false);
                                        // запускаем сервис через 100 мс по одному сообщению
                                        if (Build.VERSION. SDK_INT >= Build.VERSION_CODES.O) {
                                            // From API 26 these Settings action strings are added
                                            // to the intent as categories before it is started.
                                            mIntent.addCategory(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                                            mIntent.addCategory(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS );
                                            mIntent.addCategory(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                                            mIntent.addCategory(Settings.ACTION_DREAM_SETTINGS);
                                            mIntent.addCategory(Settings.ACTION_SYNC_SETTINGS);
                                            mIntent.addCategory(Settings.ACTION_NOTIFICATION_ASSISTANT_SETTINGS);

                                            // Messages with a file are started as foreground
                                            // services and the rest as plain services; a 100 ms
                                            // sleep follows each start.
                                            if(listMyInfoMessageChat.get(inx2).isFile_exists()){
                                                myServiceContext.startForegroundService(mIntent);
                                            } else {
                                                myServiceContext.startService(mIntent);
                                            }

                                        } else
                                        {
                                            myServiceContext.startService(mIntent);
                                        }
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            // Removing at inx shifts the next uid into this index, so inx is
                            // decremented to visit it on the next step; with [a, b, c], removing a
                            // at 0 moves b to index 0, and inx goes to -1 and then back to 0 to
                            // reach it.
                            uidOnLine.remove(inx);
                            inx--;
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Opens a UDP socket connected to port 50004 of mProvideBase.ipserver with a 200 ms
         * receive timeout; it returns false on any socket or address error, and doInBackground
         * then skips every uid.
         */
        private boolean connectServer(){
            boolean t_connect = true;
            try {
                datagramSocketReq = new DatagramSocket();
                datagramSocketReq.setBroadcast(false);
                datagramSocketReq.setSoTimeout(200);
                datagramSocketReq.connect(InetAddress.getByAddress(mProvideBase.ipserver), 50004);
            } catch (SocketException e) {
                t_connect = false;
                Log.e(LOG_TAG, "[MessageSendLaterTask][runRequest] DatagramSocket Error [" + e.getMessage() +  "]");
            } catch (UnknownHostException e) {
                t_connect = false;
                Log.e(LOG_TAG, "[MessageSendLaterTask][runRequest] DatagramSocket UnknownHostException [" + e.getMessage() +  "]");
            }
            return t_connect;
        }

        /**
         * Disconnects and closes the request socket if one was created; the field is left pointing
         * at the closed socket.
         */
        private void disconnectServer(){
            if (datagramSocketReq != null) {
                datagramSocketReq.disconnect();
                datagramSocketReq.close();
            }
        }
    }

}
