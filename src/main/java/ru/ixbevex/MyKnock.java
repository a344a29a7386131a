package ru.ixbevex;

import android.app.Application;
import android.content.Context;

/** The application: gives every part of the app its context. */
public class MyKnock extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
