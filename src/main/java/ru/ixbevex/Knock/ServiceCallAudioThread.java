/*
 * Runs one side of a UDP voice call as a thread. It connects to a server on port 50001, sends an
 * AES-encrypted type 1 hello at start and every 10 seconds, and decrypts received datagrams, whose
 * first 144 bytes form a TPacketA header. While CallInProgress is true, type 2 packets go to
 * UnPackAudioPack on a new thread, which decodes two Opus frames to PCM and queues the chunk in
 * bufferAdata. A second thread drains that queue into RecievePlayer under MODE_IN_CALL. The static
 * context, ipAddrServer and openid must be set before start, and setStopThread(true) ends the
 * receive loop.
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

public class ServiceCallAudioThread extends Thread {

    public static Boolean AnswerCallTrue=false;

    /**
     * Four IPv4 address bytes that AudioConnect passes to InetAddress.getByAddress, so they must
     * be filled in before run starts.
     */
    public byte[] ipAddrServer = new byte[4];
    /**
     * Sent as the sender id in every outgoing system packet.
     */
    public String openid="";

    private int oldRingerMode;



    private AudioManager mAudioManager;

    private int oldAudioMode;


    /**
     * mSystemTPacketAnswer is overwritten with the header of each received packet, and
     * mSystemTPacketA is reused to build each outgoing one.
     */
    TPacketA mSystemTPacketAnswer = new TPacketA();
    TPacketA mSystemTPacketA=new TPacketA();

    private DatagramSocket datagramSocket = null;
    /**
     * An 8096-byte receive buffer, replaced after each packet that passes the length check in run.
     */
    private DatagramPacket pack = new DatagramPacket(new byte[8096], 8096);

    final String LOG_TAG = "MyLogs [ServiceCallAudioThread]";

    /**
     * Read once per receive-loop pass, and the 250 ms socket timeout makes each pass return at
     * least that often.
     */
    private boolean stopThread = false;
    private boolean true_connect=true;

    /**
     * Type 2 audio packets are decoded only while this is true; AudioDisconnect clears it, and so
     * does ReConnect.
     */
    public boolean CallInProgress = false;

    /**
     * Counts the chunks queued since playback last started. UnPackAudioPack holds it at 8 once it
     * gets there, and the playback thread resets it to 0 after about one second with nothing to
     * play.
     */
    private int counter_pack = 0;

    private ConcurrentLinkedDeque<byte[]> bufferAdata = new ConcurrentLinkedDeque<byte[]>(); // decode threads add, the buffer thread pops
    private PointerByReference mOpusDecode;

    int cFRAME_SIZE = 960; // 20 мсек при 48000
    int cSAMPLE_RATE = 48000; // Частота дискретизации в звуке
    int cCHANNELS = 1; // моно
    int cBITRATE = 64000; // скоко бит в сек
    /**
     * 6 × 960 = 5760 samples, which is 120 ms at 48 kHz and the largest Opus frame; it sizes the
     * decode buffer.
     */
    int cMAX_FRAME_SIZE = 6 * 960;
    int cMAX_PACKET_SIZE = (3 * 1276);

    /**
     * Built when this object is constructed, using the static context as it is at that moment, so
     * setContext must be called before construction.
     */
    RecievePlayer mRecievePlayer = new RecievePlayer(this.context);
    Thread myThreadBufferPlay;

    /**
     * stopBufferPlay ends the playback thread. sendBufferPlay is set by UnPackAudioPack when
     * enough chunks are queued and cleared by the playback thread after it drains the queue.
     */
    boolean stopBufferPlay = false;
    boolean sendBufferPlay = false;

    /**
     * When true, the playback thread still pops queued chunks but drops them instead of passing
     * them to the player.
     */
    boolean notReceiveAudio = false;

    private static Context context; //контекст;
    PrefWork prefWork = new PrefWork();

    /**
     * The token goes in front of each outgoing packet. The real key and salt, which PrefWork
     * derives from the stored ones, encrypt outgoing packets and decrypt incoming ones;
     * load_aes_key loads all of them during AudioConnect.
     */
    private String myToken="";
    private String myAesKey="";
    private String myAesSalt="";
    private String realAesKey="";
    private String realAesSalt="";
    private AES256Cipher aes256Cipher= new AES256Cipher();


    public void setStopThread(boolean stopThread) {
        this.stopThread = stopThread;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        ServiceCallAudioThread.context = context;
    }

    // создание opus_decoder
    public void create_opus_decode(){
        // Creates a 48 kHz mono decoder. The native create call writes its error code into err,
        // and the first value is logged whether or not creation worked. The player is started
        // afterwards, so it is running before any PCM is queued.
        int errCode = 0;
        IntBuffer err = IntBuffer.allocate(4);
        try
        {
            mOpusDecode = Opus.INSTANCE.opus_decoder_create(cSAMPLE_RATE,cCHANNELS,err);
            if (errCode < 0) {
                Log.d(LOG_TAG, "[mOpusDecode] [opus_decoder_create] err ["+ err.get() + "]");
            }

        }
        catch (Exception e)
        {
            Log.d(LOG_TAG, "[mOpusDecode] error ["+e.getMessage() + "] err["+ err.get() + "]");
        }
        Log.d(LOG_TAG, "[mOpusDecode] mOpusDecode error [" + err.get() + "]");
        try {
            mRecievePlayer.start();
        } catch (Exception e)  {
            Log.d(LOG_TAG, "mRecievePlayer erorr "+ e.getMessage());
        }

    }

    // synchronized as UnPackAudioPack, so a packet being decoded is finished first
    public synchronized void destroy_opus_decode(){
        // Останавливаем плеер
        mRecievePlayer.setFinishFlag(true);
        // удаляем opus_decode
        Opus.INSTANCE.opus_decoder_destroy(mOpusDecode);
        // A decode thread waiting on this object's lock sees null when it gets the lock and
        // returns at once instead of using the freed decoder.
        mOpusDecode = null;
    }


    /**
     * Only playback is muted; packets are still received, decoded and queued.
     */
    public synchronized void pauseCallRecv(boolean stateRecv) {
        notReceiveAudio=stateRecv;
    }




    public synchronized boolean AudioConnect() {

        // Clears the state left by AudioDisconnect, so playback resumes after a reconnect.
        notReceiveAudio=false;
        true_connect=true;

        ConverIpToString cip=new ConverIpToString();
        Log.d(LOG_TAG, "[LisenConnect] чтения ipserver["+cip.ToString(ipAddrServer)+ "]");

        // --- Подключение к серверу UDP
        try {
            // connect only fixes the peer for send and limits receive to datagrams from it; no
            // packet is exchanged here.
            datagramSocket = new DatagramSocket();
            datagramSocket.setBroadcast(false);
            // Таймаут ожидания приёма
            datagramSocket.setSoTimeout(250);
            datagramSocket.connect(InetAddress.getByAddress(ipAddrServer), 50001); // адрес сервера

        } catch (SocketException e) {
            // On either failure, false is returned and the keys are still loaded below.
            true_connect=false;
            Log.d(LOG_TAG, "[LisenConnect] DatagramSocket Error [" + e.getMessage() + "]");
         } catch (UnknownHostException e) {
            true_connect=false;
            Log.d(LOG_TAG, "[LisenConnect] DatagramSocket UnknownHostException [" + e.getMessage()+ "]");
        }
        // -----

        load_aes_key();

        Log.d(LOG_TAG, "[LisenConnect] Поключились к серверу");

        return  true_connect;
    }

    /**
     * Clearing CallInProgress stops audio decoding until the caller sets it again, and
     * notReceiveAudio=true makes the playback thread discard whatever is already queued.
     */
    public synchronized void AudioDisconnect() {

        CallInProgress=false;
        notReceiveAudio=true;

        if(datagramSocket != null) {
            // останавливаем ждуна
            datagramSocket.disconnect();
            // закрываем потоки и нолим сокет
            datagramSocket.close();
            datagramSocket = null;
        }

        Log.d(LOG_TAG, "[LisenDisconnect] Отключились от сервера");

    }

    /**
     * Called from run after a send or receive failure. The one-second pause keeps repeated
     * failures from reconnecting in a tight loop, and an interrupt during the pause is only
     * printed.
     */
    public void ReConnect() throws InterruptedException {
        Log.d(LOG_TAG, "[ReConnect] Переподкелючение к серверу");
        AudioDisconnect();
        true_connect=AudioConnect();
        try {
            sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }



    }


    /**
     * Reads the token, stored key and stored salt from preferences, then derives the real key and
     * salt from them; this must run before any packet is encrypted or decrypted.
     */
    public void load_aes_key(){
        // получаем данные
        myToken = prefWork.getToken();
        myAesKey = prefWork.getAESKey();
        myAesSalt =  prefWork.getAESSalt();
        realAesKey = prefWork.getRealKey(myAesKey);
        realAesSalt = prefWork.getRealSalt(myAesSalt);

    }

    public void run() {
        // запускаем поток воспроизведения буфера
        myThreadBufferPlay = new Thread(new Runnable() {
            @Override
            public void run() {

                // Counts 20 ms passes in which nothing was played. At 50 passes, about 1000 ms,
                // counter_pack is reset, so the next eight chunks are buffered again before
                // playback resumes.
                int cnt_claer = 0;
                // Uses the static context, so setContext must have been called before run.
                mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                oldAudioMode=mAudioManager.getMode();
                oldRingerMode=mAudioManager.getRingerMode();
                // Audio focus and MODE_IN_CALL are set before playback starts; the previous mode
                // is restored and the focus abandoned when the loop ends.
                mAudioManager.requestAudioFocus(null,AudioManager.STREAM_VOICE_CALL,AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                // с этого момента говорим полным голосом!!!
                if (mAudioManager != null) {
                    mAudioManager.setMode(AudioManager.MODE_IN_CALL);
                }

                while (!stopBufferPlay) {
                    cnt_claer=cnt_claer+1;
                    // Draining begins only after UnPackAudioPack raises sendBufferPlay, which
                    // gives a pre-buffer of eight chunks.
                    if (sendBufferPlay){
                        while (bufferAdata.peek() != null) {
                            cnt_claer=0;
                            // This thread is the only consumer, so a non-null peek guarantees that
                            // pop finds an element.
                            byte[] chunk = bufferAdata.pop();
                            if (!notReceiveAudio){
                                mRecievePlayer.setData(chunk);
                            }
                            try {
                                // Hands chunks to the player at a pace of one per 20 ms.
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    // Cleared once the queue is empty. After the first eight chunks,
                    // UnPackAudioPack raises it again for every new chunk, because counter_pack
                    // stays at 8.
                    sendBufferPlay=false;
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (cnt_claer>=50) { //1000 mSec
                        cnt_claer=0;
                        counter_pack = 0;
                        sendBufferPlay = false;
                    }
                }

                // Restores the mode saved before the loop and gives up the audio focus taken then.
                if (mAudioManager != null) {
                    mAudioManager.setMode(oldAudioMode);
                    mAudioManager.abandonAudioFocus(null);
                }

            }
        });

        myThreadBufferPlay.start();
        // Time of the last hello. Starting it at the current time puts the first repeat about 10 s
        // after the initial hello.
        long endTime = System.currentTimeMillis();

        // подключаемся
        true_connect=AudioConnect();

        try {
            // посылаем привет
            datagramSocket.send(SenderPacketSystemAudio(openid,"","",0,(byte) 1));

        } catch (Exception e) {
            Log.e(LOG_TAG, "[run] [error] send ["+ e.getMessage()+"]");
        }

        // Without a connection, the decoder is never created and the thread goes straight to
        // stopping playback.
        if (true_connect==true){
            create_opus_decode(); // создание opus_decoder

            Log.d(LOG_TAG, "[run] Начинаем отправлять приветствия");
            // весь цикл будет до тех пока в флаге stopThread будет false
            while (!stopThread){
                // шлем постоянно зов жизни раз в 10 сек
                if (endTime<(System.currentTimeMillis()-10000)){
                    endTime = System.currentTimeMillis();
                    try {
                        // посылаем привет
                        datagramSocket.send(SenderPacketSystemAudio(openid,"","",0,(byte) 1));

                    } catch (Exception e) {
                        Log.e(LOG_TAG, "[run] [stopThread] [error] send[" + e.getMessage() + "]");
                        // и если уж послать не смогли. то переподключаемся
                        try {
                            ReConnect();
                        } catch (InterruptedException e1) {
                            Log.e(LOG_TAG, "[run] [stopThread] ReConnect["+e1.getMessage()+"]");
                        }
                    }

                }
                // начинаем слушать канал

                try {
                    // Blocks for at most 250 ms; a received datagram's length replaces pack's
                    // length.
                    datagramSocket.receive(pack);
                } catch (IOException e) {
                    // A timeout is recognised only by this message text. Any other IOException, or
                    // a timeout worded differently, triggers ReConnect.
                    if (!"Poll timed out".equals(e.getMessage())){
                        Log.e(LOG_TAG, "[run] error receive [" + e.getMessage() + "]");
                        // и если уж прочитать не смогли. то переподключаемся
                        try {
                            ReConnect();
                        } catch (InterruptedException ex) {
                            Log.e(LOG_TAG, "[run] [stopThread] ReConnect["+ex.getMessage()+"]");
                        }

                    }

                }

                // Расшифровываем полученное сообщение и поехали дальше работать с ним.
                boolean lengthInRange=((pack.getLength()>=160) & (pack.getLength()<8092) );

                if (lengthInRange) {
                    // The first 144 decrypted bytes are the header for TPacketA; for audio
                    // packets, the bytes after them are passed on to UnPackAudioPack.
                    byte[] AESDecrypedPack = new byte[144];
                    byte[] AESDecrypedFull = null;
                    byte[] readPackByte = new byte[pack.getLength()];

                    try {
                        System.arraycopy(pack.getData(), 0, readPackByte, 0, readPackByte.length);
                        AESDecrypedFull = AES256Cipher.decrypt(readPackByte,realAesKey,realAesSalt);
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "[AESpacketA160] AESDecrypedPack pack.get error ["+ e.getMessage()+"]");
                    }
                    try {
                        // If decryption failed, AESDecrypedFull is null and this throws; the
                        // exception is logged and typepack cleared, so no audio thread starts.
                        System.arraycopy(AESDecrypedFull, 0, AESDecrypedPack, 0, AESDecrypedPack.length);
                        mSystemTPacketAnswer.SetByteBuffer(AESDecrypedPack);
                    } catch (Exception e) {
                        mSystemTPacketAnswer.typepack = 0;
                        Log.e(LOG_TAG, "[AESpacketA160] mSystemPacketAnswer SetByteBuffer error ["+ e.getMessage()+"]");
                    }

                    // Type 1 is the server's registration confirmation and is only logged.
                    if (mSystemTPacketAnswer.typepack==1){
                        Log.d(LOG_TAG, "[пакет] mSystemTPacketAnswer "+"Подтверждение от сервера о регистрации" );
                    }
                    // Each audio packet is decoded on its own thread. UnPackAudioPack is
                    // synchronized, so decodes run one at a time and never overlap
                    // destroy_opus_decode.
                    if ((mSystemTPacketAnswer.typepack==2) & (CallInProgress==true) ) {
                        // The anonymous Runnable needs a final copy to capture.
                        final byte[] finalAESDecrypedFull = AESDecrypedFull;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // распаковываем пакет
                                UnPackAudioPack(finalAESDecrypedFull);
                            }
                        }).start();
                    }
                    // A fresh packet has length 8096, which fails the range check, so a receive
                    // timeout in the next pass does not reprocess this datagram.
                    pack=null;
                    pack = new DatagramPacket(new byte[8096], 8096);
                }
            }
            // Отключение к серверу UDP
            AudioDisconnect();
            // Удаляем OPUS_Decode
            destroy_opus_decode();
        }

        // Reached whether or not the connection worked; setting stopBufferPlay lets the playback
        // thread end and restore the audio mode.
        Log.d(LOG_TAG, "[run] Завершили слушать");
        // говорим буферу что пора завершиться
        stopBufferPlay = true;
    }

    /**
     * PackageOpus5 is the whole decrypted packet, and its bytes from 144 on are a TPackOpus5
     * holding two Opus frames. Both frames are decoded into little-endian 16-bit PCM, joined into
     * one chunk and appended to bufferAdata. For example, two 960-sample frames give 1920 + 1920 =
     * 3840 bytes, which is 40 ms at 48 kHz mono.
     */
    public synchronized void UnPackAudioPack(byte[] PackageOpus5) {
        if (mOpusDecode == null) {
            return; // the call has ended and the decoder is destroyed
        }
        int  cnt;
        int frame_size = 0;
        ShortBuffer shortDecodeBuffer=ShortBuffer.allocate(cMAX_FRAME_SIZE);
        // Holds the PCM of both frames. playBufferTemp starts as 1920 zero bytes, 960 samples of
        // silence, and keeps that or the previous frame's PCM when a decode step throws.
        byte[] playBuffer= new byte[9600];
        byte[] playBufferTemp= new byte[1920];
        // Requires at least 144 bytes; TPackOpus5 reads its lengths and two 236-byte frames from
        // this remainder.
        byte[] AudioBuffer =  new byte[PackageOpus5.length - 144];

        System.arraycopy(PackageOpus5, 144, AudioBuffer, 0, (PackageOpus5.length - 144));
        TPackOpus5 tPackOpus5 = new TPackOpus5();
        tPackOpus5.SetByteBuffer(AudioBuffer);

        // в пакете 2 фрейма смотрим их по порядку. если не развалились то кладем в промежуточный буфер
        int prombuf_len=0;
        for (cnt = 1; cnt <= 2; cnt++) {
            shortDecodeBuffer.position(0);
            if (cnt == 1) try {
                //Get pack1
                int plen1 = tPackOpus5.getPlen1();
                // Lengths are checked against the 236-byte frame arrays; a bad length decodes
                // nothing and adds an empty frame.
                if (plen1 < 0 || plen1 > tPackOpus5.getPack1().length) {
                    frame_size = 0;
                    Log.e(LOG_TAG, "[opus_encode] error plen1 = [" + plen1 + "]");
                } else {
                    // Returns the number of decoded samples per channel, up to cMAX_FRAME_SIZE,
                    // and writes them into shortDecodeBuffer; the final 0 turns off forward error
                    // correction.
                    frame_size=Opus.INSTANCE.opus_decode(mOpusDecode, tPackOpus5.getPack1(), plen1, shortDecodeBuffer, cMAX_FRAME_SIZE, 0);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "[opus_encode] error opus_decode = [" + e.getMessage() + "]");
            }
            if (cnt == 2)  try {
                //Get pack2
                int plen2 = tPackOpus5.getPlen2();
                if (plen2 < 0 || plen2 > tPackOpus5.getPack2().length) {
                    frame_size = 0;
                    Log.e(LOG_TAG, "[opus_encode] error plen2 = [" + plen2 + "]");
                } else {
                    frame_size=Opus.INSTANCE.opus_decode(mOpusDecode, tPackOpus5.getPack2(), plen2, shortDecodeBuffer, cMAX_FRAME_SIZE, 0);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "[opus_encode] error opus_decode = [" + e.getMessage() + "]");
            }
            // переносим данные из главного буфера в плеер
            try {
                // A negative frame_size from a decode error makes this throw, which leaves
                // playBufferTemp as it was.
                short[] shortAudioBuffer=new short[frame_size];
                shortDecodeBuffer.get(shortAudioBuffer);
                playBufferTemp = ShortToByte_Twiddle_Method(shortAudioBuffer);
            } catch (Exception e) {
                Log.e(LOG_TAG, "[opus_encode] error frame_size [" + e.getMessage() + "]");
            }

            // A frame is appended only if its PCM is at most 9600 bytes, or 4800 samples.
            // prombuf_len is advanced first, so the copy offset is its old value: 0 for frame one
            // and 1920 for a second 960-sample frame.
            if (playBufferTemp.length<=9600){
                prombuf_len=prombuf_len+playBufferTemp.length;
                System.arraycopy(playBufferTemp, 0, playBuffer, prombuf_len-playBufferTemp.length, playBufferTemp.length);
            }

            // clear resets position and limit for the next frame.
            shortDecodeBuffer.clear();
        }

        // копируем перед отправкой в буфер)))
        byte[] fullPCM= new byte[prombuf_len];
        System.arraycopy(playBuffer, 0, fullPCM, 0, prombuf_len);
        // The eighth chunk takes counter_pack to 9 and at once back to 8, which raises
        // sendBufferPlay. Each later chunk also goes 9 → 8 and raises it, until the playback
        // thread's idle reset sets counter_pack to 0.
        counter_pack = counter_pack + 1;
        bufferAdata.addLast(fullPCM);

        if (counter_pack >= 8) { // накопили 8 пакетов , пора отпускать на свободу!!!
            sendBufferPlay = true;
            counter_pack = 9; // чтоб не переполнять
        }
        if (counter_pack >= 9) {// на всякий случай что бы не переполнять лишнее
            counter_pack = 8;
        }

    }

    /**
     * Builds a 192-byte datagram: the token at the start, then the AES-encrypted 144-byte TPacketA
     * header from offset 32, so the ciphertext must fit in 160 bytes. The header carries openid as
     * sender, whoanswer as destination, uidroom, numpack, typems and the current time; a hello
     * uses type 1, empty strings and number 0.
     */
    public DatagramPacket SenderPacketSystemAudio(String whosnd, String whoanswer, String uidroom, int numpack, byte typems){
        byte[] dataByteSystem= new byte[144];
        byte[] dataByteAes = new byte[160];
        byte[] dataByteAesToken = new byte[192];
        Date date = new Date();

        mSystemTPacketA.SetFUidRoom(uidroom);
        mSystemTPacketA.SetFDest(whoanswer);
        mSystemTPacketA.SetFOpenId(openid);

        mSystemTPacketA.setNumpack(numpack);
        mSystemTPacketA.typepack=typems;
        mSystemTPacketA.SetDateSend(date);

        try {
            // If building the header throws, the zeroed 144-byte array is encrypted instead, and a
            // failed encrypt likewise leaves 160 zero bytes to send.
            dataByteSystem=mSystemTPacketA.GetByteBuffer();
        } catch (Exception e) {
            Log.d(LOG_TAG, "[doInBackground] error  mTPacketA.GetByteBuffer() [" + e.getMessage() + "]");
        }

        try {
            dataByteAes=AES256Cipher.encrypt(dataByteSystem, realAesKey, realAesSalt);
        } catch (Exception e) {
            Log.e(LOG_TAG, "[SenderPacketSystemAES] error encrypt [" + e.getMessage() + "]");
        }
        // формируем массив с токеном в начале
        System.arraycopy(myToken.getBytes(), 0, dataByteAesToken, 0, myToken.length());
        System.arraycopy(dataByteAes, 0, dataByteAesToken, 32, dataByteAes.length);

        DatagramPacket datagramPacket = new DatagramPacket(dataByteAesToken, dataByteAesToken.length);
        return datagramPacket;
    }



    /**
     * Each sample becomes two bytes, low byte first: 0x1234 gives 0x34, 0x12, and -2 (0xFFFE)
     * gives 0xFE, 0xFF.
     */
    private static byte[]  ShortToByte_Twiddle_Method(short[] input)
    {
        int iterations = input.length;
        byte[] buffer = new byte[iterations*2];

        // little-endian: младший байт первым
        for(int i=0; i < iterations; i++ )
        {
            buffer[i*2] = (byte) (input[i]>> 0);
            buffer[i*2+1] = (byte) (input[i] >>8);
        }

        return (buffer);
    }


}
