/*
 * Shows the call history in a ListView fed from ProvideBase.callOutsList, with a floating button
 * that empties it after a yes/no dialog. NotificationManager cancels the notification posted under
 * id -1 each time the fragment is hidden or shown, and again whenever onResume reloads. That
 * reload happens only when the contacts flag or the history flag in ProvideBase is set, and
 * afterwards only the history flag is cleared.
 */
package ru.ixbevex.Knock;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.ixbevex.MyKnock;

public class tab_history_call extends Fragment {
    private final static String LOG_TAG = "MyLogs [tab_history_call]";

    View view_history_calls;
    FloatingActionButton buttonClear;
    NotificationManager notificationManager;
    static ListView LvCall;
    static CallsItemListAdapter mCallsItemListAdapter;
    /**
     * Built with the application context when the fragment is constructed; the clear dialog and
     * the posted runnable in onResume both use this one instance.
     */
    private ProvideBase mProvideBase = new ProvideBase(MyKnock.getAppContext());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view_history_calls = inflater.inflate(R.layout.fragment_history_call, container, false);

        buttonClear = view_history_calls.findViewById(R.id.doingClear);
        LvCall = view_history_calls.findViewById(R.id.ListCalls);
        mCallsItemListAdapter = new CallsItemListAdapter(view_history_calls.getContext(), ProvideBase.callOutsList);
        LvCall.setAdapter(mCallsItemListAdapter);
        // Taken from the application context, so the lookup does not depend on the activity that
        // hosts the fragment.
        notificationManager = (NotificationManager) MyKnock.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

        buttonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder adb = new AlertDialog.Builder(view_history_calls.getContext());
                // The dialog title is the clear-calls string with a question mark appended;
                // Cancelable lets back or an outside tap dismiss it like "no".
                adb.setTitle(getResources().getString(R.string.nav_clear_calls) + '?')
                        .setCancelable(true)
                        .setNegativeButton(R.string.no_dialog, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton(R.string.yes_dialog, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The stored calls are cleared first, then the adapter is refilled
                                // from a fresh LoadCalls rather than from the static callOutsList,
                                // so the list shows what LoadCalls returns after the clear.
                                mProvideBase.ClearCallsOut();
                                mCallsItemListAdapter.UpdateList(mProvideBase.LoadCalls());
                                mCallsItemListAdapter.notifyDataSetChanged();
                            }
                        });
                adb.show();
            }
        });

        try {
            // A tap only logs the name of the call at that position; nothing is opened.
            LvCall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Log.d(LOG_TAG, "[onClick] click calls[" + mCallsItemListAdapter.getNameCall(position) + "] ");
                }
            });
        } catch (Exception e) {
            Log.e(LOG_TAG, "[onCreate] setAdapter mCallsItemListAdapter ошибка [" + e.getMessage() + "]");
        }


        return view_history_calls;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        try {
            if (notificationManager != null) {
                // Runs on every change of visibility, since the hidden argument is not checked.
                notificationManager.cancel(-1);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "[onResume] notificationManager ошибка [" + e.getMessage() + "]");
        }
    }

    public void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "[onResume] resume");

        // Either flag is enough to trigger the reload, so a change to contacts alone also
        // refreshes this list.
        if ((ProvideBase.update_contacts_true) || (ProvideBase.update_history_calls_true)) {

            view_history_calls.post(new Runnable() {
                public void run() {
                    // This is the only reload step here; the adapter then reads
                    // ProvideBase.callOutsList as it stands after the call.
                    mProvideBase.UpdateContactsList();

                    try {
                        if (mCallsItemListAdapter != null) {
                            mCallsItemListAdapter.UpdateList(ProvideBase.callOutsList);
                            mCallsItemListAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "[onResume] LoadCalls ошибка загрузки [" + e.getMessage() + "]");
                    }
                    try {
                        if (notificationManager != null) {
                            notificationManager.cancel(-1);
                        }
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "[onResume] notificationManager ошибка [" + e.getMessage() + "]");
                    }

                    // Only the history flag is reset; update_contacts_true stays set, so
                    // tab_contacts still reloads on its own next resume.
                    ProvideBase.update_history_calls_true = false;
                }
            });
        }
    }
}
