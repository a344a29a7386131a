/*
 * Plain record for one frame: two counters, a send time kept as a double, a type byte, a byte
 * array, several strings and two more int fields. Every field except FilePart has a getter and a
 * setter. Setters store what they are given without checks, so any ranges or non-null rules belong
 * to the code that builds and reads frames.
 */
package ru.ixbevex.Knock;

//--------------------------------------------------------------------------------
// это запись для фрейма
//--------------------------------------------------------------------------------
public class LPacketF {
    /**
     * numpack, sumpack, FLnum and FLend start at 0; the other fields take Java defaults, null for
     * the strings and the array and 0 for DateSend and typepack.
     */
    int numpack = 0;
    int sumpack = 0;
    double DateSend;
    /**
     * Held as a signed byte, so a code of 200 cast in through setTypepack reads back as -56.
     */
    byte typepack;
    /**
     * Has no accessor, so code in the same package reads and writes the array reference directly.
     */
    byte[] FilePart;
    String FUidm;
    String FUidRoom;
    String FOutc;
    String FDest;
    String FMestext;
    String FFLnameFile;
    int FLnum = 0;
    int FLend = 0;

    public int getNumpack() {
        return numpack;
    }

    public void setNumpack(int numpack) {
        this.numpack = numpack;
    }

    public int getSumpack() {
        return sumpack;
    }

    public void setSumpack(int sumpack) {
        this.sumpack = sumpack;
    }

    public double getDateSend() {
        return DateSend;
    }

    public void setDateSend(double dateSend) {
        DateSend = dateSend;
    }

    public byte getTypepack() {
        return typepack;
    }

    public void setTypepack(byte typepack) {
        this.typepack = typepack;
    }

    public int getFLnum() {
        return FLnum;
    }

    public void setFLnum(int FLnum) {
        this.FLnum = FLnum;
    }

    public int getFLend() {
        return FLend;
    }

    public void setFLend(int FLend) {
        this.FLend = FLend;
    }

    public String getFUidm() {
        return FUidm;
    }

    public void setFUidm(String FUidm) {
        this.FUidm = FUidm;
    }

    public String getFUidRoom() {
        return FUidRoom;
    }

    public void setFUidRoom(String FUidRoom) {
        this.FUidRoom = FUidRoom;
    }

    public String getFOutc() {
        return FOutc;
    }

    public void setFOutc(String FOutc) {
        this.FOutc = FOutc;
    }

    public String getFDest() {
        return FDest;
    }

    public void setFDest(String FDest) {
        this.FDest = FDest;
    }

    public String getFMestext() {
        return FMestext;
    }

    public void setFMestext(String FMestext) {
        this.FMestext = FMestext;
    }

    public String getFFLnameFile() {
        return FFLnameFile;
    }

    public void setFFLnameFile(String FFLnameFile) {
        this.FFLnameFile = FFLnameFile;
    }
}
