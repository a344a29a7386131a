package ru.ixbevex.Knock.TypesAndValues;

/**
 * Plain per-chat flags, public and mutable, defaulting to 0 and false.
 */
public class ChatSettingValues {
    public int IdChat = 0;//ID Чата
    public boolean OneReadChat = false;//Метка - одно прочтение
    public boolean SilentChat = false;//Метка - комфортное
}
