/*
 * Stand-in for the native libraries of the ZBar Java binding (libiconv.so and libzbarjni.so),
 * which no registry serves. Knock's QrCodeReadFile calls System.loadLibrary("iconv") and
 * System.loadLibrary("zbarjni") in a static block; the Java stand-in in net/sourceforge/zbar
 * decodes through zxing and needs no native code, so both libraries are built from this one
 * empty file only so that those loads succeed on the JVM. Nothing here is ever called.
 */
void knock_zbar_stub_unused(void) {}
