/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding, in a Base64 string form and a raw
 * byte form. Each call builds a fresh Cipher: the key string's bytes are the AES key and the salt
 * string's bytes are the IV, so decrypt needs the same pair that encrypt used. On Android,
 * getBytes() uses UTF-8, so encrypt(String) yields the Base64 of what encrypt(byte[]) gives for
 * the text's bytes, and decrypt(String) reverses it. listProvider separately lists every algorithm
 * registered by the installed security providers.
 */
package ru.ixbevex.Knock.MyFunction;

import android.util.Base64;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256Cipher {

    /**
     * PKCS5 padding rounds the output up to whole 16-byte blocks: 5 bytes of input give 16 bytes
     * of ciphertext, and exactly 16 bytes give 32.
     */
    private static final String cypherInstance = "AES/CBC/PKCS5Padding";
    private static final String secretKeyInstance = "PBCQohuQJA076Ddo992UnhNDE-GGL-SY";
    /**
     * This value and keySize are read only by getRaw, not by the four encrypt and decrypt methods.
     */
    private static final int pswdIterations = 1000;
    private static final int keySize = 256;
    private static SecureRandom random = new SecureRandom();

    public static String encrypt(String textToEncrypt, String keyAES256, String saltAES256) throws Exception {
        byte[] salt = saltAES256.getBytes();
        byte[] keyBytesString = keyAES256.getBytes();

        // AES accepts only 16, 24 or 32 key bytes; any other length makes cipher.init throw
        // InvalidKeyException. A 32-character ASCII key selects AES-256.
        SecretKeySpec skeySpec = new SecretKeySpec(keyBytesString, "AES");

        Cipher cipher = Cipher.getInstance(cypherInstance);
        // CBC needs a 16-byte IV, so the salt string must encode to exactly 16 bytes, or init
        // throws InvalidAlgorithmParameterException.
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(salt));

        // Base64.DEFAULT inserts line breaks every 76 characters and a trailing newline. decrypt
        // uses the same flag, so it accepts that text unchanged.
        return Base64.encodeToString(cipher.doFinal(textToEncrypt.getBytes()), Base64.DEFAULT);
    }

    public static byte[] encrypt(byte[] byteToEncrypt, String keyAES256, String saltAES256) throws Exception {

        byte[] salt = saltAES256.getBytes();
        byte[] keyBytesString = keyAES256.getBytes();

        SecretKeySpec skeySpec = new SecretKeySpec(keyBytesString, "AES");
        Cipher cipher = Cipher.getInstance(cypherInstance);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(salt));
        byte[] encrypted = cipher.doFinal(byteToEncrypt);
        return encrypted;
    }

    public static String decrypt(String textToDecrypt, String keyAES256, String saltAES256) throws Exception {
        byte[] salt = saltAES256.getBytes();
        byte[] keyBytesString = keyAES256.getBytes();
        // Malformed Base64 makes decode throw IllegalArgumentException, which the throws clause
        // passes on to the caller.
        byte[] encryted_bytes = Base64.decode(textToDecrypt, Base64.DEFAULT);

        SecretKeySpec skeySpec = new SecretKeySpec(keyBytesString, "AES");
        Cipher cipher = Cipher.getInstance(cypherInstance);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(salt));

        // A wrong key or salt usually fails here with BadPaddingException rather than returning
        // garbage.
        byte[] decrypted = cipher.doFinal(encryted_bytes);

        return new String(decrypted, "UTF-8");
    }

    /**
     * The input must be whole 16-byte blocks of ciphertext, such as the output of encrypt(byte[]).
     */
    public static byte[] decrypt(byte[] byteToDecrypt, String keyAES256, String saltAES256) throws Exception {
        byte[] keyBytesString = keyAES256.getBytes();
        byte[] salt = saltAES256.getBytes();

        SecretKeySpec skeySpec = new SecretKeySpec(keyBytesString, "AES");
        Cipher cipher = Cipher.getInstance(cypherInstance);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(salt));
        byte[] decrypted = cipher.doFinal(byteToDecrypt);

        return decrypted;
    }

    /**
     * Derives key bytes from a password and salt with SecretKeyFactory under the algorithm name in
     * secretKeyInstance, using 1000 iterations and a 256-bit output. A failure is printed, and an
     * empty array is returned instead.
     */
    private static byte[] getRaw(String plainText, String salt) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance(secretKeyInstance);
            KeySpec spec = new PBEKeySpec(plainText.toCharArray(), salt.getBytes(), pswdIterations, keySize);
            return factory.generateSecret(spec).getEncoded();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return new byte[0];
    }

    /**
     * Builds one line for every provider, service type and algorithm triple. Each line is numbered
     * by provider, by service type within that provider, and by algorithm within that type.
     */
    public List<String> listProvider() {
        Provider[] p = Security.getProviders();
        List<String> resultList = new ArrayList<>();

        for (int i = 0; i < p.length; i++) {

            Set<Object> ks = p[i].keySet();

            Set<String> servicetypes = new TreeSet<String>();

            Iterator<Object> it = ks.iterator();
            while (it.hasNext())
            {
                // get services
                String k = it.next().toString();
                // Attribute entries such as "Cipher.AES SupportedModes" carry a space, and keeping
                // only the text before it reduces them to the plain service key.
                k = k.split(" ")[0];

                if (k.startsWith("Alg.Alias."))
                {
                    // strip the alias prefix
                    k = k.substring(10);
                }

                // "Alg.Alias.Cipher.X" is first stripped to "Cipher.X", and the text before its
                // first dot, "Cipher", becomes the service type. Each key is expected to contain a
                // dot.
                servicetypes.add(k.substring(0, k.indexOf('.')));
            }

            // The counter restarts at 1 for each provider. TreeSet iteration is alphabetical, so
            // the numbers follow sorted order.
            int s = 1;  // SERVICE #
            String result = null;
            for (String stype : servicetypes)
            {
                Set<String> algorithms = new TreeSet<String>();

                // get algorithms from service
                it = ks.iterator();
                while (it.hasNext())
                {
                    String k = it.next().toString();
                    k = k.split(" ")[0];

                    if (k.startsWith(stype + "."))
                    {
                        algorithms.add(k.substring(stype.length() + 1));
                    }

                    else if (k.startsWith("Alg.Alias." + stype + "."))
                    {
                        // The offset skips the 10 characters of "Alg.Alias.", then the type, then
                        // the dot: for "Alg.Alias.Cipher.X" that is 6 + 11 = 17, leaving "X".
                        algorithms.add(k.substring(stype.length() + 11));
                    }
                }

                int a = 1;  // ALGORITHM #
                for (String algkey : algorithms)
                {
                    // A sample line is "[П#1:P][С#2:Cipher][А#3:AES]" followed by a newline.
                    result = "[П#" + (1 + i) + ":" + p[i].getName() + "]" +
                            "[С#" + s + ":" + stype + "]" +
                            "[А#" + a + ":" + algkey + "]\n";
                    a++;
                    resultList.add(result);
                }
                s++;
            }

        }
        return resultList;
    }

}
