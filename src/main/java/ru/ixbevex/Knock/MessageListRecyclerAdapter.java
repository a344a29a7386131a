/*
 * Shows a chat as a RecyclerView list of AllMessReceive rows in seven row kinds, chosen from each
 * message's TypeMess: sent and received text, a date separator, sent and received voice, and sent
 * and received images or files. The adapter keeps one list, mMessageList. Appends build a longer
 * copy and pass it through updateList, where DiffUtil reports the changes, while deletes and the
 * position setters change the list in place. getItemViewType, onCreateViewHolder and
 * onBindViewHolder work in sequence: pick the type, inflate its layout and holder, then cast the
 * holder and call its bind. Selection state is shared between each message's SelectedMess flag,
 * multi_selected_cnt and multi_selected: a long tap always toggles a row, and a short tap toggles
 * only while at least one row is selected. Voice rows read a 4-byte duration header from the first
 * file path and drive a VoicePlayer from a play button.
 */
package ru.ixbevex.Knock;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import ru.ixbevex.MyKnock;

/**
 * A raw RecyclerView.Adapter, so onCreateViewHolder returns the base ViewHolder type and
 * onBindViewHolder must cast each holder to the class that matches its view type.
 */
public class MessageListRecyclerAdapter extends RecyclerView.Adapter{
    final String LOG_TAG = "MyLogs [MessageListRecyclerAdapter]";

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * The 400 defaults are replaced in the constructor. Width and height are used only as
     * arguments to each ImageListApapter built for a message's file list.
     */
    private int widthDisplay = 400;
    private int heightDisplay = 400;
    /**
     * Read by every holder's short-tap listener. setIsSelected recomputes it through
     * multi_chek_cnt after each toggle, so it is true exactly while multi_selected_cnt is
     * positive. It is public, but a direct write lasts only until the next toggle.
     */
    public boolean multi_selected;
    /**
     * Changed only by setIsSelected: +1 for each select and −1 for each deselect.
     * setSelectedMessageInPosition, DeleteItem and updateList leave it untouched, even when they
     * drop or change selected rows.
     */
    public int multi_selected_cnt = 0;

    /**
     * The adapter uses the list passed to the constructor directly, without copying it, until the
     * first updateList swaps in a new list. InsertNewItem, DeleteItem and the setters mutate
     * whichever list is current.
     */
    private ArrayList<AllMessReceive> mMessageList;

    /**
     * Each view type id equals the TypeMess value that getItemViewType maps to it (0 to 6), so a
     * stored type and its view type match one to one.
     */
    private static final int VIEW_TYPE_MESSAGE_SENT = 0;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 1;
    private static final int VIEW_TYPE_MESSAGE_DATE = 2;
    private static final int VIEW_TYPE_MESSAGE_SENT_VOICE = 3;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED_VOICE = 4;
    private static final int VIEW_TYPE_MESSAGE_SENT_IMAGE = 5;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED_IMAGE = 6;

    /**
     * setIsSelected calls it with 1 after a row becomes selected and with 0 when a row is
     * deselected.
     */
    private MyInterfaceChatButton listenerButtonChat;

    /**
     * Static, so all adapter instances share it. Every onBindViewHolder overwrites it, so it is
     * true only when the most recently bound row sits at the last position of the list.
     */
    public static boolean endListView = false;

    // Constructor
    public MessageListRecyclerAdapter(Context context, ArrayList<AllMessReceive> messageList, int width, int height,Context context2, MyInterfaceChatButton buttonsListener) {
        // mContext keeps context2 in the end, because it is assigned a second time below. Holders
        // use it for their file-list adapters. Selection starts off, which agrees with
        // multi_selected_cnt starting at 0.
        mContext = context;
        mMessageList = messageList;
        heightDisplay = height;
        widthDisplay = width;
        mContext = context2;
        multi_selected = false;
        listenerButtonChat = buttonsListener;
        // No stable ids: getItemId is not overridden, so every row would share NO_ID and
        // RecyclerView throws on the first changed row. updateList's DiffUtil tracks the rows.
    }

    // считываем id сообщения в позиции position
    public String getIdMessageInPosition(int position) {
        // Each position getter returns its default ("" for text, 0 for numbers, false for flags)
        // only when the list is null. A position outside 0..size-1 makes ArrayList.get throw
        // IndexOutOfBoundsException.
        String id_message = "";
        if(mMessageList!=null) {
            id_message = mMessageList.get(position).IdMessage;
        }
        return id_message;
    }

    // считываем дату сообщения в позиции position
    public String getDateMessageInPosition(int position) {
        String date_string = "";
        if(mMessageList!=null) {
            date_string = mMessageList.get(position).MessDate;
        }
        return date_string;
    }

    // считывем тип сообщения в позиции position
    public int getTypeMessageInPosition(int position) {
        // The default 0 is also the TypeMess of a sent text row, so a caller can't tell a null
        // list from a sent text message by this value.
        int type_mess = 0;
        if(mMessageList!=null) {
            type_mess = mMessageList.get(position).TypeMess;
        }
        return type_mess;
    }

    // считываем Uid пользователя в позиции position
    public String getUidUserMessageInPosition(int position) {
        String uid_string = "";
        if(mMessageList!=null) {
            uid_string = mMessageList.get(position).UidUser;
        }
        return uid_string;
    }

    // считываем  тект сообщения в позиции position
    public String getTextUserMessageInPosition(int position) {
        String txt_string = "";
        if(mMessageList!=null) {
            txt_string = mMessageList.get(position).getMessageText();
        }
        return txt_string;
    }

    // считываем  флаг выбора сообщения в позиции position
    public boolean getSelectedMessageInPosition(int position) {
        boolean sel_true = false;
        if(mMessageList!=null) {
            sel_true = mMessageList.get(position).SelectedMess;
        }
        return sel_true;
    }

    // запоминаем  флаг выбора сообщения в позиции position
    public void setSelectedMessageInPosition(int position, boolean select_true) {
        // Writes the flag only. multi_selected_cnt, multi_selected and the listener are not
        // updated, and no notify call is made, so a visible row keeps its old background until it
        // is bound again. setIsSelected is the path that keeps the counter in step.
        if(mMessageList!=null) {
            mMessageList.get(position).setSelectedMess(select_true);
        }
    }

    // считываем  флаг отложеной отправки в позиции position
    public int getSendLaterMessageInPosition(int position) {
        int sendlater_true = 0;
        if(mMessageList!=null) {
            sendlater_true = mMessageList.get(position).SendLater;
        }
        return sendlater_true;
    }

    // запоминаем  флаг отложеной отправки в позиции position
    public void setSendLaterMessageInPosition(int position, int sendlater) {
        // Only the stored state changes. The tick icons in bind reflect the new value when the row
        // is next bound, because no notify call is made here.
        if(mMessageList!=null) {
            mMessageList.get(position).setSendLater(sendlater);
        }
    }

    //вставка нового элемента в список в позицию  position
    public void InsertNewItem(int position, AllMessReceive newInsertMessage) {
        // Inserts in place at position (0..size is valid) and sends no notify call, so the caller
        // must report the insert to the RecyclerView itself. With a null list the item is dropped.
        if (mMessageList != null) {
            mMessageList.add(position,newInsertMessage);
        }
    }

    //вставка всего массива в конец
    public int addAllNewItem(ArrayList<AllMessReceive> newAddAllMessage) {
        // There is no null check here, unlike the other mutators, so the list must already exist.
        // The return value is the number of items appended, for example 3 for a batch of three.
        // The items go into a copy, so updateList diffs the shown list against the longer one.
        ArrayList<AllMessReceive> newList = new ArrayList<>(mMessageList);
        newList.addAll(newAddAllMessage);
        updateList(newList); // обновить адаптер
        return newAddAllMessage.size();
    }

    //вставка нового элемента в конец списка
    public void AddNewItem(AllMessReceive newInsertMessage) {
        if (mMessageList != null) {
            // Appends to a copy of the list and hands it to updateList, which dispatches the insert.
            ArrayList<AllMessReceive> newList = new ArrayList<>(mMessageList);
            newList.add(newInsertMessage);
            updateList(newList); // обновить адаптер
        }
    }

    //удаление элемента в позиции position
    public void DeleteItem(int position) {
        if (mMessageList != null) {
            // Removes the item and reports the removal at the same position with notifyItemRemoved.
            mMessageList.remove(position);
            notifyItemRemoved(position); // обновить адаптер
        }
    }

