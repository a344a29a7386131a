package ru.ixbevex;

import android.app.Application;
import android.content.Context;

/** The application: gives every part of the app its context. */
public class MyKnock extends Application {
    private static Context context;

    // Set as soon as the application has its context: receivers and services may be built
    // before onCreate.
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This is the Application itself, not base.
        context = this;
    }

    /**
     * Returns null until attachBaseContext has run.
     */
    public static Context getAppContext() {
        return context;
    }
}
