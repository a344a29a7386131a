/*
 * Receives encrypted voice packets from a server over UDP port 50001, decrypts them with AES-256,
 * decodes their Opus frames to 16-bit PCM and plays that PCM through mRecievePlayer. run starts a
 * pacing thread, connects, sends a type-1 system packet and repeats it every 10 seconds, and reads
 * datagrams with a 250 ms timeout until stopThread is set. Each type-2 packet that arrives while
 * CallInProgress is true is decoded on its own short-lived thread by UnPackAudioPack, which
 * appends one PCM chunk to bufferAdata. Once 8 chunks have been queued it raises sendBufferPlay,
 * and the pacing thread then hands queued chunks to the player one every 20 ms. setContext must be
 * called before an instance is built and before run, since both the player field and the pacing
 * thread read the static context.
 */
package ru.ixbevex.Knock;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedDeque;

import ru.ixbevex.Knock.MyFunction.AES256Cipher;
import ru.ixbevex.Knock.MyFunction.ConverIpToString;
import ru.ixbevex.Knock.MyFunction.PrefWork;

/**
 * Класс описывающий поток соединения и аудио в режиме двухсторонней связи
 */

class RecordPlayCallAudioThread extends Thread {

    // логирование
    final String LOG_TAG = "MyLogs [RecordPlayCallAudioThread]";
    /**
     * Static and shared by every instance; the mRecievePlayer field initializer reads it at
     * construction time, and the pacing thread in run uses it to get the AudioManager.
     */
    private static Context context;
    public static Boolean AnswerCallTrue = false;
    /**
     * Four raw IPv4 bytes given to InetAddress.getByAddress in AudioConnectRecieve; any other
     * length throws UnknownHostException there, which leaves true_connect false.
     */
    public byte[] ipAddrServer = new byte[4]; //внешний IP адрес сервера для соединения

    /**
     * Written into each outgoing system packet by SenderPacketSystemAudio through SetFOpenId.
     */
    public String openid = "";//ключ с кем связываемся

    /**
     * mSystemTPacketAnswer holds the header of the most recently received packet; mSystemTPacketA
     * is refilled on every call to SenderPacketSystemAudio.
     */
    TPacketA mSystemTPacketAnswer = new TPacketA();
    TPacketA mSystemTPacketA = new TPacketA();

    private DatagramSocket datagramSocketRecieve = null;
    /**
     * Receive packet with 8096 bytes of capacity; run replaces it with a fresh one after each
     * accepted packet.
     */
    private DatagramPacket packRecieve = new DatagramPacket(new byte[8096], 8096);

    /**
     * Checked once per pass of run's receive loop, so a stop takes effect after at most one 250 ms
     * receive timeout plus any send or reconnect already under way.
     */
    private boolean stopThread = false;
    private boolean true_connect = true;

    /**
     * Only type-2 packets arriving while this is true are decoded; AudioDisconnectRecieve clears
     * it and ReConnectRecieve sets it again after a successful reconnect.
     */
    public boolean CallInProgress = false;

    private AudioManager am;        // Аудио менеджер
    private int oldAudioMode;       // Предыдущий режим звука
    private int oldRingerMode;      // Предыдцщий режим вызова
    int audioSessionId;             // отладка что то

    /**
     * Number of decoded chunks queued since the pacing thread last reset it; UnPackAudioPack holds
     * it at 8 once it gets there.
     */
    private int counter_pack = 0;
    private ConcurrentLinkedDeque<byte[]> bufferAdata = new ConcurrentLinkedDeque<byte[]>(); // decode threads add, the buffer thread pops

    int cFRAME_SIZE = 960;
    int cSAMPLE_RATE = 48000;
    int cCHANNELS = 1;
    int cBITRATE = 64000;

    /**
     * 6 × 960 = 5760 samples, which is 120 ms at 48000 Hz, the size of the decode buffer and the
     * frame limit passed to opus_decode.
     */
    int cMAX_FRAME_SIZE = 6 * 960;
    int cMAX_PACKET_SIZE = (3 * 1276);//3828

    public void setStopThread(boolean bStop) {
        stopThread = bStop;

    }

    /**
     * Native decoder handle; it is null before create_opus_decode and after destroy_opus_decode,
     * and UnPackAudioPack returns early when it is null.
     */
    private PointerByReference mOpusDecode;
    RecievePlayer mRecievePlayer = new RecievePlayer(context);

    Thread myThreadBufferPlay;

