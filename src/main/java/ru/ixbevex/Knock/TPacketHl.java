/*
 * Holds an ID field, a text field and a type byte, and turns them into 67 bytes and back: one
 * length byte and 32 data bytes per text field, then the type byte. GetByteBuffer and
 * SetByteBuffer walk the fields in the same order, and each setter fills a field together with its
 * length byte.
 */
package ru.ixbevex.Knock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

// [LenOpenID][FOpenID][LenSysTxt][FSysTxt][TYPEPACK]
// TYPEPACK - один байт

public class TPacketHl {
    byte[] FOpenID = new byte[32];
    byte[] FSysTxt = new byte[32];
    byte typepack;
    byte LenOpenID,LenSysTxt;

      public void SetFOpenID(String txt){
          FOpenID = txt.getBytes(StandardCharsets.UTF_8);
          LenOpenID = (byte)FOpenID.length;
      }

    public void SetFSysTxt(String txt){
        FSysTxt = txt.getBytes(StandardCharsets.UTF_8);
        LenSysTxt = (byte)FSysTxt.length;
        // LenSysTxt keeps the unpadded byte count. The loop adds two NUL chars per char short of
        // 32, so "hello" becomes 5 + 54 = 59 bytes, of which only the first 32 are sent.
        if(txt.length()<32){
            for(int i=txt.length();i<32;i++){
                txt = txt + "\00"+"\00";
            }
        }
        FSysTxt = txt.getBytes(StandardCharsets.UTF_8);
    }

    public void SetFSysTxtByte(byte[] messbyte){
        System.arraycopy( messbyte, 0, FSysTxt, 0, messbyte.length );
        LenSysTxt = (byte)messbyte.length;
        if(messbyte.length<32){
            for(int i=messbyte.length;i<32;i++){
                FSysTxt[i]=0;
            }
        }
    }

   public byte[] GetByteBuffer(){

     ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
     byteBuffer.write(LenOpenID);
     // Exactly 32 bytes go out, and an array shorter than 32 throws IndexOutOfBoundsException.
     byteBuffer.write(FOpenID,0,32);

       byteBuffer.write(LenSysTxt);
       byteBuffer.write(FSysTxt,0,32);

     byteBuffer.write(typepack);

     return byteBuffer.toByteArray();
   }

    public void SetByteBuffer(byte[] mbytes){
        ByteArrayInputStream byteBuffer = new ByteArrayInputStream(mbytes);
        // ByteArrayInputStream reads from mbytes itself, and each chunk is copied to the front of
        // that array, where wrap(...).get reads it. So the caller's array is overwritten as
        // parsing goes.
        byteBuffer.read(mbytes,0,1);
        LenOpenID = ByteBuffer.wrap(mbytes).get();

        byteBuffer.read(mbytes,0,32);
        ByteBuffer.wrap(mbytes).get(FOpenID);

        byteBuffer.read(mbytes,0,1);
        LenSysTxt = ByteBuffer.wrap(mbytes).get();

        byteBuffer.read(mbytes,0,32);
        ByteBuffer.wrap(mbytes).get(FSysTxt);

        byteBuffer.read(mbytes,0,1);
        typepack = ByteBuffer.wrap(mbytes).get();
    }

    public static byte[] toByteArray(double value) {
        byte[] bytes = new byte[8];
        long lng = Double.doubleToLongBits(value);
        for(int i = 0; i < 8; i++) {
            bytes[7 - i] = (byte)(((lng >> ((7 - i) * 8)) & 0xff));
        }
        return bytes;
    }


    public String getFSysTxtString(){
        String txt = new String(this.FSysTxt, StandardCharsets.UTF_8);
        // trim() strips the NUL padding because it removes every char up to U+0020 at both ends,
        // which includes spaces.
        return txt.trim();
    }

      public String getFOpenIDString(){
          String txt = new String(this.FOpenID, StandardCharsets.UTF_8);
          return txt.trim();
      }


}
