/*
 * Holds the extra details of one call in package fields and turns its codes and dates into
 * readable text. ClearInfoTrue puts every field back to its starting value, so one record can be
 * reused from call to call. The two lookup methods map int codes from CallTypeInf and
 * CallStateCurrent to their names, and StrDateTimeInfo formats a date for display.
 */
package ru.ixbevex.Knock;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class InfoCallTrue {
    //--------------------------------------------------------------------------------
    // это для доп инфы звонка
    //--------------------------------------------------------------------------------
    String callidContact = "";
    String callName = "";
    String callUID = "";
    String callRoomUID = "";
    /**
     * Holds a code that getInfoCallType can name; any code it does not know reads as free.
     */
    int callType = 0;
    long callLenght = 0;
    /**
     * Both dates start at the time the record is created, so an unfilled record still formats as a
     * real date rather than failing on null.
     */
    Date callDateBegin = new Date();
    Date callDateEnd = new Date();
    /**
     * Compared against CallStateCurrent codes when passed to getInfoCallState.
     */
    int callStateCurrent = 0;

    //--------------------------------------------------------------------------------
    // функция очистки записи для доп инфы звонка
    //--------------------------------------------------------------------------------
    public void ClearInfoTrue() {
        // Values match the field initializers, so a cleared record looks like a new one, except
        // that both dates become the time of clearing.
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
        // A new formatter on each call avoids sharing a SimpleDateFormat between threads, since it
        // is not thread-safe; the HH pattern gives 24-hour time, so five minutes and three seconds
        // past nine in the morning prints as 09:05:03.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(datetrue);
    }

    //--------------------------------------------------------------------------------
    // возвращаем строку типа звонка из значение
    //--------------------------------------------------------------------------------
    public String getInfoCallType(int callTypeInf){
        String textReturn;
        // Case labels must be compile-time constants, so the CallTypeInf members used here are
        // constant ints with distinct values; any other code, a negative one for instance, falls
        // to the default and reads as free, the same text as the free code itself.
        switch (callTypeInf) {
            case CallTypeInf.free: textReturn = "free"; break;
            case CallTypeInf.callIncomingAudio: textReturn = "IncomingAudio"; break;
            case CallTypeInf.callOutcomingAudio: textReturn = "OutcomingAudio"; break;
            case CallTypeInf.callIncomingVideo: textReturn = "IncomingVideo"; break;
            case CallTypeInf.callOutcomingVideo: textReturn = "OutcomingVideo"; break;
            case CallTypeInf.callIncomingGroupAudio: textReturn = "IncomingGroupAudio"; break;
            case CallTypeInf.callOutcomingGroupAudio: textReturn = "OutcomingGroupAudio"; break;
            default: textReturn = "free"; break;
        }
        return textReturn;
    }

    //--------------------------------------------------------------------------------
    // возвращаем текущий статус звонка из значение
    //--------------------------------------------------------------------------------
    public String getInfoCallState (int callStateCurrent) {
        String textReturn;
        // The parameter hides the field of the same name, so this names the code passed in, not
        // the record's own state; pass the field explicitly to describe this record.
        switch (callStateCurrent) {
            case CallStateCurrent.free: textReturn = "free"; break; // свободен
            case CallStateCurrent.callInStady: textReturn = "callInStady"; break;
            case CallStateCurrent.callInAnswer: textReturn = "callInAnswer"; break;
            case CallStateCurrent.callInUpAnswer: textReturn = "callInUpAnswer"; break;
            case CallStateCurrent.callInProgress: textReturn = "callInProgress"; break;
            case CallStateCurrent.callInPause: textReturn = "callInPause"; break;
            case CallStateCurrent.callCancelOutIn: textReturn = "callCancelOutIn"; break;
            case CallStateCurrent.callEndlOutIn: textReturn = "callEndlOutIn"; break;
            case CallStateCurrent.callCancelOut: textReturn = "callCancelOut"; break;
            case CallStateCurrent.callEndOut: textReturn = "callEndOut"; break;
            case CallStateCurrent.callCancelInOut: textReturn = "callCancelInOut"; break;
            case CallStateCurrent.callEndInOut: textReturn = "callEndInOut"; break;
            case CallStateCurrent.callCancelIn: textReturn = "callCancelIn"; break;
            case CallStateCurrent.callEndIn: textReturn = "callEndIn"; break;
            case CallStateCurrent.callOutStady: textReturn = "callOutStady"; break;
            case CallStateCurrent.callOutWaitForAnswer: textReturn = "callOutWaitForAnswer"; break;
            case CallStateCurrent.callOutStadyBusy: textReturn = "callOutStadyBusy"; break;
            case CallStateCurrent.callCancelOutStop: textReturn = "callCancelOutStop"; break;
            case CallStateCurrent.callEndOutStop: textReturn = "callEndOutStop"; break;
            case CallStateCurrent.callCancelInStop: textReturn = "callCancelInStop"; break;
            case CallStateCurrent.callEndInStop: textReturn = "callEndInStop"; break;
            // Unknown codes come back as free, so callers cannot tell them apart from a real free
            // state.
            default: textReturn = "free"; break;
        }

        return textReturn;
    }

}
