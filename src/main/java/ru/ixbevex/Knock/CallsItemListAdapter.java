/*
 * Binds a list of CallOuts records to rows of a call-history list and wires three buttons on each
 * row. getView inflates or recycles a row, fills in the name, type, time-and-length text, avatar
 * and a direction icon, then attaches listeners that capture that row's record. The call button
 * first checks microphone permission through requestAudioPermissions, then notifies the listening
 * service, starts a foreground call service on Android 8+ and opens CallActivity. The share button
 * sends an invite link through a chooser. The chat button looks up an existing chat in ProvideBase
 * and opens ChatActivity after setting its static fields.
 */
package ru.ixbevex.Knock;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class CallsItemListAdapter extends BaseAdapter {
    /**
     * Used for drawables, intents and the database helper; the same object is also held as
     * activity.
     */
    Context ctx;
    /**
     * Backing list read by getCount, getItem and getView; UpdateList replaces this reference with
     * the caller's list.
     */
    ArrayList<CallOuts> callOutsList;
    Activity activity;
    LayoutInflater lInflater;
    private static final String LOG_TAG = "MyLogs [CallsItemListAdapter]";
    private Object ImageButton;
    /**
     * Direction icons are loaded once in the constructor and shared by every row; getView picks
     * one by the record's type code.
     */
    Drawable sym_call_incoming;
    Drawable sym_call_outgoing;
    Drawable sym_call_missed;
    Drawable video_in;
    Drawable video_out;
    Drawable sym_call_notcomplete;
    /**
     * Request code passed with the RECORD_AUDIO request; the grant result is delivered to the
     * activity under this code, not to the adapter.
     */
    private final int MY_PERMISSIONS_RECORD_AUDIO = 1;

    public CallsItemListAdapter(Context context, ArrayList<CallOuts> callOuts) {
        this.ctx = context;
        this.callOutsList = callOuts;
        // The cast throws ClassCastException unless the adapter is built with an Activity, which
        // the permission request and the transition animation need.
        activity = (Activity) context;

        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sym_call_incoming = ctx.getDrawable(R.drawable.sym_call_incoming);
        sym_call_outgoing = ctx.getDrawable(R.drawable.sym_call_outgoing);
        sym_call_missed = ctx.getDrawable(R.drawable.sym_call_missed);
        video_in = ctx.getDrawable(R.drawable.video_in);
        video_out = ctx.getDrawable(R.drawable.video_out);
        sym_call_notcomplete = ctx.getDrawable(R.drawable.sym_call_notcomplete);
    }

    public int getCount() {
        // The count follows the current list, so after UpdateList it reflects the new list.
        return callOutsList.size();
    }

    public Object getItem(int position) {
        return callOutsList.get(position);
    }

    public String getNameCall(int position) {
        return callOutsList.get(position).getNameCall();
    }

    /**
     * The position doubles as the id, so ids do not stay with a record when the list is replaced
     * or reordered.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only swaps the list reference; no notifyDataSetChanged is issued here, so the caller decides
     * when the list redraws.
     */
    public synchronized void UpdateList(ArrayList<CallOuts> callOuts)
    {
        this.callOutsList = callOuts;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
       // Captured as final so each listener below acts on the record bound now, not on whatever
       // the recycled row shows later.
       final CallOuts callOut = getCallOut(position);

        // A null convertView means there is no row to recycle: inflate one and cache its child
        // views in a ViewHolder stored as the tag, so later binds skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(ctx)
                    .inflate(R.layout.fragment_item_call, parent, false);
            viewHolder.NameContactCall = convertView.findViewById(R.id.NameContactCall);
            viewHolder.TypeCall = convertView.findViewById(R.id.TypeCall);
            viewHolder.InfoCall = convertView.findViewById(R.id.InfoCall);
            viewHolder.ImageViewAva = convertView.findViewById(R.id.ImageCallOut);
            viewHolder.imgButtonCall = convertView
                    .findViewById(R.id.imgButtonCall);
            viewHolder.imageButtonShare = convertView
                    .findViewById(R.id.imageButtonShare);
            viewHolder.imageType =  convertView.findViewById(R.id.imgTypeCall);
            viewHolder.imgButtonChat = convertView
                    .findViewById(R.id.imgButtonChat);

            viewHolder.lineDown = convertView.findViewById(R.id.v);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every field is rebound on each call because a recycled row still shows the previous
        // record's data.
        viewHolder.NameContactCall.setText(callOut.getNameCall());
        viewHolder.TypeCall.setText(callOut.getTypeCall());
        // Produces "<time> <length label>: <length>" from the record's time, a localized label and
        // the call length.
        viewHolder.InfoCall.setText(callOut.TimeCall + " " + convertView.getResources().getString(R.string.call_length) + ": " + callOut.getLenCall());

        viewHolder.ImageViewAva.setImageDrawable(callOut.getPhotoFileAva());

// позвонить
        FloatingActionButton call_button = viewHolder.imgButtonCall;
// тег кнопки — позиция в списке
        call_button.setTag(Integer.valueOf(position));
        // A new listener replaces the recycled row's old one on each bind.
        call_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(LOG_TAG, "[setOnClickListener] click[" + callOut.getNameCall() + "]");

                // False both when permission was just requested and when it is denied, so the
                // first tap may only bring up the system prompt and the call starts on a later
                // tap.
                if (requestAudioPermissions()) {
                    // The service is told to place the call before any screen starts;
                    // MainActivity.mLisenService must already be set or this throws
                    // NullPointerException.
                    MainActivity.mLisenService.ActionCallUser("CallUser", callOut.getUIdCall(), callOut.getNameCall());

                    // startForegroundService exists only from API 26, so older devices skip the
                    // foreground call service and go straight to CallActivity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent mIntent = new Intent(ctx, CallServiceForeground.class);
                        mIntent.putExtra("commandCall", "startCallOut");
                        mIntent.putExtra("UIDUser", callOut.getUIdCall());
                        ctx.startForegroundService(mIntent);
                    }
                    Intent callNew = new Intent(ctx, CallActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses a CallActivity already on top of the stack
                    // instead of stacking a second one, and NEW_TASK lets the start work from a
                    // non-activity context.
                    callNew.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    callNew.putExtra("fNameUserCall", callOut.getNameCall());
                    // The extras carry the contact's name, UID and id, plus the direction "Out",
                    // for CallActivity to read.
                    callNew.putExtra("fTypeCall", "Out");
                    callNew.putExtra("fUIDContact", callOut.getUIdCall());
                    callNew.putExtra("fIDContact", callOut.getIdCallContact());
                    callNew.putExtra("call_in_app", true);
                    ctx.startActivity(callNew);
                }
            }
        });