    // определяем позицию в списке для того id сообщения от кого-то
    public int getItemIdByMessageId(String messageId) {
        int indx = -1;
        if (mMessageList != null) {
            // Linear scan from the top, where the first equal id wins. With duplicate ids the
            // lowest position is returned, and -1 means no match or no list. Each row's
            // getIdMessage() must be non-null, because equals is called on it.
            for(int i=0;i<mMessageList.size();i++){
                if (mMessageList.get(i).getIdMessage().equals(messageId)) {
                    indx = i;
                    break;
                    }
            }
        }
        return indx;
    }

    // обновление списка передав новый список
    // используем DiffUtil для обновления списка
    public void updateList(ArrayList<AllMessReceive> newList) {

        // Passing false for detectMoves means a reordered item is reported as a removal plus an
        // insertion rather than a move. How two rows count as the same item is decided by
        // MyDiffCallback.
        DiffUtil.DiffResult result =
                DiffUtil.calculateDiff(new MyDiffCallback(
                        mMessageList, newList), false);
                // mMessageList must already hold the new list when dispatchUpdatesTo runs. The
                // notifications it sends lead RecyclerView to call getItemCount and
                // onBindViewHolder on this adapter, and those must see the new contents.
                mMessageList = newList;
                result.dispatchUpdatesTo(this);
    }

    // определение типа ячейки по позиции
    // получаем тип сообщения из списка
    @Override
    public int getItemViewType(int position) {
        // A TypeMess outside 0..6 matches no case and keeps the initial 0. For example, 7 yields
        // VIEW_TYPE_MESSAGE_SENT and is drawn as a sent text row.
        int retrvalue = 0;
        AllMessReceive message = mMessageList.get(position);
        switch (message.getTypeMess()) {
            case 0:
                retrvalue = VIEW_TYPE_MESSAGE_SENT;
                break;
            case 1:
                retrvalue = VIEW_TYPE_MESSAGE_RECEIVED;
                break;
            case 2:
                retrvalue = VIEW_TYPE_MESSAGE_DATE;
                break;
            case 3:
                retrvalue = VIEW_TYPE_MESSAGE_SENT_VOICE;
                break;
            case 4:
                retrvalue = VIEW_TYPE_MESSAGE_RECEIVED_VOICE;
                break;
            case 5:
                retrvalue = VIEW_TYPE_MESSAGE_SENT_IMAGE;
                break;
            case 6:
                retrvalue = VIEW_TYPE_MESSAGE_RECEIVED_IMAGE;
                break;

        }
        return retrvalue;
    }

