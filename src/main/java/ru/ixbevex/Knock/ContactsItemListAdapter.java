/*
 * Adapter for the main contacts list, where each row shows a contact and has call, share and chat
 * buttons. Tapping the row itself opens the contact's details. The row handlers do not pass data
 * only through intents. They also write static fields of ChatActivity and ContactActivity before
 * starting them, and they call MainActivity.mLisenService. The context passed in must be an
 * Activity, because it is needed for permissions and transition animations. UpdateList swaps the
 * backing list for later binds and clicks.
 */
package ru.ixbevex.Knock;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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

public class ContactsItemListAdapter extends BaseAdapter {
    final String LOG_TAG = "MyLogs [ContactsItemListAdapter]";
    /**
     * Request code passed with the RECORD_AUDIO request. The grant result arrives in the host
     * activity's permission callback, not in this adapter.
     */
    private final int MY_PERMISSIONS_RECORD_AUDIO = 1;
    Context ctx;
    Activity activity;
    LayoutInflater lInflater;
    ArrayList<Contacts> contactList;

    public ContactsItemListAdapter(Context context, ArrayList<Contacts> contacts) {
        ctx = context;
        // The cast throws ClassCastException when the context is not an Activity.
        activity =(Activity)context;
        contactList = contacts;
        lInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // кол-во элементов
    @Override
    public int getCount() {
        return contactList.size();
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
        return contactList.get(position);
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only swaps the list reference. It does not call notifyDataSetChanged, so rows on screen
     * change only after the caller triggers a refresh. Row click handlers read from this field
     * when tapped, so they see the new list.
     */
    public synchronized void UpdateList (ArrayList<Contacts> contacts) {
        contactList = contacts;
    }
    // пункт списка
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Final so the button listeners below can capture the contact bound to this row.
        final Contacts p = getContacts(position);
        View convertView = view;
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(ctx).inflate(R.layout.fragment_item_contact, viewGroup, false);
            viewHolder.NameContact = convertView.findViewById(R.id.NameContact);
            viewHolder.GroupContact = convertView.findViewById(R.id.GroupContact);
            viewHolder.UIDContact = convertView.findViewById(R.id.UIDContact);
            viewHolder.lineDown = convertView.findViewById(R.id.v);
            viewHolder.ImageViewAva = convertView.findViewById(R.id.ImageContact);
            viewHolder.floatingActionButtonCall = convertView.findViewById(R.id.floatingActionButtonCall);
            viewHolder.floatingActionButtonChat = convertView.findViewById(R.id.floatingActionButtonChat);
            viewHolder.floatingActionButtonShare = convertView.findViewById(R.id.floatingActionButtonShare);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.NameContact.setText(p.getNameContacts());
        viewHolder.GroupContact.setText(p.getNameGroup());
        viewHolder.UIDContact.setText(p.getUIDContacts());
        // Recycled rows keep their previous visibility, so the divider is set on every bind. Only
        // the last position hides it.
        if(position==getCount()-1){
            viewHolder.lineDown.setVisibility(View.INVISIBLE);
        }else{
            viewHolder.lineDown.setVisibility(View.VISIBLE);
        }
        viewHolder.ImageViewAva.setImageDrawable(p.getPhotoFileAva());

        FloatingActionButton floatingActionButtonCall = viewHolder.floatingActionButtonCall;
        // Listeners are replaced on every bind, so a recycled row always acts on the contact it
        // currently shows.
        floatingActionButtonCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(LOG_TAG, "[floatingActionButtonCall] floatingActionButtonCall");
                // Places the call only if microphone permission is already granted. Otherwise a
                // permission request is shown, this tap does nothing, and the user must tap again
                // after granting.
                if(requestAudioPermissions()) {
                    MainActivity.mLisenService.ActionCallUser("CallUser",p.getUIDContacts(),p.getNameContacts());
                    // On API 26 and above, the foreground call service is also started with the
                    // outgoing command and the peer UID. Below that, only the service call above
                    // and the activity start happen.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        Intent mIntent = new Intent(ctx, CallServiceForeground.class);
                        mIntent.putExtra("commandCall", "startCallOut");
                        mIntent.putExtra("UIDUser", p.getUIDContacts());
                        ctx.startForegroundService(mIntent);
                    }
                    Intent callNew = new Intent(ctx, CallActivity.class);
                    // NEW_TASK allows starting from a plain Context. SINGLE_TOP and CLEAR_TOP
                    // together reuse an existing CallActivity and drop anything stacked above it.
                    callNew.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    callNew.putExtra("fNameUserCall", p.getNameContacts());
                    callNew.putExtra("fTypeCall","OutcomingAudio");
                    callNew.putExtra("fUIDContact", p.getUIDContacts());

                    ctx.startActivity(callNew);
                }
            }
        });

        FloatingActionButton floatingActionButtonShare = viewHolder.floatingActionButtonShare;
        floatingActionButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(LOG_TAG, "[floatingActionButtonShare] floatingActionButtonShare");
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share.putExtra(Intent.EXTRA_SUBJECT, "®Knock Chat & Call");
                String shareName = p.getNameContacts();
                // Only spaces are escaped, so a name such as "Ivan Petrov" becomes "Ivan%20Petrov"
                // in the link query. Other characters are inserted as they are, and the ProfileUID
                // parameter is left empty.
                if(shareName.contains(" ")){
                    shareName = shareName.replace(" ","%20");
                }
                share.putExtra(Intent.EXTRA_TEXT,
                        "http://www.contact-share.example/getnewuser.php?newuid=" + p.getUIDContacts() +
                                "&newname=" + shareName + "&ProfileUID=");
                // Opens the system chooser so the user picks which app sends the link.
                ctx.startActivity(Intent.createChooser(share, "Share Contact UID link to ®Knock"));
            }
        });

        FloatingActionButton floatingActionButtonChat = viewHolder.floatingActionButtonChat;
        floatingActionButtonChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(LOG_TAG, "[floatingActionButtonChat] floatingActionButtonChat");
                // Starts empty, so a failed lookup falls through to the branch for a chat that
                // does not exist yet.
                String id_chat = "";
                ProvideBase mProvideBase = new ProvideBase(ctx);
                try {
                    id_chat = mProvideBase.FindChatByUid(p.getUIDContacts());
                } catch (Exception e) {
                    Log.d(LOG_TAG, "[floatingActionButtonChat] LoadCalls ошибка загрузки [" + e.getMessage() + "]");
                }
                Log.d(LOG_TAG, "[floatingActionButtonChat] Загрузили id_chat[" + id_chat + "]");
                // A chat already exists for this UID: its messages are loaded and the service is
                // told the chat id before ChatActivity starts.
                if(!id_chat.equals("")){
                    try {
                        mProvideBase.LoadChatMessage(id_chat);
                    } catch (Exception e) {
                        Log.d(LOG_TAG, "[floatingActionButtonChat] LoadCalls ошибка загрузки [" + e.getMessage() + "]");
                    }
                    Intent intentChat = new Intent(ctx, ChatActivity.class);
                    // An empty contact name falls back to the UID as the chat title.
                    if(!p.getNameContacts().equals("")){
                        ChatActivity.TitleChat = p.getNameContacts();
                    }else{
                        ChatActivity.TitleChat = p.getUIDContacts();
                    }
                    MainActivity.mLisenService.ActionChatUser(id_chat);
                    ChatActivity.UidChater = p.getUIDContacts();
                    ChatActivity.IdChat = id_chat;
                    ChatActivity.resumeChat = false;
                    // The chat id is set both directly on the field and through setIdChat, and it
                    // is also passed as the IdChatLoad extra.
                    ChatActivity.setIdChat(id_chat);
                    intentChat.putExtra("IdChatLoad",id_chat);
                    ctx.startActivity(intentChat);
                    Log.d(LOG_TAG, "[floatingActionButtonChat] Стартуем форму [" + p.getUIDContacts() + "][" + p.getNameContacts()+"]");
                }else{
                    // No chat exists yet, so the service is given "0" and ChatActivity gets an
                    // empty IdChat.
                    MainActivity.mLisenService.ActionChatUser("0");
                    Intent intentChat = new Intent(ctx, ChatActivity.class);
                    if(!p.getNameContacts().equals("")){
                        ChatActivity.TitleChat = p.getNameContacts();
                    }else{
                        ChatActivity.TitleChat = p.getUIDContacts();
                    }
                    ChatActivity.UidChater = p.getUIDContacts();
                    ChatActivity.IdChat = "";
                    ChatActivity.resumeChat = false;
                    ctx.startActivity(intentChat);
                }
                // Runs after either branch, so both chat starts use the slide animation.
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

            }
        });
        // The row tap opens ContactActivity after filling its static fields from contactList at
        // the time of the tap. Any exception is logged and the screen is not opened.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    Log.d(LOG_TAG, "[onClick] click cont["+contactList.get(position).getUIDContacts()+"] ");

                    Intent intent = new Intent(view.getContext(),ContactActivity.class);
                    ContactActivity.UIDContact = contactList.get(position).getUIDContacts();
                    ContactActivity.IdContact = contactList.get(position).IdContacts;
                    ContactActivity.IdGroup = contactList.get(position).IdGroup;
                    // An empty name falls back to the UID as the title, while NameContact still
                    // receives the empty name.
                    if(!"".equals(contactList.get(position).getNameContacts())){
                        ContactActivity.TitleContact = contactList.get(position).getNameContacts();
                    }else{
                        ContactActivity.TitleContact = contactList.get(position).getUIDContacts();
                    }
                    ContactActivity.NameContact = contactList.get(position).getNameContacts();
                    ContactActivity.IdGroup = contactList.get(position).getIdGroup();
                    // Marks this as an existing contact being opened.
                    ContactActivity.FlagsNew = false;
                    ctx.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                } catch (Exception e) {
                    Log.d(LOG_TAG, "[onCreate] setAdapter mRoomItemListAdapter ошибка [" + e.getMessage() + "]");
                }
            }
        });
        return convertView;
    }

    Contacts getContacts(int position) {
        return ((Contacts) getItem(position));
    }

    /**
     * Returns true only when RECORD_AUDIO is already granted at the time of the call. In every
     * other case it starts a permission request and returns false. If the system says a rationale
     * should be shown, a toast explaining the need appears first.
     */
    public Boolean requestAudioPermissions() {
        Boolean TrueReq = false;
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.RECORD_AUDIO)) {

                // Show an explanation to the user and request the permission
                Toast.makeText(activity, "Для совершения звонков нужно разрешение на запись", Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_RECORD_AUDIO);
            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_RECORD_AUDIO);

                // MY_PERMISSIONS_RECORD_AUDIO is an
                // app-defined int constant. The callback method gets the
                // result of the request.
            }
        }else{
            if(ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                TrueReq=true;
            }else{
                TrueReq=false;
            }
        }
        return TrueReq;
    }

    /**
     * Caches one row's child views, including the three action buttons, so rebinding a recycled
     * row skips findViewById.
     */
    private static class ViewHolder {
        TextView NameContact;
        TextView GroupContact;
        TextView UIDContact;
        View lineDown;
        ImageView ImageViewAva;
        FloatingActionButton floatingActionButtonCall;
        FloatingActionButton floatingActionButtonShare;
        FloatingActionButton floatingActionButtonChat;
    }
}
