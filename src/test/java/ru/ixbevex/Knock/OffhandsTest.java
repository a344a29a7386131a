/*
 * Encodes a UTF-8 sentence and all 256 byte values with OnlyOffhands under one 32-character key
 * and one time string. It then checks the result against the input, against decoding, and against
 * encodings and decodings that use a changed key or time.
 */
package ru.ixbevex.Knock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.ixbevex.Knock.MyFunction.OnlyOffhands;

/** The liboffhands codec (types 31/52): keeps the length, undoes itself, depends on key and time. */
@RunWith(RobolectricTestRunner.class)
public class OffhandsTest {

    @Test
    public void codecRoundTripsAndDependsOnKeyAndTime() {
        OnlyOffhands codec = new OnlyOffhands();
        byte[] text = "Привет, как дела? Тук-тук 42".getBytes(StandardCharsets.UTF_8);
        // Taken before encoding so the next assert can show encodeInMess leaves its argument as it
        // was.
        byte[] copy = text.clone();
        String key = "0123456789abcdef0123456789abcdef";
        String time = String.valueOf(45678.51234567);

        byte[] coded = codec.encodeInMess(text, key, time);
        assertArrayEquals("input left unchanged", copy, text);
        assertEquals(text.length, coded.length);
        assertFalse(Arrays.equals(text, coded));
        assertArrayEquals(text, codec.decodeInMess(coded, key, time));

        byte[] otherKey = codec.encodeInMess(text, "0123456789abcdef0123456789abcdeX", time);
        // This time string differs from the one above only in its last digit, and the key on the
        // line before differs only in its last character.
        byte[] otherTime = codec.encodeInMess(text, key, String.valueOf(45678.51234568));
        assertFalse(Arrays.equals(coded, otherKey));
        assertFalse(Arrays.equals(coded, otherTime));
        assertFalse(Arrays.equals(text, codec.decodeInMess(coded, "fedcba9876543210fedcba9876543210", time)));
        assertFalse(Arrays.equals(text, codec.decodeInMess(coded, key, String.valueOf(45679.0))));

        // Any bytes, including zeros and the full 256-byte field.
        byte[] all = new byte[256];
        // The cast wraps 128 to 255 into -128 to -1, so every byte value appears once.
        for (int i = 0; i < all.length; i++) all[i] = (byte) i;
        assertArrayEquals(all, codec.decodeInMess(codec.encodeInMess(all, key, time), key, time));
        assertEquals(0, codec.encodeInMess(new byte[0], key, time).length);
    }
}
