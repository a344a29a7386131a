/*
 * Shows the chat rooms in a ListView and the contact groups in a horizontal RecyclerView, and a
 * tap on a room opens ChatActivity. Rooms are loaded once through ProvideBase.LoadListRooms when
 * the view is created; groups come from ProvideBase.groupContactsList as it is at that moment. A
 * room tap hands its chat id to the service held by MainActivity, fills ChatActivity's static
 * fields and starts it. The floating button only logs, through isMyServiceRunning, whether two
 * services are running.
 */
package ru.ixbevex.Knock;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.ixbevex.MyKnock;

public class tab_rooms_chat extends Fragment {
    private final static String LOG_TAG = "MyLogs [tab_rooms_chat]";
    static ChatItemListAdapter mRoomItemListAdapter;
    static ListView LvMain;
    ProvideBase mProvideBase = new ProvideBase(MyKnock.getAppContext());
    FloatingActionButton mButtonNewChat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room_chat, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.lv_groups_chat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        LvMain = view.findViewById(R.id.LvChat);
        try {
            // A failure here is only logged, and the static adapter keeps whatever value it
            // already held, which is null the first time this class builds a view.
            mRoomItemListAdapter = new ChatItemListAdapter(view.getContext(), mProvideBase.LoadListRooms());
        } catch (Exception e) {
            Log.e(LOG_TAG, "[onCreate] mRoomItemListAdapter LoadListRooms ошибка [" + e.getMessage() + "]");
        }
        try {
            LvMain.setAdapter(mRoomItemListAdapter);
        } catch (Exception e) {
            Log.e(LOG_TAG, "[onCreate] mRoomItemListAdapter setAdapter ошибка [" + e.getMessage() + "]");
        }
        try {
            LvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Log.d(LOG_TAG, "[onClick] click idchat[" + mRoomItemListAdapter.getItem(position).getIdChat() + "] ");
                    // The chat id goes to the service object before any chat data is loaded for
                    // the activity.
                    MainActivity.mLisenService.ActionChatUser(mRoomItemListAdapter.getItem(position).getIdChat());
                    ProvideBase mProvideBase = new ProvideBase(MyKnock.getAppContext());
                    Intent intent = new Intent(view.getContext(), ChatActivity.class);
                    // ChatActivity gets its data through static fields. If a lookup throws, the
                    // fields set before it keep their new values, later ones keep the previous
                    // chat's, and the activity is still started.
                    try {
                        ChatActivity.TitleChat = mRoomItemListAdapter.getItem(position).getNameChat();
                        ChatActivity.UidChater = mProvideBase.LoadUidContactByRoom(mRoomItemListAdapter.getItem(position).getIdChat());
                        ChatActivity.IdChat = mRoomItemListAdapter.getItem(position).getIdChat();
                        // Every chat opened from this list starts with resumeChat set to false.
                        ChatActivity.resumeChat = false;
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "[setOnItemClickListener] ошибка загрузки данных чата [" + e.getMessage() + "]");
                    }
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
            });
        } catch (Exception e) {
            Log.e(LOG_TAG, "[onCreate] setOnItemClickListener ошибка [" + e.getMessage() + "]");
        }

        // The group adapter gets the shared list as it stands now; nothing here hands it a newer
        // list later.
        GroupAdapter adapterGroup = new GroupAdapter(view.getContext(), ProvideBase.groupContactsList);
        recyclerView.setAdapter(adapterGroup);

        mButtonNewChat = view.findViewById(R.id.bAddNewCchat);

        mButtonNewChat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap only logs whether each service is running; no chat is created here.
                if (isMyServiceRunning(ServiceSendMessageThread.class) == true) {
                    Log.d(LOG_TAG, "[isMyServiceRunning] Служба запущена ServiceSendMessageThread");

                } else {
                    Log.d(LOG_TAG, "[isMyServiceRunning] Служба НЕ запущена ServiceSendMessageThread");
                }

                if (isMyServiceRunning(LisenService.class) == true) {
                    Log.d(LOG_TAG, "[isMyServiceRunning] Служба запущена LisenService");

                } else {
                    Log.d(LOG_TAG, "[isMyServiceRunning] Служба НЕ запущена LisenService");
                }
            }

        });

        return view;
    }

    /**
     * Compares the fully qualified class name with each entry from getRunningServices;
     * Integer.MAX_VALUE places no practical limit on how many entries come back. Since Android 8.0
     * that call returns only the caller's own services, and both services checked here are classes
     * of this package.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) MyKnock.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
