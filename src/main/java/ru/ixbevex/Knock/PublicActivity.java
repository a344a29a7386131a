/*
 * Shows the public screen with an up button, titled from a static field that callers set through
 * setPublicTitle before the activity opens.
 */
package ru.ixbevex.Knock;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class PublicActivity extends AppCompatActivity {
    private static String PublicTitle;

    public static String getPublicTitle() {
        return PublicTitle;
    }

    public static void setPublicTitle(String publicTitle) {
        PublicTitle = publicTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true); //включить кнопку возврата
        this.getSupportActionBar().setDisplayShowHomeEnabled(true); //отобразить кнопку в actionbar
        // The title is read once at creation, so later setPublicTitle calls do not change a screen
        // that is already open.
        this.getSupportActionBar().setTitle(PublicTitle); //задать заголовок тулбара


    }
}
