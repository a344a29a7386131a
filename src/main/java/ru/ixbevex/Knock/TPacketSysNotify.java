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

// короткое уведомление
// имеет большую длину описания сообщения
// [LenOpenID][FOpenID][LenSysDest][FSysDest][LenSysTxt][FSysTxt][DateSend][TYPEPACK]
public class TPacketSysNotify {
    byte[] FOpenID = new byte[32];
    byte[] FSysDest = new byte[32];
    byte[] FSysTxt = new byte[256];
    double DateSend;
    byte typepack;
    byte LenOpenID,LenSysDest,LenSysTxt;

    /**
     * Uses the current time: days since local midnight 30.12.1899 plus the day's fraction, so
     * 06:00 adds 21600 / 86400 = 0.25.
     */
    public void SetDateSend(Date DTnow) {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // define date formatter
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

        // The 86400.0 divisor keeps the fraction; integer division would zero it.
        DateSend = (daysBetween(date2, date) + ((hhh + mmm + sss) / 86400.0));
    }

      public void SetFOpenID(String txt){
          FOpenID = txt.getBytes(StandardCharsets.UTF_8);
          LenOpenID = (byte)FOpenID.length;
      }

    public void SetFSysTxt(String txt){
        FSysTxt = txt.getBytes(StandardCharsets.UTF_8);
        // A single signed byte cannot hold the 256-byte width: 200 is stored as -56 and 256 as 0.
        LenSysTxt = (byte)FSysTxt.length;
        // Two NULs are added per missing char, so "hello" gives 5 + 502 = 507 bytes, of which the
        // first 256 are sent.
        if(txt.length()<256){
            for(int i=txt.length();i<256;i++){
                txt = txt + "\00"+"\00";
            }
        }
        FSysTxt = txt.getBytes(StandardCharsets.UTF_8);
    }

    public void SetFSysTxtByte(byte[] messbyte){
        // The text lands in the current FSysTxt array, so a messbyte longer than that array
        // throws. The rest up to 256 is zeroed.
        System.arraycopy( messbyte, 0, FSysTxt, 0, messbyte.length );
        LenSysTxt = (byte)messbyte.length;
        if(messbyte.length<256){
            for(int i=messbyte.length;i<256;i++){
                FSysTxt[i]=0;
            }
        }
    }

    public void SetFSysDest(String txt){
        FSysDest = txt.getBytes(StandardCharsets.UTF_8);
        LenSysDest = (byte)FSysDest.length;
        // The destination keeps the 32-byte width of the other packets, with the same two-NUL
        // padding.
        if(txt.length()<32){
            for(int i=txt.length();i<32;i++){
                txt = txt + "\00"+"\00";
            }
        }
        FSysDest = txt.getBytes(StandardCharsets.UTF_8);
    }

    public void SetFSysDestByte(byte[] messbyte){
        System.arraycopy( messbyte, 0, FSysDest, 0, messbyte.length );
        LenSysDest = (byte)messbyte.length;
        if(messbyte.length<32){
            for(int i=messbyte.length;i<32;i++){
                FSysDest[i]=0;
            }
        }
    }

   public byte[] GetByteBuffer(){

     ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
     byteBuffer.write(LenOpenID);
     byteBuffer.write(FOpenID,0,32);

       byteBuffer.write(LenSysDest);
       byteBuffer.write(FSysDest,0,32);

       byteBuffer.write(LenSysTxt);
       // FSysTxt must hold the full 256-byte block; a shorter array throws
       // IndexOutOfBoundsException.
       byteBuffer.write(FSysTxt,0,256);

       byteBuffer.write(toByteArray(DateSend),0,8);
       byteBuffer.write(typepack);

     return byteBuffer.toByteArray();
   }

