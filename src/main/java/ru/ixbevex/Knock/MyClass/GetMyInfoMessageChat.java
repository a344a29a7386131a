/*
 * Plain mutable record of four strings and one boolean, filled together by the constructor and
 * then read or changed one field at a time through getters and setters. Nothing is validated, so
 * nulls and empty strings are stored as given.
 */
package ru.ixbevex.Knock.MyClass;

public class GetMyInfoMessageChat {
    /**
     * The fields are package-private, so classes in this package can change them without going
     * through the setters.
     */
    String id_message;
    String id_chat;
    String uid_chater;
    String name_chater;
    boolean file_exists;

    /**
     * The four String parameters share a type, so passing them in the wrong order still compiles.
     * The parameter file_exist fills the field file_exists.
     */
    public GetMyInfoMessageChat(String id_message, String id_chat, String uid_chater, String name_chater, boolean file_exist) {
        this.id_message = id_message;
        this.id_chat = id_chat;
        this.uid_chater = uid_chater;
        this.name_chater = name_chater;
        this.file_exists = file_exist;
    }

    public String getId_message() {
        return id_message;
    }

    public void setId_message(String id_message) {
        this.id_message = id_message;
    }

    public String getId_chat() {
        return id_chat;
    }

    public void setId_chat(String id_chat) {
        this.id_chat = id_chat;
    }

    public String getUid_chater() {
        return uid_chater;
    }

    public void setUid_chater(String uid_chater) {
        this.uid_chater = uid_chater;
    }

    public String getName_chater() {
        return name_chater;
    }

    public void setName_chater(String name_chater) {
        this.name_chater = name_chater;
    }

    public boolean isFile_exists() {
        return file_exists;
    }

    public void setFile_exists(boolean file_exists) {
        this.file_exists = file_exists;
    }
}
