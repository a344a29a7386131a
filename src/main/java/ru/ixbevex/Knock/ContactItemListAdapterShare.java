/*
 * Adapter that shows a list of Contacts rows, each with name, group name, UID and avatar, for a
 * sharing screen. getView inflates a row only when no recycled view is given and caches its child
 * views in a ViewHolder stored as the view tag. Rows have no click handling here, and only the
 * last row hides its divider.
 */
package ru.ixbevex.Knock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class ContactItemListAdapterShare extends BaseAdapter  {
    Context ctx;
    LayoutInflater lInflater;
    /**
     * Read directly by getCount, getItem and getView on every call.
     */
    ArrayList<Contacts> contactList;

    public ContactItemListAdapterShare(Context context, ArrayList<Contacts> contacts) {
        ctx = context;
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
        // The row position doubles as its id, so ids are only stable while the list order does not
        // change.
        return position;
    }

    // пункт списка
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Contacts p = getContacts(position);
         View convertView = view;
        ViewHolder viewHolder;
        // A null view means there is no recycled row, so one is inflated and its lookups are
        // cached. Recycled rows reuse the cached lookups and skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(ctx).inflate(R.layout.item_share_contact, viewGroup, false);
            viewHolder.NameContact = convertView.findViewById(R.id.NameContact);
            viewHolder.GroupContact = convertView.findViewById(R.id.GroupContact);
            viewHolder.UIDContact = convertView.findViewById(R.id.UIDContact);
            viewHolder.lineDown = convertView.findViewById(R.id.v);
            viewHolder.ImageViewAva = convertView.findViewById(R.id.ImageContact);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.NameContact.setText(p.getNameContacts());
        viewHolder.GroupContact.setText(p.getNameGroup());
        viewHolder.UIDContact.setText(p.getUIDContacts());
        // Recycled rows keep their old visibility, so both branches are needed. For example, with
        // 5 contacts only position 4 hides the divider, and a row reused at position 2 shows it
        // again.
        if(position==getCount()-1){
            viewHolder.lineDown.setVisibility(View.INVISIBLE);
        }else{
            viewHolder.lineDown.setVisibility(View.VISIBLE);
        }
        viewHolder.ImageViewAva.setImageDrawable(p.getPhotoFileAva());

        return convertView;
    }

    /**
     * Casts the Object from getItem back to Contacts for getView.
     */
    Contacts getContacts(int position) {
        return ((Contacts) getItem(position));
    }

    /**
     * Holds the child views of one row so that rebinding a recycled row does not search its layout
     * again.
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