// поделиться
        FloatingActionButton share_button = viewHolder.imageButtonShare;
// тег кнопки — позиция в списке
        share_button.setTag(Integer.valueOf(position));
        share_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(LOG_TAG, "[setOnClickListener] click[" + callOut.getNameCall() + "]");
                    // делимся приглашением для нового контакта
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    share.putExtra(Intent.EXTRA_SUBJECT, "®Knock Chat & Call");

                    String shareName = callOut.getNameCall();
                    // Only spaces are escaped for the link, so "a b" becomes "a%20b"; other
                    // characters go into the query unencoded.
                    if (shareName.contains(" ")) shareName = shareName.replace(" ", "%20");

                    // The invite link carries the contact's UID and escaped name, with ProfileUID
                    // left empty.
                    share.putExtra(Intent.EXTRA_TEXT, "http://www.invite-host.example/getnewuser.php?newuid=" + callOut.getUIdCall() + "&newname=" + shareName + "&ProfileUID=");
                    // createChooser makes the system show an app picker each time instead of using
                    // a default share target.
                    ctx.startActivity(Intent.createChooser
                            (share, "Share Contact " + shareName + " UID link to ®Knock"));


            }
        });

        // Type codes map to icons: 0 incoming, 1 outgoing, 2 missed, 3 video in, 4 video out, 5
        // not completed.
        if (callOut.getTypeIntCall().equals(0)) {
            viewHolder.imageType.setImageDrawable(sym_call_incoming);
        }

        if (callOut.getTypeIntCall().equals(1)) {
            viewHolder.imageType.setImageDrawable(sym_call_outgoing);
        }

        if (callOut.getTypeIntCall().equals(2)) {
            viewHolder.imageType.setImageDrawable(sym_call_missed);
        }

        if (callOut.getTypeIntCall().equals(3)) {
            viewHolder.imageType.setImageDrawable(video_in);
        }

        if (callOut.getTypeIntCall().equals(4)) {
            viewHolder.imageType.setImageDrawable(video_out);
        }

        if (callOut.getTypeIntCall().equals(5)) {
            viewHolder.imageType.setImageDrawable(sym_call_notcomplete);
        }

        // скрываем последнюю линию
        if (position == this.getCount()-1) {
            // The last row hides its divider; the else branch restores it, because a recycled
            // former last row would otherwise stay hidden.
            viewHolder.lineDown.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.lineDown.setVisibility(View.VISIBLE);
        }

