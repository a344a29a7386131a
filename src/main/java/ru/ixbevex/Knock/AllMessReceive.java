/*
 * Holds one chat message as plain fields with getters and setters, filled in by the constructor.
 * Only the time is transformed: messTime is parsed as 24-hour HH:mm and re-rendered in the
 * device's time format, while the dates, type, flags and attachment lists are stored as given.
 */
package ru.ixbevex.Knock;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import ru.ixbevex.MyKnock;

public class AllMessReceive {
    String IdMessage;
    String UidUser;
    String NameUser;
    String MessageText;
    String MessDate;
    String MessTime;
    String MessDateCreate;
    String MessTimeCreate;
    int SendLater;
    int SettMess;

    /**
     * These empty lists are replaced by the constructor's arguments, so a null argument leaves the
     * field null.
     */
    ArrayList<String> FileList = new ArrayList<>();
    ArrayList<String> FileListName = new ArrayList<>();
    int TypeMess;
    int RepeatUser;
    int ID;
    /**
     * Selection starts as false and is not a constructor argument; only setSelectedMess changes
     * it.
     */
    boolean SelectedMess = false;

    public AllMessReceive(int id,String idMessage, String uidUser, String nameUser, String messageText,String messDate, String messTime,String messDateCreate, String messTimeCreate, int typeMess, int repeatUser,int settmess,int sendlater,ArrayList<String> fileList,ArrayList<String> fileListName) {
        IdMessage = idMessage;
        UidUser = uidUser;
        NameUser = nameUser;
        MessageText = messageText;

        // The parse keeps only the hour and minute; for example, 14:05 becomes 2:05 PM on a
        // 12-hour device and stays 14:05 on a 24-hour one.
        SimpleDateFormat timeDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date myTime = new Date();
        // If messTime is null or not in HH:mm form, the exception is swallowed and myTime keeps
        // new Date(), so the current time is shown instead.
        try {
            myTime = timeDateFormat.parse(messTime);
        } catch (Exception e) {

        }
        // getTimeFormat follows the user's 12/24-hour setting, read through MyKnock's application
        // context.
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(MyKnock.getAppContext());
        MessTime = dateFormat.format(myTime);

        MessDate =messDate;
        MessDateCreate=messDateCreate;
        MessTimeCreate=messTimeCreate;
        TypeMess = typeMess;
        RepeatUser =repeatUser;
        // The lists are stored by reference rather than copied, so later changes by the caller
        // show through here.
        FileList=fileList;
        FileListName=fileListName;
        SettMess=settmess;
        SendLater=sendlater;
        ID=id;

    }

    public String getIdMessage() {
        return IdMessage;
    }

    public void setIdMessage(String idMessage) {
        IdMessage = idMessage;
    }

    public String getUidUser() {
        return UidUser;
    }

    public void setUidUser(String uidUser) {
        UidUser = uidUser;
    }

    public String getNameUser() {
        return NameUser;
    }

    public void setNameUser(String nameUser) {
        NameUser = nameUser;
    }

    public String getMessageText() {
        return MessageText;
    }

    public void setMessageText(String messageText) {
        MessageText = messageText;
    }

    public String getMessDate() {
        return MessDate;
    }

    public void setMessDate(String messDate) {
        MessDate = messDate;
    }

    public String getMessTime() {
        return MessTime;
    }

    /**
     * Stores the text as given, without the constructor's reformatting.
     */
    public void setMessTime(String messTime) {
        MessTime = messTime;
    }

    public int getTypeMess() {
        return TypeMess;
    }

    public void setTypeMess(int typeMess) {
        TypeMess = typeMess;
    }

    public int getRepeatUser() {
        return RepeatUser;
    }

    public void setRepeatUser(int repeatUser) {
        RepeatUser = repeatUser;
    }

    public boolean isSelectedMess() {
        return SelectedMess;
    }

    public void setSelectedMess(boolean selectedMess) {
        SelectedMess = selectedMess;
    }

    public int getSettMess() {
        return SettMess;
    }

    public void setSettMess(int settMess) {
        SettMess = settMess;
    }

    public String getMessDateCreate() {
        return MessDateCreate;
    }

    public void setMessDateCreate(String messDateCreate) {
        MessDateCreate = messDateCreate;
    }

    public String getMessTimeCreate() {
        return MessTimeCreate;
    }

    public void setMessTimeCreate(String messTimeCreate) {
        MessTimeCreate = messTimeCreate;
    }

    public int getSendLater() {
        return SendLater;
    }

    public void setSendLater(int sendLater) {
        SendLater = sendLater;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }
}
