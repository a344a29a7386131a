/*
 * Shows the contact list in a ListView fed from ProvideBase.contactsList, and a floating button
 * opens ContactActivity for a new contact. The list view and adapter are static, so every instance
 * of the class shares whichever ones the latest onCreateView built. onResume reloads the list only
 * while ProvideBase.update_contacts_true is set, then clears that flag, so later resumes skip the
 * reload until something sets it again.
 */
package ru.ixbevex.Knock;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.ixbevex.MyKnock;

public class tab_contacts extends Fragment {
    private final static String LOG_TAG = "MyLogs [tab_contacts]";

    View view_contacts;
    static ListView LvCont;
    /**
     * Created with the application context when the fragment is constructed, before any view
     * exists; the posted runnable in onResume rebuilds it if it is null.
     */
    private ProvideBase mProvideBase = new ProvideBase(MyKnock.getAppContext());
    static ContactsItemListAdapter mContactsItemListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view_contacts = inflater.inflate(R.layout.fragment_contacts, container, false);

        LvCont = view_contacts.findViewById(R.id.ListContacts);
        // The adapter starts from the shared list as it stands at this moment; later changes reach
        // it only through UpdateList in onResume.
        mContactsItemListAdapter = new ContactsItemListAdapter(view_contacts.getContext(), ProvideBase.contactsList);
        LvCont.setAdapter(mContactsItemListAdapter);

        FloatingActionButton floatingActionButton = view_contacts.findViewById(R.id.bAddNewContact);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(view_contacts.getContext(), ContactActivity.class);
                // ContactActivity gets its state through static fields rather than Intent extras,
                // so all of them must be set before startActivity. The empty strings and group 0
                // overwrite whatever an earlier contact left there, and FlagsNew marks the form as
                // a new contact.
                ContactActivity.TitleContact = getString(R.string.new_contact);
                ContactActivity.UIDContact = "";
                ContactActivity.ScanObject = "";
                ContactActivity.IdContact = "";
                ContactActivity.IdGroup = 0;
                ContactActivity.FlagsNew = true;

                ContactActivity.NameContact = "";
                ContactActivity.PhotoFile = "";

                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });

        return view_contacts;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ProvideBase.update_contacts_true) {

            // Posting defers the reload to the view's message queue, so it runs after onResume has
            // returned.
            view_contacts.post(new Runnable() {
                public void run() {
                    if (mProvideBase == null) {
                        mProvideBase = new ProvideBase(MyKnock.getAppContext());
                    }
                    mProvideBase.UpdateContactsList();

                    try {
                        if (mContactsItemListAdapter != null) {
                            mContactsItemListAdapter.UpdateList(ProvideBase.contactsList);
                            mContactsItemListAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        Log.d(LOG_TAG, "[onResume] LoadContacts ошибка загрузки [" + e.getMessage() + "]");
                    }
                    // The flag is cleared even when the adapter update threw, so a failed refresh
                    // is not retried on the next resume.
                    ProvideBase.update_contacts_true = false;
                }
            });
        }
    }
}
