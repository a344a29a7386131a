/*
 * Captures microphone audio, encodes it with Opus and sends it over UDP, encrypted, to a server
 * during a call. The usual order is setContext, then recordStart. recordStart picks a Bluetooth
 * headset or the built-in mic, builds the recorder and its effects, opens the socket, creates the
 * encoder and starts a reader thread. That thread reads 960-sample frames and encodes each one;
 * while CallInProgress is set, PackageVoice pairs the frames and SenderPacketAudio wraps, encrypts
 * and token-prefixes each pair before it is sent. recordStop ends the thread and then releases the
 * recorder, the socket and the encoder, in that order.
 */
package ru.ixbevex.Knock;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Date;

import ru.ixbevex.MyKnock;
import ru.ixbevex.Knock.MyFunction.AES256Cipher;
import ru.ixbevex.Knock.MyFunction.ConverIpToString;
import ru.ixbevex.Knock.MyFunction.GetNamePhone;
import ru.ixbevex.Knock.MyFunction.PrefWork;

/**
 * Holds the capture, encoder and socket state for one call; the reader thread and the caller's
 * thread both use these fields.
 */
public class RecordAudioBuffer  {

    final String LOG_TAG = "MyLogs [RecordAudio]";

    // audiorecorder
    volatile boolean isReading = false; Thread readerThread; // the read thread, joined by recordStop
    AudioRecord audioRecord;
    private short nChannels;
    private int sRate;
    private short mBitsPersample;
    private int mPeriodInFrames, mBufferSize;
    private byte[] myBuffer;
    AudioManager  audioManager;
    boolean bluethoothRecord =false;
    /**
     * At the encoder's 48000 Hz, 960 samples make a 20 ms frame, and the reader uses this length
     * for every read and every encode.
     */
    int cFRAME_SIZE = 960;          //длина фрейма в отсчетах
    int cSAMPLE_RATE = 48000;       // 8000, 12000, 16000, 24000, or 48000 Hz
    int cCHANNELS = 1;                // only 1
    int cBITRATE = 64000;// OPUS_SET_BITRATE_REQUEST, бит/с
    private int mAudioSource;
    private int aFormat;
    /**
     * 3 * 1920 = 5760 samples, which is six 960-sample frames.
     */
    int cMAX_FRAME_SIZE = 3 * 1920;// 6*960
    /**
     * Sets the capacity of the encoder's output buffer: 3 * 1276 = 3828 bytes.
     */
    int cMAX_PACKET_SIZE = (3 * 1276);//3828 max
    private static final int TIMER_INTERVAL = 120;
    private static Context context;
    AcousticEchoCanceler acousticEchoCanceler;
    int myBufferSize;
    BluetoothAdapter  bluetoothAdapter;
    IntBuffer err;
    int err2;
    private boolean true_connect=false;
    private DatagramSocket datagramSocketSendRecord = null;
    private DatagramPacket pack =  new DatagramPacket(new byte[8096], 8096);
    /**
     * PackageVoice is only called while this is true, so frames encoded outside a call are thrown
     * away.
     */
    public boolean CallInProgress = false; // идет ли разговор
    private boolean stopThread=false; //остановим передачу голоса когда закрываем CAll
    private TPacketA mSystemTPacketAsend = new TPacketA();  //универсалный обьект для пакета
    private TPackOpus5 TPackeSendOpus5send= new TPackOpus5(); //пакеты для opus
    /**
     * Must hold the four bytes of an IPv4 address before LisenConnect, which connects to port
     * 50002 there.
     */
    public  byte[] ipAddrServer= new byte[4]; //ip сервера
    PointerByReference mState;
    private PointerByReference mOpusEncode;
    public String openid = "";
    public String CallUidOut = "";
    /**
     * Counts 1 or 2: the first frame is stored and the second triggers the send.
     */
    private int PackCnt = 0; //счетчик пакетов для передачи в opus5 по 2
    /**
     * While true the reader loop keeps cycling without reading or encoding, so the recorder can be
     * stopped and restarted under it.
     */
    private boolean notSendAudio = false;  //чтобы при смене наушников удержать в паузе запись аудио в буффер
    InputStream is_metro;
    byte[] dataFullByteMetro;
    PrefWork prefWork = new PrefWork();

