/*
 * Carries a 17-byte packet with no text: numpack and sumpack as 4-byte ints, a day-count send time
 * as an 8-byte double, and a type byte. Setters and SetDateSend fill the fields, GetByteBuffer
 * writes them in that order, SetByteBuffer reads them back, and getDatePacket turns the day count
 * into a Date.
 */
package ru.ixbevex.Knock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

// [numpack][sumpack][DateSend][TYPEPACK], числа младшими байтами вперёд


public class TPacketUnName {
    int numpack=0;
    int sumpack=0;
    double DateSend;
    byte typepack;

    public byte getTypepack() {
        return typepack;
    }

    public void setTypepack(byte typepack) {
        this.typepack = typepack;
    }

    public void setNumpack(int numpack) {
        this.numpack = numpack;
    }

    public void setSumpack(int sumpack) {
        this.sumpack = sumpack;
    }

    public int getNumpack() {
        return numpack;
    }

    public int getSumpack() {
        return sumpack;
    }


    /**
     * Stamps the current moment as days since local midnight 30.12.1899 plus the time of day, so
     * 12:00 adds 43200 / 86400 = 0.5.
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
        int hhh = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)*3600;
        int mmm = Calendar.getInstance().get(Calendar.MINUTE)*60;
        int sss = Calendar.getInstance().get(Calendar.SECOND);

        DateSend = (daysBetween(date2, date) + ((hhh+mmm+sss) / 86400.0));
    }


    public byte[] GetByteBuffer(){
     ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        // ByteBuffer writes big-endian by default, so the bytes are reversed first to put the low
        // byte first. The fields themselves keep their values.
           byteBuffer.write(ByteBuffer.allocate(4).putInt(Integer.reverseBytes(numpack)).array(),0,4);
           // Same reversal: a sumpack of 3 goes out as 03 00 00 00.
           byteBuffer.write(ByteBuffer.allocate(4).putInt(Integer.reverseBytes(sumpack)).array(),0,4);

           // The double follows at offset 8, also low byte first.
           byteBuffer.write(toByteArray(DateSend),0,8);

           byteBuffer.write(typepack);

     return byteBuffer.toByteArray();
   }


    public void SetByteBuffer(byte[] mbytes){
        // mbytes doubles as scratch: each chunk is copied to its front and read there, so the
        // caller's array is overwritten.
        ByteArrayInputStream byteBuffer = new ByteArrayInputStream(mbytes);

        byteBuffer.read(mbytes,0,4);
        numpack = ByteBuffer.wrap(mbytes).getInt();
        // getInt reads big-endian, so reversing restores the value: bytes 05 00 00 00 give
        // 0x05000000, which becomes 5.
        numpack = Integer.reverseBytes(numpack);

        byteBuffer.read(mbytes,0,4);
        sumpack = ByteBuffer.wrap(mbytes).getInt();
        sumpack = Integer.reverseBytes(sumpack);


        byteBuffer.read(mbytes,0,8);
        DateSend = toDouble(ByteBuffer.wrap(mbytes).array());

        byteBuffer.read(mbytes,0,1);
        // The type byte sits at offset 16, the last of the 17.
        typepack = ByteBuffer.wrap(mbytes).get();
    }

    public static byte[] toByteArray(double value) {
        byte[] bytes = new byte[8];
        long lng = Double.doubleToLongBits(value);
        for(int i = 0; i < 8; i++) {
            // bytes[k] gets bits 8k to 8k+7, so the low byte comes first.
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
            // Byte i is shifted by 8i, the inverse of toByteArray; & 0xff keeps sign bits out.
            accum |= ((long)(tmp[i] & 0xff)) << shiftBy;
            i++;
        }
        return Double.longBitsToDouble(accum);
    }


    /**
     * Reads DateSend back as SetDateSend wrote it: whole days after 30.12.1899, then the fraction
     * of the day, in the local time zone.
     */
    public Date getDatePacket() {
        double myDouble = DateSend;
        Calendar cal = Calendar.getInstance();
        cal.clear();
        // clear() wipes the current time. Lenient rollover then turns day 30 + count and the
        // seconds into a full date and time, so a fraction of 0.5 gives 43200 s, which is 12:00.
        cal.set(1899, Calendar.DECEMBER, 30 + (int) myDouble, 0, 0, (int) Math.round((myDouble - (int) myDouble) * 86400));
        Date itemDate = cal.getTime();
        return itemDate;
    }

    public int daysBetween(Date d1, Date d2) {
        // Local clock times are compared, so a zone offset that differs from the 1899 one, or
        // daylight saving, moves no date back a day.
        TimeZone tz = TimeZone.getDefault();
        // Both instants are shifted by their own zone offset before subtracting, and 86400000 ms
        // make a day.
        return (int) ((d2.getTime() + tz.getOffset(d2.getTime()) - d1.getTime() - tz.getOffset(d1.getTime())) / (1000 * 60 * 60 * 24));
    }
}
