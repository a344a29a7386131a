/*
 * Computes MD5 digests of a file, a byte array or a UTF-8 string and returns them as 32 lowercase
 * hex characters. The first three methods format each digest byte with %02x. md5Custom instead
 * goes through BigInteger and pads with leading zeros. Each call creates its own MessageDigest, so
 * an instance holds no state besides the log tag.
 */
package ru.ixbevex.Knock.MyFunction;

import android.os.Build;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Full {
    private static final String LOG_TAG="MyLogs [MD5File]";

    public String GetMd5File(String fileForMd5){
        String md5hashstring="";
        MessageDigest md=null;
        try{
            md = MessageDigest.getInstance("MD5");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // Reads in 1 KB chunks, so a large file is never held in memory whole.
                // Try-with-resources closes the stream on every exit.
                try (InputStream fis = new FileInputStream(fileForMd5)) {
                    byte[] buffer = new byte[1024];
                    int nread;
                    while ((nread = fis.read(buffer)) != -1) {
                        md.update(buffer, 0, nread);
                    }
                }
            }
        }catch(IOException e){
            Log.e(LOG_TAG, "[GetMd5File] Ошибюка ["+e.getMessage()+"]");
            // A file that could not be read whole has no hash.
            return md5hashstring;
        }catch(NoSuchAlgorithmException e){
            Log.e(LOG_TAG, "[GetMd5File] Ошибюка выбора алгоритма ["+e.getMessage()+"]");
        }
        byte[] mdbytes = md.digest();
        for (byte b : mdbytes) {
            // %02x keeps two digits per byte: 0x0a gives "0a" and the byte -1 gives "ff", so a
            // 16-byte digest becomes 32 characters.
            md5hashstring += String.format("%02x", b);
        }
        return md5hashstring;
    }

    public String GetMd5Byte(byte[] bytebuffer){
        String md5hashstring="";
        MessageDigest md=null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(bytebuffer, 0, bytebuffer.length);
        }catch(NoSuchAlgorithmException e){
            Log.e(LOG_TAG, "[GetMd5Byte] Ошибка выбора алгоритма ["+e.getMessage()+"]");
        }
        byte[] mdbytes = md.digest();
        for (byte b : mdbytes) {
            md5hashstring += String.format("%02x", b);
        }
        return md5hashstring;
    }

    public String GetMd5Str(String textMd5){
        String md5hashstring="";
        MessageDigest md=null;
        try {
            // UTF-8 fixes the byte form, so a non-ASCII letter such as "é" is hashed as two bytes
            // on every platform.
            byte[] bytebuffer=textMd5.getBytes("UTF-8");
            md = MessageDigest.getInstance("MD5");
            md.update(bytebuffer,0, bytebuffer.length);
        }catch(NoSuchAlgorithmException e){
            Log.e(LOG_TAG, "[GetMd5Byte] Ошибка выбора алгоритма ["+e.getMessage()+"]");
        }catch(UnsupportedEncodingException e){
            Log.e(LOG_TAG, "[GetMd5Byte] Ошибка текста["+e.getMessage()+"]");
        }
        byte[] mdbytes = md.digest();
        for (byte b : mdbytes) {
            md5hashstring += String.format("%02x", b);
        }
        return md5hashstring;
    }

    public String md5Custom(byte[] bytetohash) {
        byte[] digest=new byte[0];
        try {
            // Create MD5 Hash
            MessageDigest messageDigest = MessageDigest .getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(bytetohash);
            digest = messageDigest.digest();
        }catch (NoSuchAlgorithmException e){
            Log.e(LOG_TAG, "[md5Custom] error ["+e.getMessage()+"]");
        }
        // Signum 1 reads the digest as a positive number. toString(16) then drops leading zeros,
        // so a digest starting 00 1f yields only 30 digits.
        BigInteger bigInt = new BigInteger(1, digest);
        String md5Hex = bigInt.toString(16);

        // Pads back to 32 characters. An empty digest from the failure path becomes 32 zeros.
        while( md5Hex.length() < 32 ){
            md5Hex = "0" + md5Hex;
        }

        return md5Hex;
    }
}
