/*
 * Holds one chat row's data for the chat list. The constructor turns a stored timestamp into
 * display text using the device's long date and time formats. The other fields are kept as given
 * and exposed through getters and setters.
 */
package ru.ixbevex.Knock;

import android.graphics.drawable.Drawable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.ixbevex.MyKnock;

public class ChatRoom {

    String IdChat;
    String NameChat;
    String LastMessChat;
    String LastDateChat;
    String CntNewMess;
    String SendLater;
    Boolean SilentTrue;
    Drawable PhotoFileAva;

    public ChatRoom(String idChat, String nameChat, String lastMessChat, String lastDateChat, String cntNewMess,
                    Boolean silentTrue, String sendlater,  Drawable bitmapAva
    ) {
        IdChat = idChat;
        NameChat = nameChat;
        LastMessChat = lastMessChat;


        // The input is expected as "yyyy-MM-dd HH:mm:ss" and is read in the default locale and
        // time zone.
        SimpleDateFormat timeDateFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Defaults to now, so a null or unparseable date shows the current date and time instead
        // of failing.
        java.util.Date myTimeDate = new Date();

        try
        {
            myTimeDate =  timeDateFormat.parse(lastDateChat);
        }
        catch(Exception e){

        }

        // MyKnock's app context must be available here; these formats follow the device's locale
        // and 12/24-hour setting.
        DateFormat dateFormat = android.text.format.DateFormat.getLongDateFormat(MyKnock.getAppContext());
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(MyKnock.getAppContext());
        // The result is the long date, a space, then the time.
        LastDateChat = dateFormat.format(myTimeDate) + " " + timeFormat.format(myTimeDate);

        CntNewMess = cntNewMess;
        SilentTrue = silentTrue;
        SendLater = sendlater;
        PhotoFileAva = bitmapAva;

    }

    public String getIdChat() {
        return IdChat;
    }

    public void setIdChat(String idChat) {
        IdChat = idChat;
    }

    public String getNameChat() {
        return NameChat;
    }

    public void setNameChat(String nameChat) {
        NameChat = nameChat;
    }

    public String getLastMessChat() {
        return LastMessChat;
    }

    public void setLastMessChat(String lastMessChat) {
        LastMessChat = lastMessChat;
    }

    public String getLastDateChat() {
        return LastDateChat;
    }

    public void setLastDateChat(String lastDateChat) {
        // Stores the text as given, without the reformatting done in the constructor.
        LastDateChat = lastDateChat;
    }

    public String getCntNewMess() {
        return CntNewMess;
    }

    public void setCntNewMess(String cntNewMess) {
        CntNewMess = cntNewMess;
    }

    public Boolean getSilentTrue() {
        // May be null if null was passed in; ChatItemListAdapter unboxes this value.
        return SilentTrue;
    }

    public String getSendLater() {
        return SendLater;
    }

    public void setSendLater(String sendLater) {
        SendLater = sendLater;
    }

    public Drawable getPhotoFileAva() {
        return PhotoFileAva;
    }

    public void setPhotoFileAva(Drawable photoFileAva) {
        PhotoFileAva = photoFileAva;
    }

}