    /**
     * stopBufferPlay ends the pacing thread and is set at the end of run. sendBufferPlay is set by
     * UnPackAudioPack and cleared by the pacing thread after each drain.
     */
    boolean stopBufferPlay = false;
    boolean sendBufferPlay = false;

    /**
     * While true, the pacing thread still removes chunks from the queue but discards them instead
     * of playing them.
     */
    boolean notReceiveAudio = false;


    /**
     * параметры для шифрования AES256
     */
    PrefWork prefWork = new PrefWork();
    /**
     * myToken fills the first bytes of each outgoing packet; realAesKey and realAesSalt are the
     * values actually passed to encrypt and decrypt, derived from the stored key and salt.
     */
    private String myToken = "", myAesKey = "", myAesSalt = "";
    private String realAesKey = "", realAesSalt = "";
    private AES256Cipher aes256Cipher = new AES256Cipher();

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        RecordPlayCallAudioThread.context = context;
    }

    /**
     * Проинициализировать кодек opuc
     */
    public void create_opus_decode() {
        // Receives the error code that the native opus_decoder_create writes; it is only logged.
        IntBuffer errCode = IntBuffer.allocate(4);
        int err = 0;
        try {
            // Creates a 48000 Hz mono decoder, matching the rate and channel count the player is
            // fed.
            mOpusDecode = Opus.INSTANCE.opus_decoder_create(cSAMPLE_RATE, cCHANNELS, errCode);
            if (err < 0) {
                Log.d(LOG_TAG, "[mOpusDecode] [opus_decoder_create] err [" + errCode.get() + "]");
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "[mOpusDecode] error [" + e.getMessage() + "] err[" + errCode.get() + "]");
        }
        Log.d(LOG_TAG, "[mOpusDecode] mOpusDecode error [" + errCode.get() + "]");

        try {
            // запуск прослушки аудио потока
            mRecievePlayer.start();
        } catch (Exception e) {
            Log.d(LOG_TAG, "mRecievePlayer erorr " + e.getMessage());
        }
    }

    /**
     * Разрушит кодек: synchronized as UnPackAudioPack, so a packet being decoded is finished first
     */
    public synchronized void destroy_opus_decode() {
        // The player is told to finish before the decoder goes away.
        mRecievePlayer.setFinishFlag(true);
        Opus.INSTANCE.opus_decoder_destroy(mOpusDecode);
        // Nulling the handle while holding the same lock as UnPackAudioPack makes any later decode
        // return early instead of passing a freed handle to native code.
        mOpusDecode = null;
    }

    /**
     * Управление звуком
     */
    //------------------------------------------------------
    // Управление BluetoothCall
    public synchronized void disconnectAudioBluethooth() {
        // am is assigned only by the pacing thread in run, so before that thread starts this does
        // nothing.
        if (am != null) {
            am.stopBluetoothSco();
            am.setBluetoothScoOn(false);
            am.setSpeakerphoneOn(false);
            am.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }


    /**
     * Управление потоком обсуждения
     */

    public synchronized void pauseCallRecv(boolean bCallRecv) {
        // AudioConnectRecieve sets this to false and AudioDisconnectRecieve sets it to true, so
        // those calls override any pause set here.
        notReceiveAudio = bCallRecv;
    }

    // Отладка что то а надо ли или ?
    public synchronized void setAudioSessionId(int audio) {
        audioSessionId = audio;
    }

    public synchronized int getAudioSessionId() {
        return audioSessionId;
    }

    //-----------------------------------------------------
    /**
     * Управление соединением сервера обсуждения
     */
    public synchronized boolean AudioConnectRecieve() {

        // Resets the pause so playback resumes after a reconnect.
        notReceiveAudio = false;
        true_connect = true;

        ConverIpToString cip = new ConverIpToString();
        Log.d(LOG_TAG, "[LisenConnect] чтения ipserver[" + cip.ToString(ipAddrServer) + "]");
        // соединение по UDP на доп порт
        try {
            datagramSocketRecieve = new DatagramSocket();
            datagramSocketRecieve.setBroadcast(false);
            // The 250 ms timeout makes receive return regularly, so run can check stopThread and
            // the 10-second resync timer.
            datagramSocketRecieve.setSoTimeout(250);
            // After connect the socket only exchanges datagrams with server port 50001, and
            // packets sent without an address go there.
            datagramSocketRecieve.connect(InetAddress.getByAddress(ipAddrServer), 50001);
        } catch (SocketException e) {
            true_connect = false;
            Log.d(LOG_TAG, "[LisenConnect] DatagramSocket Error [" + e.getMessage() + "]");
        } catch (UnknownHostException e) {
            true_connect = false;
            Log.d(LOG_TAG, "[LisenConnect] DatagramSocket UnknownHostException [" + e.getMessage() + "]");
        }

        // Keys are loaded even when the connection failed; the caller decides what to do by the
        // returned flag.
        load_aes_key();
        Log.d(LOG_TAG, "[LisenConnect] Поключились к серверу");

        return true_connect;
    }

    public synchronized void AudioDisconnectRecieve() {
        CallInProgress = false;
        notReceiveAudio = true;
        // The null check and the reset to null make repeated disconnects harmless.
        if (datagramSocketRecieve != null) {
            datagramSocketRecieve.disconnect();
            datagramSocketRecieve.close();
            datagramSocketRecieve = null;
        }
        Log.d(LOG_TAG, "[LisenDisconnect] Отключились от сервера");
    }

    /**
     * Order: refresh the keys, close the old socket, open a new one (which reloads the keys), wait
     * one second, then mark the call active only if the connect succeeded. Because the method is
     * synchronized, the sleep also holds off UnPackAudioPack and the other synchronized methods
     * for that second.
     */
    public synchronized void ReConnectRecieve() throws InterruptedException {
        Log.d(LOG_TAG, "[ReConnect] Переподкелючение к серверу");
        load_aes_key_reconnect();
        AudioDisconnectRecieve();
        true_connect = AudioConnectRecieve();
        try {
            sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (true_connect) {
            CallInProgress = true;
        }
    }

    /**
     * параметры для шифрования AES256
     */
    public void load_aes_key() {
        // Reads the token, the stored key and salt, and the working key and salt derived from them
        // through PrefWork.
        myToken = prefWork.getToken();
        myAesKey = prefWork.getAESKey();
        myAesSalt = prefWork.getAESSalt();
        realAesKey = prefWork.getRealKey(myAesKey);
        realAesSalt = prefWork.getRealSalt(myAesSalt);
    }

    /**
     * Called before reconnecting and after a failed decryption, so key material changed in
     * preferences is picked up without a new instance.
     */
    public void load_aes_key_reconnect() {
        if (!myToken.equals(prefWork.getToken())) {
            myToken = prefWork.getToken();
        }
        if (!myAesKey.equals(prefWork.getToken())) {
            myAesKey = prefWork.getAESKey();
        }
        if (!myAesSalt.equals(prefWork.getToken())) {
            myAesSalt = prefWork.getAESSalt();
        }
        if (!realAesKey.equals(prefWork.getToken())) {
            realAesKey = prefWork.getRealKey(myAesKey);
        }
        if (!realAesSalt.equals(prefWork.getToken())) {
            realAesSalt = prefWork.getRealSalt(myAesSalt);
        }
    }

    /**
     * Подпоток для записи воспроизведения и записи аудио потока
     * нужет для того что бы не сидеть и не ждать опроверждения
     */
    @Override
    public void run() {

        // The pacing thread owns the AudioManager state: it switches to in-call mode, drains the
        // queue and restores the previous mode when stopBufferPlay is set.
        myThreadBufferPlay = new Thread(new Runnable() {
            @Override
            public void run() {
                int cnt_claer=0;
                am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // Установка для голосовой связи
                oldAudioMode = am.getMode();
                oldRingerMode = am.getRingerMode();

                // Transient focus for the voice-call stream, with no listener for focus changes.
                am.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                if (am != null) {
                    am.setMode(AudioManager.MODE_IN_CALL);
                }

                while (!stopBufferPlay) {
                    // Counts idle passes; it is reset to 0 for every chunk taken from the queue.
                    cnt_claer++;
                    if (sendBufferPlay) {
                        while (bufferAdata.peek() != null) {
                            cnt_claer=0;
                            byte[] chunk = bufferAdata.pop(); // taken also while paused, else this loop never ends
                            // While paused the chunk is dropped, so the queue does not build up
                            // stale audio.
                            if (!notReceiveAudio) {
                                mRecievePlayer.setData(chunk);
                            }
                            try {
                                // One chunk every 20 ms paces the player.
                                sleep(20);
                            } catch (InterruptedException e) {
                                Log.e(LOG_TAG, "[myThreadBufferPlay] ошибка принятия буфера [" + e.getMessage() + "]");
                            }
                        }
                    }
                    // After a drain, playback restarts only when UnPackAudioPack sets the flag
                    // again, which it does for every chunk once counter_pack has reached 8.
                    sendBufferPlay = false;
                    try {
                        sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // About 50 passes of at least 20 ms each, roughly one second without audio,
                    // resets counter_pack, so the next burst again waits for 8 chunks before it
                    // plays.
                    if (cnt_claer>=50){
                        cnt_claer=0;
                        counter_pack = 0;
                        sendBufferPlay = false;
                    }

                }

                 // Runs once stopBufferPlay ends the loop, restoring the saved mode and releasing
                 // focus.
                 if (am != null) {
                    am.setMode(oldAudioMode);
                    am.abandonAudioFocus(null);
                }
            }
        });

        myThreadBufferPlay.start();

        // Starts the resync timer at now, so the next type-1 packet goes out 10 seconds after the
        // first.
        long endTime = System.currentTimeMillis(); //вычисляем точку времени для переподключения
        true_connect = AudioConnectRecieve();
        // отправляем тип общения и что типо привет
        try {
            // Type 1 announces this client to the server; if the socket could not be created this
            // throws and the error is only logged.
            datagramSocketRecieve.send(SenderPacketSystemAudio(openid, "", "", 0, (byte) 1));
        } catch (Exception e) {
            Log.e(LOG_TAG, "[run] [error] send [" + e.getMessage() + "]");
        }
        //--------------------------------------------------------

        //если соединились то проигрывает
        if (true_connect) {
            // создаём декодер Opus и запускаем проигрывание
            create_opus_decode();
            Log.d(LOG_TAG, "[run] Начинаем отправлять приветствия");
            while (!stopThread) {

                // Example: endTime = 1000 and the clock reads 11001, so 1000 < 1001 and the packet
                // is sent with endTime reset to 11001.
                if (endTime < (System.currentTimeMillis() - 10000)) { //Если от последней сонхронизации прошло больше 10 секунд то отправялем сонхронизацию
                    endTime = System.currentTimeMillis();
                    try {
                        datagramSocketRecieve.send(SenderPacketSystemAudio(openid, "", "", 0, (byte) 1));
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "[run] [stopThread] [error] send[" + e.getMessage() + "]");
                        // A timeout is not treated as a failure; any other send error triggers
                        // ReConnectRecieve.
                        if (!"Poll timed out".equals(e.getMessage())){
                            Log.e(LOG_TAG, "[run] error send [" + e.getMessage() + "]");
                            try {
                                ReConnectRecieve();
                            } catch (InterruptedException e2) {
                                Log.e(LOG_TAG, "[run] [stopThread] ReConnectRecieve [" + e.getMessage() + "]");
                            }
                        }
                    }
                }
                //ловим входящее сообщение
                try {
                    // A timeout leaves the packet's length unchanged, either 8096 for a fresh
                    // packet or a value outside 160–8091 for an ignored one, so the size check
                    // below rejects it and old data is not processed twice.
                    datagramSocketRecieve.receive(packRecieve);
                } catch (IOException e) {
                    // A timeout is no error: its text is "Poll timed out" or "Receive timed out", as in ServiceLisenMessageThread
                    if (!"Poll timed out".equals(e.getMessage()) && !"Receive timed out".equals(e.getMessage())){
                        Log.e(LOG_TAG, "[run] error receive [" + e.getMessage() + "]");
                        try {
                            ReConnectRecieve();
                        } catch (InterruptedException e2) {
                            Log.e(LOG_TAG, "[run] [stopThread] ReConnectRecieve [" + e.getMessage() + "]");
                        }
                    }
                }
                //------------------------------------------------------------
                //Обрабатываем пакеты длиной от 160 до 8092 байт
                if (((packRecieve.getLength() >= 160) & ((packRecieve.getLength() < (8192 - 100))))) {

                    Log.d(LOG_TAG, "[пакет] получили пакет Audio size[" + String.valueOf(packRecieve.getLength()) + "]");

                    // The first 144 decrypted bytes are the header that SetByteBuffer parses.
                    byte[] AESDecrypedPack = new byte[144];
                    byte[] AESDecrypedFull = null;
                    byte[] readPackByte = new byte[packRecieve.getLength()];

                    //читаем пакет
                    try {
                        // Copies only the received length, since the buffer can hold more bytes
                        // than arrived.
                        System.arraycopy(packRecieve.getData(), 0, readPackByte, 0, readPackByte.length);
                        // расшифровываеи то что получили через AES
                        AESDecrypedFull = AES256Cipher.decrypt(readPackByte, realAesKey, realAesSalt);
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "[AESpacketA160] AESDecrypedPack pack.get error [" + e.getMessage() + "]");
                        // A decryption failure leaves AESDecrypedFull null and reloads the keys in
                        // case they changed.
                        load_aes_key_reconnect();
                    }

                    try {
                        // A null or shorter-than-144-byte result throws here and falls into the
                        // catch below.
                        System.arraycopy(AESDecrypedFull, 0, AESDecrypedPack, 0, AESDecrypedPack.length);
                        mSystemTPacketAnswer.SetByteBuffer(AESDecrypedPack);
                    } catch (Exception e) {
                        mSystemTPacketAnswer.typepack = 0; // no header read: not the previous packet's type
                        load_aes_key_reconnect();
                        Log.e(LOG_TAG, "[AESpacketA160] mSystemPacketAnswer SetByteBuffer error [" + e.getMessage() + "]");
                    }
                    // Type 1 is the server's confirmation of registration.
                    if (mSystemTPacketAnswer.typepack == 1) {
                        Log.d(LOG_TAG, "[пакет] mSystemTPacketAnswer Подтверждение от сервера о регистрации");
                    }

                    if (mSystemTPacketAnswer.typepack == 2 && CallInProgress) {
                        // Copied to an effectively final local so the anonymous Runnable can
                        // capture it.
                        final byte[] finalAESDecrypedFull = AESDecrypedFull;
                        // Начинаем поток проигрыша пакета
                        new Thread(new Runnable() {
                            public void run() {
                                UnPackAudioPack(finalAESDecrypedFull);
                            }
                        }).start();
                    }
                    packRecieve = null;
                    // A new packet restores the full 8096-byte capacity for the next receive.
                    packRecieve = new DatagramPacket(new byte[8096], 8096);

                }
            }
            //прослушка пока true
            AudioDisconnectRecieve();
            destroy_opus_decode();
        }
        Log.d(LOG_TAG, "[run] Завершили слушать");
        // Stops the pacing thread whether or not the connection succeeded.
        stopBufferPlay=true;
    }

    /**
     * Распаковка аудио пакета
     * @param PackageOpus5 расшифрованный пакет: 144 байта заголовка и аудиоданные
     */
    public synchronized void UnPackAudioPack(byte[] PackageOpus5) {
        if (mOpusDecode == null) {
            return; // the call has ended and the decoder is destroyed
        }

        // основные преобразования происходят вот тут
        /////////////////////////////////////////////////////////////////////////
        byte[] playBuffer = new byte[8096 + 1504]; //данные для отправки в плеер
        byte[] playBufferTemp = new byte[1920]; //данные для отправки в плеер

        int frame_size = 0;
        ShortBuffer shortDecodeBuffer = ShortBuffer.allocate(cMAX_FRAME_SIZE);//короткоисловый буфер
        //Создаем буфер чистый для пакета и заполняем его нулями
        byte[] AudioBuffer = new byte[PackageOpus5.length - 144];
        int audioLength = PackageOpus5.length - 144;
        int pos = 0;

        System.arraycopy(PackageOpus5, 144, AudioBuffer, 0, audioLength);


        TPackOpus5 tPackOpus5 = new TPackOpus5();
        tPackOpus5.SetByteBuffer(AudioBuffer);


        int prombuf_len = 0;
        // Проход для расшифровки аудио группы через opus
        for (int i = 1; i <= 2; i++) {
            shortDecodeBuffer.position(pos);
            if (i == 1) {
                try {
                    // opus_decode writes decoded samples into shortDecodeBuffer and returns the
                    // number per channel, which for this mono decoder is the sample count; the FEC
                    // flag is 0.
                    frame_size = Opus.INSTANCE.opus_decode(mOpusDecode, tPackOpus5.getPack1(), tPackOpus5.plen1, shortDecodeBuffer, cMAX_FRAME_SIZE, 0);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "[opus_encode] error opus_decode = [" + e.getMessage() + "]");
                }
            }
            if (i == 2) {
                try {
                    frame_size = Opus.INSTANCE.opus_decode(mOpusDecode, tPackOpus5.getPack2(), tPackOpus5.plen2, shortDecodeBuffer, cMAX_FRAME_SIZE, 0);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "[opus_encode] error opus_decode = [" + e.getMessage() + "]");
                }
            }
            //Создание доп буфера и запись в него звуковая даннвых
            try {
                short[] samples = new short[frame_size];
                shortDecodeBuffer.get(samples);
                // Each sample becomes two bytes, so 960 samples give 1920 bytes.
                playBufferTemp = ShortToByte_Twiddle_Method(samples);
            } catch (Exception e) {
                Log.e(LOG_TAG, "[opus_encode] error frame_size [" + e.getMessage() + "]");
            }

            // Appends at the old prombuf_len: two 1920-byte frames go to offsets 0 and 1920, for
            // 3840 bytes in total.
            if (playBufferTemp.length <= playBuffer.length) {
                prombuf_len = prombuf_len + playBufferTemp.length;
                System.arraycopy(playBufferTemp, 0, playBuffer, prombuf_len - playBufferTemp.length, playBufferTemp.length);
            }

            // Resets position and limit so the second frame is decoded from the start of the
            // buffer.
            shortDecodeBuffer.clear();
            pos = 0;
        }


        // Trims playBuffer to the bytes actually written, so only real PCM is queued.
        byte[] fullPCM = new byte[prombuf_len];
        System.arraycopy(playBuffer, 0, fullPCM, 0, prombuf_len);

        counter_pack++;

        bufferAdata.addLast(fullPCM);

        // Chunks 1 to 7 are only queued; the 8th sets sendBufferPlay. The count then goes to 9 and
        // back to 8, so every later chunk sets the flag again until the pacing thread resets the
        // count.
        if (counter_pack >= 8) {
            sendBufferPlay = true;
            counter_pack=9;
        }

        if (counter_pack >= 9) {
            counter_pack = 8;
        }
    }

    /**
     * Пример формирования сообщения
     *
     * @param whosnd    - наш номер
     * @param whoanswer - мы кому
     * @param uidroom   - поключение
     * @return
     */
    // TODO отработать ошибки
    public DatagramPacket SenderPacketSystemAudio(String whosnd, String whoanswer, String uidroom, int numpack, byte typems) {
        // The initial arrays are placeholders that GetByteBuffer and encrypt replace; only the
        // 192-byte output array is kept as allocated.
        byte[] dataByteSystem = null;
        byte[] dataByteAes = null;
        byte[] dataByteAesToken = null;
        //
        dataByteSystem = new byte[144];
        dataByteAes = new byte[160];
        dataByteAesToken = new byte[192];
        //
        Date date = new Date();
        //
        mSystemTPacketA.SetFUidRoom(uidroom);
        mSystemTPacketA.SetFDest(whoanswer);
        mSystemTPacketA.SetFOpenId(openid);
        mSystemTPacketA.setNumpack(numpack);
        mSystemTPacketA.typepack = typems;
        mSystemTPacketA.SetDateSend(date);
        //
        try {
            try {
                dataByteSystem = mSystemTPacketA.GetByteBuffer();
            } catch (Exception e) {
                Log.d(LOG_TAG, "[doInBackground] error  mTPacketA.GetByteBuffer() [" + e.getMessage() + "]");
            }
        } catch (Throwable e) {
            throw e;
        }
        //Второе вот здесь
        try {
            try {
                dataByteAes = AES256Cipher.encrypt(dataByteSystem, realAesKey, realAesSalt);
            } catch (Exception e) {
                Log.e(LOG_TAG, "[SenderPacketSystemAES] error encrypt [" + e.getMessage() + "]");
            }
        } catch (Throwable e) {
            throw e;
        }
        //Добавляем к шифрованному токен
        System.arraycopy(myToken.getBytes(), 0, dataByteAesToken, 0, myToken.length());
        System.arraycopy(dataByteAes, 0, dataByteAesToken, 32, dataByteAes.length);
        //
        DatagramPacket datagramPacket = new DatagramPacket(dataByteAesToken, dataByteAesToken.length);
        return datagramPacket;
    }

    /**
     * Преобразование массива short в байты (little-endian)
     *
     * @param input short buffer
     * @return буфер байт
     */
    private static byte[] ShortToByte_Twiddle_Method(short[] input) {
        // Little-endian order, low byte first: 0x1234 becomes 0x34, 0x12, and -2 (0xFFFE) becomes
        // 0xFE, 0xFF.
        int index;
        int iterations = input.length;

        byte[] buffer = new byte[iterations * 2];

        for (index = 0; index != iterations; ++index) {
            buffer[index * 2] = (byte) input[index];
            buffer[index * 2 + 1] = (byte) (input[index] >> 8);
        }

        return buffer;
    }
    //
    //------------------------------------------------------------------->
    //
}
