package ru.ixbevex.Knock.host;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A device's sound hardware under the host, for HostActions and for tests that drive the app
 * themselves: a microphone that plays a WAV file (looping or once, then silence) at the pace the
 * app reads it, a speaker that writes what the app plays to a WAV file (22050 Hz mono 16 bit,
 * other rates resampled, pauses kept) at the pace a device plays it, a default ringtone for
 * RingtoneManager, and a finger that drags a view. Without a microphone file the microphone
 * gives silence, paced as well, so that a recorder's reader never spins.
 */
public final class HostDevices {
    /**
     * The speaker file's rate; sine() writes at it, and the mic assumes it until mic() reads a
     * file's own rate.
     */
    public static final int SPEAKER_RATE = 22050;
    private static volatile short[] micSamples = new short[0];
    private static volatile int micRate = SPEAKER_RATE;
    private static volatile boolean micLoop;
    /**
     * Counts frames handed to recorders, shared by every AudioRecord, so two recorders reading at
     * once split one stream between them.
     */
    private static volatile long micPos;
    private static Speaker speaker;

    private HostDevices() { }

    /** Installs the microphone, the speaker pacing and the default ringtone (Robolectric resets them after each test). */
    public static synchronized void install(Context app) {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
                return readMic(record, b, off, len);
            }

