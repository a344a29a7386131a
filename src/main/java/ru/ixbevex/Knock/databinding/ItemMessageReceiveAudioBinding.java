/*
 * Builds a typed holder for the views of the item_message_receive_audio layout, either by
 * inflating that layout or by wrapping a root that is already inflated. Both inflate overloads end
 * in bind, which looks up each required child by its generated id, casts the root to
 * ConstraintLayout and hands everything to the private constructor. The resulting object only
 * keeps final references, so it reflects the view tree as it was at bind time and never refreshes
 * itself. A missing child stops construction with a NullPointerException naming that id, so
 * callers never receive a partly filled binding.
 */
package ru.ixbevex.Knock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.ixbevex.Knock.R;

/**
 * Binding class for layout {@code R.layout.item_message_receive_audio}
 */
public final class ItemMessageReceiveAudioBinding implements ViewBinding {

    /**
     * Root of the inflated tree; bind passes the same object in as linearReceiverAudio, so both
     * fields point at one view.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FloatingActionButton floatActionPlay;

    @NonNull
    public final ImageView imageAngleLeft;

    @NonNull
    public final ConstraintLayout layMessReceiveAudio;

    @NonNull
    public final ConstraintLayout linearReceiverAudio;

    @NonNull
    public final ProgressBar progressBarPlay;

    @NonNull
    public final TextView textMessageName;

    @NonNull
    public final TextView textMessageTime;

    @NonNull
    public final TextView textTimeLen;

    @NonNull
    public final ImageView timeless;

    private ItemMessageReceiveAudioBinding(@NonNull ConstraintLayout rootView,
            @NonNull FloatingActionButton floatActionPlay, @NonNull ImageView imageAngleLeft,
            @NonNull ConstraintLayout layMessReceiveAudio,
            @NonNull ConstraintLayout linearReceiverAudio, @NonNull ProgressBar progressBarPlay,
            @NonNull TextView textMessageName, @NonNull TextView textMessageTime,
            @NonNull TextView textTimeLen, @NonNull ImageView timeless) {
        this.rootView = rootView;
        this.floatActionPlay = floatActionPlay;
        this.imageAngleLeft = imageAngleLeft;
        this.layMessReceiveAudio = layMessReceiveAudio;
        this.linearReceiverAudio = linearReceiverAudio;
        this.progressBarPlay = progressBarPlay;
        this.textMessageName = textMessageName;
        this.textMessageTime = textMessageTime;
        this.textTimeLen = textTimeLen;
        this.timeless = timeless;
    }

    /**
     * Returns the root stored at construction, typed as ConstraintLayout instead of plain View so
     * callers need no cast.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMessageReceiveAudioBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, layout params declared on the layout's root are not resolved against any
        // container, and the root stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMessageReceiveAudioBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes false to the inflater even when attaching: parent only supplies the root's layout
        // params here. Attaching through the explicit addView below means bind always gets the
        // layout root rather than the parent that inflate would otherwise return.
        View root = inflater.inflate(R.layout.item_message_receive_audio, parent, false);
        // A non-null parent is required whenever attachToParent is true, since addView is called
        // on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMessageReceiveAudioBinding bind(@NonNull View rootView) {
        // On any missing child view, break out with its id for the error message.
        int id;
        // Children are checked in a fixed order, and the first one missing is the one reported: if
        // progressBarPlay and timeless are both absent, the error names progressBarPlay because
        // its check comes first.
        missingId: {
            id = R.id.floatActionPlay;
            // Searches the root's descendants for the id and yields null, not an exception, when
            // nothing matches; each break below relies on that.
            FloatingActionButton floatActionPlay = ViewBindings.findChildViewById(rootView, id);
            if (floatActionPlay == null) {
                break missingId;
            }

            id = R.id.image_angle_left;
            ImageView imageAngleLeft = ViewBindings.findChildViewById(rootView, id);
            if (imageAngleLeft == null) {
                break missingId;
            }

            id = R.id.layMessReceiveAudio;
            ConstraintLayout layMessReceiveAudio = ViewBindings.findChildViewById(rootView, id);
            if (layMessReceiveAudio == null) {
                break missingId;
            }

            // No lookup for this field: it is the root itself, so it needs no null check. The cast
            // throws ClassCastException if the root is not a ConstraintLayout.
            ConstraintLayout linearReceiverAudio = (ConstraintLayout) rootView;

            id = R.id.progressBarPlay;
            ProgressBar progressBarPlay = ViewBindings.findChildViewById(rootView, id);
            if (progressBarPlay == null) {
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

            id = R.id.text_time_len;
            TextView textTimeLen = ViewBindings.findChildViewById(rootView, id);
            if (textTimeLen == null) {
                break missingId;
            }

            id = R.id.timeless;
            ImageView timeless = ViewBindings.findChildViewById(rootView, id);
            if (timeless == null) {
                break missingId;
            }

            return new ItemMessageReceiveAudioBinding((ConstraintLayout) rootView, floatActionPlay,
                    imageAngleLeft, layMessReceiveAudio, linearReceiverAudio, progressBarPlay,
                    textMessageName, textMessageTime, textTimeLen, timeless);
        }
        // Reached only through a break, so id still holds the id of the first child that was not
        // found. For a missing text_time_len, getResourceName yields a name ending in
        // id/text_time_len.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