    /**
     * mbytes must be at least 256 bytes long for the text read, and it doubles as scratch: each
     * chunk is copied to its front, so the caller's array is overwritten as parsing goes.
     */
    public void SetByteBuffer(byte[] mbytes){
        ByteArrayInputStream byteBuffer = new ByteArrayInputStream(mbytes);
        byteBuffer.read(mbytes,0,1);
        LenOpenID = ByteBuffer.wrap(mbytes).get();

        byteBuffer.read(mbytes,0,32);
        ByteBuffer.wrap(mbytes).get(FOpenID);

        byteBuffer.read(mbytes,0,1);
        LenSysDest = ByteBuffer.wrap(mbytes).get();

        byteBuffer.read(mbytes,0,32);
        ByteBuffer.wrap(mbytes).get(FSysDest);

        byteBuffer.read(mbytes,0,1);
        LenSysTxt = ByteBuffer.wrap(mbytes).get();

        byteBuffer.read(mbytes,0,256);
        ByteBuffer.wrap(mbytes).get(FSysTxt);

        byteBuffer.read(mbytes,0,8);
        // array() is mbytes, whose first 8 bytes now hold the send time.
        DateSend = toDouble(ByteBuffer.wrap(mbytes).array());

        byteBuffer.read(mbytes,0,1);
        typepack = ByteBuffer.wrap(mbytes).get();
    }

    public static byte[] toByteArray(double value) {
        byte[] bytes = new byte[8];
        long lng = Double.doubleToLongBits(value);
        for(int i = 0; i < 8; i++) {
            // bytes[k] takes bits 8k to 8k+7, putting the low byte first.
            bytes[7 - i] = (byte)(((lng >> ((7 - i) * 8)) & 0xff));
        }
        return bytes;
    }

    public static double toDouble(byte[] bytes) {
        final int start = 0;
        final int len = 8;
        int cnt = 0;
        byte[] tmp = new byte[len];
        for (int i = start; i < (start + len); i++) {
            tmp[cnt] = bytes[i];
            cnt++;
        }
        long accum = 0;
        int i = 0;
        for ( int shiftBy = 0; shiftBy < 64; shiftBy += 8 ) {
            // Reads the first 8 bytes back low byte first; & 0xff keeps negative bytes from
            // sign-extending.
            accum |= ((long)(tmp[i] & 0xff)) << shiftBy;
            i++;
        }
        return Double.longBitsToDouble(accum);
    }

    public String getFSysTxtString(){
        String txt = new String(this.FSysTxt, StandardCharsets.UTF_8);
        // trim() drops the NUL padding along with any spaces at either end.
        return txt.trim();
    }

      public String getFOpenIDString(){
          String txt = new String(this.FOpenID, StandardCharsets.UTF_8);
          return txt.trim();
      }

    public String getFSysDestString(){
        String txt = new String(this.FSysDest, StandardCharsets.UTF_8);
        return txt.trim();
    }

    /**
     * Reads DateSend back as SetDateSend wrote it: whole days after 30.12.1899, then the fraction
     * of the day, in the local time zone.
     */
    public Date getDatePacket() {
        double myDouble = DateSend;
        Calendar cal = Calendar.getInstance();
        cal.clear();
        // clear() first stops the current time from leaking in. Lenient rollover then turns day 30
        // + count into the real date and the seconds into a time, so 0.25 becomes 21600 s, which
        // is 06:00.
        cal.set(1899, Calendar.DECEMBER, 30 + (int) myDouble, 0, 0, (int) Math.round((myDouble - (int) myDouble) * 86400));
        Date itemDate = cal.getTime();
        return itemDate;
    }

    public int daysBetween(Date d1, Date d2) {
        // Local clock times are compared, so a zone offset that differs from the 1899 one, or
        // daylight saving, moves no date back a day.
        TimeZone tz = TimeZone.getDefault();
        return (int) ((d2.getTime() + tz.getOffset(d2.getTime()) - d1.getTime() - tz.getOffset(d1.getTime())) / (1000 * 60 * 60 * 24));
    }
}