    private String myToken = "";
    private String myAesKey= "";
    private String myAesSalt = "";
    private String realAesKey = "";
    private String realAesSalt = "";
    private AES256Cipher aes256Cipher = new AES256Cipher();
    NoiseSuppressor noiseSuppressor;

    public void setStopThread(boolean stop){
        stopThread = stop;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Must be called before connectMicBluethooth, which reads this static field to get
     * AudioManager and register its receiver.
     */
    public static void setContext(Context context) {
        RecordAudioBuffer.context = context;
    }

    protected void onCreate()
    {
        mBitsPersample = 16;
        // With sRate at 48000 this gives 48000 * 120 / 1000 = 5760 frames per 120 ms period.
        mPeriodInFrames = sRate * TIMER_INTERVAL / 1000;
    }
    /**
     * Loads the token and the stored key and salt, then turns them into the real key and salt that
     * SenderPacketAudio passes to AES256Cipher.encrypt.
     */
    public void load_aes_key(){
        myToken = prefWork.getToken();
        myAesKey= prefWork.getAESKey();
        myAesSalt = prefWork.getAESSalt();
        realAesKey = prefWork.getRealKey(myAesKey);
        realAesSalt = prefWork.getRealSalt(myAesSalt);
    }


    /**
     * Opens a new UDP socket connected to the server and returns whether that worked; the AES key
     * is loaded even when it fails.
     */
    public boolean LisenConnect(){  //для записи в буффер audio
        true_connect = true;
        ConverIpToString cip = new ConverIpToString();;
        Log.d(LOG_TAG, "[LisenConnect] чтения ipserver["+cip.ToString(ipAddrServer)+"]");
// --------------------Sender открываем соединение для передачи аудио потока -----------
        try { // таймаут 300 мсек
            datagramSocketSendRecord = new DatagramSocket();
            datagramSocketSendRecord.setBroadcast(false);
            datagramSocketSendRecord.setSoTimeout(300);
            // Because the socket is connected, the datagrams built by SenderPacketAudio carry no
            // address and go to this host and port.
            datagramSocketSendRecord.connect(InetAddress.getByAddress( ipAddrServer), 50002);
        } catch (SocketException e) {
            true_connect = false;
            Log.d(LOG_TAG, "[LisenConnect] DatagramSocket Error ["+e.getMessage() + "]");
        } catch (UnknownHostException e) {
            true_connect = false;
            Log.d(LOG_TAG, "[LisenConnect] DatagramSocket UnknownHostException ["+e.getMessage() + "]");
        }
        load_aes_key();
        Log.d(LOG_TAG, "[LisenConnect] Покключились к серверу");
        return true_connect;

    };
    public void LisenDisconnect(){ //для записи в буффер audio
// --------------------Sender закрываем соединение для передачи аудио потока -----------
        if (null != datagramSocketSendRecord) {
            datagramSocketSendRecord.disconnect();
            datagramSocketSendRecord.close();
            }
        Log.d(LOG_TAG, "[LisenDisconnect] Отключились от сервера");
    };
    /**
     * Closes and reopens the socket, then waits one second; it is called from PackageVoice on the
     * reader thread, so no frames are read during that wait.
     */
    public void ReConnect() throws InterruptedException {
        Log.d(LOG_TAG, "[ReConnect] Переподключение к серверу");
        LisenDisconnect();
        true_connect = LisenConnect();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    };

    /**
     * Creates the encoder for 48000 Hz mono VOIP and keeps its handle in mOpusEncode until
     * destroy_opus; recordStart calls it before the reader thread starts.
     */
    public void create_opus(){
        // opus
        int err =0;
        IntBuffer lerr = IntBuffer.allocate(4);
        try {
            // err is a local int passed by value, so it stays 0 and
            // never reports a creation failure.
            mOpusEncode = Opus.INSTANCE.opus_encoder_create(cSAMPLE_RATE, cCHANNELS, Opus.OPUS_APPLICATION_VOIP, err);
            if (err < 0) {
                Log.e(LOG_TAG, "[mOpusEncode] [opus_encoder_create] err [" + err+"]");
            }
            // OPUS_SET_BITRATE_REQUEST sets 64000 bit/s. OPUS_SET_COMPLEXITY_REQUEST sets
            // complexity to 4, within the 0–10 range.
            err = Opus.INSTANCE.opus_encoder_ctl(mOpusEncode, Opus.OPUS_SET_BITRATE_REQUEST, cBITRATE);
            if (err < 0) {
                Log.e(LOG_TAG, "[mOpusEncode] [opus_encoder_ctl] [OPUS_SET_BITRATE_REQUEST] err [" + err+"]");
            }
            err = Opus.INSTANCE.opus_encoder_ctl(mOpusEncode, Opus.OPUS_SET_COMPLEXITY_REQUEST, 4);
            if (err < 0) {
                Log.e(LOG_TAG, "[mOpusEncode] [opus_encoder_ctl] [OPUS_SET_COMPLEXITY_REQUEST] err [" + err+"]");
            }

        } catch (Exception e) {
            Log.e(LOG_TAG, "[mOpusEncode] error ["+e.getMessage()+"] err["+err+"]");
        }

        // The version string is logged whether or not creation succeeded.
        String ver = Opus.INSTANCE.opus_get_version_string();
        Log.d(LOG_TAG, "[mOpusEncode] ["+ver+"] mOpusEncode error ["+err+"]");
    }

    /**
     * Starts routing the microphone through Bluetooth SCO; the receiver only logs the SCO state
     * and unregisters itself once the state reaches connected.
     */
    public void connectMicBluethooth(){
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setParameters("noise_suppression=auto");


        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                Log.d(LOG_TAG, "[connectMicBluethooth] Audio SCO state: "+state);
                if (AudioManager.SCO_AUDIO_STATE_CONNECTED == state) {
                    // соединение с bluetooth установлено, приемник больше не нужен
                    context.unregisterReceiver(this);
                }
            }
        }, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
        Log.d(LOG_TAG, "[connectMicBluethooth] starting bluetooth");
        audioManager.startBluetoothSco();
    }

    /**
     * Stops SCO, turns off speakerphone and leaves the audio mode set to in-communication; an
     * exception is logged and not passed on.
     */
    public void disconnectMicBluethooth(){
            try {
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
                audioManager.setSpeakerphoneOn(false);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

            }catch (Exception ex){
                Log.e(LOG_TAG, "[disconnectMicBluethooth] stop bluetooth error ["+ex.getMessage()+"]");
            }
        Log.d(LOG_TAG, "[disconnectMicBluethooth] stop bluetooth");
    }

    /**
     * Swaps the input when a headset comes or goes: the reader pauses, the recorder stops, the
     * headset check runs again, and SCO is started when a headset is found.
     */
    public void reconnectHeadSetAudio(){
        notSendAudio = true;
        if (bluethoothRecord) {
            audioManager.stopBluetoothSco();
        }
            audioRecord.stop();

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluethoothRecord =isBluetoothHeadsetConnected();
        if (bluethoothRecord) Log.d(LOG_TAG, "[isBluetoothHeadsetConnected] BluetoothHeadset = true");
        else Log.d(LOG_TAG, "[isBluetoothHeadsetConnected] BluetoothHeadset = false");
        if (bluethoothRecord) connectMicBluethooth();
        try {
            // Gives SCO a second to come up before the recorder is restarted on the new route.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        audioRecord.startRecording();
        notSendAudio= false;

    }

    /**
     * Passing true holds the reader loop without reading; passing false resumes it.
     */
    public void pauseCallSend(boolean stateSend){
            notSendAudio = stateSend;
    }

    /**
     * Must run only after the reader thread has stopped encoding, which is why recordStop calls it
     * last.
     */
    public void destroy_opus(){
        Opus.INSTANCE.opus_encoder_destroy(mOpusEncode);
    }

    double k=1;
    /**
     * Builds the AudioRecord at k * 22050 Hz, 16-bit mono, with k taken from the preferences; for
     * example k = 1 gives 22050 Hz and k = 2 gives 44100 Hz.
     */
    public void createAudioRecorder() {
        k= prefWork.getVoiceK();
        Log.d(LOG_TAG, "[createAudioRecorder] k = ["+String.valueOf(k)+"]");
        int sampleRate = (int) (k*22050);
        int channelConfig = AudioFormat.CHANNEL_IN_MONO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        int minInternalBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        int internalBufferSize = minInternalBufferSize*4;
         // Four times the platform minimum, doubled again; this value is logged and kept in the
         // field, but the recorder below is given a fixed 11520 bytes.
         myBufferSize = internalBufferSize*2;

        Log.d(LOG_TAG, "[createAudioRecorder] minInternalBufferSize = "+minInternalBufferSize+
                ", internalBufferSize = "+internalBufferSize+
                ", myBufferSize = "+myBufferSize);

        GetNamePhone getNamePhone= new GetNamePhone();
        String textName= getNamePhone.getDeviceName();
        // Lowercasing lets the maker check below match names in any case.
        textName = textName.toLowerCase();
        // Without RECORD_AUDIO, audioRecord stays null, and recordStart then returns without
        // recording or sending.
        if (ActivityCompat.checkSelfPermission(MyKnock.getAppContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return ;
        }
        // источник звука выбирается по производителю устройства
        if (textName.contains("xiaomi")) {
            // 11520 bytes of 16-bit mono is 5760 samples, which is six 960-sample frames.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRate, channelConfig, audioFormat, 11520);
            Log.d(LOG_TAG, "[createAudioRecorder] VOICE_COMMUNICATION");
        }else if (textName.contains("samsung")){
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, sampleRate, channelConfig, audioFormat, 11520);
            Log.d(LOG_TAG, "[createAudioRecorder] samsung VOICE_RECOGNITION");
        }else {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioFormat, 11520);
            Log.d(LOG_TAG, "[createAudioRecorder] MIC");
        }
    }

    public void ReCreateAudioRecorder(){
    }

    /**
     * Attaches a noise suppressor and an echo canceler to the recorder's audio session when the
     * device offers them; a failure to enable either one is logged and capture goes on without it.
     */
    public void enableNoiseSuppressorAndEcho(int audioSess) {
        if (NoiseSuppressor.isAvailable()) {

            noiseSuppressor=NoiseSuppressor.create(audioSess);
            try {
                noiseSuppressor.setEnabled(true);
            } catch (Exception ex) {
                Log.e(LOG_TAG, "[enableNoiseSuppressorAndEcho] NoiseSuppressor setEnabled error [" + ex.getMessage() + "]");
            }
            Log.d(LOG_TAG, "[enableNoiseSuppressorAndEcho] NoiseSuppressor create");
        } else {
            Log.e(LOG_TAG, "[enableNoiseSuppressorAndEcho] This device don't support NoiseSuppressor");
        }
        if (AcousticEchoCanceler.isAvailable()) {
            acousticEchoCanceler = AcousticEchoCanceler.create(audioSess);
            if (null != acousticEchoCanceler) {
                try {
                    acousticEchoCanceler.setEnabled(true);
                } catch (Exception ex) {
                    Log.e(LOG_TAG, "[enableNoiseSuppressorAndEcho] acousticEchoCanceler setEnabled error [" + ex.getMessage() + "]");
                }
                Log.d(LOG_TAG, "[enableNoiseSuppressorAndEcho] AcousticEchoCanceler create");
            } else
                Log.e(LOG_TAG, "[enableNoiseSuppressorAndEcho] AudioInput:  This device don't support AcousticEchoCanceler");
        }
    }

    /**
     * Runs the whole capture setup in order: headset check and SCO, recorder, effects, socket,
     * encoder, and then the reader thread.
     */
    public void recordStart() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluethoothRecord =isBluetoothHeadsetConnected();
        if (bluethoothRecord) Log.d(LOG_TAG, "[isBluetoothHeadsetConnected] BluetoothHeadset = true");
        else Log.d(LOG_TAG, "[isBluetoothHeadsetConnected] BluetoothHeadset = false");

        if (bluethoothRecord) connectMicBluethooth();
        createAudioRecorder();
        if (null == audioRecord) return; // no microphone permission: the call goes on unheard
        enableNoiseSuppressorAndEcho(audioRecord.getAudioSessionId());

        // The state is read before LisenConnect and create_opus run; a newly built recorder
        // reports stopped, so recording starts.
        int recordingState = audioRecord.getRecordingState();
        LisenConnect();
        create_opus();
        if (null != audioRecord) {
        // Only a stopped recorder is started, so the reader thread is created only from this
        // branch.
        if (recordingState == AudioRecord.RECORDSTATE_STOPPED) {
            Log.d(LOG_TAG, "[recordStart] record start");
            audioRecord.startRecording();
            isReading = true; // set our control flag so we can stop the recorder later
            ReadAudioBuffer();
            } else Log.d(LOG_TAG, "[recordStart] record not start");
        }
        Log.d(LOG_TAG, "[recordStart] recordingState = "+recordingState);

    }

    /**
     * isReading is cleared first so the read thread leaves its loop, and the thread is joined, so
     * no read or encode is still running when the recorder is released and the encoder destroyed.
     * An interrupt of the caller (LisenService.onDestroy interrupts the listener) does not end the
     * wait; it is kept for the caller.
     */
    public  void recordStop(){
        Log.d(LOG_TAG, "record stop");
        isReading = false; // exit the read audio buffer loop
        boolean interrupted = false;
        while (readerThread != null && readerThread.isAlive()) try { readerThread.join(); } catch (InterruptedException e) { interrupted = true; }
        if (interrupted) Thread.currentThread().interrupt();
        if (NoiseSuppressor.isAvailable()) {
            if (noiseSuppressor==null) noiseSuppressor=null;
        }
        // Clearing the field after release keeps a second recordStop from releasing the same
        // recorder twice.
        if (null != audioRecord) {
            audioRecord.stop(); // flush and close our recorder
            audioRecord.release(); // release resources back to the system
            audioRecord = null; // kill it
            Log.d(LOG_TAG, "[recordStop]  audioRecord = null");
        }
        LisenDisconnect();
        destroy_opus();
    }

    /**
     * Only clears the flag and releases the recorder; it neither waits for the reader thread nor
     * closes the socket or the encoder.
     */
    protected void onDestroy() {
        isReading = false; // exit the read audio buffer loop
        if (null != audioRecord) {
            audioRecord.release(); // release resources back to the system
        }
    }

    /**
     * Starts the thread that reads, encodes and hands off frames until isReading turns false;
     * recordStop joins it through readerThread.
     */
    public void ReadAudioBuffer() {

        // now set off a new thread to read the audio buffer

        readerThread = new Thread(new Runnable() {

            public void run() {
                // 3 * 640 = 1920 bytes, which is 960 16-bit samples, matching the cFRAME_SIZE * 2
                // bytes read each pass.
                byte[] myBuffer  = new byte[3*640]; // 960 отсчетов по 16 бит

                ByteBuffer cbits = ByteBuffer.allocate(cMAX_PACKET_SIZE); // выходной массив байт созданный из шорты
                ShortBuffer shortEncodeBuffer = ShortBuffer.allocate(960);
                ShortBuffer shortRecordtBuffer = ShortBuffer.allocate(960);

                // Ends the thread at once if the recorder was released before it started.
                if (null == audioRecord) return;
                while (isReading) {
                    if (!notSendAudio) {
                        // Asks for 1920 bytes, which is one 960-sample frame of 16-bit mono PCM.
                        audioRecord.read(myBuffer, 0, cFRAME_SIZE*2);

                        // создаем массив нужного размера
                        ByteBuffer bufInput = ByteBuffer.allocateDirect(1920);
                        // задаем порядок расположения байтов
                        bufInput.order(ByteOrder.nativeOrder());
                        // Copies the frame into a direct buffer in native byte order, the order in
                        // which AudioRecord writes 16-bit PCM, so each byte pair reads back as one
                        // sample.
                        bufInput.put(myBuffer, 0, 3 * 640);
                        bufInput.flip();
                        // создаем шорты
                        shortEncodeBuffer.put(bufInput.asShortBuffer()); // буффер шорт
                        // Flipping sets the limit to the 960 samples just added, so the encoder
                        // reads from position 0.
                        shortEncodeBuffer.flip();
                        // opus_encode returns how many bytes it wrote into cbits; cbits keeps
                        // position 0, so the get below copies exactly those first nbBytes.
                        int nbBytes = Opus.INSTANCE.opus_encode(mOpusEncode, shortEncodeBuffer, cFRAME_SIZE, cbits, cMAX_PACKET_SIZE);
                        byte [] vremBuffer = new byte[nbBytes];
                        cbits.get(vremBuffer);
                        // Encoding runs even outside a call, so the encoder state stays current
                        // when CallInProgress turns true.
                        if (CallInProgress) PackageVoice(vremBuffer); //добавим в пакет и передадим
                        // Both buffers are cleared so the next frame is written from position 0
                        // again.
                        cbits.clear();
                        shortEncodeBuffer.clear();
                    }
                }

                Log.d(LOG_TAG, "isReading false вышли из цикла");

            }
        }); readerThread.start();
    }



    /**
     * Gathers two encoded frames into one TPackOpus5 and sends them as a single datagram, so each
     * datagram holds 40 ms of audio.
     */
    public void PackageVoice(byte[] data_opus){
        PackCnt++;
        if (PackCnt==1){
            TPackeSendOpus5send.setPack1(data_opus);
        };
        // On the second frame the packet is built with numpack 1 and type 2, sent, and the counter
        // goes back to 0 whether the send worked or not.
        if (PackCnt==2){
            TPackeSendOpus5send.setPack2(data_opus);
            DatagramPacket plaudio=null;
            //Send
            boolean packetBuilt=true;
            try {
                plaudio = SenderPacketAudio(openid,CallUidOut,"",1,(byte)2,TPackeSendOpus5send.GetByteBuffer());
            } catch (Exception e) {
                packetBuilt = false;
                Log.e(LOG_TAG, "[PackageVoice] [SenderPacketAudio] [erorr] ["+e.getMessage()+"]");
            }
            //Отправим пакет
            if (packetBuilt) {
                try {
                    // If building the packet failed, packetBuilt stops a null plaudio from reaching
                    // send.
                    datagramSocketSendRecord.send(plaudio);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "[PackageVoice] [error] send [" + e.getMessage() + "]");
                    try {
                        // A failed send reopens the socket; the pair that failed is not sent
                        // again.
                        ReConnect();
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            //очистим пакет в с нулевого
            PackCnt=0;
        };
        // Puts the counter back to 0 if it ever goes past 2.
        if (PackCnt>2) PackCnt = 0; //ошибка

    }

    /**
     * Reads the raw resource good_ok into memory and keeps it without its first 100 bytes, sized
     * by available().
     */
    public void metro_sound_load(){
        byte[] good_ok_byte = null;
        try {
            is_metro = MyKnock.getAppContext().getResources().openRawResource( R.raw.good_ok);
            Log.d(LOG_TAG, "[metro_sound_load] isload good_ok size ["+String.valueOf(is_metro.available())+"]");
        } catch (IOException e) {Log.e(LOG_TAG, "[metro_sound_load] error load [" + e.getMessage() + "]");}
        try {
            good_ok_byte = new byte[is_metro.available()];
            is_metro.read(good_ok_byte, 0, is_metro.available());
        } catch (IOException e) {Log.e(LOG_TAG, "[metro_sound_load] error read [" + e.getMessage() + "]");}

        // первые 100 байт пропускаем
        dataFullByteMetro  = new byte[good_ok_byte.length-100];
        // For a 1100-byte resource this copies bytes 100 to 1099, so 1000 bytes go into
        // dataFullByteMetro.
        System.arraycopy(good_ok_byte, 100, dataFullByteMetro, 0, good_ok_byte.length-100);

    }

        /**
         * Builds the datagram: the TPacketA header fills the start of the plain buffer, the Opus
         * data starts at byte 144, the whole buffer is encrypted with AES, and a 32-byte token
         * field is placed in front.
         */
        public DatagramPacket SenderPacketAudio(String whosnd, String whoanswer, String uidroom, int numpack, byte typems, byte[] opusdata5) {

        byte[] dataByteAes =null;
        // With a 200-byte Opus payload the plain packet is 144 + 200 = 344 bytes before
        // encryption.
        byte[] dataFullByte = new byte[144+opusdata5.length ]; //реальная длинна пакета
        Date date = new Date();
        //итоговый пакет формируем

        mSystemTPacketAsend.SetFUidRoom(uidroom);
        mSystemTPacketAsend.SetFDest(whoanswer);
        mSystemTPacketAsend.SetFOpenId(whosnd);
        mSystemTPacketAsend.setNumpack(numpack);
        mSystemTPacketAsend.typepack = typems;
        mSystemTPacketAsend.SetDateSend(date);
        try {
            try {
                // A failure here is only logged, so the buffer still goes on to encryption with
                // zeros where the header would be.
                byte[] dataByteAudio = mSystemTPacketAsend.GetByteBuffer();
                System.arraycopy(dataByteAudio, 0, dataFullByte, 0, dataByteAudio.length);
                System.arraycopy(opusdata5, 0, dataFullByte, 144, opusdata5.length);

            } catch (Exception e) {
                Log.e(LOG_TAG, "[SenderPacketAudio] error  mTPacketA.GetByteBuffer() [" + e.getMessage() + "]");
            }

            //пакет готов надо его шифровать AES
        } finally {

        }

        try {
            dataByteAes = AES256Cipher.encrypt(dataFullByte,realAesKey,realAesSalt);
        } catch (Exception e) {
            Log.e(LOG_TAG, "[SenderPacketAudio] error encrypt ["+ e.getMessage() + "]");
        }
        // добавим к пакету в начале токен
        byte[] dataByteAesToken = new byte[dataByteAes.length+32];
        // The token bytes fill the start of the 32-byte field and the rest stay zero; the
        // ciphertext follows at byte 32.
        System.arraycopy(myToken.getBytes(), 0, dataByteAesToken, 0, myToken.length());
        System.arraycopy(dataByteAes, 0, dataByteAesToken, 32, dataByteAes.length);
         // No address is given, so the socket's connected server address is used when the packet
         // is sent.
         DatagramPacket datagramPacket = new DatagramPacket(dataByteAesToken, dataByteAesToken.length);
        return datagramPacket;
    }
    //из short в byte (младший байт первым), исходный массив обнуляется
    private byte[] short2byte(short[] sData) {
        // Converts samples to bytes, low byte first, and zeroes each source sample as it goes; for
        // example 0x1234 becomes 0x34 followed by 0x12.
        int shortArrsize = sData.length;
        byte[] bytes = new byte[shortArrsize * 2];

        for (int i = 0; i < shortArrsize; i++) {
            bytes[i * 2] = (byte) (sData[i] & 0x00FF);
            bytes[(i * 2) + 1] = (byte) (sData[i] >> 8);
            sData[i] = 0;
        }

        return bytes;

    }
    /**
     * Gives the same low-byte-first layout as short2byte but leaves the input untouched.
     */
    private static byte[] ShortToByte_Twiddle_Method(short [] input)
    {
        int index;
        int iterations = input.length;

        byte[] buffer = new byte[iterations * 2];

        for(int i = 0; i < iterations; i++)
        {
            index = i * 2;
            // The cast to byte keeps only the low 8 bits, and the shift by 8 gives the high byte.
            buffer[index] = (byte) input[i];
            buffer[index + 1] = (byte) (input[i] >> 8);
        }

        return buffer;
    }

    /**
     * bluetoothAdapter must be assigned first; recordStart and reconnectHeadSetAudio do that just
     * before they call this. It is true only when the adapter is on and the headset profile
     * reports connected.
     */
    public boolean isBluetoothHeadsetConnected() {
        if (bluetoothAdapter == null) return false;
        else  return bluetoothAdapter != null && bluetoothAdapter.isEnabled()
                && bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothProfile.STATE_CONNECTED;
    }

}
