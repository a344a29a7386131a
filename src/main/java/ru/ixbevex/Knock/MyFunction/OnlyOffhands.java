/*
 * Loads the native library "offhands" once, at class initialisation. All four native methods are
 * implemented there.
 */
package ru.ixbevex.Knock.MyFunction;

public class OnlyOffhands {
    static {
        System.loadLibrary("offhands");
    }
    public native String algoFromCpp(String str);
    public native byte[] encodeInMess(byte[] toDecode,String hash,String compKey);
    public native byte[] decodeInMess(byte[] toDecode,String hash,String compKey);
    public native String getUIDUser();
}
