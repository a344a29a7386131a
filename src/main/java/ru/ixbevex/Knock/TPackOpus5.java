/*
 * Holds two Opus frames of up to 236 bytes each, together with their lengths. It converts them to
 * and from a 480-byte layout made of two little-endian int lengths followed by both 236-byte frame
 * arrays.
 */
package ru.ixbevex.Knock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class TPackOpus5 {
    // единичный пакет в данном случае 236 байт, в структуре два пакета с их длинами

    int plen1;
    int plen2;
    int plen3;

    byte[] pack1 = new byte[236]; // 236 size пакета
    byte[] pack2 = new byte[236]; // 236 size пакета


    public int getPlen1() {
        return plen1;
    }
    public int getPlen2() {
        return plen2;
    }
    public byte[] getPack1() {
        return pack1;
    }
    public byte[] getPack2() {
        return pack2;
    }

    /**
     * Stores the length and zero-fills the rest of the 236-byte array; input longer than 236 bytes
     * makes arraycopy throw.
     */
    public void setPack1(byte[] pack1) {
        plen1=pack1.length;
        System.arraycopy(pack1, 0, this.pack1, 0, pack1.length);

        if (pack1.length<236) {
            // обнулим если контент меньше ожидаемого пакета
            for (int i=pack1.length;i<236;i++) {
                this.pack1[i]= 0;
            }
        }
    }

    public void setPack2(byte[] pack2) {
        plen2=pack2.length;
        System.arraycopy(pack2, 0, this.pack2, 0, pack2.length);
        if (pack2.length<236) {
            // обнулим если контент меньше ожидаемого пакета
            for (int i=pack2.length;i<236;i++) {
                this.pack2[i]= 0;
            }
        }
    }

    /**
     * Writes plen1 and plen2 little-endian by swapping their bytes and then writing them
     * big-endian: 100 becomes 0x64000000 and is written as 64 00 00 00. The swapped values are
     * stored back into the fields.
     */
    public byte[] GetByteBuffer() {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        // длины хранятся в полях уже с переставленными байтами
        plen1 = Integer.reverseBytes(getPlen1());
        plen2 = Integer.reverseBytes(getPlen2());
        byteBuffer.write(ByteBuffer.allocate(4).putInt(plen1).array(), 0, 4);
        byteBuffer.write(ByteBuffer.allocate(4).putInt(plen2).array(), 0, 4);
        byteBuffer.write(pack1, 0, pack1.length);
        byteBuffer.write(pack2, 0, pack2.length);

        return byteBuffer.toByteArray();
    }

    /**
     * Each read copies the next bytes of the stream to the front of mbytes, which is then read
     * from index 0, so the caller's array is overwritten. It needs at least 480 bytes to fill both
     * frames.
     */
    public void SetByteBuffer(byte[] mbytes) {
        ByteArrayInputStream byteBuffer = new ByteArrayInputStream(mbytes);

        byteBuffer.read(mbytes, 0, 4);
        plen1 = ByteBuffer.wrap(mbytes).getInt();
        plen1 = Integer.reverseBytes(plen1);

        byteBuffer.read(mbytes, 0, 4);
        plen2 = ByteBuffer.wrap(mbytes).getInt();
        plen2 = Integer.reverseBytes(plen2);

        byteBuffer.read(mbytes, 0, 236);
        ByteBuffer.wrap(mbytes).get(pack1);
        byteBuffer.read(mbytes, 0, 236);
        ByteBuffer.wrap(mbytes).get(pack2);

    }
}
