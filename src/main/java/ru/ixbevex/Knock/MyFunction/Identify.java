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
        if(Build.VERSION.SDK_INT >= 26){
            serialnum=Build.getSerial();
        }else{
            serialnum= Build.SERIAL;
        }

        newUUID.setDeviceId("");
        newUUID.setSubscriberId("");
        newUUID.setAndroidId(androidId);
        newUUID.setSerialnum(serialnum);

        return newUUID;
    }
}
