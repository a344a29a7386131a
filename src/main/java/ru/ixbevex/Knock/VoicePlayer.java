/*
 * Plays a recorded voice file on its own thread, decoding Opus packets to 16-bit PCM for an
 * AudioTrack while moving a progress bar and a remaining-time label. The file starts with a 4-byte
 * little-endian duration in seconds, read by the constructor, followed by blocks of a 4-byte
 * little-endian length and one Opus packet. run() reads blocks only while PlayVoice is true, which
 * StartPlay sets and PausePlay clears. It stops when the file has no bytes left, a length is out
 * of range, an exception reaches its outer catch or finishFlag is set, and then calls StopPlay to
 * restore the icon, close the file and free the decoder.
 */
package ru.ixbevex.Knock;

import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sun.jna.ptr.PointerByReference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import ru.ixbevex.MyKnock;

public class VoicePlayer extends Thread {

    final String LOG_TAG = "MyLogs [VoicePlayer Thread]";
    FileInputStream readTempVoiseFile = null;
    /**
     * Polled by run() on every pass; volatile so that a value set from another thread is seen.
     */
    volatile boolean finishFlag;
    ProgressBar progressBarPlay;
    TextView txtTimePlay;
    FloatingActionButton floatingActionButtonPlay;

    int progressStep = 0;
    int lenTimeOut = 0;
    long lenByteFile = 0;
    public boolean PlayVoice = false;

    private int FULL_LEN_VOICE = 0; // длина времени в файле sEC

    /**
     * One 20 ms frame at 48000 Hz mono is 960 samples, which decode turns into the 1920 bytes that
     * run() writes per packet.
     */
    int cFRAME_SIZE = 960;
    int cSAMPLE_RATE = 48000; // Hertz
    int cCHANNELS = 1; // число каналов (моно=1, стерео=2)
    int cBITRATE = 64000;
    /**
     * 5760 samples is 120 ms at 48000 Hz, the longest frame an Opus packet can carry, and this
     * sizes decode's output buffer.
     */
    int cMAX_FRAME_SIZE = 6 * 960;
    int cMAX_PACKET_SIZE = (3 * 1276);

	private PointerByReference mOpusDecode;

    public VoicePlayer(String pathFile, ProgressBar progressBar,
                       FloatingActionButton flPlayButton, TextView tTimePlay) {
        progressBarPlay = progressBar;
        floatingActionButtonPlay = flPlayButton;
        finishFlag = false;
        txtTimePlay = tTimePlay;
        create_opus_decode();

        File voiceFile = new File(pathFile);
        try {
            readTempVoiseFile = new FileInputStream(voiceFile);
        } catch (FileNotFoundException e) {
            Log.d(LOG_TAG, "[VoicePlayer] Ошибка чтения файла [" + e.getMessage() + "]");
            return; // no file: the duration stays 0, so run() ends at once through StopPlay
        }

        lenByteFile = voiceFile.length();
        byte[] buffer = new byte[4];
        try {
            Log.d(LOG_TAG, "[VoicePlayer] чтения  доступно байт [" + String.valueOf(readTempVoiseFile.available()) + "]");
            readTempVoiseFile.read(buffer, 0, 4); // читаем длину записи в секундах
            int len_voice = ByteBuffer.wrap(buffer).getInt();
            // Bytes 0A 00 00 00 read big-endian as 0x0A000000; reversed, they give 10 seconds.
            FULL_LEN_VOICE = Integer.reverseBytes(len_voice);
        } catch (IOException e) {
            Log.d(LOG_TAG, "[VoicePlayer] Ошибка чтения  [" + e.getMessage() + "]");
        }
        Log.d(LOG_TAG, "[VoicePlayer] Время записи [" + String.valueOf(FULL_LEN_VOICE) + "] сек.");
    }

    public void create_opus_decode() {
        int err = 0;
        // opus_decoder_create reports its status through errCode, which is logged after the
        // attempt whether or not it failed.
        IntBuffer errCode = IntBuffer.allocate(4);
        try {
            mOpusDecode = Opus.INSTANCE.opus_decoder_create(cSAMPLE_RATE, cCHANNELS, errCode);
            if (err < 0) {
                Log.d(LOG_TAG, "[mOpusDecode] [opus_decoder_create] err [" + errCode.get() + "]");
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "[mOpusDecode] error [" + e.getMessage() + "] err[" + errCode.get() + "]");
        }
        Log.d(LOG_TAG, "[mOpusDecode] mOpusDecode error [" + errCode.get() + "]");
    }

