/*
 * Builds and parses a fixed 144-byte little-endian packet. The packet holds a packet number, a
 * send time, a type byte, and three text fields of 64, 32 and 32 bytes, each preceded by a length
 * byte. The setters fill the fields, and SetDateSend stamps the current local time as whole days
 * after 30.12.1899 plus the fraction of the day. GetByteBuffer writes every field in that fixed
 * order at full width, and SetByteBuffer reads the same layout back. The get...String methods
 * decode the text fields with their padding trimmed.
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

public class TPacketA {
    /**
     * Packet number, held as a normal int and byte-reversed only when written or read.
     */
    int numpack;
    double DateSend;
    byte typepack;
    /**
     * UTF-8 byte count of the unpadded value, stored as a signed byte, so a 200-byte value would
     * be stored as -56.
     */
    byte LenUidRoom;
    byte[] FUidRoom;
    byte LenOpenId;
    byte[] FOpenId;
    byte LenDest;
    byte[] FDest;

    public TPacketA(){
        numpack=0;
        // These sizes equal the widths that GetByteBuffer writes and SetByteBuffer copies, so a
        // new object serializes as 144 zero bytes before any setter runs.
        FUidRoom=new byte[64];
        FOpenId=new byte[32];
        FDest=new byte[32];
    }

    public void SetDateSend(Date DTnow){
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

        int h1=Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int m1=Calendar.getInstance().get(Calendar.MINUTE);
        int s1=Calendar.getInstance().get(Calendar.SECOND);

        int hhh=h1*3600;
        int mmm=m1*60;
        int sss=s1;

        // The day count is added to the elapsed part of today. At 06:00 local time, 6*3600 = 21600
        // seconds, and 21600/86400 gives a fraction of 0.25.
        this.DateSend = daysBetween(date2,date) +((double)(hhh+mmm+sss)/86400);
    }

    public void setNumpack(int knumpack){
        this.numpack = knumpack;
    }
    public int getNumpack(){return this.numpack;}

    public void SetFUidRoom(String txt){
        this.FUidRoom=txt.getBytes(StandardCharsets.UTF_8);
        this.LenUidRoom=(byte)this.FUidRoom.length;   //длина поля
        // Padding runs only for strings under 64 chars and adds two NULs per pass. "abc" takes 61
        // passes and becomes 125 bytes; GetByteBuffer sends the first 64, while LenUidRoom keeps
        // 3.
        if (txt.length()<64){for (int i =txt.length();i<64;i++){txt=txt+'\0'+'\0';}}
        this.FUidRoom=txt.getBytes(StandardCharsets.UTF_8);
    }
    public void SetFOpenId(String txt){
        this.FOpenId=txt.getBytes(StandardCharsets.UTF_8);
        this.LenOpenId=(byte)this.FOpenId.length;   //длина поля
        // This loop also counts to 64, so "abc" again becomes 125 bytes, of which only the first
        // 32 are sent. A string of 32 chars or more is left unpadded, since it already encodes to
        // at least 32 bytes.
        if (txt.length()<32){for (int i =txt.length();i<64;i++){txt=txt+'\0'+'\0';}}
        this.FOpenId=txt.getBytes(StandardCharsets.UTF_8);
    }
    public void SetFDest(String txt){
        this.FDest=txt.getBytes(StandardCharsets.UTF_8);
        this.LenDest=(byte)this.FDest.length;   //длина поля
        if (txt.length()<32){for (int i =txt.length();i<64;i++){txt=txt+'\0'+'\0';}}
        this.FDest=txt.getBytes(StandardCharsets.UTF_8);
    }

    public byte[] GetByteBuffer(){
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        // The byte-reversed numpack goes to putInt (big-endian), which emits little-endian bytes.
        // The field keeps its value, so a second call writes the same bytes.
        byteBuffer.write(ByteBuffer.allocate(4).putInt(Integer.reverseBytes(this.numpack)).array(), 0, 4);
        // toByteArray puts the lowest byte first. For example, 1.0 (bits 0x3FF0000000000000) goes
        // out as 00 00 00 00 00 00 F0 3F.
        byteBuffer.write(TPacketA.toByteArray(this.DateSend),0,8);
        byteBuffer.write(this.typepack);
        byteBuffer.write(this.LenUidRoom);
        // Each field is written at full width, so the arrays must hold at least 64, 32 and 32
        // bytes; the constructor sizes and the setters' padding both give that.
        byteBuffer.write(this.FUidRoom,0,64);
        byteBuffer.write(this.LenOpenId);
        byteBuffer.write(this.FOpenId,0,32);
        byteBuffer.write(this.LenDest);
        byteBuffer.write(this.FDest,0,32);
        return byteBuffer.toByteArray();
    }

    public String getFOpenIdString(){
        String txt = new String(this.FOpenId, StandardCharsets.UTF_8);
        // trim drops every char up to U+0020 at both ends, which removes the NUL padding but also
        // any leading or trailing spaces in the value.
        return txt.trim();
    }
    public String getFUidRoomString(){
        String txt = new String(this.FUidRoom, StandardCharsets.UTF_8);
        return txt.trim();
    }
    public String getFDestString(){
        String txt = new String(this.FDest, StandardCharsets.UTF_8);
        return txt.trim();
    }

    public void SetByteBuffer(byte[] mbytes){
        // The stream reads from the same array that each chunk is copied into. Every copy lands in
        // bytes the stream has already passed, so later fields still come from the original data.
        ByteArrayInputStream byteBuffer= new ByteArrayInputStream(mbytes);
        byteBuffer.read(mbytes,0,4);
        // getInt reads big-endian, and reversing restores the little-endian value: bytes 01 00 00
        // 00 give 0x01000000, which becomes 1.
        this.numpack=(ByteBuffer.wrap(mbytes)).getInt();
        this.numpack=Integer.reverseBytes(this.numpack);
        byteBuffer.read(mbytes,0,8);
        this.DateSend=TPacketA.toDouble((ByteBuffer.wrap(mbytes)).array());
        byteBuffer.read(mbytes,0,1);
        this.typepack=(ByteBuffer.wrap(mbytes)).get();
        byteBuffer.read(mbytes,0,1);
        this.LenUidRoom=(ByteBuffer.wrap(mbytes)).get();
        // The get below copies as many bytes as FUidRoom currently holds, which is 64 with the
        // constructor's array.
        byteBuffer.read(mbytes,0,64);
        (ByteBuffer.wrap(mbytes)).get(this.FUidRoom);
        byteBuffer.read(mbytes,0,1);
        this.LenOpenId=(ByteBuffer.wrap(mbytes)).get();
        byteBuffer.read(mbytes,0,32);
        (ByteBuffer.wrap(mbytes)).get(this.FOpenId);
        byteBuffer.read(mbytes,0,1);
        this.LenDest=(ByteBuffer.wrap(mbytes)).get();
        byteBuffer.read(mbytes,0,32);
        (ByteBuffer.wrap(mbytes)).get(this.FDest);
    }

    public static byte[] toByteArray(double value) { //добываем масив байт из double, младший байт первым
        byte[] bytes = new byte[8];
        long lng = Double.doubleToLongBits(value);
        for (int i = 0; i < 8; i++) {
            // Index 7-i receives the bits shifted down by (7-i)*8, so index k always holds bits 8k
            // to 8k+7.
            bytes[7 - i] = (byte) ((lng >> ((7 - i) * 8)) & 0xff);
        }
        return bytes;
    }

    public static double toDouble(byte[] bytes) {
// собираем double из 8 байт, младший байт первым
        int start = 0;
        int len = 8;//sizeof(double);
        int cnt = 0;
        byte[] tmp = new byte[len];
        // Only the first eight bytes are used; an array shorter than eight throws
        // ArrayIndexOutOfBoundsException here.
        for (int i = start; i < (start+len); i++) {
            tmp[cnt] = bytes[i];
            cnt++;
        }
        long accum = 0;
        int i = 0;
        for ( int shiftBy = 0; shiftBy < 64; shiftBy += 8 ) {
            accum |= ( (long)( tmp[i] & 0xff ) ) << shiftBy;
            i++;
        }
        return Double.longBitsToDouble(accum);
    }

    public int daysBetween(Date d1, Date d2){
        // Local clock times are compared, so a zone offset that differs from the 1899 one, or
        // daylight saving, moves no date back a day.
        TimeZone tz = TimeZone.getDefault();
        // Integer division drops any partial day. With d2 at 18:00 five days after d1's midnight,
        // 5.75 days of milliseconds give 5.
        return (int)( (d2.getTime() + tz.getOffset(d2.getTime()) - d1.getTime() - tz.getOffset(d1.getTime())) / (1000 * 60 * 60 * 24));
    }
}
