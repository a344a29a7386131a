/*
 * Plays raw 16-bit mono PCM at 22050 Hz on the voice-call stream from its own thread. Another
 * thread hands over chunks with setData, the run loop takes and writes each one, and
 * setFinishFlag(true) ends the loop, after which the track is stopped and released.
 */
package ru.ixbevex.Knock;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

// Воспроизведение аудио
public class RecievePlayer extends Thread{
    private Context contextPalyer;
    final String LOG_TAG = "MyLogs [RecievePlayer Thread]";
    /**
     * Starts as 7680 zero bytes, so the first pass plays 3840 samples, about 0.17 s of silence,
     * before any received chunk.
     */
    byte[] data_real = new byte[7680];
    /**
     * Volatile so the run loop sees a flag set by another thread.
     */
    volatile boolean finishFlag;

    public RecievePlayer(Context context) {
        contextPalyer = context;
        finishFlag = false;
    }
    public void setFinishFlag(Boolean finished){
        finishFlag=finished;
    }
    public synchronized void setData(byte[] dataReceive){
        data_real=dataReceive;
    }
    @Override
    public void run() {
        try {
            int bufferSize=AudioTrack.getMinBufferSize(22050, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // Buffer is twice the reported minimum; in stream mode audio arrives through the write
            // calls below.
            AudioTrack aTrack= new AudioTrack(AudioManager.STREAM_VOICE_CALL, 22050, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,bufferSize*2, AudioTrack.MODE_STREAM);
            aTrack.play();
            aTrack.setPlaybackRate(22050);
            // Each chunk handed over by setData is taken once and written; a chunk replaced
            // before this loop takes it is never played, one set during a write is taken next.
            while(!finishFlag) {
                byte[] data;
                synchronized (this) { data = data_real; data_real = null; }
                if (data != null) {
                    aTrack.write(data, 0, data.length);
                } else {
                    // Polls every 20 ms while no chunk is waiting.
                    sleep(20);
                }
            }
            aTrack.stop();
            aTrack.release();
        }
        catch  (Exception e) {
            // Any failure, including an interrupt during sleep, ends playback and logs the full
            // stack trace.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            Log.e("Error", sw.toString());
        }
    }
}
