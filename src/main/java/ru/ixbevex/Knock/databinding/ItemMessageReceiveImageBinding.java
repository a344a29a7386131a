/*
 * Wraps the item_message_receive_image layout in an object with one final field per required view,
 * so callers can reach the name, time, body text and file list without their own findViewById
 * calls. The flow runs from inflate to bind to the private constructor. Bind checks ten children
 * in turn and treats the root itself as the eleventh view. It either returns a fully populated
 * binding or throws, naming the first id it could not find. The views themselves stay owned by the
 * inflated tree; the binding only holds references and adds no behaviour of its own.
 */
package ru.ixbevex.Knock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixbevex.Knock.R;

/**
 * Binding class for layout {@code R.layout.item_message_receive_image}
 */
public final class ItemMessageReceiveImageBinding implements ViewBinding {

    /**
     * The layout root, also handed to the constructor as linearReceiver, so the two fields refer
     * to the same ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView imageAngleLeft;

    @NonNull
    public final ConstraintLayout layMess;

    @NonNull
    public final ConstraintLayout linearReceiver;

    @NonNull
    public final ConstraintLayout picturesReceive;

    /**
     * Held exactly as found; nothing here sets an adapter or layout manager on this list.
     */
    @NonNull
    public final RecyclerView receiveFileList;

    @NonNull
    public final TextView textMessageBody;

    @NonNull
    public final TextView textMessageName;

    @NonNull
    public final TextView textMessageTime;

    @NonNull
    public final ConstraintLayout textRecive;

    @NonNull
    public final ConstraintLayout timeLay;

    @NonNull
    public final ImageView timeless;

    private ItemMessageReceiveImageBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView imageAngleLeft, @NonNull ConstraintLayout layMess,
            @NonNull ConstraintLayout linearReceiver, @NonNull ConstraintLayout picturesReceive,
            @NonNull RecyclerView receiveFileList, @NonNull TextView textMessageBody,
            @NonNull TextView textMessageName, @NonNull TextView textMessageTime,
            @NonNull ConstraintLayout textRecive, @NonNull ConstraintLayout timeLay,
            @NonNull ImageView timeless) {
        this.rootView = rootView;
        this.imageAngleLeft = imageAngleLeft;
        this.layMess = layMess;
        this.linearReceiver = linearReceiver;
        this.picturesReceive = picturesReceive;
        this.receiveFileList = receiveFileList;
        this.textMessageBody = textMessageBody;
        this.textMessageName = textMessageName;
        this.textMessageTime = textMessageTime;
        this.textRecive = textRecive;
        this.timeLay = timeLay;
        this.timeless = timeless;
    }

    /**
     * Gives back the root captured in bind, with the narrower ConstraintLayout type kept in the
     * signature.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMessageReceiveImageBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience overload with no parent and no attaching, so the returned root has no layout
        // params from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMessageReceiveImageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The last argument is false on purpose: parent is used only to build the root's layout
        // params. Attaching happens through the explicit addView, so bind receives the layout root
        // and not the parent.
        View root = inflater.inflate(R.layout.item_message_receive_image, parent, false);
        // When attachToParent is true, parent must not be null, because addView is called on it
        // without a check.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMessageReceiveImageBinding bind(@NonNull View rootView) {
        // On any missing child view, break out with its id for the error message.
        int id;
        // Checks run top to bottom, and the first missing child ends the block. For example, if
        // receiveFileList is absent, nothing after it is looked up and the error reports
        // receiveFileList.
        missingId: {
            id = R.id.image_angle_left;
            ImageView imageAngleLeft = ViewBindings.findChildViewById(rootView, id);
            if (imageAngleLeft == null) {
                break missingId;
            }

            id = R.id.layMess;
            ConstraintLayout layMess = ViewBindings.findChildViewById(rootView, id);
            if (layMess == null) {
                break missingId;
            }

            // Taken from the root without a lookup, so its id is never tested. A root that is not
            // a ConstraintLayout fails here with ClassCastException.
            ConstraintLayout linearReceiver = (ConstraintLayout) rootView;

            id = R.id.pictures_receive;
            ConstraintLayout picturesReceive = ViewBindings.findChildViewById(rootView, id);
            if (picturesReceive == null) {
                break missingId;
            }

            id = R.id.receiveFileList;
            RecyclerView receiveFileList = ViewBindings.findChildViewById(rootView, id);
            if (receiveFileList == null) {
                break missingId;
            }

            id = R.id.text_message_body;
            TextView textMessageBody = ViewBindings.findChildViewById(rootView, id);
            if (textMessageBody == null) {
                break missingId;
            }

            id = R.id.text_message_name;
            TextView textMessageName = ViewBindings.findChildViewById(rootView, id);
            if (textMessageName == null) {
                break missingId;
            }

            id = R.id.text_message_time;
            TextView textMessageTime = ViewBindings.findChildViewById(rootView, id);
            if (textMessageTime == null) {
                break missingId;
            }

            id = R.id.text_recive;
            ConstraintLayout textRecive = ViewBindings.findChildViewById(rootView, id);
            if (textRecive == null) {
                break missingId;
            }

            id = R.id.time_lay;
            ConstraintLayout timeLay = ViewBindings.findChildViewById(rootView, id);
            if (timeLay == null) {
                break missingId;
            }

            id = R.id.timeless;
            ImageView timeless = ViewBindings.findChildViewById(rootView, id);
            if (timeless == null) {
                break missingId;
            }

            // Reached only when all ten lookups succeeded, so every field marked @NonNull gets a
            // real view; rootView is cast a second time for the root field.
            return new ItemMessageReceiveImageBinding((ConstraintLayout) rootView, imageAngleLeft,
                    layMess, linearReceiver, picturesReceive, receiveFileList, textMessageBody,
                    textMessageName, textMessageTime, textRecive, timeLay, timeless);
        }
        // Only a break leads here, leaving id set to the failing child. For a missing text_recive,
        // the message ends with a resource name ending in id/text_recive.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
