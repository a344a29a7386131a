// Stand-in for Knock's relay server (the real one is not available), written from the client's
// code for local runs and tests; loopback only.
// Wire.java: the byte layouts of TPacketHl (67 B), TPacketSys (108 B) and the routing fields of
// TPacketF/TPacketFLite and TPacketA, the 32-byte token prefix and the client's AES
// (AES/CBC/PKCS5Padding, key = 32 ASCII chars, IV = 16 ASCII chars).
package knock.relay;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.TimeZone;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Wire {
    private Wire() {
    }

    /** Client-to-server packets other than the clear hellos start with the token, ASCII, NUL-filled. */
    static final int TOKEN = 32;

    // TPacketHl: [LenOpenID][FOpenID 32][LenSysTxt][FSysTxt 32][typepack]
    static final int HL = 67, HL_OPENID = 1, HL_SYSTXT = 34, HL_TYPE = 66;
    // TPacketSys: [LenOpenID][FOpenID 32][LenSysDest][FSysDest 32][LenSysTxt][FSysTxt 32][DateSend 8][typepack]
    static final int SYS = 108, SYS_OPENID = 1, SYS_DEST = 34, SYS_TXT = 67, SYS_DATE = 99, SYS_TYPE = 107;
    // TPacketF (406 B) / TPacketFLite (149 B + file bytes): typepack at 16, FOpenId (sender) at 84, FDest at 117
    static final int F_MIN = 149, F_TYPE = 16, F_OPENID = 84, F_DEST = 117;
    // TPacketA (144 B; call audio adds a 480-byte TPackOpus5): typepack at 12, FOpenId (sender) at 79, FDest at 112
    static final int A = 144, OPUS = 480, A_TYPE = 12, A_OPENID = 79, A_DEST = 112;

    /** A 67-byte TPacketHl, every field NUL-padded. */
    static byte[] hello(String openId, String sysTxt, int type) {
        byte[] p = new byte[HL];
        put(p, HL_OPENID, openId);
        put(p, HL_SYSTXT, sysTxt);
        p[HL_TYPE] = (byte) type;
        return p;
    }

    /** A 108-byte TPacketSys with the current DateSend. */
    static byte[] sys(String openId, String dest, String txt, int type) {
        byte[] p = new byte[SYS];
        put(p, SYS_OPENID, openId);
        put(p, SYS_DEST, dest);
        put(p, SYS_TXT, txt);
        // OLE date (days since 1899-12-30, local time), IEEE double little-endian, as TPacketSys.
        long now = System.currentTimeMillis();
        double ole = (now + TimeZone.getDefault().getOffset(now)) / 86_400_000.0 + 25569.0;
        ByteBuffer.wrap(p, SYS_DATE, 8).order(ByteOrder.LITTLE_ENDIAN).putDouble(ole);
        p[SYS_TYPE] = (byte) type;
        return p;
    }

    /** Writes Len (UTF-8 byte count) at off-1 and the text, NUL-padded, into the 32 bytes at off. */
    private static void put(byte[] p, int off, String text) {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        int n = Math.min(b.length, 32);
        p[off - 1] = (byte) n;
        System.arraycopy(b, 0, p, off, n);
    }

    /** A 32-byte text field read the way the client reads it: new String(field).trim(). */
    static String text(byte[] p, int off) {
        return new String(p, off, 32, StandardCharsets.UTF_8).trim();
    }

    /** A 32-byte field cut to its Len byte (at off-1); falls back to text() if Len is out of range. */
    static String exact(byte[] p, int off) {
        int n = p[off - 1];
        return n >= 1 && n <= 32 ? new String(p, off, n, StandardCharsets.UTF_8) : text(p, off);
    }

    /** The token prefix of a client-to-server datagram. */
    static String token(byte[] d) {
        int n = 0;
        while (n < TOKEN && d[n] != 0) n++;
        return new String(d, 0, n, StandardCharsets.US_ASCII);
    }

    /**
     * The sender uid inside a plaintext that came to port: TPacketSys (108 B), TPacketA on the audio
     * ports, TPacketF/FLite on the others (by port: an FLite can be as long as a TPacketA with audio).
     */
    static String sender(int port, byte[] plain) {
        if (plain.length == SYS) return text(plain, SYS_OPENID);
        boolean audio = port == KnockRelay.AUDIO_IN || port == KnockRelay.AUDIO_OUT;
        if (audio) return plain.length >= A ? text(plain, A_OPENID) : "";
        return plain.length >= F_MIN ? text(plain, F_OPENID) : "";
    }

    /** The typepack of a plaintext the relay answers with: TPacketHl, TPacketSys or TPacketA (144 B). */
    static int type(byte[] plain) {
        return plain.length == A ? plain[A_TYPE] : plain[plain.length - 1];
    }

    static byte[] encrypt(String key, String salt, byte[] plain) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, key, salt).doFinal(plain);
    }

    static byte[] decrypt(String key, String salt, byte[] data, int from) throws Exception {
        return cipher(Cipher.DECRYPT_MODE, key, salt).doFinal(Arrays.copyOfRange(data, from, data.length));
    }

    private static Cipher cipher(int mode, String key, String salt) throws Exception {
        // PrefWork.getRealKey/getRealSalt are identities, so the raw strings are the AES key and IV.
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(salt.getBytes(StandardCharsets.UTF_8)));
        return c;
    }

    static String shortTok(String token) {
        if (token.isEmpty()) return "(none)";
        return token.length() > 8 ? token.substring(0, 8) + "…" : token;
    }
}
