/*
 * Builds and parses a fixed 406-byte little-endian message packet. The packet holds a packet
 * number, a total count, a send time and a type byte, followed by five length-prefixed fields:
 * FUidm, FMD5, FOpenId and FDest at 32 bytes each, then a 256-byte message body. The setters fill
 * the fields, taking the body either from a string or from raw bytes, and SetDateSend stamps the
 * current local time as days after 30.12.1899 plus the day fraction. GetByteBuffer writes
 * everything in that order, and SetByteBuffer reads it back. getDatePacket turns the stored time
 * into a Date, and the get...String methods return the text with its padding trimmed.
 */
package ru.ixbevex.Knock;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TPacketF {
    double DateSend;
    int numpack;
    /**
     * Total count, byte-reversed on the wire in the same way as numpack.
     */
    int sumpack;
    byte typepack;
    byte LenUid;
    byte[] FUidm;
    byte LenMD5;
    byte[] FMD5;
    byte LenOpenId;
    byte[] FOpenId;
    byte LenDest;
    byte[] FDest;
    /**
     * UTF-8 byte count cast to a byte: a full 256-byte body stores 0, and a 200-byte body stores
     * -56.
     */
    byte LenMestext;
    byte[] FMestext;

    /**
     * Tag for the android.util.Log lines written by SetByteBuffer.
     */
    final String LOG_TAG = "MyLogs [TPacketF]";

    public TPacketF(){
        numpack=0;
        sumpack=0;
        FUidm=new byte[32];
        FMD5=new byte[32];
        FOpenId=new byte[32];
        FDest=new byte[32];
        // These sizes match the widths GetByteBuffer writes, so a new object serializes as 406
        // zero bytes.
        FMestext=new byte[256];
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

        // Whole days plus the elapsed fraction of today; 12:00 local adds 43200/86400 = 0.5.
        DateSend=daysBetween(date2,date)+((double)(hhh+mmm+sss)/86400);
    }

    public void setNumpack(int knumpack){
        this.numpack=knumpack;
    }
    public void setSumpack(int ksumpack){
        this.sumpack=ksumpack;
    }
    public int getNumpack(){
        return this.numpack;
    }
    public int getSumpack(){
        return this.sumpack;
    }



    /**
     * Unlike the padded setters, this stores exactly the encoded bytes. GetByteBuffer writes 32
     * bytes from the array, so the string must encode to at least 32 bytes, and only the first 32
     * are sent.
     */
    public void SetFUidm(String txt){
        FUidm = txt.getBytes(StandardCharsets.UTF_8);
        LenUid = (byte)FUidm.length;
    }
    /**
     * Follows the same rule as SetFUidm: at least 32 encoded bytes, of which only the first 32 are
     * sent.
     */
    public void SetFMD5(String txt){
        FMD5 = txt.getBytes(StandardCharsets.UTF_8);
        LenMD5 = (byte)FMD5.length;
    }
    public void SetFOpenId(String txt){
        FOpenId = txt.getBytes(StandardCharsets.UTF_8);
        LenOpenId = (byte)FOpenId.length;   //длина поля
        // Here the loop stops at 32: "abc" takes 29 passes, gains 58 NULs and becomes 61 bytes, of
        // which the first 32 are sent.
        if (txt.length()<32){for (int i =txt.length();i<32;i++){txt=txt+'\0'+'\0';}}  //дополнение массива байт
        FOpenId = txt.getBytes(StandardCharsets.UTF_8);
    }
    public void SetFDest(String txt){
        FDest = txt.getBytes(StandardCharsets.UTF_8);
        LenDest = (byte)FDest.length;   //длина поля
        if (txt.length()<32){for (int i =txt.length();i<32;i++){txt=txt+'\0'+'\0';}}  //дополнение массива байт
        FDest = txt.getBytes(StandardCharsets.UTF_8);
    }
    public void SetFMestext(String txt){
        FMestext = txt.getBytes(StandardCharsets.UTF_8);
        LenMestext = (byte) txt.getBytes(StandardCharsets.UTF_8).length;    //длина поля
        // "hello" takes 251 passes and grows to 507 bytes, of which GetByteBuffer sends the first
        // 256.
        if (txt.length()<256){for (int i =txt.length();i<256;i++){txt=txt+'\0'+'\0';}}  //дополнение массива байт
        FMestext = txt.getBytes(StandardCharsets.UTF_8);
    }

    public void SetFMestextByte(byte[] messbyte){
        // Copies into the current FMestext array in place, so messbyte must be no longer than that
        // array (256 bytes after the constructor). The rest up to index 255 is then zeroed, so
        // bytes left from an earlier body are not sent.
        System.arraycopy( messbyte, 0, FMestext, 0, messbyte.length );
        LenMestext = (byte)messbyte.length;    //длина поля
        if (messbyte.length<256){for (int i =messbyte.length;i<256;i++){FMestext[i]=0;}}  //дополнение массива байт
    }

    public byte[] GetByteBuffer (){
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        // putInt writes big-endian, so the reversed counters come out little-endian. The fields
        // keep their values, so a second call writes the same bytes.
        byteBuffer.write(ByteBuffer.allocate(4).putInt(Integer.reverseBytes(numpack)).array(), 0, 4);
        byteBuffer.write(ByteBuffer.allocate(4).putInt(Integer.reverseBytes(sumpack)).array(), 0, 4);

        // The send time goes out lowest byte first, after the two counters.
        byteBuffer.write(TPacketF.toByteArray(DateSend),0,8);
        byteBuffer.write(this.typepack);
        byteBuffer.write(this.LenUid);
        byteBuffer.write(this.FUidm,0,32);
        byteBuffer.write(this.LenMD5);
        byteBuffer.write(this.FMD5,0,32);
        byteBuffer.write(this.LenOpenId);
        byteBuffer.write(this.FOpenId,0,32);
        byteBuffer.write(this.LenDest);
        byteBuffer.write(this.FDest,0,32);
        byteBuffer.write(this.LenMestext);
        // The body is always written as 256 bytes, whatever LenMestext says.
        byteBuffer.write(this.FMestext,0,256);
        return byteBuffer.toByteArray();
    }

    public void SetByteBuffer(byte[] mbytes){
        // Each chunk is copied to the front of the array the stream reads from. Those bytes have
        // already been consumed, so the fields that follow are unaffected.
        ByteArrayInputStream byteBuffer= new ByteArrayInputStream(mbytes);
        byteBuffer.read(mbytes,0,4);
        // Bytes 05 00 00 00 give 0x05000000 from getInt, and reversing turns this into 5.
        this.numpack=(ByteBuffer.wrap(mbytes)).getInt();
        this.numpack=Integer.reverseBytes(this.numpack);
        byteBuffer.read(mbytes,0,4);
        this.sumpack=(ByteBuffer.wrap(mbytes)).getInt();
        this.sumpack=Integer.reverseBytes(this.sumpack);
        byteBuffer.read(mbytes,0,8);
        this.DateSend=toDouble((ByteBuffer.wrap(mbytes)).array());
        byteBuffer.read(mbytes,0,1);this.typepack=(ByteBuffer.wrap(mbytes)).get();
        byteBuffer.read(mbytes,0,1);this.LenUid=(ByteBuffer.wrap(mbytes)).get();
        // Each get copies as many bytes as the target array holds: 32 for the arrays made by the
        // constructor.
        byteBuffer.read(mbytes,0,32);(ByteBuffer.wrap(mbytes)).get(this.FUidm);
        byteBuffer.read(mbytes,0,1);this.LenMD5=(ByteBuffer.wrap(mbytes)).get();
        byteBuffer.read(mbytes,0,32);(ByteBuffer.wrap(mbytes)).get(this.FMD5);
        byteBuffer.read(mbytes,0,1);this.LenOpenId=(ByteBuffer.wrap(mbytes)).get();
        byteBuffer.read(mbytes,0,32);(ByteBuffer.wrap(mbytes)).get(this.FOpenId);
        byteBuffer.read(mbytes,0,1);this.LenDest=(ByteBuffer.wrap(mbytes)).get();
        byteBuffer.read(mbytes,0,32);(ByteBuffer.wrap(mbytes)).get(this.FDest);
        byteBuffer.read(mbytes,0,1);this.LenMestext=(ByteBuffer.wrap(mbytes)).get();
        Log.d(LOG_TAG,"[SetByteBuffer] LenMestext ["+LenMestext+"]");
        // The body is the last field. If mbytes is shorter than FMestext, get throws
        // BufferUnderflowException before copying; the catch logs it and FMestext keeps its old
        // contents.
        try {
            byteBuffer.read(mbytes,0,256);
            (ByteBuffer.wrap(mbytes)).get(this.FMestext);
        }catch(Exception er){
            Log.e(LOG_TAG,"[SetByteBuffer] FMestext ["+er.getMessage()+"]");
        }
    }

    public static byte[] toByteArray(double value) { //добываем масив байт из double, младший байт первым
        byte[] bytes = new byte[8];
        long lng = Double.doubleToLongBits(value);
        for (int i = 0; i < 8; i++) {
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

    public String getFMessageString(){
        String txt = new String(this.FMestext, StandardCharsets.UTF_8);
        // trim removes the NUL padding and any chars up to U+0020 at either end of the text.
        return txt.trim();
    }

    public String getFOpenIdString(){
        String txt = new String(this.FOpenId, StandardCharsets.UTF_8);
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
        // The lenient Calendar rolls overflowing fields forward. For example, 3.5 gives day 33 of
        // December 1899 plus 43200 seconds, which is 2 January 1900 at 12:00 local time.
        cal.set(1899, Calendar.DECEMBER, 30 + (int) myDouble, 0, 0, (int) Math.round((myDouble - (int) myDouble) * 86400));
        Date itemDate= cal.getTime();
        return  itemDate;
    }

    public int daysBetween(Date d1, Date d2){
        // Local clock times are compared, so a zone offset that differs from the 1899 one, or
        // daylight saving, moves no date back a day.
        TimeZone tz = TimeZone.getDefault();
        // The division truncates, so 5.75 days between the two local times yields 5.
        return (int)( (d2.getTime() + tz.getOffset(d2.getTime()) - d1.getTime() - tz.getOffset(d1.getTime())) / (1000 * 60 * 60 * 24));
    }
}