    public void destroy_opus_decode() {
        Opus.INSTANCE.opus_decoder_destroy(mOpusDecode);
    }

    public void setFinishFlag(Boolean finished) {
        finishFlag = finished;
    }

    public void StartPlay() {
        PlayVoice = true;
    }

    public void PausePlay() {
        PlayVoice = false;
    }


    public void StopPlay() {
        floatingActionButtonPlay.post(new Runnable() {
            @Override
            public void run() {
                Drawable drawableButtonSend = MyKnock
                        .getAppContext()
                        .getDrawable(R.drawable.ic_media_play_light);
                floatingActionButtonPlay.setForeground(drawableButtonSend);
            }
        });
        // Resetting the countdown makes the label show the whole duration again once playback
        // ends.
        lenTimeOut = FULL_LEN_VOICE;
        setUpdateTimePlay();
        // From another thread this ends run()'s loop at its next check; when called from run()
        // itself, the loop is already over.
        finishFlag = true;
        if (readTempVoiseFile != null) {
            try {
                readTempVoiseFile.close();
            } catch (IOException e) {
                Log.d(LOG_TAG, "[outputStream2] Ошибка close файла [" + e.getMessage() + "]");
            }
        }
        // Only the playback thread frees the decoder, once, after its loop: a StopPlay from another
        // thread ends the loop and leaves the decoder to it, so no decode runs on a freed decoder.
        if (Thread.currentThread() == this) destroy_opus_decode();
        Log.d(LOG_TAG, "[StopPlay] Закончили воспроизведение. закрыли файл и декодер");
    }

    private byte[] decode(byte[] packetData) {

        // Opus output is written here and the first frame_size samples are copied out, so the
        // returned array holds 2 bytes per decoded sample: 960 samples give 1920 bytes.
        ShortBuffer shortDecodeBuffer = ShortBuffer.allocate(cMAX_FRAME_SIZE);
        int frame_size = 0;

        try {
            frame_size = Opus.INSTANCE.opus_decode(mOpusDecode, packetData, packetData.length, shortDecodeBuffer, cMAX_FRAME_SIZE, 0);

        } catch (Exception e) {
            Log.d(LOG_TAG, "[decode] error = [" + e.getMessage() + "]");
        }
        // If opus_decode throws, frame_size stays 0 and an empty array is returned; a negative
        // status makes this allocation throw, which run()'s outer catch turns into StopPlay.
        final short[] shortAudioBuffer = new short[frame_size];

        shortDecodeBuffer.get(shortAudioBuffer);
        shortDecodeBuffer.flip();

        final byte playBuffer[] = ShortToByte_Twiddle_Method(shortAudioBuffer);
        shortDecodeBuffer.clear();

        return playBuffer;
    }

    /**
     * Runs on whichever thread calls updateProgresBar, which is the playback thread, unlike the
     * label and icon updates, which are posted to their views.
     */
    Runnable progressUpdater = new Runnable() {
        public void run() {
            progressBarPlay.setProgress(progressStep);
        }
    };

