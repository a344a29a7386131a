/*
 * Shows contact groups as a RecyclerView list, one item per GroupContacts entry. Each item
 * displays the group's name from getNameGroups. Tapping an item only writes its position and
 * displayed name to the debug log. The adapter reads from the list handed to its constructor and
 * never changes it.
 */
package ru.ixbevex.Knock;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.ViewHolder>{

    private final Context mContext;
    ArrayList<GroupContacts> itemGroup;
    private static final String LOG_TAG="MyLogs [GroupAdapter]";

    public GroupAdapter(Context context, ArrayList<GroupContacts> mGroupContacts ) {
        this.mContext = context;
        // Stored by reference, so the caller's later edits to the list appear after the
        // RecyclerView is notified of them.
        this.itemGroup = mGroupContacts;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        final View row_item = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_item_groups_rooms, parent, false);
        return new GroupAdapter.ViewHolder(row_item);

    }

    @Override
    public void onBindViewHolder(@NonNull GroupAdapter.ViewHolder holder, int position) {

        holder.buttonGroup.setText(itemGroup.get(position).getNameGroups());

    }

    @Override
    public int getItemCount() {
        return itemGroup.size();
    }

    /**
     * The ViewHolder handles clicks on its own item view.
     */

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        /**
         * Holds the group name text view; the name is set on each bind and read back in onClick.
         */
        private TextView buttonGroup;

        public ViewHolder (View view ){
            super(view);
            // The holder registers itself as the click listener once, when it is created, so a
            // recycled holder keeps the same handler.
            view.setOnClickListener(this);
            buttonGroup = view.findViewById(R.id.id_button_group);
        }

        public void onClick(View view){
            // getLayoutPosition gives the position as currently laid out, which may differ from
            // the adapter position while updates are pending.
            Log.d(LOG_TAG, "[onClick] position : "+getLayoutPosition()+" Group : "+buttonGroup.getText() );
        } /*View.OnClickListener Methods*/

    }
}
