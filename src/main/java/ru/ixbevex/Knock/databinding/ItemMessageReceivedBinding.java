/*
 * Gives typed access to the views of the item_message_received layout through final public fields
 * that are filled once and never reassigned. Callers either inflate the layout through one of the
 * two inflate overloads or pass an existing root to bind; both paths converge in bind. Bind
 * requires eight children and the root, checked in a fixed order. The first absent child is turned
 * into a NullPointerException carrying its resource name, so a returned binding always has every
 * field set.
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
 * Binding class for layout {@code R.layout.item_message_received}
 */
public final class ItemMessageReceivedBinding implements ViewBinding {

    /**
     * Same object as linearReceiver; bind passes the cast root for both parameters.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView imageAngleLeft;

    @NonNull
    public final ConstraintLayout layMess;

    @NonNull
    public final ConstraintLayout linearReceiver;

    /**
     * A RecyclerView found by id; the binding configures nothing on it.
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
    public final ConstraintLayout timeLay;

    @NonNull
    public final ImageView timeless;

    private ItemMessageReceivedBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView imageAngleLeft, @NonNull ConstraintLayout layMess,
            @NonNull ConstraintLayout linearReceiver, @NonNull RecyclerView receiveFileList,
            @NonNull TextView textMessageBody, @NonNull TextView textMessageName,
            @NonNull TextView textMessageTime, @NonNull ConstraintLayout timeLay,
            @NonNull ImageView timeless) {
        this.rootView = rootView;
        this.imageAngleLeft = imageAngleLeft;
        this.layMess = layMess;
        this.linearReceiver = linearReceiver;
        this.receiveFileList = receiveFileList;
        this.textMessageBody = textMessageBody;
        this.textMessageName = textMessageName;
        this.textMessageTime = textMessageTime;
        this.timeLay = timeLay;
        this.timeless = timeless;
    }

    /**
     * Returns the stored root as a ConstraintLayout, which satisfies the ViewBinding contract
     * through a covariant return.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMessageReceivedBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and no attaching, so the root comes back detached and
        // without container-specific layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMessageReceivedBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here so that the inflater returns the layout root, which
        // bind expects. The parent still shapes the root's layout params, and attaching is done
        // afterwards by addView.
        View root = inflater.inflate(R.layout.item_message_received, parent, false);
        // Calls addView on parent unguarded, so attachToParent true requires a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMessageReceivedBinding bind(@NonNull View rootView) {
        // On any missing child view, break out with its id for the error message.
        int id;
        // Lookups go in a set order, and the first miss decides the error. With layMess and
        // timeLay both missing, the message names layMess.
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

            // The root stands in for this field, so it is never looked up and cannot be missing;
            // it must still be a ConstraintLayout, or the cast throws.
            ConstraintLayout linearReceiver = (ConstraintLayout) rootView;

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

            // Only reached after all eight lookups returned non-null views.
            return new ItemMessageReceivedBinding((ConstraintLayout) rootView, imageAngleLeft,
                    layMess, linearReceiver, receiveFileList, textMessageBody, textMessageName,
                    textMessageTime, timeLay, timeless);
        }
        // id still holds the child that failed, because every break happens right after its
        // assignment; a missing time_lay gives a name ending in id/time_lay.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
