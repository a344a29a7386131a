/*
 * Holds one packet's header fields and four fixed-width text blocks, and converts them to and from
 * a flat byte image. The setters fill each text block and its length byte, and SetDateSend stamps
 * the send time. GetByteBuffer writes the fields in declaration order, and SetByteBuffer reads
 * them back in that same order. The image is two little-endian ints, a little-endian double and a
 * type byte, then four pairs of a length byte and a block of 64, 64, 32 and 32 bytes, 213 bytes in
 * all.
 */
package ru.ixbevex.Knock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TPacketV {
    int numpack = 0;
    int sumpack = 0;
    /**
     * Day count with the time of day as its fraction, sent as 8 little-endian bytes by
     * toByteArray.
     */
    double DateSend;
    byte typepack;
    /**
     * UTF-8 byte count of the unpadded text, kept as a signed byte, so counts of 128 to 255 read
     * back negative and 256 reads as 0.
     */
    byte LenUid;
    byte[] FUidm = new byte[64];    // txt string
    byte LenUidRoom;
    byte[] FUidRoom = new byte[64]; // txt string
    byte LenOutc;
    byte[] FOutc = new byte[32];    // txt string
    byte LenDest;
    byte[] FDest = new byte[32];    // txt string

    /**
     * Decimal number of days since 30/12/1899 *
     */
    public void SetDateSend(Date DTnow) {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
        Date date2 = null;
        try {
            date2 = sdf.parse("30121899");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int hhh = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 3600;
        int mmm = Calendar.getInstance().get(Calendar.MINUTE) * 60;
        int sss = Calendar.getInstance().get(Calendar.SECOND);
        // Whole days come from daysBetween, which drops the part of a day that the current time
        // adds, and the seconds since midnight put it back as a fraction; at 18:00:00 that adds
        // 64800 / 86400 = 0.75.
        DateSend = daysBetween(date2, date) + (hhh + mmm + sss) / 86400.0;
    }

    public void setNumpack(int numpack) {
        this.numpack = numpack;
    }

    public void setSumpack(int sumpack) {
        this.sumpack = sumpack;
    }

    public int getNumpack() {
        return this.numpack;
    }

    public int getSumpack() {
        return this.sumpack;
    }

    public void SetFUidm(String txt) {
        FUidm = txt.getBytes(StandardCharsets.UTF_8);
        // The length is taken before padding, so it counts only the text's own UTF-8 bytes.
        LenUid = (byte) FUidm.length;
        // Padding appends two NUL characters per missing character, so a 3-character ASCII text
        // gains 122 NULs and becomes 125 bytes; any text shorter than 64 characters ends longer
        // than its 64-byte block, of which only the first 64 bytes are sent.
        if (txt.length() < 64) {
            for (int i = txt.length(); i < 64; i++) {
                txt = txt + "\0\0";
            }
        }
        FUidm = txt.getBytes(StandardCharsets.UTF_8);
    }

    public void SetFUidRoom(String txt) {
        FUidRoom = txt.getBytes(StandardCharsets.UTF_8);
        LenUidRoom = (byte) FUidRoom.length;
        if (txt.length() < 64) {
            for (int i = txt.length(); i < 64; i++) {
                txt = txt + "\0\0";
            }
        }
        FUidRoom = txt.getBytes(StandardCharsets.UTF_8);
    }

    public void SetFOutc(String txt) {
        FOutc = txt.getBytes(StandardCharsets.UTF_8);
        LenOutc = (byte) FOutc.length;
        // The check is against 32 but the loop runs to 64, so a 2-character ASCII text gains 124
        // NULs and becomes 126 bytes, while a text of 32 or more characters stays unpadded and
        // already fills the 32-byte block.
        if (txt.length() < 32) {
            for (int i = txt.length(); i < 64; i++) {
                txt = txt + "\0\0";
            }
        }
        FOutc = txt.getBytes(StandardCharsets.UTF_8);
    }

    public void SetFDest(String txt) {
        FDest = txt.getBytes(StandardCharsets.UTF_8);
        LenDest = (byte) FDest.length;
        if (txt.length() < 32) {
            for (int i = txt.length(); i < 64; i++) {
                txt = txt + "\0\0";
            }
        }
        FDest = txt.getBytes(StandardCharsets.UTF_8);
    }

    // получение в Byte Buffer

    public byte[] GetByteBuffer() {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        // Byte order is reversed so that putInt, which is big-endian, emits little-endian; the
        // fields keep their values, so calling this twice writes the same bytes.
        // отправляем номер пакета
        byteBuffer.write(ByteBuffer.allocate(4).putInt(Integer.reverseBytes(this.numpack)).array(), 0, 4);
        // отправляем количество пакетов
        byteBuffer.write(ByteBuffer.allocate(4).putInt(Integer.reverseBytes(this.sumpack)).array(), 0, 4);
        // отправляем время когда был отправлен физически
        byteBuffer.write(toByteArray(this.DateSend), 0, 8);
        byteBuffer.write(this.typepack);
        byteBuffer.write(this.LenUid);
        byteBuffer.write(this.FUidm, 0, 64);
        byteBuffer.write(this.LenUidRoom);
        byteBuffer.write(this.FUidRoom, 0, 64);
        byteBuffer.write(this.LenOutc);
        byteBuffer.write(this.FOutc, 0, 32);
        byteBuffer.write(this.LenDest);
        byteBuffer.write(this.FDest, 0, 32);
        return byteBuffer.toByteArray();
    }

        // получение в Byte Buffer из массива байтов

    public void SetByteBuffer(byte mbytes[]) {
        // The input array doubles as scratch space: each field is copied from the stream to index
        // 0 of mbytes and parsed from there, replacing bytes the stream has already passed; mbytes
        // must hold the full 213-byte image.
        ByteArrayInputStream byteBuffer = new ByteArrayInputStream(mbytes);
        byteBuffer.read(mbytes, 0, 4);
        // A wrapped buffer reads big-endian, so reverseBytes restores the little-endian value that
        // GetByteBuffer wrote.
        numpack = ByteBuffer.wrap(mbytes).getInt();
        numpack = Integer.reverseBytes(this.numpack);
        byteBuffer.read(mbytes, 0, 4);
        this.sumpack = ByteBuffer.wrap(mbytes).getInt();
        this.sumpack =Integer.reverseBytes(this.sumpack);
        byteBuffer.read(mbytes, 0, 8);
        this.DateSend = toDouble(ByteBuffer.wrap(mbytes).array());
        byteBuffer.read(mbytes, 0, 1);
        this.typepack = ByteBuffer.wrap(mbytes).get();
        byteBuffer.read(mbytes, 0, 1);
        this.LenUid = ByteBuffer.wrap(mbytes).get();
        byteBuffer.read(mbytes, 0, 64);
        // get copies FUidm.length bytes from the front; in a fresh packet that array is 64 long,
        // matching the block just read.
        ByteBuffer.wrap(mbytes).get(this.FUidm);
        byteBuffer.read(mbytes, 0, 1);
        this.LenUidRoom = ByteBuffer.wrap(mbytes).get();
        byteBuffer.read(mbytes, 0, 64);
        ByteBuffer.wrap(mbytes).get(this.FUidRoom);
        byteBuffer.read(mbytes, 0, 1);
        this.LenOutc = ByteBuffer.wrap(mbytes).get();
        byteBuffer.read(mbytes, 0, 32);
        ByteBuffer.wrap(mbytes).get(this.FOutc);
        byteBuffer.read(mbytes, 0, 1);
        this.LenDest = ByteBuffer.wrap(mbytes).get();
        byteBuffer.read(mbytes, 0, 32);
        ByteBuffer.wrap(mbytes).get(this.FDest);
    }

    /**
     * Byte k holds bits 8k to 8k+7, so the result is little-endian: 1.0, whose bits are
     * 0x3FF0000000000000, becomes 00 00 00 00 00 00 F0 3F.
     */
    public static byte[] toByteArray(double value) {
        byte[] bytes = new byte[8];
        long lng = Double.doubleToLongBits(value);
        for (int i = 0; i < 8; i++) {
            bytes[7 - i] = (byte) ((lng >> ((7 - i) * 8)) & 0xff);
        }
        return bytes;
    }

    /**
     * Reverses toByteArray: the first eight bytes are taken least significant first, byte i
     * shifted left by 8i, and the 64 bits are reinterpreted as a double; the array needs at least
     * eight bytes.
     */
    public static double toDouble(byte[] bytes) {
        int start = 0; // offset
        int len = 8;
        int i = 0;
        int cnt = 0;
        byte[] tmp = new byte[len];
        for (i = start; i < (start + len); i++) {
            tmp[cnt] = bytes[i];
            cnt++;
        }
        long accum = 0;
        i = 0;
        for (int shiftBy = 0; shiftBy < 64; shiftBy += 8) {
            accum |= ((long) (tmp[i] & 0xff)) << shiftBy;
            i++;
        }
        return Double.longBitsToDouble(accum);
    }

    /**
     * Returns d2 minus d1 in whole days; for 30 Dec 1899 00:00 and 1 Jan 1900 18:00 local time the
     * span is 2.75 days and the result is 2.
     */
    public int daysBetween(Date d1, Date d2) {
        // Integer division truncates toward zero.
        // Local clock times are compared, so a zone offset that differs from the 1899 one, or
        // daylight saving, moves no date back a day.
        TimeZone tz = TimeZone.getDefault();
        return (int) ((d2.getTime() + tz.getOffset(d2.getTime()) - d1.getTime() - tz.getOffset(d1.getTime())) / (1000 * 60 * 60 * 24));
    }
}
