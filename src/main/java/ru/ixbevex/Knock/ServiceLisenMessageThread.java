/*
 * Keeps a UDP link to a server, decrypts each incoming datagram, acknowledges it, and rebuilds
 * multi-part text messages and files before storing them and alerting the user. run() loads the
 * token and AES key material, connects through LisenConnect, then loops. Each round makes eleven
 * short receive attempts, reads the packet type, parses the packet as a TPacketF or TPacketFLite,
 * checks its MD5 and answers with a system packet built by SenderPacketSystem. Most verified
 * packets then go to MyTaskUnpack, which keeps the shared newReceivePart table of partial
 * messages, answers delivery queries, and on completion writes to ProvideBase and raises a
 * notification or an activity. The loop ends when setStopThread(true) is called or when a
 * 15-second window passes with no datagram received.
 */
package ru.ixbevex.Knock;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import ru.ixbevex.Knock.MyFunction.AES256Cipher;
import ru.ixbevex.Knock.MyFunction.ConverIpToString;
import ru.ixbevex.Knock.MyFunction.IdentTypeFile;
import ru.ixbevex.Knock.MyFunction.IdentTypePacket;
import ru.ixbevex.Knock.MyFunction.MD5Full;
import ru.ixbevex.Knock.MyFunction.OnlyOffhands;
import ru.ixbevex.Knock.MyFunction.PrefWork;
import ru.ixbevex.MyKnock;

/**
 * Runs as its own thread. ipAddrServer must hold the server's IPv4 address before start(), because
 * LisenConnect and IsConnect build their socket addresses from it.
 */
public class ServiceLisenMessageThread extends Thread {
    final String LOG_TAG = "MyLogs [ServiceLisenMessageThread]";
    /**
     * Raw address bytes passed to InetAddress.getByAddress, which accepts 4 or 16 bytes.
     * ConverIpToString only formats them for the log.
     */
    public byte[] ipAddrServer = new byte[4];

    /**
     * Sender id written into every system packet. Set it through setOpenid before the thread
     * starts, because LisenConnect sends one packet straight away.
     */
    private String myOpenid;

    private DatagramSocket datagramSocket;
    /**
     * Single receive packet. After receive() its length is the datagram size, which is checked
     * against the range 192 to 65533.
     */
    private DatagramPacket pack;

    private boolean message_defense = false;

    /**
     * Loop flag for run(). It is read once per outer round, so a stop request takes effect only
     * after the current eleven receive attempts.
     */
    private boolean stopThread = false;
    /**
     * Static and public, so it can be read without a reference to this thread. It is set true on
     * every connect and set false by the 15-second silence check.
     */
    public static Boolean Working = false;
    /**
     * Last connection outcome. Socket creation errors and failed sends clear it; LisenConnect sets
     * it back to true.
     */
    private boolean true_connect = true;
    /**
     * Result of the current receive attempt: false after a timeout or any other I/O error.
     */
    private boolean true_recieve = true;
    /**
     * Set by any successful receive and reset at each 15-second check. A check that finds it false
     * stops the loop.
     */
    private boolean recieve_since_check = false;

    /**
     * Parse targets recreated at the start of every outer round. Packets received within one round
     * overwrite the same objects, so each handler copies what it needs into its own TPacketLocal
     * before starting a task.
     */
    TPacketF mSystemTPacketFAnswer;
    TPacketFLite mPacketFLite;
    TPacketUnName mPacketUnName;
    /**
     * Used by both checksum methods: GetMd5Byte hashes the payload bytes and GetMd5Str hashes the
     * combined string.
     */
    MD5Full md5Full = new MD5Full();

    IdentTypePacket identTypePacket = new IdentTypePacket();

    /**
     * Database access shared by run() and by every MyTaskUnpack. Both close it through CloseBase
     * when they finish.
     */
    public ProvideBase mProvideBase = new ProvideBase(MyKnock.getAppContext());
    private AES256Cipher aes256Cipher = new AES256Cipher();

    NotifyAll myNotify = new NotifyAll();

    /**
     * Key looked up per sender for types 31 and 52. If the lookup throws, the key left over from
     * the previous such packet is used.
     */
    private String UidKeyDefense = "";

    PrefWork prefWork = new PrefWork();

    /**
     * The token and key strings are read from PrefWork at the top of run(). realAesKey and
     * realAesSalt are derived from the stored key and salt, and they serve both to decrypt
     * received datagrams and to encrypt system packets.
     */
    private String myToken = "";
    private String myAesKey = "";
    private String myAesSalt = "";
    private String realAesKey = "";
    private String realAesSalt = "";

    /**
     * Handler bound to mHandlerThread's looper. It is assigned on that thread inside
     * onLooperPrepared.
     */
    private Handler mWorkHandler;
    private HandlerThread mHandlerThread;

    ConverIpToString cip = new ConverIpToString();

    /**
     * Messages being reassembled, one entry per message uid. The array starts empty and grows by
     * one slot when no finished entry can be reused.
     */
    NewReceivePart newReceivePart[] = new NewReceivePart[0];
    /**
     * Index of a finished entry at least 3 old by DifferentMinutes that was chosen for reuse, or
     * -1. It persists between tasks and is reset only once that slot has actually been refilled.
     */
    int LastClear = -1;
    /**
     * Slot chosen for the message currently being created, either a reused index or the last index
     * of a freshly grown array.
     */
    int PosInMassive = -1;

    /**
     * The socket is only created in LisenConnect. The first receive buffer holds 65535 bytes.
     */
    public ServiceLisenMessageThread() {
        this.datagramSocket = null;
        this.pack = new DatagramPacket(new byte[65535], 65535);
    }

    /**
     * Must be called before start(), since the first system packet carries this id.
     */
    public void setOpenid(String openid) {
        this.myOpenid = openid;
    }

    public void setStopThread(boolean stopThread) {
        this.stopThread = stopThread;
    }

    public boolean isStopThread() {
        return this.stopThread;
    }

    /**
     * Opens a UDP socket connected to port 50003 of ipAddrServer, then announces itself with a
     * type 0 system packet. It returns false if socket setup, address conversion or that first
     * send failed. Working is set true either way.
     */
    public synchronized boolean LisenConnect() {

        this.true_connect = true;
        Working = true;
        Log.d(LOG_TAG, "[LisenConnect] [" + cip.ToString(this.ipAddrServer) + "]");

        try {
            this.datagramSocket = new DatagramSocket();
            this.datagramSocket.setBroadcast(false);
            // A 300 ms timeout makes receive() in run() return regularly. With eleven attempts per
            // round, an idle round lasts about 11 × 300 = 3300 ms.
            this.datagramSocket.setSoTimeout(300);
            this.datagramSocket.setReuseAddress(false);
            // Connecting fixes the peer, so SenderPacketSystem can build packets without an
            // address and receive() only accepts datagrams from this server and port.
            this.datagramSocket.connect(InetAddress.getByAddress(this.ipAddrServer), 50003);

        } catch (SocketException e) {
            this.true_connect = false;
            Log.e(LOG_TAG, "[LisenConnect] DatagramSocket Error [" + e.getMessage() + "]");
        } catch (UnknownHostException e) {
            this.true_connect = false;
            Log.e(LOG_TAG, "[LisenConnect] DatagramSocket UnknownHostException [" + e.getMessage() + "]");
        }
        // Runs even after a failure in the try block. SendSystemPacketWay skips the send while
        // datagramSocket is null, and a send failure turns the return value false.
        SendSystemPacketWay();
        Log.d(LOG_TAG, "[LisenConnect] Поключились к серверу");
        return true_connect;
    }

    /**
     * Does nothing once datagramSocket is null, and nulls it after closing, so a repeated call has
     * no effect.
     */
    public synchronized void LisenDisconnect() {
        Log.d(LOG_TAG, "[LisenDisconnect] Отключились от сервера");

        if (this.datagramSocket != null) {
            this.datagramSocket.disconnect();
            this.datagramSocket.close();
            this.datagramSocket = null;
        }
    }

    /**
     * Sends a type 0 system packet with empty destination and text; run() sends the same packet as
     * its 15-second keepalive. A failure only clears true_connect and is logged.
     */
    public synchronized void SendSystemPacketWay() {

        if (this.datagramSocket != null) {
            try {
                this.datagramSocket.send(SenderPacketSystem(this.myOpenid, "", "", (byte) 0));
            } catch (Exception e) {
                this.true_connect = false;
                Log.e(LOG_TAG, "[SendSystemPacketWay] [error] [send] [" + e.getMessage() + "]");
            }
        }
    }

