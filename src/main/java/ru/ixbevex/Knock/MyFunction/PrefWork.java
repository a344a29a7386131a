package ru.ixbevex.Knock.MyFunction;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

import ru.ixbevex.MyKnock;

/**
 * The app settings in the SharedPreferences file "knock". Threads and services build it in field
 * initialisers, before any context exists, so the preferences are resolved on first use.
 */
public class PrefWork {
    private static final String PREF_NAME = "knock";
    /**
     * The same "knock" file as ProvideBase's settings, so key names of both classes share one
     * space.
     */
    private static final String KEY_TOKEN = "Token";
    private static final String KEY_AES_KEY = "AESKey";
    private static final String KEY_AES_SALT = "AESSalt";
    private static final String KEY_AUTO_GET_IP = "AutoGetIp";
    /** Stored as a float; a number written as text is read too. */
    private static final String KEY_VOICE_K = "VoiceK";

    /** TPacketHl sends the key in a 32-byte field; AES256Cipher uses the salt as a 16-byte IV. */
    private static final int AES_KEY_LENGTH = 32;
    private static final int AES_SALT_LENGTH = 16;
    /**
     * The capture rate is k * 22050 Hz and every player plays at 22050 Hz, so 1 keeps the voice at
     * its normal speed and pitch.
     */
    private static final double DEFAULT_VOICE_K = 1.0;

    private static final String SYMBOLS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Five network threads ask for the key at start; only one of them may generate it. */
    private static final Object LOCK = new Object();

    private SharedPreferences pref;

    public PrefWork() {
    }

    private SharedPreferences getPref() {
        // Cached per instance. MyKnock.getAppContext() has to return a context by the first
        // settings call.
        if (pref == null) {
            pref = MyKnock.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
        return pref;
    }

    // токен, выданный сервером; "" до регистрации
    public String getToken() {
        String token = getPref().getString(KEY_TOKEN, "");
        return token == null ? "" : token;
    }

    public void setToken(String token) {
        // commit writes synchronously, so the value is on disk when this returns. A null token is
        // stored as "".
        getPref().edit().putString(KEY_TOKEN, token == null ? "" : token).commit();
    }

    // ключ AES создается один раз и хранится
    public String getAESKey() {
        return getOrCreate(KEY_AES_KEY, AES_KEY_LENGTH);
    }

    // соль AES создается один раз и хранится
    public String getAESSalt() {
        return getOrCreate(KEY_AES_SALT, AES_SALT_LENGTH);
    }

    /** The working key is the stored key itself; the relay derives the same value. */
    public String getRealKey(String aesKey) {
        return aesKey;
    }

    /** The working IV is the stored salt itself; the relay derives the same value. */
    public String getRealSalt(String aesSalt) {
        return aesSalt;
    }

    // 1 - получать ip сервера при старте службы
    public int getAutoGetIp() {
        // 1, getting the ip at start, while the key has never been written.
        return getPref().getInt(KEY_AUTO_GET_IP, 1);
    }

    public void setAutoGetIp(int autoGetIp) {
        getPref().edit().putInt(KEY_AUTO_GET_IP, autoGetIp).commit();
    }

    // адрес:порт, по которому LisenService.isInetOnLine проверяет связь
    public String getInetCheck() {
        // The default is read while the key is unset.
        return getPref().getString("InetCheck", "8.8.8.8:53");
    }

    /** Factor of 22050 Hz for the microphone rate; a missing or unusable value gives 1. */
    public double getVoiceK() {
        // Read through getAll because the key may hold a float or a String; getFloat on a String
        // throws ClassCastException.
        Object value = getPref().getAll().get(KEY_VOICE_K);
        double k = DEFAULT_VOICE_K;
        try {
            if (value instanceof Number) {
                k = ((Number) value).doubleValue();
            } else if (value instanceof String) {
                // Surrounding spaces are dropped: " 1.5 " reads as 1.5.
                k = Double.parseDouble(((String) value).trim());
            }
        } catch (NumberFormatException e) {
            k = DEFAULT_VOICE_K;
        }
        // A zero, negative or NaN factor would give AudioRecord an invalid rate.
        if (!(k > 0) || Double.isInfinite(k)) {
            k = DEFAULT_VOICE_K;
        }
        return k;
    }

    public void setVoiceK(double k) {
        // Stored as a float, so 1.1 reads back as about 1.100000023841858.
        getPref().edit().putFloat(KEY_VOICE_K, (float) k).commit();
    }

    private String getOrCreate(String key, int length) {
        // Check, generate and commit run under one lock, so a second thread reads the committed
        // value instead of making its own.
        synchronized (LOCK) {
            String value = getPref().getString(key, "");
            // A stored value of any other length is replaced, not only a missing one.
            if (value == null || value.length() != length) {
                StringBuilder sb = new StringBuilder(length);
                for (int i = 0; i < length; i++) {
                    // Each character is one of 62 symbols: 32 characters carry about 190 bits, 16
                    // about 95.
                    sb.append(SYMBOLS.charAt(RANDOM.nextInt(SYMBOLS.length())));
                }
                value = sb.toString();
                getPref().edit().putString(key, value).commit();
            }
            return value;
        }
    }
}
