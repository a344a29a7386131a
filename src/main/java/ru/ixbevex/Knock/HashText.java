/*
 * Computes an HMAC-SHA512 of a text under a given key and returns it Base64-encoded, or null when
 * anything fails.
 */
package ru.ixbevex.Knock;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HashText {

    private static final String LOG_TAG = "MyLogs [HashText]";

    public String HashText512(String txt,String key) {
        String HashKey = null;
        try{
            Mac sha512_HMAC = Mac.getInstance("HmacSHA512");
            SecretKeySpec secret_key = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA512");
            sha512_HMAC.init(secret_key);
            // Both strings are taken as UTF-8. The 64-byte digest becomes 88 Base64 characters,
            // and DEFAULT also adds line breaks.
            HashKey = Base64.encodeToString(sha512_HMAC.doFinal(txt.getBytes("UTF-8")),Base64.DEFAULT);
        } catch (Exception e){
            Log.d(LOG_TAG,"[HashText512] Error message ["+e.getMessage()+"] ---");
        }
        return HashKey;
    }

}
