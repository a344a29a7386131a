/*
 * Plain data holder for one contact, read by the list adapters through getters. It stores the
 * contact's id and UID as strings, along with the display name, a status line, a numeric group id,
 * the group's display name and an avatar Drawable. Every field can be changed through a setter.
 */
package ru.ixbevex.Knock;

import android.graphics.drawable.Drawable;

public class Contacts {
    String IdContacts;
    String NameContacts;
    String UIDContacts;
    String StatusLine;
    int IdGroup;
    String NameGroup;
    Drawable PhotoFileAva;

    /**
     * The argument order differs from the field order: idGroup comes before statusLine. Callers
     * must keep this order, because the two strings on either side are easy to swap by mistake.
     */
    public Contacts(String idContacts, String nameContacts, String UIDContacts, int idGroup, String statusLine, String nameGroup, Drawable PhotoFile) {
        IdContacts = idContacts;
        NameContacts = nameContacts;
        this.UIDContacts = UIDContacts;
        IdGroup = idGroup;
        StatusLine = statusLine;
        NameGroup = nameGroup;
        PhotoFileAva = PhotoFile;
    }

    public String getIdContacts() {
        return IdContacts;
    }

    public void setIdContacts(String idContacts) {
        IdContacts = idContacts;
    }

    public String getNameContacts() {
        return NameContacts;
    }

    public void setNameContacts(String nameContacts) {
        NameContacts = nameContacts;
    }

    public String getUIDContacts() {
        return UIDContacts;
    }

    public void setUIDContacts(String UIDContacts) {
        this.UIDContacts = UIDContacts;
    }

    public String getStatusLine() {
        return StatusLine;
    }

    public void setStatusLine(String statusLine) {
        StatusLine = statusLine;
    }

    public int getIdGroup() {
        return IdGroup;
    }

    public void setIdGroup(int idGroup) {
        IdGroup = idGroup;
    }

    public String getNameGroup() {
        return NameGroup;
    }

    public void setNameGroup(String nameGroup) {
        NameGroup = nameGroup;
    }

    public Drawable getPhotoFileAva() {
        return PhotoFileAva;
    }

    public void setPhotoFileAva(Drawable photoFileAva) {
        PhotoFileAva = photoFileAva;
    }
}