    // Inflates the appropriate layout according to the ViewType.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each type inflates its own layout with attachToRoot false, leaving attachment to
        // RecyclerView. getItemViewType returns only 0 to 6, so one of these branches always
        // matches and the trailing null is not reached through it.
        if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_sent, parent, false);

            return new SentMessageHolder(view);
        } else if (viewType == VIEW_TYPE_MESSAGE_RECEIVED) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_received, parent, false);
            return new ReceivedMessageHolder(view);
        } else if (viewType == VIEW_TYPE_MESSAGE_DATE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_data, parent, false);
            return new DateMessageHolder(view);
        } else if (viewType == VIEW_TYPE_MESSAGE_SENT_VOICE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_sent_audio, parent, false);
            return new SentMessageVoiceHolder(view);
        } else if (viewType == VIEW_TYPE_MESSAGE_RECEIVED_VOICE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_receive_audio, parent, false);
            return new ReceiveMessageVoiceHolder(view);
        } else if (viewType == VIEW_TYPE_MESSAGE_SENT_IMAGE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_sent_image, parent, false);
            return new SentMessageImageHolder(view);
        } else if (viewType == VIEW_TYPE_MESSAGE_RECEIVED_IMAGE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_receive_image, parent, false);
            return new ReceivedMessageImageHolder(view);
        }

        return null;
    }

    // Passes the message object to a ViewHolder so that the contents can be bound to UI.
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The message is read by position and handed to the holder class that onCreateViewHolder
        // built for the same view type. The casts below depend on those two switches staying in
        // step.
        AllMessReceive message = mMessageList.get(position);
        // это последняя строка таблицы
        if (position == mMessageList.size() - 1) {
            endListView = true;
        } else {
            endListView = false;
        }

        switch (holder.getItemViewType()) {
            case VIEW_TYPE_MESSAGE_SENT:
                ((SentMessageHolder) holder).bind(message);
                break;
            case VIEW_TYPE_MESSAGE_RECEIVED:
                ((ReceivedMessageHolder) holder).bind(message);
                break;
            case VIEW_TYPE_MESSAGE_DATE:
                ((DateMessageHolder) holder).bind(message);
                break;
            case VIEW_TYPE_MESSAGE_SENT_VOICE:
                ((SentMessageVoiceHolder) holder).bind(message);
                break;
            case VIEW_TYPE_MESSAGE_RECEIVED_VOICE:
                ((ReceiveMessageVoiceHolder) holder).bind(message);
                break;
            case VIEW_TYPE_MESSAGE_SENT_IMAGE:
                ((SentMessageImageHolder) holder).bind(message);
                break;
            case VIEW_TYPE_MESSAGE_RECEIVED_IMAGE:
                ((ReceivedMessageImageHolder) holder).bind(message);
                break;

        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Unlike the getters, there is no null check here, so the list must be non-null whenever
        // RecyclerView asks for the count.
        return mMessageList.size();
    }


    /*
     * Холдер для исходящего текстового сообщения.
     */
    private class SentMessageHolder extends RecyclerView.ViewHolder {
        /**
         * Views of the sent text row are looked up once in the constructor and reused for every
         * message bound to this holder. bind must therefore reset every view it changes, because
         * the holder moves between messages as it is recycled.
         */
        TextView   mMessagText, mMessTime;
        ImageView mSendAngle,mSendlessImage, mSendlessImage2, mTimelessImage;
        RecyclerView recyclerViewImageOrFile;
        ProgressBar progressBarSend;
        ConstraintLayout linearSender;
        ConstraintLayout layMess;

        AnimationDrawable   send_letter_anim;



        SentMessageHolder(View itemView) {
            super(itemView);
            mMessagText = itemView.findViewById(R.id.text_message_body);
            mMessTime = itemView.findViewById(R.id.text_message_time);
            linearSender =  itemView.findViewById(R.id.linearSender);
            recyclerViewImageOrFile = itemView.findViewById(R.id.receiveFileList);
            // Starts hidden. bind shows it only when the message has a non-null FileList.
            recyclerViewImageOrFile.setVisibility(View.INVISIBLE);
            mTimelessImage =  itemView.findViewById(R.id.timeless);
            mSendlessImage =  itemView.findViewById(R.id.sendless);
            mSendlessImage2 =  itemView.findViewById(R.id.sendless2);
            progressBarSend = itemView.findViewById(R.id.progressBarSend);
            layMess =  itemView.findViewById(R.id.layMessSendView);
            mSendAngle =  itemView.findViewById(R.id.image_angle_right);

            // A short tap changes selection only while multi_selected is on. The long tap below
            // toggles regardless, so the first long tap selects a row, raises multi_selected_cnt
            // to 1 and turns selection mode on for later short taps.
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Действия, совершаемые при обычном нажатии на сообщение
                    // выбираем только если активен режим мультивыбора
                    if (multi_selected) {
                        // setIsSelected returns true when the row has just become selected, which
                        // picks the selected background. false means it was deselected and picks
                        // the cleared one.
                        if (setIsSelected(getPosition())) {
                            linearSender.setBackgroundResource(R.drawable.mess_selected);
                        } else {
                            linearSender.setBackgroundResource(R.drawable.clear_selected);
                        }
                        linearSender.refreshDrawableState();
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Действия, совершаемые при долгом нажатии на сообщение
                    if (setIsSelected(getPosition())) {
                        linearSender.setBackgroundResource(R.drawable.mess_selected);
                    } else {
                        linearSender.setBackgroundResource(R.drawable.clear_selected);
                    }
                    linearSender.refreshDrawableState();

                    // Returning true consumes the long press, so the short-tap listener does not
                    // also fire for the same touch.
                    return true;
                }
            });
        }

        /**
         * Sets, in order: text and time, the selection background, spacing for a repeated sender,
         * the attached file list, the SettMess icon, and the send-state ticks with the progress
         * bar.
         */
        void bind(AllMessReceive message) {
            mMessagText.setText(message.getMessageText());
            mMessTime.setText(message.getMessTime());

            // The background follows the bound message's stored SelectedMess flag, so a recycled
            // row shows the state of the message now bound, not of the one it showed before.
            if (message.isSelectedMess() == false) {
                linearSender.setBackgroundResource(R.drawable.clear_selected);
            } else {
                linearSender.setBackgroundResource(R.drawable.mess_selected);
            }

                // сообщение того же пользователя, что и предыдущее
                ConstraintLayout.LayoutParams CL = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                // A RepeatUser of 1 puts 4 px above the bubble and hides the corner image; any
                // other value uses 20 px and shows it. These margins are raw pixels, unlike the dp
                // values converted below.
                if(message.getRepeatUser() == 1) {
                    CL.topMargin = 4;
                    CL.leftMargin = 0;
                    CL.bottomMargin=0;
                    CL.rightMargin=0;
                    linearSender.setLayoutParams(CL);
                    mSendAngle.setVisibility(View.INVISIBLE);


                    // Only the padding depends on FileList at this point. Visibility and the
                    // adapter of the file list are handled after the spacing block.
                    if (message.FileList != null) {
                        recyclerViewImageOrFile.setPadding(4, 2, 4, 0);
                    }

                    // Переводим dp в пиксели
                    int margin2inDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, itemView.getContext().getResources().getDisplayMetrics());
                    int margin4inDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, itemView.getContext().getResources().getDisplayMetrics());
                    // The second check's existing params object is edited and set back so the
                    // layout picks up the change. Its right margin is 4 dp for a repeated sender
                    // and 12 dp otherwise.
                    ConstraintLayout.LayoutParams newLayoutParams = (ConstraintLayout.LayoutParams) mSendlessImage2.getLayoutParams();
                    newLayoutParams.topMargin = 0;
                    newLayoutParams.leftMargin = 0;
                    newLayoutParams.rightMargin = margin4inDp;
                    newLayoutParams.bottomMargin = margin2inDp;
                    mSendlessImage2.setLayoutParams(newLayoutParams);

                } else {
                    CL.topMargin = 20;
                    CL.leftMargin = 0;
                    CL.bottomMargin=0;
                    CL.rightMargin=0;
                    mSendAngle.setVisibility(View.VISIBLE);


                    // Переводим dp в пиксели
                    int margin12inDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, itemView.getContext().getResources().getDisplayMetrics());
                    int margin2inDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, itemView.getContext().getResources().getDisplayMetrics());

                    if (message.FileList != null) {
                        recyclerViewImageOrFile.setPadding(margin2inDp, 2, margin12inDp, 0);
                    }

                    ConstraintLayout.LayoutParams newLayoutParams = (ConstraintLayout.LayoutParams) mSendlessImage2.getLayoutParams();
                    newLayoutParams.topMargin = 0;
                    newLayoutParams.leftMargin = 0;
                    newLayoutParams.rightMargin = margin12inDp;
                    newLayoutParams.bottomMargin = margin2inDp;
                    mSendlessImage2.setLayoutParams(newLayoutParams);
                }
                // Applied here for both branches after CL is filled. The repeat branch has already
                // set the same object once above.
                linearSender.setLayoutParams(CL);
                linearSender.refreshDrawableState();

                // A non-null FileList makes the list visible even when it is empty.
                // setAdapter(null) first drops any adapter left from a recycled row, so an empty
                // list shows nothing. Only a non-empty list gets a new LinearLayoutManager and an
                // ImageListApapter with the message's date, time and text.
                if (message.FileList != null) {
                    recyclerViewImageOrFile.setVisibility(View.VISIBLE);
                    recyclerViewImageOrFile.setAdapter(null);
                    // Заполняем адаптер данными
                    if (message.FileList.size() > 0) {
                        recyclerViewImageOrFile.setLayoutManager(new LinearLayoutManager(mContext));
                        recyclerViewImageOrFile.setAdapter(new ImageListApapter(message.FileList, message.FileListName, widthDisplay, heightDisplay, mContext, message.getMessDate(), message.getMessTime(), message.getMessageText()));
                        // true makes the file list take its drawable state, such as pressed, from
                        // the row. The received rows pass false instead.
                        recyclerViewImageOrFile.setDuplicateParentStateEnabled(true);
                    }
                } else {
                    // a recycled row hides the files of the message it showed before
                    recyclerViewImageOrFile.setVisibility(View.INVISIBLE);
                    recyclerViewImageOrFile.setAdapter(null);
                }

                // Показываем значок для сообщения с настройкой 1
                if (message.SettMess == 1) {
                        mTimelessImage.setVisibility(View.VISIBLE);
                } else {
                    mTimelessImage.setVisibility(View.INVISIBLE);
                }

                // SendLater picks the ticks: 0 shows one orange check, 2 shows two dark checks and
                // 3 shows one dark check with the progress bar. A value outside 0..3 changes
                // neither check, so they keep what this recycled view last showed.
                if (message.SendLater==0) {
                    mSendlessImage.setImageResource(R.drawable.check_orange);
                    mSendlessImage.setVisibility(View.VISIBLE);
                    mSendlessImage2.setVisibility(View.INVISIBLE);
                }
                // Send state 1 shows one dark check and hides the second check.
                if (message.SendLater==1) {
                    mSendlessImage.setImageResource(R.drawable.check_dark);
                    mSendlessImage.setVisibility(View.VISIBLE);
                    mSendlessImage2.setVisibility(View.INVISIBLE);
                }
                if (message.SendLater==2) {
                    mSendlessImage.setImageResource(R.drawable.check_dark);
                    mSendlessImage.setVisibility(View.VISIBLE);
                    mSendlessImage2.setImageResource(R.drawable.check_dark);
                    mSendlessImage2.setVisibility(View.VISIBLE);
                }

                // The else hides the progress bar for every state other than 3, so the bar is
                // reset on each bind, unlike the checks above.
                if (message.SendLater==3) {
                    mSendlessImage.setImageResource(R.drawable.check_dark);
                    mSendlessImage.setVisibility(View.VISIBLE);
                    mSendlessImage2.setVisibility(View.INVISIBLE);
                    progressBarSend.setVisibility(View.VISIBLE);
                } else {
                    progressBarSend.setVisibility(View.INVISIBLE);
                }

        }
    }

    /*
     * Холдер для полученного текстового сообщения.
     */
    private class ReceivedMessageHolder extends RecyclerView.ViewHolder {
        /**
         * Received text row. It adds the sender's name, which is collapsed when the previous
         * message came from the same user.
         */
        TextView   mNameUser, mMessagText, mMessTime;
        ImageView mImageAngle;
        ImageView mTimelessImage;
        RecyclerView recyclerViewImageOrFile;
        ConstraintLayout linearReceiver;
        ConstraintLayout layMess;

        ReceivedMessageHolder(View itemView) {
            super(itemView);
            mMessagText = itemView.findViewById(R.id.text_message_body);
            mMessTime = itemView.findViewById(R.id.text_message_time);
            mNameUser = itemView.findViewById(R.id.text_message_name);
            linearReceiver =  itemView.findViewById(R.id.linearReceiver);
            layMess =  itemView.findViewById(R.id.layMess);
            mTimelessImage =  itemView.findViewById(R.id.timeless);
            recyclerViewImageOrFile = itemView.findViewById(R.id.receiveFileList);
            recyclerViewImageOrFile.setVisibility(View.INVISIBLE);
            mImageAngle =  itemView.findViewById(R.id.image_angle_left);

            // Same selection rules as the sent row: a short tap toggles only in selection mode,
            // and a long tap always toggles and returns true to consume the press.
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (multi_selected) {
                        if (setIsSelected(getPosition())) {
                            linearReceiver.setBackgroundResource(R.drawable.mess_selected);
                        } else {
                            linearReceiver.setBackgroundResource(R.drawable.clear_selected);
                        }
                        linearReceiver.refreshDrawableState();

                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(setIsSelected(getLayoutPosition())) {
                        linearReceiver.setBackgroundResource(R.drawable.mess_selected);
                    } else {
                        linearReceiver.setBackgroundResource(R.drawable.clear_selected);
                    }
                    linearReceiver.refreshDrawableState();

                    return true;
                }
            });

        }

        /**
         * Sets text, the selection background, time and name, spacing for a repeated sender, the
         * file list and the SettMess icon. There are no send-state ticks on a received row.
         */
        void bind(AllMessReceive message) {
            mMessagText.setText(message.getMessageText());
            if(message.isSelectedMess() == false) {
                linearReceiver.setBackgroundResource(R.drawable.clear_selected);
            } else {
                linearReceiver.setBackgroundResource(R.drawable.mess_selected);
            }
            linearReceiver.refreshDrawableState();
            // When the text is null, the text view keeps the visibility from its last bind. An
            // empty string hides it with GONE so it takes no space, while a string of spaces still
            // counts as text here.
            if(message.getMessageText() != null) {
                // пустой текст прячем
                if(!message.getMessageText().equals("")) {
                    mMessagText.setVisibility(View.VISIBLE);
                } else {
                    mMessagText.setVisibility(View.GONE);
                }
            }

            mMessTime.setText(message.getMessTime());
            mNameUser.setText(message.getNameUser());

            // сообщение того же пользователя, что и предыдущее
            ConstraintLayout.LayoutParams CL = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            // For a repeated sender INVISIBLE alone would keep the name's line height, so its text
            // size is also set to 0 to shrink it. The other branch restores 12 sp and shows the
            // name.
            if(message.getRepeatUser() == 1) {
                mNameUser.setVisibility(View.INVISIBLE);
                mNameUser.setTextSize(0);
                CL.topMargin = 4;
                CL.leftMargin = 0;
                CL.bottomMargin=0;
                CL.rightMargin=0;
                mImageAngle.setVisibility(View.INVISIBLE);
                float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, itemView.getContext().getResources().getDisplayMetrics());
            } else {
                // сообщение от другого пользователя
                mNameUser.setTextSize(12);
                mNameUser.setVisibility(View.VISIBLE);
                CL.topMargin = 20;
                CL.leftMargin = 0;
                CL.bottomMargin=0;
                CL.rightMargin=0;
                mImageAngle.setVisibility(View.VISIBLE);
                // Переводим dp в пиксели
                int margin14inDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, itemView.getContext().getResources().getDisplayMetrics());
                int margin8inDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, itemView.getContext().getResources().getDisplayMetrics());
                int margin12inDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, itemView.getContext().getResources().getDisplayMetrics());
                int margin2inDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, itemView.getContext().getResources().getDisplayMetrics());
            }
            linearReceiver.setLayoutParams(CL);

            // Same handling as the sent row: a null FileList hides and detaches the list, and an
            // empty one stays visible with no adapter. Here the layout manager is built from the
            // row's own context and the list does not copy the row's pressed state.
            if (message.FileList != null) {
                recyclerViewImageOrFile.setVisibility(View.VISIBLE);
                recyclerViewImageOrFile.setAdapter(null);
                // Заполняем адаптер данными
                if (message.FileList.size() > 0) {
                    recyclerViewImageOrFile.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
                    recyclerViewImageOrFile.setAdapter(new ImageListApapter(message.FileList, message.FileListName, widthDisplay, heightDisplay, mContext, message.getMessDate(), message.getMessTime(), message.getMessageText() ));
                    recyclerViewImageOrFile.setDuplicateParentStateEnabled(false);
                }
             } else {
                recyclerViewImageOrFile.setVisibility(View.INVISIBLE);
                recyclerViewImageOrFile.setAdapter(null);
            }

            if (message.SettMess == 1) {
                mTimelessImage.setVisibility(View.VISIBLE);
            } else {
                mTimelessImage.setVisibility(View.INVISIBLE);
            }

        }
    }

    /*
 * Холдер для исходящего Аудио сообщения.
 */
    private class SentMessageVoiceHolder extends RecyclerView.ViewHolder {
        /**
         * Sent voice row: a duration label, a play button with a progress bar, and the same
         * send-state ticks as sent text.
         */
        TextView txtTimePlay, mMessTime;
        ImageView mSendAngle, mSendlessImage, mSendlessImage2, mTimelessImage;
        ProgressBar progressBarPlay, progressBarSend;
        FloatingActionButton floatingActionButtonPlay;
        ConstraintLayout linearSender;
        ConstraintLayout layMess;

        AnimationDrawable   send_letter_anim;

        SentMessageVoiceHolder(View itemView) {
            super(itemView);
            txtTimePlay = itemView.findViewById(R.id.text_time_len);
            mMessTime = itemView.findViewById(R.id.text_message_time);
            linearSender =  itemView.findViewById(R.id.linearSender);
            progressBarPlay = itemView.findViewById(R.id.progressBarPlay);
            floatingActionButtonPlay = itemView.findViewById(R.id.floatActionPlay);
            mTimelessImage =  itemView.findViewById(R.id.timeless);
            mSendlessImage =  itemView.findViewById(R.id.sendless);
            mSendlessImage2 =  itemView.findViewById(R.id.sendless2);
            layMess =  itemView.findViewById(R.id.layMessSendAudio);
            progressBarSend = itemView.findViewById(R.id.progressBarSend);
            mSendAngle =  itemView.findViewById(R.id.image_angle_right);

            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Действия, совершаемые при обычном нажатии на сообщение
                    // выбираем только если активен режим мультивыбора
                    if (multi_selected) {
                        if (setIsSelected(getPosition())) {
                            linearSender.setBackgroundResource(R.drawable.mess_selected);
                        } else {
                            linearSender.setBackgroundResource(R.drawable.clear_selected);
                        }
                        linearSender.refreshDrawableState();
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Действия, совершаемые при долгом нажатии на сообщение
                    if (setIsSelected(getLayoutPosition())) {
                        linearSender.setBackgroundResource(R.drawable.mess_selected);
                    } else {
                        linearSender.setBackgroundResource(R.drawable.clear_selected);
                    }
                    linearSender.refreshDrawableState();

                    return true;
                }
            });

        }

        /**
         * Opens the audio file named by FileList.get(0), fills the ticks and spacing, then reads
         * the 4-byte duration header to set the progress bar, the hh:mm:ss label and the play
         * button. FileList must be non-null and hold at least one path, because get(0) runs before
         * any check.
         */
        void bind(AllMessReceive message) {
            FileInputStream readTempVoiseFile = null;
            int FULL_LEN_VOICE = 0;
            boolean fileExists = true;

            mMessTime.setText(message.getMessTime());
            // аудиофайл берём из первого элемента списка
            File voiceFile = new File(message.FileList.get(0));
            try {
                // The stream stays open until the header has been read further down. A missing
                // file only sets fileExists to false, which leads to the no-file label at the end
                // of bind.
                readTempVoiseFile = new FileInputStream(voiceFile);
            } catch (FileNotFoundException e) {
                Log.d(LOG_TAG, "[SentMessageVoiceHolder] Ошибка чтения файла [" + e.getMessage() + "]");
                fileExists = false;
            }

            if (message.SettMess == 1) {
                mTimelessImage.setVisibility(View.VISIBLE);
            } else {
                mTimelessImage.setVisibility(View.INVISIBLE);
            }

            // Same SendLater mapping as the sent text row, including the progress bar being hidden
            // for every state but 3.
            if (message.SendLater==0) {
                mSendlessImage.setImageResource(R.drawable.check_orange);
                mSendlessImage.setVisibility(View.VISIBLE);
                mSendlessImage2.setVisibility(View.INVISIBLE);
            }
            if (message.SendLater==1) {
                mSendlessImage.setImageResource(R.drawable.check_dark);
                mSendlessImage.setVisibility(View.VISIBLE);
                mSendlessImage2.setVisibility(View.INVISIBLE);
            }
            if (message.SendLater==2) {
                mSendlessImage.setImageResource(R.drawable.check_dark);
                mSendlessImage.setVisibility(View.VISIBLE);
                mSendlessImage2.setImageResource(R.drawable.check_dark);
                mSendlessImage2.setVisibility(View.VISIBLE);
            }

            if (message.SendLater==3) {
                mSendlessImage.setImageResource(R.drawable.check_dark);
                mSendlessImage.setVisibility(View.VISIBLE);
                mSendlessImage2.setVisibility(View.INVISIBLE);
                progressBarSend.setVisibility(View.VISIBLE);
            } else {
                progressBarSend.setVisibility(View.INVISIBLE);
            }

            // сообщение того же пользователя, что и предыдущее
            ConstraintLayout.LayoutParams CL = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            // Same spacing rule as the text rows: 4 px and no corner image for a repeated sender,
            // 20 px with the corner image otherwise.
            if(message.getRepeatUser() == 1) {
                CL.topMargin = 4;
                CL.leftMargin = 0;
                CL.bottomMargin=0;
                CL.rightMargin=0;
                linearSender.setLayoutParams(CL);
                mSendAngle.setVisibility(View.INVISIBLE);
            } else {
                CL.topMargin = 20;
                CL.leftMargin = 0;
                CL.bottomMargin=0;
                CL.rightMargin=0;
                mSendAngle.setVisibility(View.VISIBLE);
            }
            linearSender.setLayoutParams(CL);
            linearSender.refreshDrawableState();


            // readTempVoiseFile is non-null inside this branch, because fileExists is cleared only
            // when opening the stream throws.
            if(fileExists) {
                // Integer.SIZE / 8 is 4, the byte size of the single int header at the start of
                // the file.
                byte[] buffer_len = new byte[Integer.SIZE / 8];
                VoicePlayer[] mVoicePlayer = new VoicePlayer[1];

                // первые 4 байта файла - длительность записи в секундах (little-endian)
                try {
                    Log.d(LOG_TAG, "[SentMessageVoiceHolder] чтения  доступно байт [" + String.valueOf(readTempVoiseFile.available()) + "]");
                    // A single read call is made for the 4 bytes. An IOException leaves
                    // FULL_LEN_VOICE at 0, so the bar maximum and the label show zero.
                    readTempVoiseFile.read(buffer_len, 0, (Integer.SIZE / 8));
                    ByteBuffer lengthHeader = ByteBuffer.wrap(buffer_len);
                    // ByteBuffer reads big-endian by default, so reverseBytes turns the result
                    // into the little-endian value. For example, bytes 0x3C 00 00 00 give
                    // 0x3C000000 from getInt and 60 after reversing.
                    int len_voice = lengthHeader.getInt();
                    FULL_LEN_VOICE = Integer.reverseBytes(len_voice);
                } catch (IOException e) {
                    Log.d(LOG_TAG, "[SentMessageVoiceHolder] Ошибка чтения  [" + e.getMessage() + "]");
                }

                // Closed right after the header is read. Playback gets the file path from
                // FileList, not this stream.
                if (readTempVoiseFile != null) {
                    try {
                        readTempVoiseFile.close();
                    } catch (IOException e) {
                        Log.d(LOG_TAG, "[SentMessageVoiceHolder] Ошибка close файла [" + e.getMessage() + "]");
                    }
                }

                Log.d(LOG_TAG,  "[SentMessageVoiceHolder] Время записи [" + String.valueOf(FULL_LEN_VOICE) + "] сек.");

                // выставляем полное время звучания сообщения
                progressBarPlay.setMax(FULL_LEN_VOICE);
                progressBarPlay.setProgress(0);

                // Splits the seconds into hours, minutes and seconds. For example, 3725 gives 1 h,
                // 2 min and 5 s, shown as "01:02:05".
                long diff = FULL_LEN_VOICE;
                int secondIn = 1;
                int secondsInMinute = secondIn * 60;
                int secondsInHour = secondsInMinute * 60;
                long elapsedHours = diff / secondsInHour;
                diff = diff % secondsInHour;
                long elapsedMinutes = diff / secondsInMinute;
                diff = diff % secondsInMinute;
                long elapsedSeconds = diff / secondIn;
                String textTimePlay = String.format("%02d", elapsedHours) + ":" + String.format("%02d", elapsedMinutes) + ":" + String.format("%02d", elapsedSeconds);
                txtTimePlay.setText(textTimePlay);

                // The play icon is set on every bind, so a recycled row that showed pause or the
                // close icon starts from play.
                Drawable drawableButtonSend = MyKnock.getAppContext().getDrawable(R.drawable.ic_media_play_light);
                floatingActionButtonPlay.setForeground(drawableButtonSend);

                // Старт воспроизведения этого голосового сообщения
                floatingActionButtonPlay.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // With no player yet, or with finishFlag set, a new VoicePlayer is built
                        // on FileList.get(0) with this row's bar, button and label; StartPlay is
                        // called, finishFlag is cleared and start is called. Otherwise PlayVoice
                        // decides: if set, PausePlay and the play icon; if not, StartPlay and the
                        // pause icon.
                        if (mVoicePlayer[0] != null) {
                            if (mVoicePlayer[0].finishFlag) {
                                Drawable drawableButtonSend = MyKnock.getAppContext().getDrawable(R.drawable.ic_media_pause_light);
                                floatingActionButtonPlay.setForeground(drawableButtonSend);
                                mVoicePlayer[0] = new VoicePlayer(message.FileList.get(0), progressBarPlay, floatingActionButtonPlay, txtTimePlay);
                                mVoicePlayer[0].StartPlay();
                                mVoicePlayer[0].setFinishFlag(false);
                                mVoicePlayer[0].start();
                                Toast.makeText(MyKnock.getAppContext(), "PLAYING", Toast.LENGTH_LONG).show();
                            } else {
                                if(mVoicePlayer[0].PlayVoice) {
                                    mVoicePlayer[0].PausePlay();
                                    Drawable drawableButtonSend = MyKnock.getAppContext().getDrawable(R.drawable.ic_media_play_light);
                                    floatingActionButtonPlay.setForeground(drawableButtonSend);
                                    Toast.makeText(MyKnock.getAppContext(), "PAUSE", Toast.LENGTH_LONG).show();
                                } else {
                                    Drawable drawableButtonSend = MyKnock.getAppContext().getDrawable(R.drawable.ic_media_pause_light);
                                    floatingActionButtonPlay.setForeground(drawableButtonSend);
                                    mVoicePlayer[0].StartPlay();
                                    Toast.makeText(MyKnock.getAppContext(), "PLAYING", Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            Drawable drawableButtonSend = MyKnock.getAppContext().getDrawable(R.drawable.ic_media_pause_light);
                            floatingActionButtonPlay.setForeground(drawableButtonSend);
                            mVoicePlayer[0] = new VoicePlayer(message.FileList.get(0), progressBarPlay, floatingActionButtonPlay, txtTimePlay);
                            mVoicePlayer[0].StartPlay();
                            mVoicePlayer[0].setFinishFlag(false);
                            mVoicePlayer[0].start();
                            Toast.makeText(MyKnock.getAppContext(), "PLAYING", Toast.LENGTH_LONG).show();
                        }
                    }
                });

            } else {
                // Without the file, the label shows the base_not_file string and the button gets
                // the close icon instead of a duration and play icon.
                txtTimePlay.setText(R.string.base_not_file);
                Drawable drawableButtonSend = MyKnock.getAppContext().getDrawable(R.drawable.ic_dialog_close_light);
                floatingActionButtonPlay.setForeground(drawableButtonSend);
            }
        }
    }

    /*
 * Холдер для принятого Аудио сообщения.
 */
    private class ReceiveMessageVoiceHolder extends RecyclerView.ViewHolder {
        /**
         * Received voice row: the same header read and playback control as the sent voice row,
         * plus the sender name, and without send-state ticks.
         */
        TextView   mNameUser, txtTimePlay, mMessTime;
        ImageView mImageAngle;
        ImageView mTimelessImage;
        ProgressBar progressBarPlay;
        FloatingActionButton floatingActionButtonPlay;
        ConstraintLayout linearReceiverAudio;
        ConstraintLayout layMess;


        ReceiveMessageVoiceHolder(View itemView) {
            super(itemView);
            txtTimePlay = itemView.findViewById(R.id.text_time_len);
            mMessTime = itemView.findViewById(R.id.text_message_time);
            linearReceiverAudio =  itemView.findViewById(R.id.linearReceiverAudio);
            progressBarPlay = itemView.findViewById(R.id.progressBarPlay);
            mNameUser = itemView.findViewById(R.id.text_message_name);
            floatingActionButtonPlay = itemView.findViewById(R.id.floatActionPlay);
            mTimelessImage =  itemView.findViewById(R.id.timeless);
            layMess =  itemView.findViewById(R.id.layMessReceiveAudio);
            mImageAngle =  itemView.findViewById(R.id.image_angle_left);

            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (multi_selected) {
                        if (setIsSelected(getPosition())) {
                            linearReceiverAudio.setBackgroundResource(R.drawable.mess_selected);
                        } else {
                            linearReceiverAudio.setBackgroundResource(R.drawable.clear_selected);
                        }
                        linearReceiverAudio.refreshDrawableState();
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(setIsSelected(getLayoutPosition())) {
                        linearReceiverAudio.setBackgroundResource(R.drawable.mess_selected);
                    } else {
                        linearReceiverAudio.setBackgroundResource(R.drawable.clear_selected);
                    }
                    linearReceiverAudio.refreshDrawableState();

                    return true;
                }
            });

        }

        /**
         * Sets the name, the time and the repeat spacing before touching the file, then reads the
         * header. FileList must hold at least one path, because get(0) is called unconditionally.
         */
        void bind(AllMessReceive message) {
            FileInputStream readTempVoiseFile = null;
            int FULL_LEN_VOICE = 0;
            boolean fileExists = true;
            mNameUser.setText(message.getNameUser());
            mMessTime.setText(message.getMessTime());

            ConstraintLayout.LayoutParams CL = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            // A repeated sender hides the name and sets its size to 0 so it takes no height, and
            // hides the corner image with a 4 px top margin. Otherwise the name shows at 12 sp
            // with a 20 px margin.
            if(message.getRepeatUser() == 1) {
                mNameUser.setVisibility(View.INVISIBLE);
                mNameUser.setTextSize(0);
                CL.topMargin = 4;
                CL.leftMargin = 0;
                CL.bottomMargin=0;
                CL.rightMargin=0;
                mImageAngle.setVisibility(View.INVISIBLE);
            } else {
                mNameUser.setTextSize(12);
                mNameUser.setVisibility(View.VISIBLE);
                CL.topMargin = 20;
                CL.leftMargin = 0;
                CL.bottomMargin=0;
                CL.rightMargin=0;
                mImageAngle.setVisibility(View.VISIBLE);
            }
            linearReceiverAudio.setLayoutParams(CL);
            linearReceiverAudio.refreshDrawableState();

            if (message.SettMess == 1) {
                mTimelessImage.setVisibility(View.VISIBLE);
            } else {
                mTimelessImage.setVisibility(View.INVISIBLE);
            }


            // Opening throws when the path can't be opened for reading. That clears fileExists and
            // leads to the no-file label in the else branch below.
            File voiceFile = new File(message.FileList.get(0));
            try {
                readTempVoiseFile = new FileInputStream(voiceFile);
            } catch (FileNotFoundException e) {
                Log.e(LOG_TAG, "[SentMessageVoiceHolder] Ошибка чтения файла [" + e.getMessage() + "]");
                fileExists = false;
            }


            if(fileExists) {
                byte[] buffer_len = new byte[Integer.SIZE / 8];
                VoicePlayer[] mVoicePlayer = new VoicePlayer[1];

                // первые 4 байта файла - длительность записи в секундах (little-endian)
                try {
                    Log.d(LOG_TAG, "[SentMessageVoiceHolder] чтения  доступно байт [" + String.valueOf(readTempVoiseFile.available()) + "]");
                    readTempVoiseFile.read(buffer_len, 0, (Integer.SIZE / 8));
                    ByteBuffer lengthHeader = ByteBuffer.wrap(buffer_len);
                    int len_voice = lengthHeader.getInt();
                    // Same little-endian decoding as the sent row: bytes 0x10 0x0E 00 00 give
                    // 3600, which the split below shows as 01:00:00.
                    FULL_LEN_VOICE = Integer.reverseBytes(len_voice);
                } catch (IOException e) {
                    Log.e(LOG_TAG, "[SentMessageVoiceHolder] Ошибка чтения  [" + e.getMessage() + "]");
                }

                if (readTempVoiseFile != null) {
                    try {
                        readTempVoiseFile.close();
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "[SentMessageVoiceHolder] Ошибка close файла [" + e.getMessage() + "]");
                    }
                }

                Log.d(LOG_TAG,  "[SentMessageVoiceHolder] Время записи [" + String.valueOf(FULL_LEN_VOICE) + "] сек.");

                // выставляем полное время звучания сообщения
                progressBarPlay.setMax(FULL_LEN_VOICE);
                progressBarPlay.setProgress(0);
                // Same split as the sent row. For example, 75 seconds gives 0 h, 1 min and 15 s,
                // shown as 00:01:15.
                long diff = FULL_LEN_VOICE;
                int secondIn = 1;
                int secondsInMinute = secondIn * 60;
                int secondsInHour = secondsInMinute * 60;
                long elapsedHours = diff / secondsInHour;
                diff = diff % secondsInHour;
                long elapsedMinutes = diff / secondsInMinute;
                diff = diff % secondsInMinute;
                long elapsedSeconds = diff / secondIn;
                String textTimePlay = String.format("%02d", elapsedHours) + ":" + String.format("%02d", elapsedMinutes) + ":" + String.format("%02d", elapsedSeconds);
                txtTimePlay.setText(textTimePlay);

                Drawable drawableButtonSend = MyKnock.getAppContext().getDrawable(R.drawable.ic_media_play_light);
                floatingActionButtonPlay.setForeground(drawableButtonSend);
                // Старт воспроизведения этого голосового сообщения
                floatingActionButtonPlay.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (mVoicePlayer[0] != null) {
                            if (mVoicePlayer[0].finishFlag) {
                                Drawable drawableButtonSend = MyKnock.getAppContext().getDrawable(R.drawable.ic_media_pause_light);
                                floatingActionButtonPlay.setForeground(drawableButtonSend);
                                mVoicePlayer[0] = new VoicePlayer(message.FileList.get(0), progressBarPlay, floatingActionButtonPlay, txtTimePlay);
                                mVoicePlayer[0].StartPlay();
                                mVoicePlayer[0].setFinishFlag(false);
                                mVoicePlayer[0].start();
                                Toast.makeText(MyKnock.getAppContext(), "PLAYING", Toast.LENGTH_LONG).show();
                            } else {
                                if(mVoicePlayer[0].PlayVoice) {
                                    mVoicePlayer[0].PausePlay();
                                    Drawable drawableButtonSend = MyKnock.getAppContext().getDrawable(R.drawable.ic_media_play_light);
                                    floatingActionButtonPlay.setForeground(drawableButtonSend);
                                    Toast.makeText(MyKnock.getAppContext(), "PAUSE", Toast.LENGTH_LONG).show();
                                } else {
                                    Drawable drawableButtonSend = MyKnock.getAppContext().getDrawable(R.drawable.ic_media_pause_light);
                                    floatingActionButtonPlay.setForeground(drawableButtonSend);
                                    mVoicePlayer[0].StartPlay();
                                    Toast.makeText(MyKnock.getAppContext(), "PLAYING", Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            Drawable drawableButtonSend = MyKnock.getAppContext().getDrawable(R.drawable.ic_media_pause_light);
                            floatingActionButtonPlay.setForeground(drawableButtonSend);
                            mVoicePlayer[0] = new VoicePlayer(message.FileList.get(0), progressBarPlay, floatingActionButtonPlay, txtTimePlay);
                            mVoicePlayer[0].StartPlay();
                            mVoicePlayer[0].setFinishFlag(false);
                            mVoicePlayer[0].start();
                            Toast.makeText(MyKnock.getAppContext(), "PLAYING", Toast.LENGTH_LONG).show();
                        }
                    }
                });

            } else {
                // With no file, the label shows base_not_file and the button shows the close icon.
                txtTimePlay.setText(R.string.base_not_file);
                Drawable drawableButtonSend = MyKnock.getAppContext().getDrawable(R.drawable.ic_dialog_close_light);
                floatingActionButtonPlay.setForeground(drawableButtonSend);
            }

        }
    }

    /*
 * Холдер для исходящего изображения или файлов сообщения.
 */
    private class SentMessageImageHolder extends RecyclerView.ViewHolder {
        /**
         * Sent row for images or files with an optional caption. On each bind the caption, time
         * and picture blocks are rearranged with ConstraintSet, depending on whether the caption
         * is null.
         */
        TextView   mMessagText, mMessTime;
        ImageView mSendAngle,mSendlessImage, mSendlessImage2, mTimelessImage;
        RecyclerView recyclerViewImageOrFile;
        ProgressBar progressBarSend;
        ConstraintLayout linearSender;
        ConstraintLayout layMess;
        ConstraintLayout layTime;
        ConstraintLayout layPictures;
        ConstraintLayout layText;

        AnimationDrawable   send_letter_anim;



        SentMessageImageHolder(View itemView) {
            super(itemView);
            mMessagText = itemView.findViewById(R.id.text_message_body);
            mMessTime = itemView.findViewById(R.id.text_message_time);
            linearSender =  itemView.findViewById(R.id.linearSender);
            recyclerViewImageOrFile = itemView.findViewById(R.id.receiveFileList);
            recyclerViewImageOrFile.setVisibility(View.INVISIBLE);
            mTimelessImage =  itemView.findViewById(R.id.timeless);
            mSendlessImage =  itemView.findViewById(R.id.sendless);
            mSendlessImage2 =  itemView.findViewById(R.id.sendless2);
            layMess =  itemView.findViewById(R.id.layMessSendView);
            layTime =  itemView.findViewById(R.id.time_lay);
            layText =  itemView.findViewById(R.id.text_send);
            layPictures =  itemView.findViewById(R.id.pictures_send);
            progressBarSend = itemView.findViewById(R.id.progressBarSend);
            mSendAngle =  itemView.findViewById(R.id.image_angle_right);

            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Действия, совершаемые при обычном нажатии на сообщение
                    // выбираем только если активен режим мультивыбора
                    if (multi_selected) {
                        if (setIsSelected(getPosition())) {
                            linearSender.setBackgroundResource(R.drawable.mess_selected);
                        } else {
                            linearSender.setBackgroundResource(R.drawable.clear_selected);
                        }
                        linearSender.refreshDrawableState();
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Действия, совершаемые при долгом нажатии на сообщение
                    if (setIsSelected(getPosition())) {
                        linearSender.setBackgroundResource(R.drawable.mess_selected);
                    } else {
                        linearSender.setBackgroundResource(R.drawable.clear_selected);
                    }
                    linearSender.refreshDrawableState();

                    return true;
                }
            });
        }

        void bind(AllMessReceive message) {
            mMessagText.setText(message.getMessageText());
            mMessTime.setText(message.getMessTime());
            // Only a null caption hides layText. An empty string still keeps it visible here,
            // unlike the received image row, which trims and hides blank captions.
            if (message.getMessageText() != null) {
                layText.setVisibility(View.VISIBLE);
                // The set is cloned from layTime, and the end, top and bottom links for layTime's
                // id are cleared before new ones are added. This stops the bottom link from the
                // no-caption branch and this branch's top link from both staying on a recycled
                // row.
                ConstraintSet set = new ConstraintSet();
                set.clone(layTime);
                set.clear(layTime.getId(), ConstraintSet.END);
                set.clear(layTime.getId(), ConstraintSet.BOTTOM);
                set.clear(layTime.getId(), ConstraintSet.TOP);
                set.connect(layTime.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
                set.connect(layTime.getId(), ConstraintSet.TOP, layText.getId(), ConstraintSet.BOTTOM, 0);
                set.applyTo(layTime);

                // A second set, cloned from layText and applied to layText, links layTime's id to
                // the start, end and bottom of pictures_send.
                ConstraintSet set1 = new ConstraintSet();
                set1.clone(layText);
                set1.connect(layTime.getId(), ConstraintSet.END, R.id.pictures_send, ConstraintSet.END, 0);
                set1.connect(layTime.getId(), ConstraintSet.START, R.id.pictures_send, ConstraintSet.START, 0);
                set1.connect(layTime.getId(), ConstraintSet.TOP, R.id.pictures_send, ConstraintSet.BOTTOM, 0);
                set1.applyTo(layText);

                layText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                ViewGroup.LayoutParams params = layText.getLayoutParams();
                // MATCH_CONSTRAINT makes the caption's width follow its horizontal constraints
                // rather than its content.
                params.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
                layText.setLayoutParams(params);

            } else {
                // With no caption, the text block is GONE, and the time block's links are rebuilt:
                // bottom to the pictures block's bottom, end to the parent end.
                layText.setVisibility(View.GONE);
                ConstraintSet set = new ConstraintSet();
                set.clone(layTime);
                set.clear(layTime.getId(), ConstraintSet.END);
                set.clear(layTime.getId(), ConstraintSet.BOTTOM);
                set.clear(layTime.getId(), ConstraintSet.TOP);
                set.connect(layTime.getId(), ConstraintSet.BOTTOM, layPictures.getId(), ConstraintSet.BOTTOM, 0);
                set.connect(layTime.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
                set.applyTo(layTime);
            }
            if (message.isSelectedMess() == false) {
                linearSender.setBackgroundResource(R.drawable.clear_selected);
            } else {
                linearSender.setBackgroundResource(R.drawable.mess_selected);
            }
            // Declared before the branches because both of them assign it. Only the repeat branch
            // also computes a 4 dp value.
            int margin2inDp;


            ConstraintLayout.LayoutParams CL = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            // In this row the second check's right and bottom margins are 2 dp in both branches.
            // Only the top margin of the bubble and the corner image depend on RepeatUser.
            if(message.getRepeatUser() == 1) {
                CL.topMargin = 4;
                CL.leftMargin = 0;
                CL.bottomMargin=0;
                CL.rightMargin=0;
                linearSender.setLayoutParams(CL);
                mSendAngle.setVisibility(View.INVISIBLE);

                margin2inDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, itemView.getContext().getResources().getDisplayMetrics());
                int margin4inDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, itemView.getContext().getResources().getDisplayMetrics());
                ConstraintLayout.LayoutParams newLayoutParams = (ConstraintLayout.LayoutParams) mSendlessImage2.getLayoutParams();
                newLayoutParams.topMargin = 0;
                newLayoutParams.leftMargin = 0;
                newLayoutParams.rightMargin = margin2inDp;
                newLayoutParams.bottomMargin = margin2inDp;
                mSendlessImage2.setLayoutParams(newLayoutParams);
            } else {
                CL.topMargin = 20;
                CL.leftMargin = 0;
                CL.bottomMargin=0;
                CL.rightMargin=0;
                mSendAngle.setVisibility(View.VISIBLE);


                // Переводим dp в пиксели
                margin2inDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, itemView.getContext().getResources().getDisplayMetrics());

                ConstraintLayout.LayoutParams newLayoutParams = (ConstraintLayout.LayoutParams) mSendlessImage2.getLayoutParams();
                newLayoutParams.topMargin = 0;
                newLayoutParams.leftMargin = 0;
                newLayoutParams.rightMargin = margin2inDp;
                newLayoutParams.bottomMargin = margin2inDp;
                mSendlessImage2.setLayoutParams(newLayoutParams);
            }
            linearSender.setLayoutParams(CL);
            linearSender.refreshDrawableState();

            // A non-null FileList shows the list and rebuilds its adapter. When FileList is null
            // nothing here runs, so the list keeps the visibility and adapter left from this
            // holder's previous bind.
            if (message.FileList != null) {
                recyclerViewImageOrFile.setVisibility(View.VISIBLE);
                recyclerViewImageOrFile.setAdapter(null);
                // Заполняем адаптер данными
                if (message.FileList.size() > 0) {
                    recyclerViewImageOrFile.setLayoutManager(new LinearLayoutManager(mContext));
                    recyclerViewImageOrFile.setAdapter(new ImageListApapter(message.FileList, message.FileListName, widthDisplay, heightDisplay, mContext, message.getMessDate(), message.getMessTime(), message.getMessageText()));
                    recyclerViewImageOrFile.setDuplicateParentStateEnabled(true);

                }
            }

            // Показываем значок для сообщения с настройкой 1
            if (message.SettMess == 1) {
                mTimelessImage.setVisibility(View.VISIBLE);
            } else {
                mTimelessImage.setVisibility(View.INVISIBLE);
            }

            // Same SendLater mapping as the other sent rows. The progress bar is reset on every
            // bind and the checks only for values 0 to 3.
            if (message.SendLater==0) {
                mSendlessImage.setImageResource(R.drawable.check_orange);
                mSendlessImage.setVisibility(View.VISIBLE);
                mSendlessImage2.setVisibility(View.INVISIBLE);
            }
            if (message.SendLater==1) {
                mSendlessImage.setImageResource(R.drawable.check_dark);
                mSendlessImage.setVisibility(View.VISIBLE);
                mSendlessImage2.setVisibility(View.INVISIBLE);
            }
            if (message.SendLater==2) {
                mSendlessImage.setImageResource(R.drawable.check_dark);
                mSendlessImage.setVisibility(View.VISIBLE);
                mSendlessImage2.setImageResource(R.drawable.check_dark);
                mSendlessImage2.setVisibility(View.VISIBLE);
            }

            if (message.SendLater==3) {
                mSendlessImage.setImageResource(R.drawable.check_dark);
                mSendlessImage.setVisibility(View.VISIBLE);
                mSendlessImage2.setVisibility(View.INVISIBLE);
                progressBarSend.setVisibility(View.VISIBLE);
            } else {
                progressBarSend.setVisibility(View.INVISIBLE);
            }

        }
    }

    /*
 * Холдер для принятого изображения или файла сообщения.
 */
    private class ReceivedMessageImageHolder extends RecyclerView.ViewHolder {
        /**
         * Received row for images or files, with a caption block and the sender name. It follows
         * the same spacing and selection rules as the received text row.
         */
        TextView   mNameUser, mMessagText, mMessTime;
        ImageView mImageAngle;
        ImageView mTimelessImage;
        RecyclerView recyclerViewImageOrFile;
        ConstraintLayout linearReceiver;
        ConstraintLayout layMess;
        ConstraintLayout layText;

        ReceivedMessageImageHolder(View itemView) {
            super(itemView);
            mMessagText = itemView.findViewById(R.id.text_message_body);
            mMessTime = itemView.findViewById(R.id.text_message_time);
            mNameUser = itemView.findViewById(R.id.text_message_name);
            linearReceiver =  itemView.findViewById(R.id.linearReceiver);
            layMess =  itemView.findViewById(R.id.layMess);
            mTimelessImage =  itemView.findViewById(R.id.timeless);
            layText =  itemView.findViewById(R.id.text_recive);
            mImageAngle =  itemView.findViewById(R.id.image_angle_left);

            recyclerViewImageOrFile = itemView.findViewById(R.id.receiveFileList);
            recyclerViewImageOrFile.setVisibility(View.INVISIBLE);

            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (multi_selected) {
                        if (setIsSelected(getPosition())) {
                            linearReceiver.setBackgroundResource(R.drawable.mess_selected);
                        } else {
                            linearReceiver.setBackgroundResource(R.drawable.clear_selected);
                        }
                        linearReceiver.refreshDrawableState();
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(setIsSelected(getLayoutPosition())) {
                        linearReceiver.setBackgroundResource(R.drawable.mess_selected);
                    } else {
                        linearReceiver.setBackgroundResource(R.drawable.clear_selected);
                    }
                    linearReceiver.refreshDrawableState();

                    return true;
                }
            });

        }

        void bind(AllMessReceive message) {
            mMessagText.setText(message.getMessageText());
            if(message.isSelectedMess() == false) {
                linearReceiver.setBackgroundResource(R.drawable.clear_selected);
            } else {
                linearReceiver.setBackgroundResource(R.drawable.mess_selected);
            }
            linearReceiver.refreshDrawableState();
            // The caption shows only when its trimmed text is non-empty, so a caption of spaces is
            // hidden. A null text leaves layText's visibility as the last bind set it.
            if(message.getMessageText() != null) {
                if(!message.getMessageText().trim().equals("")) {
                    layText.setVisibility(View.VISIBLE);
                } else {
                    layText.setVisibility(View.GONE);
                }
            }
            // The alignment and the MATCH_CONSTRAINT width are set on every bind, whether or not
            // the caption is visible.
            layText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            ViewGroup.LayoutParams params = layText.getLayoutParams();
            params.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
            layText.setLayoutParams(params);


            mMessTime.setText(message.getMessTime());
            mNameUser.setText(message.getNameUser());

            ConstraintLayout.LayoutParams CL = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            // A repeated sender collapses the name to size 0 and hides it along with the corner
            // image, with a 4 px top margin. Otherwise the name shows at 12 sp with a 20 px
            // margin.
            if(message.getRepeatUser() == 1) {
                mNameUser.setVisibility(View.INVISIBLE);
                mNameUser.setTextSize(0);
                CL.topMargin = 4;
                CL.leftMargin = 0;
                CL.bottomMargin=0;
                CL.rightMargin=0;
                mImageAngle.setVisibility(View.INVISIBLE);
                float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, itemView.getContext().getResources().getDisplayMetrics());
            } else {
                // сообщение от другого пользователя
                mNameUser.setTextSize(12);
                mNameUser.setVisibility(View.VISIBLE);
                CL.topMargin = 20;
                CL.leftMargin = 0;
                CL.bottomMargin=0;
                CL.rightMargin=0;
                mImageAngle.setVisibility(View.VISIBLE);
                // Переводим dp в пиксели
                int margin14inDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, itemView.getContext().getResources().getDisplayMetrics());
                int margin8inDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, itemView.getContext().getResources().getDisplayMetrics());
                int margin12inDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, itemView.getContext().getResources().getDisplayMetrics());
                int margin2inDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, itemView.getContext().getResources().getDisplayMetrics());
            }
            linearReceiver.setLayoutParams(CL);

            // A non-null FileList shows the list and rebuilds the adapter. When FileList is null
            // the list keeps its previous state, as in the sent image row.
            if (message.FileList != null) {
                recyclerViewImageOrFile.setVisibility(View.VISIBLE);
                recyclerViewImageOrFile.setAdapter(null);
                // Заполняем адаптер данными
                if (message.FileList.size() > 0) {
                    recyclerViewImageOrFile.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
                    recyclerViewImageOrFile.setAdapter(new ImageListApapter(message.FileList, message.FileListName, widthDisplay, heightDisplay, mContext, message.getMessDate(), message.getMessTime(), message.getMessageText()));
                    recyclerViewImageOrFile.setDuplicateParentStateEnabled(false);
                }
            }

            if (message.SettMess == 1) {
                mTimelessImage.setVisibility(View.VISIBLE);
            } else {
                mTimelessImage.setVisibility(View.INVISIBLE);
            }

        }
    }

    /*
     * Холдер для контрольной строки с датой сообщений
     */
    private class DateMessageHolder extends RecyclerView.ViewHolder {
        /**
         * Date separator row. It shows only the message date, placed in the view with id
         * text_message_time, and has no click or selection handling.
         */
        TextView   mMessDate;

        DateMessageHolder(View itemView) {
            super(itemView);
            mMessDate = itemView.findViewById(R.id.text_message_time);
        }

        void bind(AllMessReceive message) {
            mMessDate.setText(message.getMessDate());
        }
    }

    // Переключаем флаг выбора сообщения в позиции itemSelected, возвращаем true если сообщение стало выбранным
    public boolean setIsSelected(int itemSelected){
        // Both the position and listenerButtonChat must be valid whenever the list exists. The log
        // line reads the row before the toggle, so an invalid position throws there first.
        boolean isSelectedOk = false;
        if (mMessageList != null) {
            Log.d(LOG_TAG, "[setIsSelected] itemSelected [" + String.valueOf(itemSelected) + "] tpmess [" + mMessageList.get(itemSelected).getTypeMess() + "] repeat [" + mMessageList.get(itemSelected).getRepeatUser()+"]");
            // The deselect path calls the listener before lowering the counter; the select path
            // raises the counter first. Example: with two rows selected, deselecting one calls the
            // listener with 0 while the count is still 2, then the count drops to 1 and selection
            // mode stays on.
            if (mMessageList.get(itemSelected).SelectedMess) {
                mMessageList.get(itemSelected).SelectedMess = false;
                listenerButtonChat.workButtonItemChat(0);
                multi_selected_cnt--;
            } else {
                mMessageList.get(itemSelected).SelectedMess = true;
                isSelectedOk = true;
                multi_selected_cnt++;
                listenerButtonChat.workButtonItemChat(1);
            }
            // The mode is recomputed after every toggle. When the last selected row is cleared the
            // count reaches 0, and short taps stop selecting until the next long tap.
            multi_chek_cnt();
        }
        return isSelectedOk;
    }

    // режим мультивыбора активен, пока выбрано хотя бы одно сообщение
    public void multi_chek_cnt() {
        // The mode is derived rather than toggled: any positive count turns it on, and 0 or below
        // turns it off.
        multi_selected = multi_selected_cnt > 0;
    }

}
