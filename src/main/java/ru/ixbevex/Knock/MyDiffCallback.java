/*
 * Lets DiffUtil work out which chat rows stayed, moved or changed between two snapshots of the
 * message list. DiffUtil first pairs rows through areItemsTheSame, then calls areContentsTheSame
 * only for those pairs. A paired row whose shown fields differ is therefore redrawn in place
 * rather than removed and inserted again.
 */
package ru.ixbevex.Knock;

import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Compares two message lists for MessageListRecyclerAdapter.updateList: the same message by its id
 * and row type, the same contents by every field the adapter shows.
 */
public class MyDiffCallback extends DiffUtil.Callback {
    /**
     * Kept by reference as passed, not copied.
     */
    private final ArrayList<AllMessReceive> oldList;
    private final ArrayList<AllMessReceive> newList;

    public MyDiffCallback(ArrayList<AllMessReceive> oldList, ArrayList<AllMessReceive> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        // A null list counts as empty, so on a first load every row of the new list becomes an
        // insertion.
        return oldList == null ? 0 : oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList == null ? 0 : newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        AllMessReceive oldMess = oldList.get(oldItemPosition);
        AllMessReceive newMess = newList.get(newItemPosition);
        // A date row never stands for the message it precedes, even under the same id.
        return Objects.equals(oldMess.IdMessage, newMess.IdMessage)
                && oldMess.TypeMess == newMess.TypeMess;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        AllMessReceive oldMess = oldList.get(oldItemPosition);
        AllMessReceive newMess = newList.get(newItemPosition);
        // FileList and FileListName go through Objects.equals, which compares ArrayList elements
        // in order and treats two nulls as equal.
        return Objects.equals(oldMess.MessageText, newMess.MessageText)
                && Objects.equals(oldMess.NameUser, newMess.NameUser)
                && Objects.equals(oldMess.MessDate, newMess.MessDate)
                && Objects.equals(oldMess.MessTime, newMess.MessTime)
                && oldMess.RepeatUser == newMess.RepeatUser
                && oldMess.SettMess == newMess.SettMess
                && oldMess.SendLater == newMess.SendLater
                && oldMess.SelectedMess == newMess.SelectedMess
                && Objects.equals(oldMess.FileList, newMess.FileList)
                && Objects.equals(oldMess.FileListName, newMess.FileListName);
    }
}
