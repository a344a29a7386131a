package ru.ixbevex.Knock;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.ptr.PointerByReference;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * JNA binding to libopus, with only the calls the recorders and players make. Encoder and decoder
 * states are opaque pointers held in a PointerByReference. opus_encoder_create takes its error
 * pointer as an int: the callers always pass 0, which goes in as NULL, so no error is written back.
 */
public interface Opus extends Library {
    /**
     * Loaded when the interface is first used. Without libopus on the device, that first use fails
     * with UnsatisfiedLinkError.
     */
    Opus INSTANCE = Native.load("opus", Opus.class);

    /**
     * These values must equal the libopus constants; the library receives them as plain ints.
     */
    int OPUS_APPLICATION_VOIP = 2048;
    int OPUS_SET_BITRATE_REQUEST = 4002;
    int OPUS_SET_COMPLEXITY_REQUEST = 4010;

    PointerByReference opus_encoder_create(int Fs, int channels, int application, int error);

    // Variadic in C; the single int argument is passed like a fixed one on the Android ABIs.
    int opus_encoder_ctl(PointerByReference st, int request, int value);

    /**
     * Returns the packet length in bytes, at most max_data_bytes, or a negative libopus error
     * code.
     */
    int opus_encode(PointerByReference st, ShortBuffer pcm, int frame_size, ByteBuffer data, int max_data_bytes);

    void opus_encoder_destroy(PointerByReference st);

    PointerByReference opus_decoder_create(int Fs, int channels, IntBuffer error);

    /**
     * frame_size is samples per channel. Returns decoded samples per channel or a negative error
     * code.
     */
    int opus_decode(PointerByReference st, byte[] data, int len, ShortBuffer pcm, int frame_size, int decode_fec);

    void opus_decoder_destroy(PointerByReference st);

    String opus_get_version_string();
}
