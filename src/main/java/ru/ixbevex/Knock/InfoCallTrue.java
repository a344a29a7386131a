package ru.ixbevex.Knock;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Extra details of one call: the contact, the call and room ids, type, length, start and end, and
 * the current state code.
 */
public class InfoCallTrue {
    //--------------------------------------------------------------------------------
    // это для доп инфы звонка
    //--------------------------------------------------------------------------------
    String callidContact = "";
    String callName = "";
    String callUID = "";
    String callRoomUID = "";
    int callType = 0;
    long callLenght = 0;
    Date callDateBegin = new Date();
    Date callDateEnd = new Date();
    int callStateCurrent = 0;

    //--------------------------------------------------------------------------------
    // функция очистки записи для доп инфы звонка
    //--------------------------------------------------------------------------------
    public void ClearInfoTrue() {
        callidContact = "";
        callName = "";
        callUID = "";
        callRoomUID = "";
        callType = 0;
        callLenght = 0;
        callDateBegin = new Date();
        callDateEnd = new Date();
        callStateCurrent = 0;
    }

    //--------------------------------------------------------------------------------
    // возвращаем строку даты
    //--------------------------------------------------------------------------------
    public String StrDateTimeInfo (Date datetrue) {
        // Uses the device locale, so digits may not be ASCII in some locales. A null date throws.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(datetrue);
    }

    //--------------------------------------------------------------------------------
    // возвращаем строку типа звонка из значение
    //--------------------------------------------------------------------------------
    public String getInfoCallType(int callTypeInf){
        String textReturn;
        // Codes outside 0 to 6 come back as "free", the same as code 0, so the returned text
        // cannot tell an unknown type from an idle one.
        switch (callTypeInf) {
            case 0: textReturn = "free"; break;
            case 1: textReturn = "IncomingAudio"; break;
            case 2: textReturn = "OutcomingAudio"; break;
            case 3: textReturn = "IncomingVideo"; break;
            case 4: textReturn = "OutcomingVideo"; break;
            case 5: textReturn = "IncomingGroupAudio"; break;
            case 6: textReturn = "OutcomingGroupAudio"; break;
            default: textReturn = "free"; break;
        }
        return textReturn;
    }

    //--------------------------------------------------------------------------------
    // возвращаем текущий статус звонка из значение
    //--------------------------------------------------------------------------------
    public String getInfoCallState (int callStateCurrent) {
        String textReturn;
        // Codes 81, 91, 121 and 131 are the "Stop" forms of codes 8, 9, 12 and 13: the base code
        // times ten plus one. Any unlisted code maps to "free".
        switch (callStateCurrent) {
            case 0: textReturn = "free"; break; // свободен
            case 1: textReturn = "callInStady"; break;
            case 2: textReturn = "callInAnswer"; break;
            case 3: textReturn = "callInUpAnswer"; break;
            case 4: textReturn = "callInProgress"; break;
            case 5: textReturn = "callInPause"; break;
            case 6: textReturn = "callCancelOutIn"; break;
            case 7: textReturn = "callEndlOutIn"; break;
            case 8: textReturn = "callCancelOut"; break;
            case 9: textReturn = "callEndOut"; break;
            case 10: textReturn = "callCancelInOut"; break;
            case 11: textReturn = "callEndInOut"; break;
            case 12: textReturn = "callCancelIn"; break;
            case 13: textReturn = "callEndIn"; break;
            case 14: textReturn = "callOutStady"; break;
            case 15: textReturn = "callOutWaitForAnswer"; break;
            case 16: textReturn = "callOutStadyBusy"; break;
            case 81: textReturn = "callCancelOutStop"; break;
            case 91: textReturn = "callEndOutStop"; break;
            case 121: textReturn = "callCancelInStop"; break;
            case 131: textReturn = "callEndInStop"; break;
            default: textReturn = "free"; break;
        }

        return textReturn;
    }

}
