package ru.ixbevex.Knock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import ru.ixbevex.Knock.databinding.ActivityAllActivityBinding;
import ru.ixbevex.MyKnock;

/**
 * The main screen: the tabs with contacts, chats, calls and the public feed, the drawer with the
 * other screens, and the bound LisenService that the lists and the call buttons use.
 */
public class MainActivity extends AppCompatActivity {
    final String LOG_TAG = "MyLogs [MainActivity]";

    static LisenService mLisenService;
    private ActivityAllActivityBinding binding;
    private ActionBarDrawerToggle drawerToggle;
    private ProvideBase mProvideBase;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mLisenService = ((LisenService.ActionBinder) service).getService();
            mLisenService.ServiceMainActive(true);
            Log.d(LOG_TAG, "[onServiceConnected] LisenService");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(LOG_TAG, "[onServiceDisconnected] LisenService");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProvideBase = new ProvideBase(MyKnock.getAppContext());
        // The tabs read these lists when they inflate.
        mProvideBase.UpdateContactsList();

        Intent intentService = new Intent(this, LisenService.class);
        startService(intentService);
        bindService(intentService, mConnection, Context.BIND_AUTO_CREATE);
        CallActivity.MainAppTrue = true;

        binding = ActivityAllActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        final String[] titles = getResources().getStringArray(R.array.main_tabs);
        binding.includeTabs.include2.viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0: return new tab_contacts();
                    case 1: return new tab_rooms_chat();
                    case 2: return new tab_history_call();
                    default: return new tab_public();
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        binding.includeTabs.tabs.setupWithViewPager(binding.includeTabs.include2.viewPager);

        drawerToggle = new ActionBarDrawerToggle(this, binding.drawerLayout, R.string.app_name, R.string.app_name);
        binding.drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerToggle.syncState();
        binding.navView.setNavigationItemSelectedListener(item -> {
            binding.drawerLayout.closeDrawers();
            if (item.getItemId() == R.id.nav_settings) {
                startActivity(new Intent(this, SettingsActivity.class));
            } else if (item.getItemId() == R.id.nav_about) {
                startActivity(new Intent(this, AboutActivity.class));
            }
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            return true;
        });

        processExtraData(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        processExtraData(intent);
    }

    // Уведомление о сообщении (IdMessageChatRun) или новое сообщение в другом чате (RoomChatLoad)
    private void processExtraData(Intent intent) {
        String idChat = intent.getStringExtra("RoomChatLoad");
        String idMessage = intent.getStringExtra("IdMessageChatRun");
        if (idChat == null && idMessage != null) {
            idChat = mProvideBase.FindIdChat(idMessage);
        }
        if (idChat == null || idChat.equals("")) {
            return;
        }
        intent.removeExtra("RoomChatLoad");
        intent.removeExtra("IdMessageChatRun");
        if (mLisenService != null) {
            mLisenService.ActionChatUser(idChat);
        }
        ChatActivity.UidChater = mProvideBase.LoadUidContactByRoom(idChat);
        ChatActivity.TitleChat = mProvideBase.GetNameUid(ChatActivity.UidChater);
        ChatActivity.IdChat = idChat;
        ChatActivity.resumeChat = false;
        Intent intentChat = new Intent(this, ChatActivity.class);
        intentChat.putExtra("IdChatLoad", idChat);
        startActivity(intentChat);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Чаты могли измениться, пока главный экран был скрыт
        if (tab_rooms_chat.mRoomItemListAdapter != null) {
            tab_rooms_chat.mRoomItemListAdapter.UpdateList(mProvideBase.LoadListRooms());
        }
        if (mLisenService != null) {
            mLisenService.ServiceMainActive(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mLisenService != null) {
            mLisenService.ServiceMainActive(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        CallActivity.MainAppTrue = false;
        unbindService(mConnection);
        super.onDestroy();
    }
}
