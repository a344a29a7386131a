/*
 * Gathers device identifiers into a UUID object: the ANDROID_ID setting and the build serial.
 */
package ru.ixbevex.Knock.MyFunction;

import android.os.Build;
import android.provider.Settings;

import ru.ixbevex.MyKnock;

public class Identify {
    public Identify(){

    }
    public UUID returnUUID(){
        UUID newUUID=new UUID();
        String androidId = Settings.Secure.getString(MyKnock.getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String serialnum;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            try {
                serialnum=Build.getSerial();
            } catch (SecurityException e) {
                // Without READ_PHONE_STATE, and on Android 10 and later for any app that is not
                // privileged, getSerial throws.
                serialnum=Build.UNKNOWN;
            }
        }else{
            serialnum= Build.SERIAL;
        }

        // These two ids are always empty strings here, so only ANDROID_ID and the serial carry
        // device data.
        newUUID.setDeviceId("");
        newUUID.setSubscriberId("");
        newUUID.setAndroidId(androidId);
        newUUID.setSerialnum(serialnum);

        return newUUID;
    }
}
