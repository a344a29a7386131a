/*
 * liboffhands: the message codec for Knock text messages of types 31/52 (OnlyOffhands).
 *
 * It XORs the message bytes with a keystream made from the contact's key and the send time
 * (String.valueOf(DateSend)). A 64-bit FNV-1a hash of key and time seeds a xorshift64* generator.
 * XOR keeps the length (the 256-byte FMestext field and the MD5 over the plaintext need that)
 * and is its own inverse, so decode(encode(x, k, t), k, t) == x for any bytes.
 * This is a protocol codec, NOT encryption: do not rely on it for secrecy.
 * Only encodeInMess/decodeInMess are implemented; algoFromCpp/getUIDUser are never called.
 */
#include <jni.h>
#include <stdint.h>

static uint64_t fnv1a(uint64_t h, JNIEnv *env, jstring s) {
    if (s == NULL) return h;
    const char *p = (*env)->GetStringUTFChars(env, s, NULL);
    if (p == NULL) return h;
    for (const unsigned char *c = (const unsigned char *)p; *c; c++) {
        h ^= *c;
        h *= 0x100000001b3ULL;
    }
    (*env)->ReleaseStringUTFChars(env, s, p);
    return h;
}

static jbyteArray xor_stream(JNIEnv *env, jbyteArray in, jstring key, jstring time) {
    if (in == NULL) return NULL;
    uint64_t s = fnv1a(0xcbf29ce484222325ULL, env, key);
    s ^= 0xff; s *= 0x100000001b3ULL;          /* separator: ("ab","c") != ("a","bc") */
    s = fnv1a(s, env, time);
    if (s == 0) s = 0x9e3779b97f4a7c15ULL;     /* xorshift needs a non-zero state */

    jsize n = (*env)->GetArrayLength(env, in);
    jbyteArray out = (*env)->NewByteArray(env, n);
    if (out == NULL) return NULL;              /* OutOfMemoryError is pending */
    jbyte *b = (*env)->GetByteArrayElements(env, in, NULL);
    if (b == NULL) return NULL;
    for (jsize i = 0; i < n; i++) {
        s ^= s >> 12; s ^= s << 25; s ^= s >> 27;
        b[i] ^= (jbyte)((s * 0x2545f4914f6cdd1dULL) >> 56);
    }
    (*env)->SetByteArrayRegion(env, out, 0, n, b);
    (*env)->ReleaseByteArrayElements(env, in, b, JNI_ABORT);  /* leave the input unchanged */
    return out;
}

JNIEXPORT jbyteArray JNICALL
Java_ru_ixbevex_Knock_MyFunction_OnlyOffhands_encodeInMess(JNIEnv *env, jobject self,
        jbyteArray toDecode, jstring hash, jstring compKey) {
    (void)self;
    return xor_stream(env, toDecode, hash, compKey);
}

JNIEXPORT jbyteArray JNICALL
Java_ru_ixbevex_Knock_MyFunction_OnlyOffhands_decodeInMess(JNIEnv *env, jobject self,
        jbyteArray toDecode, jstring hash, jstring compKey) {
    (void)self;
    return xor_stream(env, toDecode, hash, compKey);
}
