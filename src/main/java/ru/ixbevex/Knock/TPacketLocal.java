/*
 * Keeps a String-based copy of a received TPacketF, filled in one call by setDataTPacketLocal. The
 * message bytes are cut to their declared length, and plain getters and setters then read or
 * change the fields.
 */
package ru.ixbevex.Knock;

// Локальное представление пакета TPacketF
public class TPacketLocal {

    int numpack=0;
    int sumpack=0;

    /**
     * Boxed, so it stays null until setDataTPacketLocal runs.
     */
    Byte byteMessLength;
    byte[] FilePart;
    byte typepack;
    double DateSend;
    String FUidm;
    String FOpenId;
    String FDest;
    String FMestextString;
    String FFLnameFile;
    byte[] FMestext;


    public int getNumpack() {
        return numpack;
    }

    public void setNumpack(int knumpack){
        this.numpack =knumpack;
    }

    public int getSumpack() {
        return sumpack;
    }

    public void setSumpack(int ksumpack){
        this.sumpack =ksumpack;
    }

    public double getDateSend() {
        return DateSend;
    }

    public void setDateSend(double kdateSend) {
        DateSend = kdateSend;
    }

    public byte getTypepack() {
        return typepack;
    }

    public void setTypepack(byte ktypepack) {
        this.typepack = ktypepack;
    }

    public String getFUidm() {
        return FUidm;
    }

    public void setFUidm(String kFUidm) {
        FUidm = kFUidm;
    }

    public String getFOpenId() {
        return FOpenId;
    }

    public void setFOpenId(String kFOpenId) {        FOpenId = kFOpenId;    }

    public String getFDest() {
        return FDest;
    }

    public void setFDest(String kFDest) {
        FDest = kFDest;
    }

    public String getFMestextString() {
        return FMestextString;
    }

    public void setFMestextString(String kFMestextString) {
        this.FMestextString = kFMestextString;
    }

    public String getFFLnameFile() {
        return FFLnameFile;
    }

    public void setFFLnameFile(String kFFLnameFile) {        this.FFLnameFile = kFFLnameFile;    }

    /**
     * No reference to tPacketF is kept; each value is read from it during this call.
     */
    public void setDataTPacketLocal(TPacketF tPacketF){
        FOpenId = tPacketF.getFOpenIdString();
        FUidm = tPacketF.getFUidmString();
        FDest = tPacketF.getFDestString();
        numpack = tPacketF.numpack;
        sumpack = tPacketF.sumpack;

        byteMessLength = tPacketF.LenMestext;
        // & 0xff reads the length byte unsigned, so -56 means 200. The cap keeps the copy inside
        // the received array: a declared 200 with 150 bytes present copies 150.
        int messLength = Math.min(byteMessLength & 0xff, tPacketF.FMestext.length);
        FMestext = new byte[messLength];
        System.arraycopy(tPacketF.FMestext, 0, FMestext, 0, messLength);

        // FMestextString comes from TPacketF's own decoding, not from the cut FMestext bytes.
        FMestextString = tPacketF.getFMessageString();
        typepack = tPacketF.typepack;
        DateSend = tPacketF.DateSend;
    }

}
