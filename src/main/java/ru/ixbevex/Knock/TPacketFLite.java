/*
 * Builds and parses a fixed 149-byte little-endian packet. It has a packet number, a total count,
 * a send time, a type byte and four 32-byte length-prefixed fields, FUidm, FMD5, FOpenId and
 * FDest, with no message body. The setters fill the fields, and SetDateSend stamps the current
 * local time as days after 30.12.1899 plus the fraction of the day. GetByteBuffer writes the
 * fields in wire order, SetByteBuffer reads the same order back, and getDatePacket rebuilds a Date
 * from the stored time.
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

public class TPacketFLite {
    /**
     * Packet number and total count, kept as ordinary ints and byte-reversed only at the wire.
     */
    int numpack;
    int sumpack;
    byte typepack;
    /**
     * Each Len field holds the UTF-8 byte count of the unpadded value, cast to a byte, so counts
     * of 128 or more read back negative.
     */
    byte LenUid;
    byte[] FUidm;
    byte LenMD5;
    byte[] FMD5;
    /**
     * Declared here but sent third, right after the two counters. GetByteBuffer's order, not the
     * order of these declarations, fixes the layout.
     */
    double DateSend;
    byte LenOpenId;
    byte[] FOpenId;
    byte LenDest;
    byte[] FDest;

    public TPacketFLite(){
        numpack=0;
        sumpack=0;
        FUidm=new byte[32];
        FMD5=new byte[32];
        FOpenId=new byte[32];
        // These widths match GetByteBuffer, so a fresh object serializes as 149 zero bytes.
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

        // At 18:00 local time, 64800/86400 adds 0.75 to the whole-day count.
        this.DateSend = daysBetween(date2,date) +((double)(hhh+mmm+sss)/86400);
    }

    public void setNumpack(int knumpack){
        this.numpack = knumpack;
    }
    public void setSumpack(int ksumpack){
        this.sumpack = ksumpack;
    }
    public int getNumpack(){return this.numpack;}
    public int getSumpack(){return this.sumpack;}



    /**
     * The array is replaced with exactly the encoded bytes. GetByteBuffer writes 32 of them, so
     * the string must encode to at least 32 bytes.
     */
    public void SetFUidm(String txt){
        this.FUidm=txt.getBytes(StandardCharsets.UTF_8);
        this.LenUid=(byte)this.FUidm.length;
    }
    /**
     * Has the same 32-byte requirement as SetFUidm, since no padding is added.
     */
    public void SetFMD5(String txt){
        this.FMD5 = txt.getBytes(StandardCharsets.UTF_8);
        this.LenMD5 = (byte)this.FMD5.length;
    }

    public void SetFOpenId(String txt){
        this.FOpenId=txt.getBytes(StandardCharsets.UTF_8);
        this.LenOpenId=(byte)this.FOpenId.length;   //длина поля
        // Shorter strings gain two NULs per pass: "abc" takes 29 passes and ends at 61 bytes, of
        // which the first 32 go out.
        if (txt.length()<32){for (int i =txt.length();i<32;i++){txt=txt+'\0'+'\0';}}  //дополнение массива байт
        this.FOpenId=txt.getBytes(StandardCharsets.UTF_8);
    }
    public void SetFDest(String txt){
        this.FDest=txt.getBytes(StandardCharsets.UTF_8);
        this.LenDest=(byte)this.FDest.length;   //длина поля
        if (txt.length()<32){for (int i =txt.length();i<32;i++){txt=txt+'\0'+'\0';}}  //дополнение массива байт
        this.FDest=txt.getBytes(StandardCharsets.UTF_8);
    }

    public byte[] GetByteBuffer (){
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        // The counters are reversed only for the write, so calling GetByteBuffer twice emits the
        // same little-endian bytes and the fields keep their values.
        byteBuffer.write(ByteBuffer.allocate(4).putInt(Integer.reverseBytes(this.numpack)).array(), 0, 4);
        byteBuffer.write(ByteBuffer.allocate(4).putInt(Integer.reverseBytes(this.sumpack)).array(), 0, 4);

        // Written lowest byte first by toByteArray, so 1.0 appears as 00 00 00 00 00 00 F0 3F.
        byteBuffer.write(TPacketFLite.toByteArray(this.DateSend),0,8);
        byteBuffer.write(this.typepack);
        byteBuffer.write(this.LenUid);
        byteBuffer.write(this.FUidm,0,32);
        byteBuffer.write(this.LenMD5);
        byteBuffer.write(this.FMD5,0,32);
        byteBuffer.write(this.LenOpenId);
        byteBuffer.write(this.FOpenId,0,32);
        byteBuffer.write(this.LenDest);
        // The last field; the packet ends after these 32 bytes, at 149 in total.
        byteBuffer.write(this.FDest,0,32);
        return byteBuffer.toByteArray();
    }

    public void SetByteBuffer(byte[] mbytes){
        // The stream and the target of every read are the same array. Each chunk lands only on
        // bytes already consumed, so later fields are still read from the original data.
        ByteArrayInputStream byteBuffer= new ByteArrayInputStream(mbytes);
        byteBuffer.read(mbytes,0,4);
        // getInt reads big-endian; the reversal that follows turns wire bytes 02 00 00 00 into 2.
        this.numpack=(ByteBuffer.wrap(mbytes)).getInt();
        this.numpack=Integer.reverseBytes(this.numpack);
        byteBuffer.read(mbytes,0,4);
        this.sumpack=(ByteBuffer.wrap(mbytes)).getInt();
        this.sumpack=Integer.reverseBytes(this.sumpack);
        byteBuffer.read(mbytes,0,8);
        this.DateSend=TPacketFLite.toDouble((ByteBuffer.wrap(mbytes)).array());
        byteBuffer.read(mbytes,0,1);this.typepack=(ByteBuffer.wrap(mbytes)).get();
        byteBuffer.read(mbytes,0,1);this.LenUid=(ByteBuffer.wrap(mbytes)).get();
        // get copies as many bytes as FUidm holds, 32 with the constructor's array.
        byteBuffer.read(mbytes,0,32);(ByteBuffer.wrap(mbytes)).get(this.FUidm);
        byteBuffer.read(mbytes,0,1);this.LenMD5=(ByteBuffer.wrap(mbytes)).get();
        byteBuffer.read(mbytes,0,32);(ByteBuffer.wrap(mbytes)).get(this.FMD5);
        byteBuffer.read(mbytes,0,1);this.LenOpenId=(ByteBuffer.wrap(mbytes)).get();
        byteBuffer.read(mbytes,0,32);(ByteBuffer.wrap(mbytes)).get(this.FOpenId);
        byteBuffer.read(mbytes,0,1);this.LenDest=(ByteBuffer.wrap(mbytes)).get();
        byteBuffer.read(mbytes,0,32);(ByteBuffer.wrap(mbytes)).get(this.FDest);
    }

    public static byte[] toByteArray(double value) { //добываем масив байт из double, младший байт первым
        byte[] bytes = new byte[8];
        long lng = Double.doubleToLongBits(value);
        for (int i = 0; i < 8; i++) {
            // Bits 8k to 8k+7 of the long end up at index k, which puts the low byte first.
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
        // Only the first eight bytes are read; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        for (int i = start; i < (start+len); i++) {
            tmp[cnt] = bytes[i];
            cnt++;
        }
        long accum = 0;
        int i = 0;
        for ( int shiftBy = 0; shiftBy < 64; shiftBy += 8 ) {
            // Byte i is placed at bit 8*i, undoing toByteArray exactly.
            accum |= ( (long)( tmp[i] & 0xff ) ) << shiftBy;
            i++;
        }
        return Double.longBitsToDouble(accum);
    }

    public String getFOpenIdString(){
        String txt = new String(this.FOpenId, StandardCharsets.UTF_8);
        // trim strips the NUL padding, along with any leading or trailing spaces in the value
        // itself.
        return txt.trim();
    }
    public String getFUidmString(){
        String txt = new String(this.FUidm, StandardCharsets.UTF_8);
        return txt.trim();
    }
    public String getFMD5String(){
        String txt = new String(this.FMD5, StandardCharsets.UTF_8);
        return txt.trim();
    }
    public String getFDestString(){
        String txt = new String(this.FDest, StandardCharsets.UTF_8);
        return txt.trim();
    }

    /**
     * Reads DateSend back as SetDateSend wrote it: whole days after 30.12.1899, then the fraction
     * of the day, in the local time zone.
     */
    public Date getDatePacket(){
        double myDouble = DateSend;
        Calendar cal = Calendar.getInstance();
        cal.clear();
        // The lenient Calendar carries the overflow: 45000.25 becomes day 45030 of December 1899
        // with 21600 seconds, giving 06:00 local time on the date that far ahead.
        cal.set(1899, Calendar.DECEMBER, 30 + (int) myDouble, 0, 0, (int) Math.round((myDouble - (int) myDouble) * 86400));
        Date itemDate= cal.getTime();
        return  itemDate;
    }

    public int daysBetween(Date d1, Date d2){
        // Local clock times are compared, so a zone offset that differs from the 1899 one, or
        // daylight saving, moves no date back a day.
        TimeZone tz = TimeZone.getDefault();
        // The milliseconds are divided by 86400000 and truncated, so only complete days count.
        return (int)( (d2.getTime() + tz.getOffset(d2.getTime()) - d1.getTime() - tz.getOffset(d1.getTime())) / (1000 * 60 * 60 * 24));
    }
}
