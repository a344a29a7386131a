/*
 * Records microphone audio, compresses it with an Opus encoder reached through JNA, and produces a
 * length-prefixed voice file in the app's cache directory while a one-second timer shows elapsed
 * time in a TextView. recordStart builds the AudioRecord and the encoder, starts capture, starts
 * the timer and launches the reader thread. That thread writes each packet to a per-chat temp
 * file. When isReading drops it assembles the final file: a seconds header followed by a copy of
 * the temp file. recordStop must come after recordStart: it stops the timer, waits for the reader
 * thread, then frees the recorder and the encoder, in that order.
 */
package ru.ixbevex.Knock;

import android.Manifest;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.sun.jna.ptr.PointerByReference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.ixbevex.Knock.MyFunction.PrefWork;
import ru.ixbevex.MyKnock;


    public class RecordAudioFileVoice
    {
        final String LOG_TAG = "MyLogs [RecordAudioFileVoice]";
        AudioRecord audioRecord;
        volatile boolean isReading = false; // read by the reader thread

        /**
         * Elapsed whole seconds. timerRunnable increments it once per tick, recordStart resets it
         * to 0, and the reader thread writes its final value as the four-byte header of the output
         * file.
         */
        private int FULL_LEN_VOICE = 0;

        /**
         * Set by the reader thread after the final file is closed. Because recordStop joins that
         * thread, the path is readable once recordStop returns.
         */
        public String fileNameRecordVoice = "";

        // Encoder variables
        int cFRAME_SIZE = 960;
        /**
         * With cFRAME_SIZE 960 at 48000 Hz, each Opus frame covers 960 / 48000 = 20 ms of audio.
         */
        int cSAMPLE_RATE = 48000;
        int cCHANNELS = 1;
        int cBITRATE = 64000;
        int cMAX_FRAME_SIZE = 6 * 960;
        /**
         * 3 * 1276 = 3828 bytes, the capacity of cbits, which receives one encoded packet per loop
         * pass.
         */
        int cMAX_PACKET_SIZE = 3 * 1276;

        PointerByReference mState;
        /**
         * Encoder handle. create_opus sets it, the reader thread passes it to opus_encode, and
         * destroy_opus frees it, so it must not be destroyed while the reader loop runs.
         */
        private PointerByReference mOpusEncode;

        private static final int TIMER_INTERVAL = 120;
        private static final int TIMER_INTERVAL_SECOND = 1000;

        private boolean stopTimerLen = false;

        private static Context context;

        private short nChannels;
        private int aFormat;

        private int mAudioSource;
        private int mBufferSize;
        private int mPeriodInFrames;
        private int PackCnt;

        private short mBitsPersample;
        private int sRate;
        private Handler mHandler;

        IntBuffer err;
        int err2;


        TextView txtRecordTime;

        PrefWork prefWork = new PrefWork();

        public String openid = "";

        public static Context getContext() {
            return context;
        }

        public static void setContext(Context context) {
            RecordAudioFileVoice.context = context;
        }

        public RecordAudioFileVoice(TextView txtRecTime, String IdChat)
        {
            txtRecordTime = txtRecTime;
            id_chat_record = IdChat;
        }

        protected void onCreate()
        {
            mBitsPersample = 16;
            // Frames per 120 ms timer interval; for example, sRate 48000 gives 48000 * 120 / 1000
            // = 5760.
            mPeriodInFrames = sRate * TIMER_INTERVAL / 1000;
        }

        /**
         * Creates a 48 kHz mono encoder in VoIP mode, then sets its bitrate to 64000 and its
         * complexity to 4. A negative return code from each call is logged but does not stop the
         * later steps. An exception is caught and logged, so recordStart continues either way.
         */
        public void create_opus()
        {
            int err = 0;
            IntBuffer.allocate(4);

            // Set encoder data
            try {
                mOpusEncode = Opus.INSTANCE.opus_encoder_create(cSAMPLE_RATE, cCHANNELS,
                        Opus.OPUS_APPLICATION_VOIP, err);
                if (err < 0) Log.d(LOG_TAG, "[mOpusEncode] [opus_encoder_create] err ["+err+"]");

                err = Opus.INSTANCE.opus_encoder_ctl(mOpusEncode,
                        Opus.OPUS_SET_BITRATE_REQUEST, cBITRATE);
                if (err < 0) Log.d(LOG_TAG, "[mOpusEncode] [opus_encoder_ctl] "+
                        "[OPUS_SET_BITRATE_REQUEST] err ["+err+"]");

                err = Opus.INSTANCE.opus_encoder_ctl(mOpusEncode,
                        Opus.OPUS_SET_COMPLEXITY_REQUEST,
                        0x4); // Encoder Complexity 0-10 (10 is highest), set to less for higher speeds
                if (err < 0) Log.d(LOG_TAG, "[mOpusEncode] [opus_encoder_ctl] "+
                        "[OPUS_SET_COMPLEXITY_REQUEST] err ["+err+"]");


            } catch (Exception e) {
                Log.d(LOG_TAG,"[mOpusEncode] error ["+e.getMessage()+"] err["+err+"]");}


            // Runs outside the try block, so the library version is logged even when encoder setup
            // threw.
            String ver = Opus.INSTANCE.opus_get_version_string();
            Log.d(LOG_TAG, "[mOpusEncode] [" +ver + "] mOpusEncode error ["+err+"]");

        }

        /**
         * Releases the native encoder. recordStop calls it only after the reader thread has been
         * joined.
         */
        public void destroy_opus()
        {
            Opus.INSTANCE.opus_encoder_destroy(mOpusEncode);
        }

        /**
         * Sample-rate multiplier read from preferences on each createAudioRecorder call.
         */
        double k = 1;
        private byte[] myBuffer;
        int myBufferSize;
        public void createAudioRecorder() {
            k = prefWork.getVoiceK();
            Log.d(LOG_TAG, "[createAudioRecorder] k = [" + String.valueOf(k) + "]");

            // The base rate is scaled and truncated to an int; for example, k = 1 gives 22050 Hz
            // and k = 2 gives 44100 Hz.
            int sampleRate = (int) (22050 * k);


            int channelConfig = AudioFormat.CHANNEL_IN_MONO;
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            int minInternalBufferSize =
                    AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            // Can multiply this by any integer that your device can afford
            int internalBufferSize = minInternalBufferSize * 4;
            myBufferSize = internalBufferSize * 2;

            Log.d(LOG_TAG, "[createAudioRecorder] minInternalBufferSize = "+
                    minInternalBufferSize+", internalBufferSize = "+ internalBufferSize+
            ", myBufferSize = "+myBufferSize);

            // Without RECORD_AUDIO permission the method returns before assigning audioRecord.
            // recordStart then stops at its null check if no recorder was created earlier.
            if (ActivityCompat.checkSelfPermission(MyKnock.getAppContext(), Manifest.permission.RECORD_AUDIO) != PermissionChecker.PERMISSION_GRANTED) {
                // No microphone permission: the recorder is not created
                return;
            }

            // The internal buffer is 3840 bytes, which is two 1920-byte frames, or the device's
            // minimum when that is larger, since a smaller buffer fails to initialise. The
            // computed internalBufferSize and myBufferSize are only logged.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                    channelConfig, audioFormat, Math.max(3840, minInternalBufferSize));


        }

        /**
         * Calls must happen in this order: recorder, encoder, startRecording, timer, reader
         * thread. The reader needs both the running recorder and the encoder. A failure in
         * createAudioRecorder is only logged, and the null check below ends the start.
         */
        public void recordStart () {

            try {
                createAudioRecorder();

            } catch (Exception e) {
                Log.e(LOG_TAG, "ОШибка инициализации микрофона [" + e.getMessage() + "]");
            }

            if (audioRecord == null) return;

            // Проверка состояния audioRecord
            int audioState = audioRecord.getRecordingState();
            Log.d(LOG_TAG, "[recordStart] getRecordingState true ["+audioState +"]");

            create_opus();
            Log.d(LOG_TAG, "[recordStart] create_opus ready");



            // A newly built AudioRecord reports RECORDSTATE_STOPPED, so capture begins and
            // isReading is set only in that state.
            if (audioState == AudioRecord.RECORDSTATE_STOPPED) {
                Log.d(LOG_TAG, "record start");
                audioRecord.startRecording();
                isReading = true;
            }

            Log.d(LOG_TAG, "[recordStart] startRecording true");

            // The timer is scheduled only when no Handler exists. This keeps ticks from being
            // posted twice, and each new recording starts counting from zero.
            if (mHandler == null) {
                FULL_LEN_VOICE = 0; // each recording counts its own seconds
                mHandler = new Handler();
                mHandler.postDelayed(timerRunnable, TIMER_INTERVAL_SECOND);
            }

            // Started last, since the reader loop runs only while isReading is true.
            ReadAudioBuffer();
            Log.d(LOG_TAG, "[recordStart] ReadAudioBuffer ready");
        }

        String id_chat_record = "";

        /**
         * Capture continues for half a second before the loop flag is cleared. The timer is then
         * removed, so FULL_LEN_VOICE stops growing before the reader writes it into the header.
         * Joining the reader comes before stop, release and destroy_opus.
         */
        public void recordStop() {
            Log.d(LOG_TAG, "record stop");

            try { Thread.sleep(500); } catch (InterruptedException e) {
                e.printStackTrace(); }

            isReading = false;
            if (mHandler != null) {
                mHandler.removeCallbacks(timerRunnable);
                mHandler = null;
            }
            // The reader thread is joined, so no read or encode is still running when the
            // recorder is released and the encoder destroyed.
            try { if (readerThread != null) readerThread.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
            }
            destroy_opus();
        }

        /**
         * Clears the loop flag and releases the recorder without stopping it or waiting for the
         * reader thread.
         */
        protected void onDestroy() {
            isReading = false;
            if (audioRecord != null) {
                audioRecord.release();
            }
        }


        Thread readerThread; // the read thread, joined by recordStop

        /**
         * Spawns the worker that encodes audio into the temp file until isReading is false, then
         * builds the final file. It stores the thread in readerThread so recordStop can join it.
         */
        public void ReadAudioBuffer() {
            readerThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Create a buffer to read from the microphone
                    byte[] buffer = new byte[1920];
                    // The 1920-byte read buffer holds exactly cFRAME_SIZE 16-bit samples, which
                    // short_encode receives as 960 shorts. cbits holds one encoded packet.
                    ByteBuffer cbits = ByteBuffer.allocate(cMAX_PACKET_SIZE);
                    ShortBuffer short_encode = ShortBuffer.allocate(960);

                    File tempVoiceFile = null;
                    FileOutputStream outputStream = null;

                    try {
                        // The temp file name depends only on the chat id, so each recording for
                        // the same chat overwrites the previous temp file.
                        tempVoiceFile =
                                new File(ProvideBase.PathStorageCache +
                                "/"+id_chat_record+"temp.voice");

                        outputStream = new FileOutputStream(tempVoiceFile);

                    } catch (FileNotFoundException e) {
                        Log.e(LOG_TAG, "[outputStream] Ошибка создания tempVoiceFile файла ["+e.getMessage()+"]");
                    }

                    if (audioRecord == null) return;

                while (isReading)
                {

                    // Capture audio from the mic
                    audioRecord.read(buffer, 0, cFRAME_SIZE * 2);

                    // The raw bytes are copied into a buffer in native byte order, so
                    // asShortBuffer pairs them into 16-bit samples the same way the platform
                    // stored them.
                    ByteBuffer rawdata = ByteBuffer.allocateDirect(1920);
                    rawdata.order(ByteOrder.nativeOrder());
                    rawdata.put(buffer, 0, 1920);
                    rawdata.flip();
                    short_encode.put(rawdata.asShortBuffer());
                    // Flipping sets position 0 and limit 960, so the encoder sees exactly the
                    // frame just copied in.
                    short_encode.flip();

                    // Returns the number of encoded bytes placed at the start of cbits, at most
                    // cMAX_PACKET_SIZE.
                    int nbBytes = Opus.INSTANCE.opus_encode(mOpusEncode,
                            short_encode,
                            cFRAME_SIZE,
                            cbits,
                            cMAX_PACKET_SIZE);

                    byte[] vremBuffer = new byte[nbBytes];
                    // Reads nbBytes from position 0 of cbits, which advances its position.
                    cbits.get(vremBuffer);

                    // Each packet is stored as a little-endian length followed by the encoded bytes
                    try
                    {
                        // reverseBytes followed by ByteBuffer's big-endian putInt writes the
                        // length low byte first; for example, a 120-byte packet gets the prefix 78
                        // 00 00 00.
                        int len_voice_reverse = Integer.reverseBytes(vremBuffer.length);
                        outputStream.write(ByteBuffer.allocate(4).putInt(len_voice_reverse).array(), 0, 4);
                        outputStream.write(vremBuffer);
                    } catch (IOException e) {
                        Log.d(LOG_TAG, "[outputStream] Ошибка записи файла ["+e.getMessage()+"]");
                    }




                    // Both buffers return to position 0 with full limits. Without this, the next
                    // get on cbits would start after the bytes just read.
                    cbits.clear();
                    short_encode.clear();
                }
                    try {
                        // The temp file is closed before it is reopened for reading, so every
                        // written packet is on disk for the copy.
                        outputStream.close();
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "[outputStream] Ошибка close файла ["+e.getMessage()+"]");
                    }

                    SimpleDateFormat mySimpleDateFormat = new SimpleDateFormat("MMddyyyy_HHmmss");
                    Date myDate = new Date();
                    String stringDateTime = mySimpleDateFormat.format(myDate);
                    File voiceOutputFile = null;

                    FileOutputStream outputStream2 = null;

                    try {
                        // Named from the current time to the second, so two recordings finished
                        // within the same second share a name and the second one overwrites the
                        // first.
                        voiceOutputFile = new File(ProvideBase.PathStorageCache + "/" + "file_"+stringDateTime+".voice");
                        outputStream2 = new FileOutputStream(voiceOutputFile);
                    } catch (FileNotFoundException e) {
                        Log.e(LOG_TAG, "[outputStream2] Ошибка создания outputStream2 файла ["+e.getMessage()+"]");
                    }

                    // Header: full voice length in seconds, little-endian
                    try
                    {
                        // Same little-endian layout as the packet prefixes; for example, 5 seconds
                        // is written as 05 00 00 00.
                        int len_full_voice_reverse = Integer.reverseBytes(FULL_LEN_VOICE);
                        outputStream2.write(ByteBuffer.allocate(4).putInt(len_full_voice_reverse).array(), 0, 4);

                    } catch (IOException e) {
                        Log.e(LOG_TAG, "[outputStream2] Ошибка записи файла ["+e.getMessage()+"]");
                    }

                    FileInputStream readTempVoiseFile = null;

                    try {
                        readTempVoiseFile = new FileInputStream(tempVoiceFile);
                    } catch (FileNotFoundException e) {
                        Log.e(LOG_TAG, "[FileInputStream] Ошибка чтения файла ["+e.getMessage()+"]");
                    }

                    // The copy runs in chunks of 64000 bytes. Once fewer bytes remain, chunkSize
                    // shrinks to the remainder; for example, a 150000-byte temp file is copied as
                    // 64000, 64000 and 22000 bytes.
                    int chunkSize = 64000;
                    byte[] copyBuffer = new byte[64000];

                    try {

                        while (readTempVoiseFile.available() > 0) {

                            if (readTempVoiseFile.available() < 64000) {
                                chunkSize = readTempVoiseFile.available();
                            }

                            Log.d(LOG_TAG, "[readTempVoiseFile] чтения и записи в файла количество байт ["+ String.valueOf(readTempVoiseFile.available())+"]");
                            readTempVoiseFile.read(copyBuffer, 0, chunkSize);

                            outputStream2.write(copyBuffer, 0, chunkSize);
                        }

                    } catch (IOException e) {
                        Log.e(LOG_TAG, "[readTempVoiseFile] Ошибка чтения и записи в файла ["+e.getMessage()+"]");
                    }

                    try {
                        outputStream2.close();
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "[outputStream2] Ошибка close файла ["+e.getMessage()+"]");
                    }

                    // File size is logged in whole kilobytes by integer division; for example,
                    // 5000 bytes shows as 4.
                    Log.d(LOG_TAG, "isReading длинна голоса составила "+ String.valueOf(FULL_LEN_VOICE) +" сек. размер файла [" + String.valueOf(voiceOutputFile.length() / 1024) + " кб]");

                    // Помещение в глобальную переменную
                    fileNameRecordVoice = voiceOutputFile.getAbsolutePath();

                    Log.d(LOG_TAG, "isReading false вышли из цикла");

                }
            }); readerThread.start();
        }

        /**
         * Splits each sample into two bytes, low byte first. It also sets each input element to
         * zero after converting it, so the caller's array comes back zeroed.
         */
        private byte[] short2byte(short[] sData) {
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
         * Produces the same low-byte-first layout without changing the input. The byte cast keeps
         * the low 8 bits and the shift supplies the high byte; for example, 0x1234 becomes 0x34,
         * 0x12.
         */
        private static byte [] ShortToByte_Twiddle_Method(short [] input)
        {
            int len = input.length;
            byte[] buffer = new byte[len * 2];

            for (int i = 0; i < len; i++)
            {
                buffer[i * 2] = (byte) input[i];
                buffer[i * 2 + 1] = (byte) (input[i] >> 8);
            }

            return buffer;

        }


        /**
         * Runs on the Looper of the thread that called recordStart. Each run adds one second and,
         * when a TextView was supplied, shows the total as HH:MM:SS.
         */
        Runnable timerRunnable = new Runnable() {
            @Override
            public void run() {

                    stopTimerLen = true;
                    FULL_LEN_VOICE++;
                    if (txtRecordTime != null) {
                        // FULL_LEN_VOICE counts seconds
                        int diff = FULL_LEN_VOICE;
                        int secondIn = 1;
                        int minutesIn = secondIn * 60;
                        int hoursIn = minutesIn * 60;
                        // For example, 3725 seconds gives 1 hour, remainder 125, then 2 minutes
                        // and 5 seconds, shown as 01:02:05.
                        int hours = diff / hoursIn;
                        diff %= hoursIn;
                        int minutes = diff / minutesIn;
                        int seconds = diff % minutesIn / secondIn;

                        StringBuilder sb = new StringBuilder();
                        sb.append(String.format("%02d", hours)).append(":");
                        sb.append(String.format("%02d", minutes)).append(":");
                        sb.append(String.format("%02d", seconds));

                        txtRecordTime.setText(sb.toString());

                    }

                // Reposts itself every second until recordStop removes the callback.
                mHandler.postDelayed(this, TIMER_INTERVAL_SECOND);
            }
        };


    }
