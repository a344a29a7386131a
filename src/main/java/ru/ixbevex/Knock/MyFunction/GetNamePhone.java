package ru.ixbevex.Knock.MyFunction;

import android.os.Build;

public class GetNamePhone {

    public GetNamePhone() {
    }

    // производитель и модель устройства, например "Xiaomi Redmi Note 8"
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        // A null field becomes "", so the result is never null. With both fields missing it is "
        // ".
        return manufacturer + " " + model;
    }
}
