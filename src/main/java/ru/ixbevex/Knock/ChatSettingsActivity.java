/*
 * Shows two per-chat switches (one-read and silent) as checkboxes and keeps them in a
 * ChatSettingValues object. onCreate finds the checkboxes and then reads the title and chat id
 * from the intent extras. When both are non-empty, the settings are loaded through ProvideBase and
 * copied into the checkboxes. Each checkbox click writes its state back into that same object, and
 * onDestroy saves the object when its IdChat is non-zero. The title is kept in a static field and
 * shown as the action bar subtitle.
 */
package ru.ixbevex.Knock;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ru.ixbevex.Knock.TypesAndValues.ChatSettingValues;

public class ChatSettingsActivity extends AppCompatActivity {
    final String LOG_TAG = "MyLogs [ChatSettingsActivity]";
    /**
     * One instance serves both the load in processExtraData and the save in onDestroy.
     */
    ProvideBase mProvideBase = new ProvideBase(ChatSettingsActivity.this);

    private TextView mTextView;
    /**
     * Static, so it outlives this activity instance. If a later launch brings an empty title, the
     * previous title stays in place and is still shown.
     */
    public static String TitleChatSetting;
    private String IdChatSetting;
    /**
     * Starts as a fresh default object and is replaced when settings are loaded for a chat id. The
     * click listeners and onDestroy always act on whichever object this field currently holds.
     */
    ChatSettingValues chatSettingValues = new ChatSettingValues();

    CheckBox oneReadCheck;
    CheckBox silentChatCheck;

    public String getTitleChatSetting() {
        return TitleChatSetting;
    }
    public static void setTitleChatSetting(String titleChatSetting) {
        TitleChatSetting = titleChatSetting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_settings);
        // The checkboxes must be found before processExtraData runs, because it calls setChecked
        // on them.
        oneReadCheck = this.findViewById(R.id.cBoxOneRead);
        silentChatCheck = this.findViewById(R.id.cBoxSilent);
        // Получаем intent, с которым стартовала Activity
        Intent intent = getIntent();
        // Runs before the subtitle is set, so the subtitle shows the title that arrived with this
        // intent.
        processExtraData(intent);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_activity_chat_settings));
        getSupportActionBar().setSubtitle(TitleChatSetting);
        // Copies the checkbox state into the current settings object on every click. Nothing is
        // written to storage here; the save happens only in onDestroy.
        oneReadCheck.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                //when clicked
                if(oneReadCheck.isChecked()){
                    chatSettingValues.OneReadChat = true;
                }else{
                    chatSettingValues.OneReadChat = false;
                }

            }
        });
        silentChatCheck.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                //when clicked
                if(silentChatCheck.isChecked()){
                    chatSettingValues.SilentChat = true;
                }else{
                    chatSettingValues.SilentChat = false;
                }

            }
        });
    }
    /**
     * The title extra gates everything. If it is empty, no field changes. If only the id is empty,
     * the title is updated but the settings are not loaded, so the checkboxes keep their default
     * state.
     */
    private void processExtraData(Intent intent) {
        String intenChatSett = intent.getStringExtra("titleChatSett");
        String intenIdChatSett = intent.getStringExtra("IdChatSett");
        if(!intenChatSett.equals("")) {
            setTitleChatSetting(intenChatSett);
            IdChatSetting = intenIdChatSett;
            Log.d(LOG_TAG, "[processExtraData] получили titleChatSett[" + intenChatSett+"] intenIdChatSett["+intenIdChatSett+"]");
            if (!IdChatSetting.equals("")) {
                // Replaces the default object, so later clicks edit the loaded settings and
                // onDestroy saves them.
                chatSettingValues = mProvideBase.LoadChatSettings(IdChatSetting); // получаем настрйоки
                oneReadCheck.setChecked(chatSettingValues.OneReadChat);
                silentChatCheck.setChecked(chatSettingValues.SilentChat);
                if (chatSettingValues.SilentChat) {
                    Log.d(LOG_TAG, "[processExtraData] SilentChat = true");
                }else{
                    Log.d(LOG_TAG, "[processExtraData] SilentChat = false");
                }
                if (chatSettingValues.OneReadChat) {
                    Log.d(LOG_TAG, "[processExtraData] OneReadChat = true");
                }else{
                    Log.d(LOG_TAG, "[processExtraData] OneReadChat = false");
                }
                Log.d(LOG_TAG, "[processExtraData] Прочитали настройки");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // IdChat of 0 means no chat was loaded, so the save is skipped. Either way the log line
        // below still reports a save.
        if(chatSettingValues.IdChat != 0) {
            mProvideBase.SaveChatSettings(chatSettingValues);
        }
        Log.d(LOG_TAG, "[onDestroy] записали настройки");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The home arrow closes the screen with the same slide animation used to open it. Every
        // item, including home, is still passed to super.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