            @Override
            public int readInShortArray(short[] s, int off, int len, boolean blocking) {
                // Reads as little-endian bytes and converts, so both read paths share one position
                // and one pace; n / 2 drops nothing since readMic returns whole frames.
                byte[] b = new byte[len * 2];
                int n = readMic(record, b, 0, b.length);
                ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s, off, n / 2);
                return n / 2;
            }
        });
        ShadowAudioTrack.addAudioDataListener(HostDevices::played);
        ringtone(app);
        String file = System.getProperty("knock.speaker");
        if (file != null) speaker(file);
    }

    // ---- microphone ----

    /** The microphone hears this WAV (16-bit PCM, its first channel), looping or once. */
    public static void mic(String wav, boolean loop) throws IOException {
        byte[] f = Files.readAllBytes(new File(wav).toPath());
        ByteBuffer bb = ByteBuffer.wrap(f).order(ByteOrder.LITTLE_ENDIAN);
        // Chunks start after the 12-byte "RIFF", size, "WAVE" preamble; each chunk has an 8-byte
        // id and size header.
        int rate = 0, channels = 1, p = 12;
        short[] s = null;
        while (p + 8 <= f.length) {
            int id = bb.getInt(p), size = bb.getInt(p + 4);
            if (id == 0x20746d66) { // "fmt "
                channels = bb.getShort(p + 10);
                rate = bb.getInt(p + 12);
                if (bb.getShort(p + 22) != 16) throw new IOException(wav + ": not 16-bit PCM");
            } else if (id == 0x61746164) { // "data"
                // Clamped to the bytes actually present, then counted in frames: 1000 data bytes
                // in stereo give 250 frames.
                int n = Math.min(size, f.length - p - 8) / 2 / channels;
                s = new short[n];
                // The stride skips the other channels of each frame, so only the first channel is
                // kept.
                for (int i = 0; i < n; i++) s[i] = bb.getShort(p + 8 + i * 2 * channels);
            }
            // Chunks are padded to an even length; an odd size is followed by one pad byte.
            p += 8 + size + (size & 1);
        }
        // Both a "fmt " and a "data" chunk are required; the old microphone stays as it was on any
        // failure.
        if (rate == 0 || s == null) throw new IOException(wav + ": not a WAV file");
        micRate = rate;
        micLoop = loop;
        micPos = 0;
        // The samples are set last, after rate, loop and position.
        micSamples = s;
    }

    /** A sine of hz at amplitude amp (of 32767), seconds long, as a 16-bit mono WAV file. */
    public static void sine(String wav, int hz, double amp, double seconds) throws IOException {
        // Samples at SPEAKER_RATE: 1 s gives 22050 samples, 44100 data bytes.
        int n = (int) (seconds * SPEAKER_RATE);
        ByteBuffer b = ByteBuffer.allocate(n * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < n; i++) b.putShort((short) Math.round(amp * 32767 * Math.sin(2 * Math.PI * hz * i / SPEAKER_RATE)));
        try (RandomAccessFile f = new RandomAccessFile(wav, "rw")) {
            // Truncates, so a longer earlier file leaves no tail behind the new data.
            f.setLength(0);
            f.write(header(SPEAKER_RATE, n * 2));
            f.write(b.array());
        }
    }

    /** Fills b with the next samples (resampled to the recorder's rate), as fast as a device records. */
    static int readMic(AudioRecord record, byte[] b, int off, int len) {
        int rate = record.getSampleRate(), ch = record.getChannelCount();
        // A len that is not a whole number of frames leaves its remainder unwritten, and the count
        // returned excludes it.
        int frames = len / 2 / ch;
        short[] s = micSamples;
        ByteBuffer out = ByteBuffer.wrap(b, off, len).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < frames; i++) {
            // Picks the source sample at or before the recorder's time. A 44100 Hz file read at
            // 22050 Hz takes every second sample. micPos counts recorder frames, so a recorder
            // with another rate lands elsewhere in the file.
            long k = micPos++ * micRate / rate;
            short v = 0;
            // An empty file, or a one-shot file past its end, gives silence.
            if (s.length > 0 && (micLoop || k < s.length)) v = s[(int) (k % s.length)];
            // Mono source: every channel of a frame gets the same value.
            for (int c = 0; c < ch; c++) out.putShort(v);
        }
        // Blocks as long as the frames last on a device: 1024 frames at 44100 Hz sleep 23 ms. This
        // pacing keeps a reading loop from spinning.
        sleep(frames * 1000L / rate);
        return frames * 2 * ch;
    }

    // ---- speaker ----

    /** From now on what the app plays goes to this WAV file, which is valid after every write. */
    public static synchronized void speaker(String wav) {
        try {
            // The old file's header is already current after its last write, so closing leaves it
            // valid.
            if (speaker != null) speaker.file.close();
            speaker = new Speaker(wav);
        } catch (IOException e) {
            throw new KnockHost.Fail("speaker " + wav + ": " + e.getMessage());
        }
        KnockHost.say("speaker " + new File(wav).getAbsolutePath());
    }

    static final class Speaker {
        final RandomAccessFile file;
        final long t0 = System.nanoTime();
        long samples;

        Speaker(String wav) throws IOException {
            File f = new File(wav).getAbsoluteFile();
            f.getParentFile().mkdirs();
            file = new RandomAccessFile(f, "rw");
            file.setLength(0);
            // An empty but valid WAV until the first write.
            file.write(header(SPEAKER_RATE, 0));
        }

        /** Appends pcm (mono, SPEAKER_RATE), after silence for the time nothing was played. */
        void write(short[] pcm) throws IOException {
            // Position the clock has reached since creation, in output samples.
            long now = (System.nanoTime() - t0) * SPEAKER_RATE / 1_000_000_000L;
            // Gaps up to 0.1 s (2205 samples) are not padded, so write jitter adds no clicks. A
            // longer pause is filled with silence up to now.
            long pad = now - samples > SPEAKER_RATE / 10 ? now - samples : 0;
            // A new buffer is zero-filled, so skipping pad samples leaves them silent.
            ByteBuffer b = ByteBuffer.allocate((int) (pad + pcm.length) * 2).order(ByteOrder.LITTLE_ENDIAN);
            b.position((int) pad * 2);
            for (short v : pcm) b.putShort(v);
            file.seek(file.length());
            file.write(b.array());
            samples += b.capacity() / 2;
            file.seek(0);
            // Rewriting the header after every append keeps the file playable if the run is
            // killed.
            file.write(header(SPEAKER_RATE, samples * 2));
        }
    }

    /** When each track has played what it was given (ms, wall clock), for the pace of writes. */
    private static final Map<AudioTrack, Long> playedUntil = new WeakHashMap<>();

    /** An AudioTrack write: to the speaker file, then the writer waits as a full device buffer makes it. */
    static void played(AudioTrack track, byte[] data, AudioFormat format) {
        int rate = format.getSampleRate(), ch = Math.max(1, format.getChannelCount());
        // Only 16-bit PCM is written and paced; any other encoding, or a track without a rate,
        // returns at once.
        if (format.getEncoding() != AudioFormat.ENCODING_PCM_16BIT || rate <= 0) return;
        int frames = data.length / 2 / ch;
        // The same lock as speaker(), so the file is not swapped during a write.
        synchronized (HostDevices.class) {
            if (speaker != null) {
                ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                // Output length in SPEAKER_RATE samples: 1024 frames at 44100 Hz give 512.
                short[] out = new short[(int) ((long) frames * SPEAKER_RATE / rate)];
                for (int i = 0; i < out.length; i++) {
                    // Nearest earlier input frame; the channels are averaged to mono in an int,
                    // which cannot overflow for a few 16-bit values.
                    int k = (int) ((long) i * rate / SPEAKER_RATE), sum = 0;
                    for (int c = 0; c < ch; c++) sum += in.getShort((k * ch + c) * 2);
                    out[i] = (short) (sum / ch);
                }
                try {
                    speaker.write(out);
                } catch (IOException e) {
                    KnockHost.say("speaker: " + e.getMessage());
                }
            }
        }
        long now = System.nanoTime() / 1_000_000, wait;
        synchronized (playedUntil) {
            // Queued audio extends from the later of now and the track's previous end; an idle
            // track starts again from now. 4410 frames at 44100 Hz add 100 ms.
            long until = Math.max(now, playedUntil.getOrDefault(track, now)) + frames * 1000L / rate;
            playedUntil.put(track, until);
            wait = until - now - 100; // a device's track buffer holds about 100 ms
        }
        // The writer blocks only while more than about 100 ms is queued, as a full device buffer
        // would make it.
        if (wait > 0) sleep(wait);
    }

    static byte[] header(int rate, long dataBytes) {
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.putInt(0x46464952).putInt((int) (36 + dataBytes)).putInt(0x45564157); // RIFF size WAVE
        // "fmt " chunk: PCM (1), one channel, byte rate rate * 2, block align 2, 16 bits.
        h.putInt(0x20746d66).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16);
        h.putInt(0x61746164).putInt((int) dataBytes);
        return h.array();
    }

    /**
     * What a 16-bit mono WAV holds over the given seconds that end 1 s before its end: the
     * root-mean-square level (0..1) and the frequency (Hz, from zero crossings while it sounds).
     */
    public static double[] level(String wav, double seconds) throws IOException {
        byte[] f = Files.readAllBytes(new File(wav).toPath());
        ByteBuffer b = ByteBuffer.wrap(f).order(ByteOrder.LITTLE_ENDIAN);
        // Assumes the 44-byte header that header() writes: the rate is at byte 24, the samples
        // from byte 44.
        int rate = b.getInt(24), n = (f.length - 44) / 2;
        // The window ends 1 s before the end. For 10 s at 22050 Hz and seconds = 2: n = 220500, z
        // = 198450, a = 154350.
        int z = Math.max(0, n - rate), a = (int) Math.max(0, z - seconds * rate);
        double sum = 0;
        int crossings = 0, sounding = 0; // the frequency counts the samples that are not silence
        for (int i = a; i < z; i++) {
            short v = b.getShort(44 + i * 2);
            sum += Math.pow(v / 32768.0, 2);
            if (v != 0) sounding++;
            // Compares with the previous sample (2 bytes earlier); the window's first sample has
            // none. Zero counts as positive.
            if (i > a && (v >= 0) != (b.getShort(42 + i * 2) >= 0)) crossings++;
        }
        // Two crossings make one cycle, over the sounding time. A 440 Hz tone gives 880 crossings
        // per 22050 sounding samples. An empty window gives {0, 0}.
        return z > a ? new double[] {Math.sqrt(sum / (z - a)), crossings / 2.0 * rate / Math.max(1, sounding)} : new double[2];
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the caller.
            Thread.currentThread().interrupt();
        }
    }

    // ---- ringtone ----

    /** A default ringtone (a short tone file) that RingtoneManager finds and MediaPlayer can play. */
    static void ringtone(Context app) {
        try {
            File f = new File(app.getFilesDir(), "ringtone.wav");
            // A 1 s tone at 660 Hz and 0.3 of full scale.
            sine(f.getPath(), 660, 0.3, 1);
            Uri uri = Uri.fromFile(f);
            RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, uri);
            // Duration 1000 ms matches the 1 s file.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), info);
            // The same media is registered under the file URI, the default-ringtone URI and the
            // plain path, since a player may be given any of them.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)), info);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), info);
        } catch (IOException e) {
            KnockHost.say("ringtone: " + e.getMessage());
        }
    }

    // ---- finger ----

    /** A finger presses the middle of v, moves by (dx, dy) in steps and lifts. */
    public static void drag(View v, int dx, int dy) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(v, t, t, MotionEvent.ACTION_DOWN, x, y);
        // Five moves 16 ms apart, then the lift at 100 ms.
        for (int i = 1; i <= 5; i++) touch(v, t, t + i * 16, MotionEvent.ACTION_MOVE, x + dx * i / 5f, y + dy * i / 5f);
        touch(v, t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private static void touch(View v, long down, long time, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
