/*
 * Receives a broadcast about a delivered chat message and posts a notification saying so, using
 * the message id from the intent. The chat id and sender UID are only logged.
 */
package ru.ixbevex.Knock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ChatMessageReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "MyLogs [BroadcastReceiver]";

    /**
     * One NotifyAll instance per receiver instance, created along with it.
     */
    NotifyAll notifyAll = new NotifyAll();

    @Override
    public void onReceive(Context context, Intent intent) {

        String id_message = intent.getStringExtra("id_message");
        String id_chat = intent.getStringExtra("id_chat");
        String uid_chater = intent.getStringExtra("uid_chater");
        String name_chater = intent.getStringExtra("name_chater");
        Log.d(LOG_TAG, "[onReceive] Получили интент ["+ id_chat + "][" + uid_chater+"]");
        notifyAll.createNotification("Доставка сообщения для пользователя ["+name_chater+"]", "Сообщение доставлено", id_message, false);

    }
}
