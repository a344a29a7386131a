/*
 * Shows a list of ChatRoom records as rows with a name, last message, date and avatar, plus
 * indicators for unread count, delayed sending and silent mode. UpdateList swaps the list and
 * notifies the view so that rows are rebuilt, and getPosition lets callers find a chat's row by
 * its id. Rows are recycled through a ViewHolder stored as each row's tag.
 */
package ru.ixbevex.Knock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ChatItemListAdapter extends BaseAdapter {
    Context ctx;
    /**
     * Current rooms; read by getCount, getItem, getPosition and getView, and replaced by
     * UpdateList.
     */
    ArrayList<ChatRoom> roomChat;
    LayoutInflater lInflater;

    public ChatItemListAdapter(Context context, ArrayList<ChatRoom> chatRooms) {
        ctx = context;
        this.roomChat = chatRooms;

        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Replacing the list and then calling notifyDataSetChanged makes the view re-query getCount
     * and rebind the visible rows.
     */
    public synchronized void UpdateList(ArrayList<ChatRoom> chatRooms)
    {
        this.roomChat = chatRooms;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return roomChat.size();
    }

    @Override
    public ChatRoom getItem(int position) {
        return roomChat.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids.
        return position;
    }

    // позиция чата с таким idChat в списке или -1
    public long getPosition(String idChat) {
        // A linear scan that returns the first match. Rooms with a null id are skipped, and a null
        // idChat matches nothing, so it yields -1.
        for (int i = 0; i < roomChat.size(); i++) {
            String id = roomChat.get(i).getIdChat();
            if (id != null && id.equals(idChat)) return i;
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        ChatRoom room = getChatRoom(position);

        // Child views are inflated and cached only when there is no row to recycle.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(ctx)
                    .inflate(R.layout.fragment_item_rooms, parent, false);
            viewHolder.NameChat = convertView
                    .findViewById(R.id.NameChat);
            viewHolder.LastMess = convertView
                    .findViewById(R.id.LastMess);
            viewHolder.LastDate = convertView
                    .findViewById(R.id.LastDate);
            viewHolder.lineDown = convertView.findViewById(R.id.v);
            viewHolder.ImageChat = convertView
                    .findViewById(R.id.ImageChat);
            viewHolder.imageSilent = convertView
                    .findViewById(R.id.imageSilent);
            viewHolder.imageLater = convertView
                    .findViewById(R.id.imageLater);
            viewHolder.txtCntNewMess = convertView
                    .findViewById(R.id.txtCntNewMess);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // All fields are rebound because recycled rows keep the previous room's values.
        viewHolder.NameChat.setText(room.getNameChat());
        viewHolder.LastMess.setText(room.getLastMessChat());
        viewHolder.LastDate.setText(room.getLastDateChat());
        viewHolder.ImageChat.setImageDrawable(room.PhotoFileAva);

        // скрываем последнюю линию
        if (position == this.getCount()-1) {
            viewHolder.lineDown.setVisibility(View.INVISIBLE);
        } else {
            // The divider is restored on a recycled row that used to be last.
            viewHolder.lineDown.setVisibility(View.VISIBLE);
        }

        String cntnew = room.getCntNewMess();
        String sendlater = room.getSendLater();

        // A count of "0" hides the unread badge, and any other non-null count shows it.
        if (cntnew != null) if (!cntnew.equals("0")) viewHolder.txtCntNewMess.setVisibility(View.VISIBLE);
        else viewHolder.txtCntNewMess.setVisibility(View.GONE);

        // The send-later icon shows only for the value "1"; any other non-null value hides it.
        if (sendlater != null) if (sendlater.equals("1")) viewHolder.imageLater.setVisibility(View.VISIBLE);
        else viewHolder.imageLater.setVisibility(View.GONE);

        // The badge text is set even when the badge is hidden.
        viewHolder.txtCntNewMess.setText(room.getCntNewMess());

        // getSilentTrue is unboxed here, so a room built with a null silent flag throws; INVISIBLE
        // keeps the icon's space so the row layout does not shift.
        if (room.getSilentTrue()) viewHolder.imageSilent.setVisibility(View.VISIBLE);
        else viewHolder.imageSilent.setVisibility(View.INVISIBLE);

        return convertView;
    }

    ChatRoom getChatRoom(int position) {
        return getItem(position);
    }

    private static class ViewHolder {
        TextView NameChat;
        TextView LastMess;
        TextView LastDate;
        TextView txtCntNewMess;
        ImageView ImageChat;
        ImageView imageSilent;
        ImageView imageLater;
        View lineDown;
    }

}
