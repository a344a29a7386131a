/*
 * Maps the item_message_sent layout onto a class whose final fields hold its views, including the
 * retry button, the send progress bar, the file list and the status images. The two inflate
 * overloads and bind form one chain: inflate creates the tree, optionally attaches it, and then
 * calls bind. Bind looks up eleven children in a fixed order, treats the root as linearSender, and
 * calls the private constructor. A missing child ends in a NullPointerException naming the first
 * absent id, so a binding that is returned always has all its fields set.
 */
package ru.ixbevex.Knock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixbevex.Knock.R;

/**
 * Binding class for layout {@code R.layout.item_message_sent}
 */
public final class ItemMessageSentBinding implements ViewBinding {

    /**
     * The layout root; bind hands the same object in as linearSender, so the two fields alias one
     * view.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView imageAngleRight;

    @NonNull
    public final ConstraintLayout layMessSendView;

    @NonNull
    public final ConstraintLayout linearSender;

    @NonNull
    public final ProgressBar progressBarSend;

    /**
     * A RecyclerView resolved by id only; this class sets no adapter or layout manager on it.
     */
    @NonNull
    public final RecyclerView receiveFileList;

    /**
     * A Button found by the id repeatSend; the binding attaches no listener, so it only gives
     * callers direct access to it.
     */
    @NonNull
    public final Button repeatSend;

    @NonNull
    public final ImageView sendless;

    @NonNull
    public final ImageView sendless2;

    @NonNull
    public final TextView textMessageBody;

    @NonNull
    public final TextView textMessageTime;

    @NonNull
    public final ConstraintLayout timeLay;

    @NonNull
    public final ImageView timeless;

    private ItemMessageSentBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView imageAngleRight, @NonNull ConstraintLayout layMessSendView,
            @NonNull ConstraintLayout linearSender, @NonNull ProgressBar progressBarSend,
            @NonNull RecyclerView receiveFileList, @NonNull Button repeatSend,
            @NonNull ImageView sendless, @NonNull ImageView sendless2,
            @NonNull TextView textMessageBody, @NonNull TextView textMessageTime,
            @NonNull ConstraintLayout timeLay, @NonNull ImageView timeless) {
        this.rootView = rootView;
        this.imageAngleRight = imageAngleRight;
        this.layMessSendView = layMessSendView;
        this.linearSender = linearSender;
        this.progressBarSend = progressBarSend;
        this.receiveFileList = receiveFileList;
        this.repeatSend = repeatSend;
        this.sendless = sendless;
        this.sendless2 = sendless2;
        this.textMessageBody = textMessageBody;
        this.textMessageTime = textMessageTime;
        this.timeLay = timeLay;
        this.timeless = timeless;
    }

    /**
     * Returns the root set in the constructor, typed as ConstraintLayout.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMessageSentBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent and without attaching, so the root is returned detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMessageSentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes false to the inflater so that it returns the layout root that bind expects. When
        // a parent is given, it only provides layout params; attaching is done by the explicit
        // addView that follows.
        View root = inflater.inflate(R.layout.item_message_sent, parent, false);
        // attachToParent true requires a non-null parent, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMessageSentBinding bind(@NonNull View rootView) {
        // On any missing child view, break out with its id for the error message.
        int id;
        // Each check runs in the written order, and the first failure wins. With repeatSend and
        // timeLay both missing, the exception names repeatSend, since nothing after the first
        // break is looked up.
        missingId: {
            id = R.id.image_angle_right;
            // Returns null when no descendant of the root carries this id; that null, not an
            // exception, triggers each break.
            ImageView imageAngleRight = ViewBindings.findChildViewById(rootView, id);
            if (imageAngleRight == null) {
                break missingId;
            }

            id = R.id.layMessSendView;
            ConstraintLayout layMessSendView = ViewBindings.findChildViewById(rootView, id);
            if (layMessSendView == null) {
                break missingId;
            }

            // The root doubles as this field, so no id is checked for it. If the root is not a
            // ConstraintLayout, the cast fails with ClassCastException before any later lookup
            // runs.
            ConstraintLayout linearSender = (ConstraintLayout) rootView;

            id = R.id.progressBarSend;
            ProgressBar progressBarSend = ViewBindings.findChildViewById(rootView, id);
            if (progressBarSend == null) {
                break missingId;
            }

            id = R.id.receiveFileList;
            RecyclerView receiveFileList = ViewBindings.findChildViewById(rootView, id);
            if (receiveFileList == null) {
                break missingId;
            }

            id = R.id.repeatSend;
            Button repeatSend = ViewBindings.findChildViewById(rootView, id);
            if (repeatSend == null) {
                break missingId;
            }

            id = R.id.sendless;
            ImageView sendless = ViewBindings.findChildViewById(rootView, id);
            if (sendless == null) {
                break missingId;
            }

            id = R.id.sendless2;
            ImageView sendless2 = ViewBindings.findChildViewById(rootView, id);
            if (sendless2 == null) {
                break missingId;
            }

            id = R.id.text_message_body;
            TextView textMessageBody = ViewBindings.findChildViewById(rootView, id);
            if (textMessageBody == null) {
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

            // All eleven looked-up children were found, so every @NonNull field holds.
            return new ItemMessageSentBinding((ConstraintLayout) rootView, imageAngleRight,
                    layMessSendView, linearSender, progressBarSend, receiveFileList, repeatSend,
                    sendless, sendless2, textMessageBody, textMessageTime, timeLay, timeless);
        }
        // Reachable only through a break, which leaves id set to the first missing child. For an
        // absent repeatSend, the message ends with a resource name ending in id/repeatSend.
        String missingId = rootView.getResources().getResourceName(id);
        // Signals the missing child with a NullPointerException whose message carries the readable
        // resource name rather than the raw integer id.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