    public void run() {

        //  проигрывание файлов
        long lenByteFileCurr = 0;
        //  в файле на секунду помещается байтов
        long bytesPerSecond = 0;

        try {
            // A 40000-byte file of 10 seconds gives 4000 bytes per second.
            bytesPerSecond = lenByteFile / FULL_LEN_VOICE;
            final AudioTrack audioTrack;
            AudioTrack.getMinBufferSize(22050,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);

            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, 1920 * 5,
                    AudioTrack.MODE_STREAM);

            audioTrack.play();
            Log.d(LOG_TAG, "[run] Запустили плеер");
            // The inner loop breaks only after setting finishFlag, so the next pass of this loop
            // stops and releases the track; after an IOException it starts reading again.
            while (true) {
                if (finishFlag) {
                    audioTrack.stop();
                    audioTrack.release();
                    break;
                }
                if (readTempVoiseFile != null) {
                    if (progressBarPlay != null) {
                        updateProgresBar(0);
                        lenTimeOut = FULL_LEN_VOICE;
                    }

                    byte[] buffer = new byte[4];
                    int len_voice = 0;
                    byte[] byteData = new byte[48000 * 1];

                    try {
                        while (true) {

                            // No bytes left means the last block was played, so the bar is filled
                            // and playback finishes.
                            if (readTempVoiseFile.available() > 0) {
								if (PlayVoice) {

									readTempVoiseFile.read(buffer, 0, 4); // читаем длину следующего блока
									len_voice = ByteBuffer.wrap(buffer).getInt();
									int lenDataOpus = Integer.reverseBytes(len_voice);

									// byteData holds 48000 bytes, so a length outside 0 to 48000
									// ends playback instead of overrunning it; bytes 3C 00 00 00
									// give a 60-byte packet.
									if (lenDataOpus < 0 || lenDataOpus > byteData.length) {
										Log.d(LOG_TAG, "[run] Неверная длина блока [" + lenDataOpus + "]");
										finishFlag = true;
										break;
									}

									readTempVoiseFile.read(byteData, 0, lenDataOpus); // читаем данные

									byte[] byteDataForDecode;
									byteDataForDecode = new byte[lenDataOpus];
									// Copying into an exact-sized array lets decode pass the
									// packet's true length to opus_decode.
									ByteBuffer.wrap(byteData).get(byteDataForDecode);

									// обновляем ProgressBar
									lenByteFileCurr += 4 + lenDataOpus;
									// The countdown drops once per second's worth of file bytes:
									// for 40000 bytes over 10 s, the first tick comes at 40000 - 9
									// * 4000 = 4000 bytes, leaving 9 s and progress 1, and the
									// next at 8000.
									if (lenByteFileCurr >= (lenByteFile - (lenTimeOut - 1)* bytesPerSecond)) {
										try {
											lenTimeOut--;
											updateProgresBar(FULL_LEN_VOICE - lenTimeOut);
											setUpdateTimePlay();
										} catch (Exception e) {
											Log.d(LOG_TAG, "[run] Обновляем таймер ошибка [" + e.getMessage() + "]");
										}
									}

									audioTrack.write(decode(byteDataForDecode),0,1920);
								} else {
									// пауза: ждём продолжения воспроизведения
									sleep(20);
								}
							} else {
								updateProgresBar(FULL_LEN_VOICE);
								finishFlag = true;
								break;
							}
                        }

                    } catch (IOException e) {

                        Log.d(LOG_TAG, "[run] Ошибка чтения [" + e.getMessage() + "]");
                    }
                }
                sleep(20);
            }
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            Log.d(LOG_TAG, "[run] Ошибка чтения [" + sw.toString() + "]");
        }
        StopPlay();
    }

    void updateProgresBar(int progress) {
        if (progressBarPlay == null) {
        } else {
            progressStep = progress;
            progressUpdater.run();
        }
    }

    /**
     * The runnable reads lenTimeOut when the view runs it, not when it is posted, so it shows the
     * latest countdown; 3725 seconds displays as 01:02:05.
     */
    private void setUpdateTimePlay() {
        if (txtTimePlay != null) {
            txtTimePlay.post(new Runnable() {
                @Override
                public void run() {
                    String textTimePlay;
                    // The value is in seconds, so the units below are 1, 60 and
                    // 3600.
                    long secondsLeft = lenTimeOut;

                    int seconds = 1;
                    int minutes = seconds * 60;
                    int hours = minutes * 60;

                    long elapsedHours = (secondsLeft / hours);
                    secondsLeft %= hours;
                    long elapsedMinutes = secondsLeft / minutes;
                    secondsLeft %= minutes;
                    long elapsedSeconds = secondsLeft / seconds;
                    textTimePlay = String.format("%02d", elapsedHours) +
                            ":" +
                            String.format("%02d", elapsedMinutes) +
                            ":" +
                            String.format("%02d", elapsedSeconds);
                    if (txtTimePlay != null)
                        txtTimePlay.setText(textTimePlay);
                }
            });
        }
    }

    /**
     * Splits each sample low byte first: 0x1234 becomes 34 12, and -2 becomes FE FF.
     */
    private static byte[] ShortToByte_Twiddle_Method(short[] input) {
        int index;
        int iterations = input.length;
        byte[] buffer = new byte[iterations * 2];
        for (index = 0; index < iterations; index++) {
            buffer[index * 2] = (byte) (input[index]);
            buffer[index * 2 + 1] = (byte) (input[index] >> 8);
        }
        return buffer;
    }

}
