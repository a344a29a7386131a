package ru.ixbevex.Knock;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** The app's settings. */
public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
    }
}
