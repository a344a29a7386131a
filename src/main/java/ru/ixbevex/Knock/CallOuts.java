/*
 * Holds one call-log entry for display. When the entry is built, the stored call time is converted
 * into the device's long date and time format. The other fields are kept as given and exposed
 * through plain getters and setters.
 */
package ru.ixbevex.Knock;

import android.graphics.drawable.Drawable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.ixbevex.MyKnock;

public class CallOuts {
    String IdCall;
    String NameCall;
    String IdCallContact;
    /**
     * Already formatted for display rather than in the input pattern; setTimeCall stores its
     * argument without reformatting.
     */
    String TimeCall;
    String TypeCall;
    String LenCall;
    String UIdCall;
    Integer TypeIntCall;
    Drawable PhotoFileAva;

    public CallOuts(String idcall, String namecall,  String idcallusercontact, String timecall, String typecall, String duration, String UIdCall, Integer TypeIntCall, Drawable PhotoFileAva) {
        this.IdCall = idcall;
        this.NameCall = namecall;
        this.IdCallContact = idcallusercontact;
        // Parses in the default locale; input is expected as yyyy-MM-dd HH:mm:ss with a 24-hour
        // clock.
        SimpleDateFormat timeDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // If parsing throws for any reason, this current time is kept, so a bad timecall shows as
        // the moment the entry was built.
        Date myTimeDate = new Date();
        try {
            myTimeDate = timeDateFormat.parse(timecall);
        } catch (Exception e) {
        }
        // Both formats follow the device's locale and 12/24-hour setting through the application
        // context from MyKnock, which must be available before any entry is created.
        DateFormat dateFormat = android.text.format.DateFormat.getLongDateFormat(MyKnock.getAppContext());
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(MyKnock.getAppContext());
        this.TimeCall = dateFormat.format(myTimeDate) + " " + timeFormat.format(myTimeDate);
        this.TypeCall = typecall;
        this.LenCall = duration;
        this.UIdCall = UIdCall;
        this.TypeIntCall = TypeIntCall;
        this.PhotoFileAva = PhotoFileAva;

    }

    public String getIdCall() {
        return IdCall;
    }

    public void setIdCall(String idCall) {
        IdCall = idCall;
    }

    public String getNameCall() {
        return NameCall;
    }

    public void setNameCall(String nameCall) {
        NameCall = nameCall;
    }

    public String getTimeCall() {
        return TimeCall;
    }

    public void setTimeCall(String timeCall) {
        TimeCall = timeCall;
    }

    public String getTypeCall() {
        return TypeCall;
    }

    public void setTypeCall(String typeCall) {
        TypeCall = typeCall;
    }

    public String getLenCall() {
        return LenCall;
    }

    public void setLenCall(String lenCall) {
        LenCall = lenCall;
    }

    public String getUIdCall() {
        return UIdCall;
    }

    public void setUIdCall(String UIdCall) {
        this.UIdCall = UIdCall;
    }

    public Integer getTypeIntCall() {
        return TypeIntCall;
    }

    public void setTypeIntCall(Integer typeIntCall) {
        TypeIntCall = typeIntCall;
    }

    public Drawable getPhotoFileAva() {
        return PhotoFileAva;
    }

    public void setPhotoFileAva(Drawable photoFileAva) {
        PhotoFileAva = photoFileAva;
    }

    public String getIdCallContact() {
        return IdCallContact;
    }

    public void setIdCallContact(String idCallContact) {
        IdCallContact = idCallContact;
    }
}