// в чат
        FloatingActionButton chat_button = viewHolder.imgButtonChat;
        // Like the other listeners, this one is reset on each bind and uses the captured record.
        chat_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // тут реализуем запуск чата
                Log.d(LOG_TAG, "[floatingActionButtonChat] floatingActionButtonChat");
                // Stays empty when the lookup throws, which sends control to the no-chat branch
                // below.
                String id_chat = "";

                // A new database helper is created on each tap with the adapter's context.
                ProvideBase mProvideBase = new ProvideBase(ctx);
                try {
                    // находим есть ли для этой записи id чата
                    id_chat = mProvideBase.FindChatByUid(callOut.getUIdCall());

                } catch (Exception e) {
                    Log.d(LOG_TAG, "[floatingActionButtonChat] LoadCalls ошибка загрузки [" + e.getMessage() + "]");
                }

                Log.d(LOG_TAG, "[floatingActionButtonChat] Загрузили id_chat[" + id_chat + "]");

                // Existing chat: load its messages, tell the service which chat is active, then
                // set ChatActivity's static state before starting it.
                if (!id_chat.equals("")) {

                    try {
                        // загрузим сообщения
                        mProvideBase.LoadChatMessage(id_chat);
                    } catch (Exception e) {
                        Log.d(LOG_TAG, "[floatingActionButtonChat] LoadCalls ошибка загрузки [" + e.getMessage() + "]");
                    }

                    // загружаем чат
                    Intent intentChat = new Intent(ctx, ChatActivity.class);
                    // The title falls back to the UID when the contact has no name.
                    if (!callOut.getNameCall().equals("")) ChatActivity.TitleChat = callOut.getNameCall();
                    else {
                        ChatActivity.TitleChat = callOut.getUIdCall();
                    }


                    MainActivity.mLisenService.ActionChatUser(id_chat);

                    ChatActivity.UidChater = callOut.getUIdCall();
                    ChatActivity.resumeChat = false;
                    // The static fields are set before startActivity so that ChatActivity finds
                    // them when it starts; the id also goes in the IdChatLoad extra.
                    ChatActivity.setIdChat(id_chat);

                    intentChat.putExtra("IdChatLoad", id_chat);
                    ctx.startActivity(intentChat);
                    Log.d(LOG_TAG, "[floatingActionButtonChat] Стартуем форму [" + callOut.getUIdCall() + "][" + callOut.getNameCall() + "]");

                } else {
                    // чата ещё нет
                    MainActivity.mLisenService.ActionChatUser("0");
                    // No chat yet: the service is told "0" and IdChat is cleared, so ChatActivity
                    // does not pick up an earlier chat's id.
                    Intent intentChat = new Intent(ctx, ChatActivity.class);
                    if (!callOut.getNameCall().equals(""))
                        ChatActivity.TitleChat = callOut.getNameCall();
                    else
                        ChatActivity.TitleChat = callOut.getUIdCall();
                    ChatActivity.UidChater = callOut.getUIdCall();
                    ChatActivity.IdChat = "";
                    ChatActivity.resumeChat = false;
                    ctx.startActivity(intentChat);
                }
                // Called right after startActivity on both branches, so the chat screen slides in
                // from the right.
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });

        return convertView;
    }

    /**
     * Typed accessor over getItem; throws IndexOutOfBoundsException for a position outside the
     * list.
     */
    CallOuts getCallOut(int position) {
        return ((CallOuts) getItem(position));
    }

    /**
     * Caches a row's child views; one instance lives in the tag of each inflated row.
     */
    private static class ViewHolder {
        TextView NameContactCall;
        TextView TypeCall;
        TextView InfoCall;
        ImageView ImageViewAva;
        FloatingActionButton imgButtonCall;
        FloatingActionButton imageButtonShare;
        ImageView imageType;
        FloatingActionButton imgButtonChat;
        View lineDown;
    }

    /**
     * Returns true only when RECORD_AUDIO is already granted. Otherwise it starts the system
     * request, which answers asynchronously to the activity, and returns false. When the system
     * says a rationale should be shown, a toast explaining the need appears first.
     */
    private Boolean requestAudioPermissions() {

        Boolean TrueReq = false;
        if (ContextCompat.checkSelfPermission(ctx,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.RECORD_AUDIO)) {
                // Show an explanation to the user, then request the permission


                Toast toast = Toast.makeText(ctx,
                        "Для совершения звонков нужно разрешение на запись", Toast.LENGTH_LONG);
                toast.show();


                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_RECORD_AUDIO);

            } else {
                // No explanation needed; request the permission
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_RECORD_AUDIO);

            }
        } else {

            // разрешение дали
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED) {

                TrueReq = true;
            }

        }

        return TrueReq;
    }

}
