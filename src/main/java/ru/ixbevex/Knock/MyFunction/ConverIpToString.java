/*
 * Formats the first four bytes as dotted decimal text; masking with 0xFF turns the byte -64 into
 * 192.
 */
package ru.ixbevex.Knock.MyFunction;

public class ConverIpToString {
    public String ToString(byte[] mas_byte){
        String result="";
        for(int t=0;t<4;t++){
            if(t==3){
                result=result+String.valueOf(mas_byte[t]&0xFF);
            }else{
                result=result+String.valueOf(mas_byte[t]&0xFF)+".";
            }
        }
        return result;
    }
}
