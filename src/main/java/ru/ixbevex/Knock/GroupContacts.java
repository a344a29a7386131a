/*
 * Holds one contact group as four strings (id, name, info and music), all set together by the
 * constructor. Each can be read or replaced individually through its getter and setter. No value
 * is checked, so any of them may be null.
 */
package ru.ixbevex.Knock;

class GroupContacts {
    String IdGroups;
    String NameGroups;
    String InfoGroups;
    String MusicPlay;

    public GroupContacts(String mIdGroups, String mNameGroup, String mInfoGroups, String mMusicPlay) {
        this.IdGroups = mIdGroups;
        this.NameGroups = mNameGroup;
        this.InfoGroups= mInfoGroups;
        this.MusicPlay=  mMusicPlay;
    };

    public String getIdGroups() {
        return IdGroups;
    }

    public void setIdGroups(String idGroups) {
        IdGroups = idGroups;
    }

    public String getNameGroups() {
        return NameGroups;
    }

    public void setNameGroups(String nameGroups) {
        NameGroups = nameGroups;
    }

    public String getInfoGroups() {
        return InfoGroups;
    }

    public void setInfoGroups(String infoGroups) {
        InfoGroups = infoGroups;
    }

    public String getMusicPlay() {
        return MusicPlay;
    }

    public void setMusicPlay(String musicPlay) {
        MusicPlay = musicPlay;
    }

}
