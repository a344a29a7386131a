/*
 * Returns a packet's type byte by loading the bytes into one reused TPacketUnName and reading its
 * getTypepack.
 */
package ru.ixbevex.Knock.MyFunction;

import ru.ixbevex.Knock.TPacketUnName;

public class IdentTypePacket {
    TPacketUnName tPacketUnName=new TPacketUnName();

    public byte ReadBytePacketUnType(byte[] byte_packet){
        tPacketUnName.SetByteBuffer(byte_packet);
        return tPacketUnName.getTypepack();
    }
}