    /**
     * Rebuilds the socket. If LisenService reports no internet it first waits 2 s, but it
     * reconnects in either case. LisenConnect already sends one type 0 packet and another is sent
     * here. A failure clears true_connect and is logged, with no further retry in this method.
     */
    public synchronized void ReConnect() {
        Log.d(LOG_TAG, "[ReConnect] Переподключение к серверу");

        if (!LisenService.isInetOnLine()) {
            Log.e(LOG_TAG, "[ReConnect] isInetOnLine нет соединения с интернетом");
            try {
                sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Closes the old socket before LisenConnect replaces the field, so the old socket is
        // released before a new one is opened.
        LisenDisconnect();
        this.true_connect = LisenConnect();

        try {
            this.datagramSocket.send(SenderPacketSystem(this.myOpenid, "", "", (byte) 0));
        } catch (Exception e) {
            this.true_connect = false;

            // Matches the socket error text for an unreachable network or a refused operation. In
            // that case it queries ConnectivityManager for the active network and logs a message.
            if (e.getMessage().equals("sendto failed: ENETUNREACH (Network is unreachable)") || e.getMessage().equals("sendto failed: EPERM (Operation not permitted)") ||
                    e.getMessage().equals("sendto failed: ENETUNREACH (Network is unreachable)")) {

                ConnectivityManager connectivityManager = (ConnectivityManager) MyKnock.getAppContext().getSystemService(MyKnock.getAppContext().CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                boolean isNetworkConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();

                Log.e(LOG_TAG, "[ReConnect] Очистили конект проверка интернета");
            }

            Log.e(LOG_TAG, "[ReConnect] [send] [erorr] [" + e.getMessage() + "]");
        }
    }


    /**
     * Order matters here. The token and keys must be loaded before LisenConnect, because its first
     * system packet is encrypted with realAesKey and prefixed with myToken. If the connection
     * fails, the HandlerThread still starts, but the receive loop and the final LisenDisconnect
     * and CloseBase are skipped.
     */
    public void run() {
        this.myToken = prefWork.getToken();
        this.myAesKey = prefWork.getAESKey();
        this.myAesSalt = prefWork.getAESSalt();
        this.realAesKey = prefWork.getRealKey(this.myAesKey);
        this.realAesSalt = prefWork.getRealSalt(this.myAesSalt);
        long end_time = 0, time_current;
        // end_time marks the last 15-second check. Starting it now puts the first check 15 s after
        // connecting.
        end_time = System.currentTimeMillis();

        this.true_connect = LisenConnect();

        // Background looper thread. mWorkHandler is created on it once its looper is ready.
        mHandlerThread = new HandlerThread("WorkHandlerThread2") {
            @Override
            protected void onLooperPrepared() {
            mWorkHandler = new Handler(this.getLooper());
            synchronized(this) {}
            }
        };
        //Start HandlerThread
        mHandlerThread.start();

        if (this.true_connect) {

            try {
                // A second type 0 packet after the one sent by LisenConnect. If it fails,
                // ReConnect runs and the loop still starts.
                this.datagramSocket.send(SenderPacketSystem(this.myOpenid, "", "", (byte) 0));
            } catch (Exception e) {

                Log.e(LOG_TAG, "[run] [error] [send] [" + e.getMessage() + "]");

                this.true_connect = false;

                ReConnect();
            }

            // Discards any stop request made before this point, so the loop always starts once
            // connected.
            this.stopThread = false;

            while (!this.stopThread) {

                time_current = System.currentTimeMillis();

                // раз в 15 секунд напоминаем серверу о себе
                if (end_time < time_current - 15000) {
                    // More than 15 s have passed since the last check. If no datagram arrived in
                    // that window, the loop is told to stop and Working is cleared, but one more
                    // type 0 packet is still sent and the current round finishes. Example: last
                    // check at 0 ms, now 15001 ms, nothing received, so the loop ends after this
                    // round.
                    if (!this.recieve_since_check) {
                        setStopThread(true);
                        Working = false;
                    }
                    this.recieve_since_check = false;

                    end_time = System.currentTimeMillis();
                    try {
                        this.datagramSocket.send(SenderPacketSystem(this.myOpenid, "", "", (byte) 0));
                    } catch (Exception e) {
                        this.true_connect = false;
                        // A failed keepalive rebuilds the socket before the round goes on
                        // receiving.
                        ReConnect();
                        Log.e(LOG_TAG, "[run] [error] [stopThread] [send] [" + e.getMessage() + "]");
                    }
                }
                Log.d(LOG_TAG, "[while] Слушаем сервер");

                mSystemTPacketFAnswer = null;
                mSystemTPacketFAnswer = new TPacketF();
                mPacketUnName = null;
                mPacketUnName = new TPacketUnName();
                mPacketFLite = null;
                mPacketFLite = new TPacketFLite();

                int cnt_try = 0;

                // cnt_try runs from 0 to 10, giving eleven attempts. Each attempt blocks at most
                // 300 ms when nothing arrives, so the stop flag and the 15-second check are
                // revisited every few seconds.
                while (cnt_try <= 10) {
                    this.true_recieve = true;
                    cnt_try = cnt_try + 1;

                    try {
                        // Fills pack and sets its length to the received size. A timeout throws
                        // and is treated as nothing received.
                        this.datagramSocket.receive(this.pack);
                        this.recieve_since_check = true;

                    } catch (IOException e) {
                        // Timeouts are normal on an idle link and are not logged. Other error
                        // messages are logged.
                        if (!e.getMessage().equals("Poll timed out") && !e.getMessage().equals("Receive timed out")) {
                            Log.e(LOG_TAG, "[error] receive [" + e.getMessage() + "]");
                        }
                        this.true_recieve = false;
                    }

                    if (this.true_recieve) {
                        Log.d(LOG_TAG, "[while] пришел пакет pack.getLength() [" + this.pack.getLength() + "]");
                    }

                    // Only datagrams of 192 to 65533 bytes are decoded. Shorter or longer ones are
                    // ignored and pack is left as it is.
                    if (this.true_recieve && this.pack.getLength() >= 192 && this.pack.getLength() < 65534) {

                        byte[] AESDecrypedUnPack = null, AESDecrypedPack = null, AESDecrypedFull = null;
                        // Copy of exactly the received bytes. The rest of the receive buffer can
                        // still hold bytes from an earlier, longer datagram.
                        byte[] pack_byte = new byte[this.pack.getLength()];

                        byte typePacket = 0;
                        String FOutc = "";

                        try {
                            System.arraycopy(this.pack.getData(), 0, pack_byte, 0, pack_byte.length);
                            // The whole datagram is decrypted here only to read its type byte.
                            // Each branch below decrypts it again for its own parsing.
                            AESDecrypedUnPack = aes256Cipher.decrypt(pack_byte, realAesKey, realAesSalt);
                        } catch (Exception e) {
                            Log.e(LOG_TAG, "[TPacketUnName][aes256Cipher] AESDecrypedUnPack pack.get error [" + e.getMessage() + "]");
                        }

                        // Dispatch by type. Types 1, 6, 31, 32, 34, 51 and 52 are parsed as full
                        // TPacketF packets carrying text. Types 5, 30 and 33 are TPacketFLite
                        // packets whose 149-byte header may be followed by file data. Any other
                        // type gets no handling.
                        typePacket = identTypePacket.ReadBytePacketUnType(AESDecrypedUnPack);

                        Log.d(LOG_TAG, "[true_recieve] typePacket [" + String.valueOf(typePacket) + "]");
                        // что прислали UDP пакет

                        if (typePacket == 1 || typePacket == 6 || typePacket == 31 || typePacket == 32 || typePacket == 34 || typePacket == 51 || typePacket == 52) {
                            // если нет пакета , то это возможно впервый раз
                            if (this.mSystemTPacketFAnswer == null) {
                                // The object is recreated at the top of each round, so this branch
                                // only creates a new one if the reference is ever missing.
                                this.mSystemTPacketFAnswer = new TPacketF();
                            }

                            // Replaced by decrypt's result. The 406-byte array is parsed only if
                            // decryption throws.
                            AESDecrypedPack = new byte[406];

                            try {
                                System.arraycopy(this.pack.getData(), 0, pack_byte, 0, pack_byte.length);
                                AESDecrypedPack = aes256Cipher.decrypt(pack_byte, realAesKey, realAesSalt);
                            } catch (Exception e) {
                                Log.e(LOG_TAG, "[пакетF][aes256Cipher] AESDecrypedPack pack.get error [" + e.getMessage() + "]");
                            }

                            try {
                                // Fills the packet fields from the decrypted bytes. If parsing
                                // fails, the error is logged and the object keeps the values it
                                // held before the call.
                                this.mSystemTPacketFAnswer.SetByteBuffer(AESDecrypedPack);
                            } catch (Exception e) {
                                Log.e(LOG_TAG, "[пакетF][SetByteBuffer] mSystemPacketAnswer error [" + e.getMessage() + "]");
                            }

                            FOutc = this.mSystemTPacketFAnswer.getFOpenIdString();
                            String FUIdm = this.mSystemTPacketFAnswer.getFUidmString();

                            Log.d(LOG_TAG, "[пакетF] mSystemTPacketFAnswer FOutc[" + FOutc + "] " +
                                    "pack.size[" + this.pack.getLength() + "] Typepack [" + String.valueOf(this.mSystemTPacketFAnswer.typepack) + "] uidm [" + this.mSystemTPacketFAnswer.getFUidmString() + "] chkMD5 [" + this.mSystemTPacketFAnswer.getFMD5String() + "]" +
                                    " numpack [" + mSystemTPacketFAnswer.numpack + "] sumpack [" + mSystemTPacketFAnswer.sumpack + "] lenMess [" + String.valueOf(this.mSystemTPacketFAnswer.LenMestext) + "]");

                            // Type 6 asks which parts of a message have arrived. It is forwarded
                            // only when the MD5 matches, and MyTaskUnpack answers it with type 8
                            // or type 9.
                            if (typePacket == 6) {
                                Log.d(LOG_TAG, "[пакетF 6] пришел запрос о доставке всех частей FOutc[" + FOutc + "] pack [" + String.valueOf(this.mSystemTPacketFAnswer.numpack) + "] FUidm[" + FUIdm + "]");

                                if (this.checkMD5String(this.mSystemTPacketFAnswer)) {
                                    TPacketLocal newTPacketLocal = new TPacketLocal();
                                    newTPacketLocal.setDataTPacketLocal(this.mSystemTPacketFAnswer);

                                    new MyTaskUnpack().execute(newTPacketLocal);
                                }
                            }
                            // приняли сообщение
                            if (typePacket == 34) {
                                // Type 34 asks for confirmation that a whole message was received.
                                // MyTaskUnpack replies with type 35 and, on the first request for
                                // that uid, stores the message.
                                FOutc = this.mSystemTPacketFAnswer.getFOpenIdString();

                                Log.d(LOG_TAG, "[пакетF 34] Получили запрос подтверждения о получении сообщения [" + FOutc + "]uidm [" + this.mSystemTPacketFAnswer.getFUidmString() + "] ");

                                if (this.checkMD5String(this.mSystemTPacketFAnswer)) {
                                    TPacketLocal newTPacketLocal = new TPacketLocal();
                                    newTPacketLocal.setDataTPacketLocal(this.mSystemTPacketFAnswer);

                                    new MyTaskUnpack().execute(newTPacketLocal);
                                }
                            }


                            //имя файла приняли
                            if (typePacket == 32) {

                                // Type 32 announces a file for message uid FUidm. The name comes
                                // from getFMessageString, unless the first LenMestext bytes of
                                // FMestext decode to a non-empty UTF-8 string. Either way
                                // baseFileName keeps only the last path segment, so
                                // dir\sub/photo.jpg becomes photo.jpg.
                                TPacketLocal newTPacketLocal = new TPacketLocal();
                                newTPacketLocal.setDataTPacketLocal(this.mSystemTPacketFAnswer);
                                newTPacketLocal.FFLnameFile = baseFileName(this.mSystemTPacketFAnswer.getFMessageString());

                                // Copies only the first LenMestext bytes, so padding past the text
                                // length in FMestext never reaches the name.
                                byte[] byteToTextMessage = new byte[this.mSystemTPacketFAnswer.LenMestext];
                                System.arraycopy(this.mSystemTPacketFAnswer.FMestext, 0, byteToTextMessage, 0, this.mSystemTPacketFAnswer.LenMestext);
                                String messageTextFileName = new String(byteToTextMessage, StandardCharsets.UTF_8);

                                if (!messageTextFileName.equals("")) {
                                    newTPacketLocal.FFLnameFile = baseFileName(messageTextFileName);
                                }

                                newTPacketLocal.sumpack = this.mSystemTPacketFAnswer.getSumpack();
                                newTPacketLocal.numpack = this.mSystemTPacketFAnswer.getNumpack();

                                // The text is cleared, so the task carries only the file name and
                                // the part count into the reassembly table.
                                newTPacketLocal.setFMestextString("");
                                newTPacketLocal.FMestext = new byte[0];
                                newTPacketLocal.byteMessLength = (byte) 0;

                                if (this.checkMD5String(this.mSystemTPacketFAnswer)) {

                                    try {
                                        // Acknowledges the file name with type 2 and text 0,
                                        // addressed to the sender id FOutc. This is sent only
                                        // after the MD5 matched.
                                        this.datagramSocket.send(this.SenderPacketSystem(this.myOpenid, FOutc, "0", (byte) 2));
                                    } catch (Exception e) {
                                        Log.e(LOG_TAG, "[пакетF 32] ошибка отправки потдверждения type [2] [" + e.getMessage() + "]");
                                    }

                                    Log.d(LOG_TAG, "[пакетF 32] FOutc [" + FOutc + "] подтверждаем typepack [2] FFLnameFile [" + new String(byteToTextMessage, StandardCharsets.UTF_8) + "] sumpack [" + newTPacketLocal.sumpack + "] numpack [" + newTPacketLocal.numpack + "] ");

                                    // ответ на сообщение принято
                                    new MyTaskUnpack().execute(newTPacketLocal);
                                }
                            }

                            //сообщение приняли
                            if (typePacket == 31 || typePacket == 52) {

                                // Types 31 and 52 carry text that is decoded with the key stored
                                // for sender FOpenId and with the packet's send date. The decoded
                                // bytes replace FMestext both in the new TPacketLocal and in the
                                // packet itself.
                                OnlyOffhands onlyOffhands = new OnlyOffhands();
                                byte[] byteMessage = new byte[this.mSystemTPacketFAnswer.LenMestext];

                                TPacketLocal newTPacketLocal = new TPacketLocal();
                                newTPacketLocal.setDataTPacketLocal(this.mSystemTPacketFAnswer);

                                Log.d(LOG_TAG, "[пакетF 31 52] LenMestext [" + String.valueOf(this.mSystemTPacketFAnswer.LenMestext) + "]");

                                System.arraycopy(this.mSystemTPacketFAnswer.FMestext, 0, byteMessage, 0, this.mSystemTPacketFAnswer.LenMestext);

                                try {
                                    // The key is loaded per packet, so each sender's own stored
                                    // key is applied.
                                    this.UidKeyDefense = this.mProvideBase.LoadKeyForDefense(newTPacketLocal.FOpenId);
                                } catch (Exception e) {
                                    Log.e(LOG_TAG, "[пакетF 31 52][LoadKeyDefense] ошибка чтения[" + e.getMessage() + "]");
                                }

                                // The two copies below take LenMestext bytes from the result, so
                                // decodeInMess must return at least that many bytes, or arraycopy
                                // throws.
                                byteMessage = onlyOffhands.decodeInMess(byteMessage, this.UidKeyDefense, String.valueOf(this.mSystemTPacketFAnswer.DateSend));

                                System.arraycopy(byteMessage, 0, newTPacketLocal.FMestext, 0, this.mSystemTPacketFAnswer.LenMestext);
                                System.arraycopy(byteMessage, 0, this.mSystemTPacketFAnswer.FMestext, 0, this.mSystemTPacketFAnswer.LenMestext);

                                String messageText = new String(byteMessage, StandardCharsets.UTF_8);

                                if (!messageText.equals("")) {
                                    newTPacketLocal.FMestextString = messageText;
                                }

                                Log.d(LOG_TAG, "[пакетF 31 52] messageText [" + messageText + "] len [" + byteMessage.length + "]");
                                Log.d(LOG_TAG, "[пакетF 31 52] FMestextString [" + newTPacketLocal.FMestextString + "] len [" + newTPacketLocal.byteMessLength + "]");

                                // The MD5 check runs after decoding, so the digest is compared
                                // against the decoded text. On success the part is acknowledged
                                // with type 3 and its numpack, then queued for reassembly.
                                if (this.checkMD5String(this.mSystemTPacketFAnswer)) {
                                    try {
                                        this.datagramSocket.send(this.SenderPacketSystem(this.myOpenid, newTPacketLocal.FOpenId, String.valueOf(newTPacketLocal.getNumpack()), (byte) 3));
                                    } catch (Exception e) {
                                        Log.e(LOG_TAG, "[пакетF 31 52] ошибка отправки потдверждения type [3] [" + e.getMessage() + "]");
                                    }

                                    Log.d(LOG_TAG, "[пакетF 31 52] отправляем подтверждение 3");

                                    new MyTaskUnpack().execute(newTPacketLocal);
                                }

                            }
                            //сообщение приняли
                            if (typePacket == 1 || typePacket == 51) {

                                // Types 1 and 51 carry plain text. It is copied unchanged,
                                // acknowledged with type 3 and numpack once the MD5 matches, and
                                // then queued for reassembly.
                                byte[] byteMessage = new byte[this.mSystemTPacketFAnswer.LenMestext];

                                TPacketLocal newTPacketLocal = new TPacketLocal();
                                newTPacketLocal.setDataTPacketLocal(this.mSystemTPacketFAnswer);

                                System.arraycopy(this.mSystemTPacketFAnswer.FMestext, 0, newTPacketLocal.FMestext, 0, this.mSystemTPacketFAnswer.LenMestext);

                                String messageText = new String(newTPacketLocal.FMestext, StandardCharsets.UTF_8);

                                if (!messageText.equals("")) {
                                    newTPacketLocal.FMestextString = messageText;
                                }

                                Log.d(LOG_TAG, "[пакетF 1 51] LenMestext [" + String.valueOf(this.mSystemTPacketFAnswer.LenMestext) + "] messageText [" + messageText + "]");

                                if (this.checkMD5String(this.mSystemTPacketFAnswer)) {

                                    try {
                                        this.datagramSocket.send(this.SenderPacketSystem(this.myOpenid, newTPacketLocal.FOpenId, String.valueOf(newTPacketLocal.numpack), (byte) 3));
                                    } catch (Exception e) {
                                        Log.e(LOG_TAG, "[пакетF 1 51] ошибка отправки потдверждения type [3] [" + e.getMessage() + "]");
                                    }

                                    Log.d(LOG_TAG, "[пакетF 1 51]  FMestextString  = [" + messageText + "] отправляем подтверждение получения сообщения [" + String.valueOf(newTPacketLocal.numpack) + "] typepack [3]");

                                    new MyTaskUnpack().execute(newTPacketLocal);
                                }
                            }
                        }
                        // Lite packets are decrypted in full. The first 149 bytes become the
                        // TPacketFLite header and any bytes after them are file data.
                        if (typePacket == 5 || typePacket == 30 || typePacket == 33) {
                            if (mPacketFLite == null) {
                                mPacketFLite = new TPacketFLite();
                            }

                            AESDecrypedPack = new byte[149];

                            try {
                                System.arraycopy(this.pack.getData(), 0, pack_byte, 0, pack_byte.length);
                                AESDecrypedFull = aes256Cipher.decrypt(pack_byte, realAesKey, realAesSalt);
                            } catch (Exception e) {
                                Log.e(LOG_TAG, "[пакетFLite][aes256Cipher] AESDecrypedPack pack.get error [" + e.getMessage() + "]");
                            }

                            // делаем с байт короткий
                            try {
                                // Copies the header out of the decrypted buffer, because
                                // SetByteBuffer parses a 149-byte array. If decryption failed,
                                // AESDecrypedFull is null, the copy throws and the error is only
                                // logged.
                                System.arraycopy(AESDecrypedFull, 0, AESDecrypedPack, 0, AESDecrypedPack.length);
                                mPacketFLite.SetByteBuffer(AESDecrypedPack);
                            } catch (Exception e) {
                                Log.e(LOG_TAG, "[пакетFLite][SetByteBuffer] mSystemPacketAnswer error [" + e.getMessage() + "]");
                            }

                            FOutc = mPacketFLite.getFOpenIdString();
                            String FUIdm = mPacketFLite.getFUidmString();

                            Log.d(LOG_TAG, "[пакетFLite] mSystemTPacketFAnswer FOutc[" + FOutc + "] pack.size[" + String.valueOf(this.pack.getLength()) + "] " +
                                    "Typepack [" + String.valueOf(this.mPacketFLite.typepack) + "] uidm [" + this.mPacketFLite.getFUidmString() + "] chkMD5 [" + this.mPacketFLite.getFMD5String() + "] " +
                                    "numpack [" + this.mPacketFLite.numpack + "] sumpack [" + this.mPacketFLite.sumpack + "] ");

                            // Type 5 is answered with type 55 at once, with no MD5 check and no
                            // task.
                            if (typePacket == 5) {

                                try {
                                    this.datagramSocket.send(this.SenderPacketSystem(this.myOpenid, FOutc, "0", (byte) 55));
                                } catch (Exception e) {
                                    Log.e(LOG_TAG, "[пакетFLite 5] ошибка подтверждения получения пакета скорости");
                                }

                                Log.d(LOG_TAG, "[пакетFLite 5] отправляем подтверждение получения typepack [55]");
                            }

                            //принимаем потоковый файл
                            if (typePacket == 30) {

                                // Type 30 carries a streamed file part. The header fields and the
                                // bytes past offset 149 go into a new TPacketLocal; for example, a
                                // 1173-byte decrypted buffer gives a 1024-byte FilePart. It is
                                // queued once checkMD5File passes, with no acknowledgement.
                                TPacketLocal newTPacketLocal = new TPacketLocal();
                                newTPacketLocal.sumpack = this.mPacketFLite.sumpack;
                                newTPacketLocal.numpack = this.mPacketFLite.numpack;
                                newTPacketLocal.setDateSend(this.mPacketFLite.DateSend);

                                newTPacketLocal.FOpenId = this.mPacketFLite.getFOpenIdString();
                                newTPacketLocal.FDest = this.mPacketFLite.getFDestString();
                                newTPacketLocal.FUidm = this.mPacketFLite.getFUidmString();

                                newTPacketLocal.setTypepack(this.mPacketFLite.typepack);

                                try {
                                    newTPacketLocal.FilePart = new byte[AESDecrypedFull.length - 149];
                                    System.arraycopy(AESDecrypedFull, 149, newTPacketLocal.FilePart, 0, AESDecrypedFull.length - 149);
                                } catch (Exception e) {
                                    Log.e(LOG_TAG, "[пакетFLite 30][newLPacketF.FilePart] ошибка копирования [" + e.getMessage() + "]");
                                }

                                if (this.checkMD5File(this.mPacketFLite)) {
                                    Log.d(LOG_TAG, "[пакетFLite 30] FOutc [" + FOutc + "] получили потоковую часть файла");

                                    new MyTaskUnpack().execute(newTPacketLocal);
                                }
                            }
                            //принимаем файл Part
                            if (typePacket == 33) {

                                // Type 33 is built the same way as type 30, but each verified part
                                // is also acknowledged with type 7 and its numpack before it is
                                // queued.
                                TPacketLocal newTPacketLocal = new TPacketLocal();
                                newTPacketLocal.sumpack = this.mPacketFLite.sumpack;
                                newTPacketLocal.numpack = this.mPacketFLite.numpack;
                                newTPacketLocal.setDateSend(this.mPacketFLite.DateSend);

                                newTPacketLocal.FOpenId = this.mPacketFLite.getFOpenIdString();
                                newTPacketLocal.FDest = this.mPacketFLite.getFDestString();
                                newTPacketLocal.FUidm = this.mPacketFLite.getFUidmString();

                                newTPacketLocal.setTypepack(this.mPacketFLite.typepack);
                                try {
                                    newTPacketLocal.FilePart = new byte[AESDecrypedFull.length - 149];
                                    System.arraycopy(AESDecrypedFull, 149, newTPacketLocal.FilePart, 0, AESDecrypedFull.length - 149);
                                } catch (Exception e) {
                                    Log.e(LOG_TAG, "[пакетFLite 33][newLPacketF.FilePart] ошибка копирования [" + e.getMessage() + "]");
                                }

                                if (this.checkMD5File(this.mPacketFLite)) {

                                    try {
                                        this.datagramSocket.send(this.SenderPacketSystem(this.myOpenid, newTPacketLocal.FOpenId, String.valueOf(newTPacketLocal.numpack), (byte) 7));
                                    } catch (Exception e) {
                                        Log.e(LOG_TAG, "[пакетFLite 33] ошибка отправки подтверждения type [7] [" + e.getMessage() + "]");
                                    }

                                    Log.d(LOG_TAG, "[пакет] отправляем подтверждение получения файла [" + String.valueOf(newTPacketLocal.numpack) + "] typepack [7]");

                                    new MyTaskUnpack().execute(newTPacketLocal);
                                }
                            }
                        }

                        // A fresh 65534-byte buffer is put in place after every decoded datagram,
                        // so the next receive never writes into the array just parsed.
                        this.pack = new DatagramPacket(new byte[65534], 65534);
                    }//пришел пакет
                } //попытки cnt_try + 1
            }// while stopThread
            // Reached only after the stop flag is set. It closes the socket and the shared
            // database handle.
            LisenDisconnect();
            this.mProvideBase.CloseBase();
        } // true_connect
    }//run


    // метод для отправки сообщения
    public synchronized DatagramPacket SenderPacketSystem(String whosnd, String destxt, String textmess, byte typems) {

        // Builds a reply datagram. A TPacketSys holding sender, destination, text, type and the
        // current date is serialized, AES-encrypted with the real key and salt, and placed after a
        // 32-byte token area. The 144-byte result is 32 token bytes plus 112 cipher bytes. The
        // packet has no address because the socket is connected. The preset 108- and 112-byte
        // arrays are used only if serialization or encryption throws.
        byte dataByteSystem[] = new byte[108];
        byte dataByteAes[] = new byte[112];
        byte dataByteAesToken[] = new byte[144];

        TPacketSys mSystemTPacketSys = new TPacketSys();
        Date date = new Date();

        mSystemTPacketSys.SetFOpenID(whosnd);
        mSystemTPacketSys.SetFSysDest(destxt);
        mSystemTPacketSys.SetFSysTxt(textmess);
        mSystemTPacketSys.typepack = typems;

        mSystemTPacketSys.SetDateSend(date);


        try {
            dataByteSystem = mSystemTPacketSys.GetByteBuffer();
        } catch (Exception e) {
            Log.e(LOG_TAG, "[SenderPacketSystem] error  TPacketSys.GetByteBuffer() [" + e.getMessage() + "]");
        }


        try {
            dataByteAes = aes256Cipher.encrypt(dataByteSystem, realAesKey, realAesSalt);

        } catch (Exception e) {
            Log.e(LOG_TAG, "[SenderPacketSystemAES] error encrypt [" + e.getMessage() + "]");
        }


        // первые 32 байта — токен, за ним зашифрованный пакет
        System.arraycopy(this.myToken.getBytes(), 0, dataByteAesToken, 0, this.myToken.length());

        // Cipher bytes always start at offset 32. With a token shorter than 32 characters, the
        // rest of the first 32 bytes stays zero, because new Java arrays are zero-filled.
        System.arraycopy(dataByteAes, 0, dataByteAesToken, 32, dataByteAes.length);

        DatagramPacket datagramPacket = new DatagramPacket(dataByteAesToken, dataByteAesToken.length);

        return datagramPacket;
    }

    /**
     * Reduces a name to its last path segment, with backslashes also treated as separators. "."
     * and ".." become empty and null stays null. Examples: a\b/c.txt gives c.txt, and a/.. gives
     * an empty string, which the callers test for.
     */
    private static String baseFileName(String name) {
        if (name == null) {
            return null;
        }
        String base = new File(name.replace('\\', '/')).getName();
        if (base.equals("..") || base.equals(".")) {
            return "";
        }
        return base;
    }

    /**
     * Returns only the minutes part of Begin minus End, after whole days and whole hours are
     * removed, so a non-negative difference gives 0 to 59. Examples: 1 day 2 h 7 min gives 7, and
     * 62 min gives 2. MyTaskUnpack compares this value with 3 when choosing a slot to reuse.
     */
    public long DifferentMinutes(Date BeginDate, Date EndDate) {
        long diff = BeginDate.getTime() - EndDate.getTime();

        // минуты внутри текущего часа разницы
        long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff - TimeUnit.DAYS.toMillis(TimeUnit.MILLISECONDS.toDays(diff)) - TimeUnit.HOURS.toMillis(TimeUnit.MILLISECONDS.toHours(diff) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(diff))));

        return diffMinutes;
    }

    /**
     * Tries a TCP connection to port 50005 of the same server with a 2-second limit and reports
     * whether it succeeded. Any IOException, including a timeout, gives false.
     */
    public Boolean IsConnect() {
        boolean exists = false;

        try {
            SocketAddress sockaddr = new InetSocketAddress(InetAddress.getByAddress(this.ipAddrServer), 50005);
            // Создаем неподключенный сокет
            Socket sock = new Socket();
            // Этот метод будет завершать ожидание после 2 000 мс
            int timeoutMs = 2000;   // 2 секунды
            sock.connect(sockaddr, timeoutMs);
            exists = true;
        } catch (IOException e) {
        }

        return exists;
    }

    /**
     * Recomputes the packet checksum. Uidm, destination, sender id, type, sumpack and numpack are
     * joined as text, the MD5 of the first LenMestext message bytes is appended, and the MD5 of
     * that string must equal the packet's MD5 field. For example, type 1 with sumpack 3 and
     * numpack 2 adds "132" after the three ids. A null or empty MD5 field always fails.
     */
    public boolean checkMD5String(TPacketF mTPacketF) {
        boolean chekedTrue = false;

        byte[] textmess = new byte[mTPacketF.LenMestext];
        System.arraycopy(mTPacketF.FMestext, 0, textmess, 0, mTPacketF.LenMestext);

        if (mTPacketF.getFMD5String() != null && !mTPacketF.getFMD5String().equals("")) {
            String md5string = mTPacketF.getFUidmString() + mTPacketF.getFDestString() + mTPacketF.getFOpenIdString() + String.valueOf(mTPacketF.typepack) + mTPacketF.sumpack + mTPacketF.numpack;
            md5string += this.md5Full.GetMd5Byte(textmess);

            Log.d(LOG_TAG, "[checkMD5String] сообщения numpack [" + mTPacketF.getNumpack() + "] sumpack [" + mTPacketF.getSumpack() + "]");
            Log.d(LOG_TAG, "[checkMD5String] сообщения textmess [" + new String(textmess, StandardCharsets.UTF_8) + "] lenMessage [" + mTPacketF.LenMestext + "]");
            Log.d(LOG_TAG, "[checkMD5String] сообщения md5string [" + md5string + "]  md5Full textmess [" + this.md5Full.GetMd5Byte(textmess) + "]");

            if (mTPacketF.getFMD5String().equals(this.md5Full.GetMd5Str(md5string))) {
                chekedTrue = true;
            } else {
                chekedTrue = false;
            }
        }
        return chekedTrue;
    }

    /**
     * Uses the same scheme as checkMD5String, but appends the digest of an empty byte array
     * instead of a payload digest, so the file bytes after the header are not part of the
     * comparison.
     */
    public boolean checkMD5File(TPacketFLite mTPacketFLite) {
        boolean chekedTrue = false;

        if (mTPacketFLite.getFMD5String() != null && !mTPacketFLite.getFMD5String().equals("")) {
            String md5string = mTPacketFLite.getFUidmString() + mTPacketFLite.getFDestString() + mTPacketFLite.getFOpenIdString() + String.valueOf(mTPacketFLite.typepack) + mTPacketFLite.sumpack + mTPacketFLite.numpack;
            md5string += this.md5Full.GetMd5Byte(new byte[0]);

            if (mTPacketFLite.getFMD5String().equals(this.md5Full.GetMd5Str(md5string))) {
                chekedTrue = true;
            } else {
                chekedTrue = false;
            }
        }
        return chekedTrue;
    }


    // сборка частей сообщения и запись в базу
    private class MyTaskUnpack extends AsyncTask< TPacketLocal,  Void,  Void> {

        /**
         * Background task that applies one verified packet to the shared newReceivePart table;
         * only data[0] is used. Tasks started with execute() run one after another on AsyncTask's
         * default serial executor, while the receive thread keeps running beside them.
         */
        private TPacketLocal newTPacketLocal = new TPacketLocal();

        @Override
        protected  Void doInBackground( TPacketLocal... data) {

            this.newTPacketLocal = data[0];

            String id_message = "";
            Byte oneread = (byte) 0;

            // Type 34 handling. For the entry with this uid, the first confirmation request
            // completes the message, replies with type 35 and stores it. A later request for an
            // already loaded entry only repeats the type 35 reply. A uid with no entry gets no
            // reply.
            if (this.newTPacketLocal.typepack == 34) {
                String uidm = this.newTPacketLocal.getFUidm();
                Log.d(LOG_TAG, "[MyTaskUnpack][typepack == 34] FUidm = [" + uidm + "] ");
                // Every entry is scanned without a break, so if several entries share a uid, each
                // of them is processed.
                for (int i = 0; i < newReceivePart.length; i++) {
                    if (newReceivePart[i] != null && newReceivePart[i].UidMessPart != null) {
                        Log.d(LOG_TAG, "[MyTaskUnpack][typepack == 34][" + String.valueOf(i) + "] ищем UidMessPart [" + newReceivePart[i].UidMessPart + "] сравниваем [" + uidm + "]");
                        if (newReceivePart[i].UidMessPart.equals(uidm)) {
                            if (!newReceivePart[i].messageTrueLoad) {
                                newReceivePart[i].messageFullLoad();

                                Log.d(LOG_TAG, "[MyTaskUnpack][typepack == 34] зашли в мессагу LoadComplete == TRUE FUidm [" + uidm + "] отправление [35] подтверждения ");
                                try {
                                    datagramSocket.send(SenderPacketSystem(myOpenid, this.newTPacketLocal.FOpenId, "", (byte) 35));
                                } catch (IOException e) {
                                    Log.e(LOG_TAG, "[MyTaskUnpack][typepack == 34] SenderPacketSystem [34] ошибка подтверждения [" + e.getMessage() + "]");
                                }

                                Log.d(LOG_TAG, "[MyTaskUnpack][typepack == 34] Массив загружен LoadComplete TRUE [" + newReceivePart[i].FullText + "] Пишем в базу и сохраняем файл");

                                // Set before the database writes, so the entry counts as written
                                // even if one of the inserts below throws.
                                newReceivePart[i].WriteBaseTrue = true;
                                String NameFOutc = "";

                                String id_chat = mProvideBase.ExistsChat(this.newTPacketLocal.FOpenId);

                                try {
                                    NameFOutc = mProvideBase.GetNameUid(this.newTPacketLocal.FOpenId);
                                } catch(Exception e) {
                                    Log.e(LOG_TAG, "[MyTaskUnpack][typepack == 34] GetNameUid ошибка [" + e.getMessage() + "]");
                                }

                                // Types 51 and 52 store oneread as 1; every other type stores 0.
                                oneread = (byte) 0;
                                if (newReceivePart[i].TypeMess == (byte) 51 || newReceivePart[i].TypeMess == (byte) 52) {
                                    oneread = (byte) 1;
                                }
                                Log.d(LOG_TAG, "[MyTaskUnpack][typepack == 34] newReceivePart[i2].TypeMess [" + newReceivePart[i].TypeMess + "] and full text [" + newReceivePart[i].FullText + "] oneread [" + oneread + "]");

                                // InsertNewMessage is called with the destination id, and
                                // ExistsNewMessage with the chat id returned by ExistsChat. Their
                                // result becomes id_message, which is used for the file row and
                                // the notification.
                                if (id_chat == "") {
                                    try {
                                        id_message = mProvideBase.InsertNewMessage(newReceivePart[i].FullText, this.newTPacketLocal.FDest, this.newTPacketLocal.FOpenId, new Date(), (byte) 1, oneread, (byte) 0);

                                    } catch (Exception e) {
                                        Log.e(LOG_TAG, "[MyTaskUnpack][id_chat] InsertNewMessage ошибка [" + e.getMessage() + "]");
                                    }

                                    Log.d(LOG_TAG, "[MyTaskUnpack][id_chat] InsertNewMessage новое сообщение [" + id_message + "]");
                                } else {
                                    try {
                                        id_message = mProvideBase.ExistsNewMessage(newReceivePart[i].FullText, this.newTPacketLocal.FOpenId, id_chat, new Date(), (byte) 1, oneread, (byte) 0);
                                    } catch (Exception e) {
                                        Log.e(LOG_TAG, "[MyTaskUnpack] ExistsNewMessage ошибка [" + e.getMessage() + "]");
                                    }
                                }

                                Log.d(LOG_TAG, "[MyTaskUnpack][typepack == 34] ExistsNewMessage новое сообщение [" + id_message + "]");

                                // The chat id is looked up from the stored message, so the silence
                                // flag and the open-chat comparison below refer to the chat the
                                // message was actually saved in.
                                String id_message_chat = mProvideBase.FindIdChat(id_message);
                                boolean silentChat = mProvideBase.LoadChatSilent(id_message_chat);

                                String fileAddMess = "";
                                // Files are saved under a directory picked from the type string of
                                // fileCountName: image, video and audio each have their own
                                // directory, and anything else goes to documents. The database row
                                // stores the path as the directory, a slash and fileCountNameTemp.
                                if (!newReceivePart[i].fileCountName.equals("")) {
                                    String pathDir = "";
                                    IdentTypeFile identTypeFile = new IdentTypeFile();
                                    if (identTypeFile.getTypeFile(newReceivePart[i].fileCountName).contains("image")) {
                                        pathDir = ProvideBase.PathStorageImage;
                                    } else if (identTypeFile.getTypeFile(newReceivePart[i].fileCountName).contains("video")) {
                                        pathDir = ProvideBase.PathStorageVideo;
                                    } else if (identTypeFile.getTypeFile(newReceivePart[i].fileCountName).contains("audio")) {
                                        pathDir = ProvideBase.PathStorageAudio;
                                    } else {
                                        pathDir = ProvideBase.PathStorageDocument;
                                    }

                                    newReceivePart[i].SaveFileToChat(pathDir);

                                    // A .voice suffix selects the voice-message label and any
                                    // other file gets the file label. The label is appended to the
                                    // notification text.
                                    if (newReceivePart[i].fileCountName.endsWith(".voice"))
                                        fileAddMess = MyKnock.getAppContext().getResources().getString(R.string.voice_message);
                                    else
                                        fileAddMess = MyKnock.getAppContext().getResources().getString(R.string.file_message);

                                    if (!newReceivePart[i].fileCountName.equals("")) {
                                        try {
                                            mProvideBase.InsertFileInMess(id_message, this.newTPacketLocal.FOpenId, newReceivePart[i].fileCountNameTemp, new StringBuilder().append(pathDir).append("/").append(newReceivePart[i].fileCountNameTemp).toString(), new Date());
                                        } catch (Exception e) {
                                            Log.e(LOG_TAG, "[MyTaskUnpack] InsertFileInMess ошибка [" + e.getMessage() + "]");
                                        }
                                    }
                                }

                                // If the open chat is this message's chat, ChatActivity is
                                // restarted with IdChatLoad instead of showing a notification.
                                // Otherwise a notification is shown unless the chat is silenced.
                                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
                                // from the application context rather than from an activity.
                                if (LisenService.NotifyChatTrue) {
                                    // если открыт этот же чат, перезапускаем его с новым сообщением
                                    if (id_message_chat.equals(LisenService.IdChatCurrent)) {
                                        Log.d(LOG_TAG, "[MyTaskUnpack][typepack == 34] Если находимся в том же чате Intent chatNewMess");
                                        Intent chatNewMess = new Intent(MyKnock.getAppContext(), ChatActivity.class);
                                        chatNewMess.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        chatNewMess.putExtra("IdChatLoad", LisenService.IdChatCurrent);
                                        MyKnock.getAppContext().startActivity(chatNewMess);
                                    } else {
                                        Log.d(LOG_TAG, "[MyTaskUnpack][typepack == 34] Если находимся не в этом уведомляем");
                                        if (!silentChat) {
                                            myNotify.createNotification(NameFOutc, newReceivePart[i].FullText + " " + fileAddMess, id_message, false);
                                        }
                                    }
                                } else {
                                    // With NotifyChatTrue off, the notification is shown unless
                                    // the chat is silenced. When LisenService.MainInActive is set,
                                    // MainActivity is also brought up with RoomChatLoad pointing
                                    // at this chat.
                                    Log.d(LOG_TAG, "[MyTaskUnpack][typepack == 34] Если чат не активный  только уведомляем");
                                    if (!silentChat) {
                                        myNotify.createNotification(NameFOutc, newReceivePart[i].FullText + " " + fileAddMess, id_message, false);
                                    }
                                    if (LisenService.MainInActive) {
                                        Log.d(LOG_TAG, "[MyTaskUnpack][typepack == 34] Если чат не активный  только уведомляем если прилоджение видимо то в чат списки уведомалем");
                                        Intent mainActivity = new Intent(MyKnock.getAppContext(), MainActivity.class);
                                        mainActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        mainActivity.putExtra("RoomChatLoad", id_message_chat);
                                        MyKnock.getAppContext().startActivity(mainActivity);
                                    }
                                }

                            } else {
                                // A repeat request for a message already loaded: only the type 35
                                // reply is sent again, and the database is not touched.
                                Log.d(LOG_TAG, "[MyTaskUnpack][typepack == 34] SenderPacketSystem Повторное отправление [35] подтверждения ");

                                try {
                                    datagramSocket.send(SenderPacketSystem(myOpenid, this.newTPacketLocal.FOpenId, "", (byte) 35));
                                } catch (IOException e) {
                                    Log.e(LOG_TAG, "[MyTaskUnpack][typepack == 34] SenderPacketSystem [34] ошибка подтверждения [" + e.getMessage() + "]");
                                }
                            }
                        }
                    }
                }
            }

            // Прислали запрос о доставке всех частей
            if (this.newTPacketLocal.typepack == 6) {
                // Type 6 handling. The loop uses sumpack as the first and numpack as the last part
                // of the queried range. The first part in that range whose FileTrue flag is false
                // is reported with type 8. If none is missing, type 9 with numpack is sent.
                // Example: sumpack 1, numpack 4, flags true, true, false, true gives type 8 with
                // 3.
                Log.d(LOG_TAG, "[MyTaskUnpack]  typepack 6 num[" + this.newTPacketLocal.getNumpack() + "] of sum [" + this.newTPacketLocal.getSumpack() + "] FUidm[" + this.newTPacketLocal.FUidm + "]");

                boolean found_true = false;
                int find_index_mess = -1;
                for (int i = 0; i < newReceivePart.length; i++) {
                    if (newReceivePart[i] != null) {
                        if (newReceivePart[i].UidMessPart != null) {
                            if (newReceivePart[i].UidMessPart.equals(this.newTPacketLocal.FUidm)) {
                                find_index_mess = i;
                                break;
                            }
                        }
                    }
                }

                // Nothing is sent when the uid is unknown, when numpack is 0, or when numpack is
                // below sumpack.
                if (find_index_mess != -1 && this.newTPacketLocal.getNumpack() > 0) {
                    if (this.newTPacketLocal.getNumpack() >= this.newTPacketLocal.getSumpack()) {
                        Log.d(LOG_TAG, "[find_index_mess] ищем не пришедшие i2 [" + this.newTPacketLocal.getNumpack() + "] of [" + this.newTPacketLocal.getSumpack() + "]");

                        // Parts are numbered from 1, so part packNum is stored at FileTrue index
                        // packNum minus 1.
                        for (int packNum = this.newTPacketLocal.getSumpack(); packNum <= this.newTPacketLocal.getNumpack(); packNum++) {
                            // определяем когда пакет не был получен
                            if (!newReceivePart[find_index_mess].FileTrue[packNum - 1]) {
                                found_true = true;
                                // сообщаем номер не полученного пакета
                                try {
                                    datagramSocket.send(SenderPacketSystem(myOpenid, this.newTPacketLocal.FOpenId, String.valueOf(packNum), (byte) 8));
                                } catch (IOException e) {
                                    Log.e(LOG_TAG, "[find_index_mess] ошибка send [" + e.getMessage() + "]");
                                }
                                Log.d(LOG_TAG, "[find_index_mess] отправляем что не получили пакет N[" + packNum + "]");
                                // Only one missing part is reported per request.
                                break;
                            }
                        }

                        // все части получены
                        if (!found_true && this.newTPacketLocal.getNumpack() != 0) {
                            try {
                                datagramSocket.send(SenderPacketSystem(myOpenid, this.newTPacketLocal.FOpenId, String.valueOf(this.newTPacketLocal.getNumpack()), (byte) 9));
                            } catch (IOException e) {
                                Log.e(LOG_TAG, "[find_index_mess] ошибка send [" + e.getMessage() + "]");
                            }
                            Log.d(LOG_TAG, "[find_index_mess] CountPart [" + newReceivePart[find_index_mess].CountPart + "] of MaxCnt [" + newReceivePart[find_index_mess].MaxCountPart + "] отправляем что получили все пакеты type [9] of [" + this.newTPacketLocal.getNumpack() + "]");
                        }
                    } else {
                        Log.d(LOG_TAG, "[пакет] Не найдено сообщение [" + this.newTPacketLocal.FUidm + "]");
                    }
                }
                // Returns before the CloseBase call at the end of doInBackground.
                return null;
            }

            //пришло имя файла
            if (this.newTPacketLocal.typepack == 32) {

                // Type 32 handling. An existing entry for the uid receives the file name and part
                // count when sumpack is positive. Otherwise a slot is chosen: a finished entry
                // passing the age test is reused, or else the array grows by one. The entry is
                // created only if the name is non-empty and sumpack is non-zero.
                boolean FindNow = false;
                for (int i = 0; i < newReceivePart.length; i++) {
                    if (newReceivePart[i] != null && newReceivePart[i].UidMessPart != null) {
                        Log.d(LOG_TAG, "[MyTaskUnpack][typepack == " + this.newTPacketLocal.typepack + "][" + i + "] ищем UidMessPart [" + newReceivePart[i].UidMessPart + "] сравниваем [" + this.newTPacketLocal.getFUidm() + "]");
                    }
                    if (newReceivePart[i] != null && newReceivePart[i].UidMessPart != null && newReceivePart[i].UidMessPart.equals(this.newTPacketLocal.FUidm)) {
                        Log.d(LOG_TAG, "[MyTaskUnpack][typepack == " + this.newTPacketLocal.typepack + "] newReceivePart2 нашли [" + newReceivePart[i].UidMessPart + "]  numpack [" + this.newTPacketLocal.getNumpack() + "] из sumpack[" + this.newTPacketLocal.getSumpack() + "]");
                        FindNow = true;
                        if (this.newTPacketLocal.getSumpack() > 0) {
                            newReceivePart[i].AddFileName(this.newTPacketLocal.FFLnameFile, this.newTPacketLocal.getSumpack(), this.newTPacketLocal.FOpenId);
                            Log.d(LOG_TAG, "[MyTaskUnpack][AddFileName] FFLnameFile[" + this.newTPacketLocal.FFLnameFile + "] getSumpack = [" + this.newTPacketLocal.getSumpack() + "]");
                            break;
                        }
                    }
                }

                if (!FindNow) {
                    int LenM = newReceivePart.length;
                    Log.d(LOG_TAG, "[MyTaskUnpack][new][typepack == " + this.newTPacketLocal.typepack + "] numpack [" + this.newTPacketLocal.getNumpack() + "] и sumpack [" + this.newTPacketLocal.getSumpack() + "] FUidm [" + this.newTPacketLocal.FUidm + "] и getFFLnameFile [" + this.newTPacketLocal.getFFLnameFile() + "]");

                    // ищем загруженный не менее 3 минут назад элемент для повторного использования
                    if (LastClear == -1) {
                        // The scan runs only when no reusable slot is pending. The first finished
                        // entry with a DifferentMinutes value of 3 or more is taken.
                        for (int i = 0; i < newReceivePart.length; i++) {
                            if (newReceivePart[i] != null && newReceivePart[i].LoadComplete) {
                                long date_difference = DifferentMinutes(new Date(), newReceivePart[i].LoadCompleteDate);
                                if (date_difference >= 3) {
                                    LastClear = i;
                                    break;
                                }
                            }
                        }

                        if (LastClear != -1) {
                            PosInMassive = LastClear;
                        } else {
                            LenM = newReceivePart.length;
                            LenM = LenM + 1;
                            // Arrays.copyOf returns a new array one element longer, with null in
                            // the last place, and that slot becomes PosInMassive. Example: 3
                            // entries and none reusable gives length 4 and PosInMassive 3.
                            newReceivePart = Arrays.copyOf(newReceivePart, LenM);
                            PosInMassive = LenM - 1;
                        }
                    } else {
                        PosInMassive = LastClear;
                    }

                    // If the name is empty or sumpack is 0, nothing is written. A grown slot stays
                    // null, and a chosen reusable index stays in LastClear for the next new
                    // message.
                    if (!this.newTPacketLocal.getFFLnameFile().equals("") && this.newTPacketLocal.getSumpack() != 0) {

                        if (LastClear != -1) {

                            // Reuse path. NewReplacePart gets the same arguments as the
                            // constructor below, and LastClear is cleared only here, once the slot
                            // has been refilled.
                            newReceivePart[PosInMassive].NewReplacePart(this.newTPacketLocal.FUidm, this.newTPacketLocal.typepack, this.newTPacketLocal.getSumpack(), this.newTPacketLocal.FMestext, this.newTPacketLocal.byteMessLength);
                            newReceivePart[PosInMassive].AddFileName(this.newTPacketLocal.getFFLnameFile(), this.newTPacketLocal.getSumpack(), this.newTPacketLocal.getFUidm());
                            LastClear = -1;
                            Log.d(LOG_TAG, "[MyTaskUnpack][new] NewReplacePart заменили элемент[" + PosInMassive + "] [" + newReceivePart[PosInMassive].UidMessPart + "] ");
                        } else {
                            newReceivePart[PosInMassive] = new NewReceivePart(this.newTPacketLocal.FUidm, this.newTPacketLocal.typepack, this.newTPacketLocal.getSumpack(), this.newTPacketLocal.FMestext, this.newTPacketLocal.byteMessLength);
                            newReceivePart[PosInMassive].AddFileName(this.newTPacketLocal.getFFLnameFile(), this.newTPacketLocal.getSumpack(), this.newTPacketLocal.getFUidm());
                            Log.d(LOG_TAG, "[MyTaskUnpack][new] UidMessPart [" + newReceivePart[PosInMassive].UidMessPart + "] newLPacketF.sumpack Частей [" + this.newTPacketLocal.getSumpack() + "]  Увеличили длинну массива newReceivePart Size[" + (newReceivePart.length + 1) + "]");
                        }
                    } else {
                        Log.d(LOG_TAG, "[MyTaskUnpack][new] FUidm пустой проигнорировали [" + this.newTPacketLocal.getFUidm() + "] ");
                    }
                }
            }

            //пришло само сообщение
            if (this.newTPacketLocal.typepack == 1 || this.newTPacketLocal.typepack == 31 || this.newTPacketLocal.typepack == 51 || this.newTPacketLocal.typepack == 52) {

                // Text parts (types 1, 31, 51 and 52). An existing entry receives the part through
                // AddOns when numpack is positive. A new uid gets a slot by the same reuse-or-grow
                // rule as type 32, created from this first part's text only when numpack and
                // sumpack are both non-zero.
                boolean FindNow = false;
                for (int i = 0; i < newReceivePart.length; i++) {
                    if (newReceivePart[i] != null && newReceivePart[i].UidMessPart != null) {
                        Log.d(LOG_TAG, "[MyTaskUnpack][typepack == " + this.newTPacketLocal.typepack + "][" + i + "] ищем UidMessPart [" + newReceivePart[i].UidMessPart + "] сравниваем [" + this.newTPacketLocal.getFUidm() + "]");
                    }

                    if (newReceivePart[i] != null && newReceivePart[i].UidMessPart != null && newReceivePart[i].UidMessPart.equals(this.newTPacketLocal.FUidm)) {
                        Log.d(LOG_TAG, "[MyTaskUnpack][typepack == " + this.newTPacketLocal.typepack + "] newReceivePart2 нашли [" + newReceivePart[i].UidMessPart + "]  numpack [" + this.newTPacketLocal.getNumpack() + "] из sumpack[" + this.newTPacketLocal.getSumpack() + "]");
                        FindNow = true;
                        if (this.newTPacketLocal.getNumpack() > 0) {
                            newReceivePart[i].AddOns(this.newTPacketLocal.getNumpack(), this.newTPacketLocal.FMestext, this.newTPacketLocal.byteMessLength);
                            Log.d(LOG_TAG, "[MyTaskUnpack][AddFileName] numpack = [" + this.newTPacketLocal.getNumpack() + "]");
                            break;
                        }
                    }
                }

                if (!FindNow) {
                    int LenM = newReceivePart.length;
                    Log.d(LOG_TAG, "[MyTaskUnpack][new][typepack == " + this.newTPacketLocal.typepack + "] numpack [" + this.newTPacketLocal.getNumpack() + "] и sumpack [" + this.newTPacketLocal.getSumpack() + "] FUidm [" + this.newTPacketLocal.FUidm + "] и FMestextString [" + this.newTPacketLocal.FMestextString + "]");
                    if (LastClear == -1) {
                        for (int i = 0; i < newReceivePart.length; i++) {
                            if (newReceivePart[i] != null && newReceivePart[i].LoadComplete) {
                                long date_difference = DifferentMinutes(new Date(), newReceivePart[i].LoadCompleteDate);
                                if (date_difference >= 3) {
                                    LastClear = i;
                                    break;
                                }
                            }
                        }
                        if (LastClear != -1) {
                            PosInMassive = LastClear;
                        } else {
                            LenM = newReceivePart.length;
                            LenM = LenM + 1;
                            newReceivePart = Arrays.copyOf(newReceivePart, LenM);
                            PosInMassive = LenM - 1;
                        }
                    } else {
                        PosInMassive = LastClear;
                    }

                    if (this.newTPacketLocal.getNumpack() != 0 && this.newTPacketLocal.getSumpack() != 0) {

                        if (LastClear != -1) {

                            newReceivePart[PosInMassive].NewReplacePart(this.newTPacketLocal.FUidm, this.newTPacketLocal.typepack, this.newTPacketLocal.getSumpack(), this.newTPacketLocal.FMestext, this.newTPacketLocal.byteMessLength);
                            LastClear = -1;
                            Log.d(LOG_TAG, "[MyTaskUnpack][new] NewReplacePart заменили элемент[" + PosInMassive + "] [" + newReceivePart[PosInMassive].UidMessPart + "] ");
                        } else {

                            newReceivePart[PosInMassive] = new NewReceivePart(this.newTPacketLocal.FUidm, this.newTPacketLocal.typepack, this.newTPacketLocal.getSumpack(), this.newTPacketLocal.FMestext, this.newTPacketLocal.byteMessLength);
                            Log.d(LOG_TAG, "[MyTaskUnpack][new] UidMessPart [" + newReceivePart[PosInMassive].UidMessPart + "] newLPacketF.sumpack Частей [" + this.newTPacketLocal.getSumpack() + "]  Увеличили длинну массива newReceivePart Size[" + (newReceivePart.length + 1) + "]");
                        }
                    } else {
                        Log.d(LOG_TAG, "[MyTaskUnpack][new] FUidm пустой проигнорировали [" + this.newTPacketLocal.getFUidm() + "] ");
                    }
                }
            }

            // пришла часть файла
            if (this.newTPacketLocal.typepack == 30 || this.newTPacketLocal.typepack == 33) {
                // File parts (types 30 and 33) are added only to an existing entry for the uid. A
                // part whose FileTrue flag at numpack minus 1 is already set is skipped as a
                // duplicate, and a part for an unknown uid is dropped.
                Log.d(LOG_TAG, "[MyTaskUnpack][typepack == " + this.newTPacketLocal.typepack + "] Пришел part [" + this.newTPacketLocal.getNumpack() + "] из [" + this.newTPacketLocal.getSumpack() + "]");

                for (int i = 0; i < newReceivePart.length; i++) {
                    if (newReceivePart[i] != null && newReceivePart[i].UidMessPart != null) {
                        Log.d(LOG_TAG, "[MyTaskUnpack][typepack == " + this.newTPacketLocal.typepack + "][" + i + "] ищем UidMessPart [" + newReceivePart[i].UidMessPart + "] сравниваем [" + this.newTPacketLocal.getFUidm() + "]");
                    }
                    if (newReceivePart[i] != null && newReceivePart[i].UidMessPart != null && newReceivePart[i].UidMessPart.equals(this.newTPacketLocal.FUidm)) {

                        Log.d(LOG_TAG, "[MyTaskUnpack][typepack == " + this.newTPacketLocal.typepack + "] newReceivePart2 нашли [" + newReceivePart[i].UidMessPart + "]  numpack [" + this.newTPacketLocal.getNumpack() + "] из sumpack[" + this.newTPacketLocal.getSumpack() + "]");
                        if (this.newTPacketLocal.getNumpack() > 0) {
                            if (!newReceivePart[i].FileTrue[this.newTPacketLocal.getNumpack() - 1]) {
                                Log.d(LOG_TAG, "[MyTaskUnpack][AddFilePart] I2 нашли [" + newReceivePart[i].UidMessPart + "] I2 = [" + i + "] numpack = [" + this.newTPacketLocal.getNumpack() + "]");
                                newReceivePart[i].AddFilePart(this.newTPacketLocal.getNumpack(), this.newTPacketLocal.FilePart);
                            } else {
                                Log.d(LOG_TAG, "[MyTaskUnpack][AddFilePart] newReceivePart[i2].CntTrue[newTPacketLocal.getNumpack()]= " + newReceivePart[i].CntTrue[this.newTPacketLocal.getNumpack()]);
                            }
                        }
                        // Stops at the first entry with a matching uid, whether or not the part
                        // was added.
                        break;
                    }
                }
            }


            // Closes the shared ProvideBase after each task. Type 6 returned earlier and skips
            // this call.
            mProvideBase.CloseBase();

            return null;
        }

        /**
         * Runs on the main thread after doInBackground and only logs.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            Log.d(LOG_TAG, "[MyTaskUnpack][onPostExecute] ");
            super.onPostExecute(aVoid);

        }//onEnd
    }
} // класс
