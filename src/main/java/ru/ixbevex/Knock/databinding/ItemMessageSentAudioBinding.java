/*
 * Creates a typed wrapper over the item_message_sent_audio layout, exposing its play button, two
 * progress bars, status images and time labels as final fields. Inflating always goes through
 * bind, which resolves ten children by id and reuses the root as linearSender before calling the
 * private constructor. The binding holds references only, so the views' state lives in the tree
 * and changes made through either path are the same view. If any child is absent, bind throws with
 * the resource name of the first missing id instead of returning.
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
 * Binding class for layout {@code R.layout.item_message_sent_audio}
 */
public final class ItemMessageSentAudioBinding implements ViewBinding {

    /**
     * Root of the layout, stored again as linearSender, so both names refer to one view.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FloatingActionButton floatActionPlay;

    @NonNull
    public final ImageView imageAngleRight;

    @NonNull
    public final ConstraintLayout layMessSendAudio;

    @NonNull
    public final ConstraintLayout linearSender;

    /**
     * Looked up by its own id, progressBarPlay, separately from progressBarSend below; the two are
     * distinct views, and both must exist for bind to succeed.
     */
    @NonNull
    public final ProgressBar progressBarPlay;

    @NonNull
    public final ProgressBar progressBarSend;

    /**
     * sendless and sendless2 come from two separate ids and are checked independently, so either
     * one missing aborts bind.
     */
    @NonNull
    public final ImageView sendless;

    @NonNull
    public final ImageView sendless2;

    @NonNull
    public final TextView textMessageTime;

    @NonNull
    public final TextView textTimeLen;

    @NonNull
    public final ImageView timeless;

    private ItemMessageSentAudioBinding(@NonNull ConstraintLayout rootView,
            @NonNull FloatingActionButton floatActionPlay, @NonNull ImageView imageAngleRight,
            @NonNull ConstraintLayout layMessSendAudio, @NonNull ConstraintLayout linearSender,
            @NonNull ProgressBar progressBarPlay, @NonNull ProgressBar progressBarSend,
            @NonNull ImageView sendless, @NonNull ImageView sendless2,
            @NonNull TextView textMessageTime, @NonNull TextView textTimeLen,
            @NonNull ImageView timeless) {
        this.rootView = rootView;
        this.floatActionPlay = floatActionPlay;
        this.imageAngleRight = imageAngleRight;
        this.layMessSendAudio = layMessSendAudio;
        this.linearSender = linearSender;
        this.progressBarPlay = progressBarPlay;
        this.progressBarSend = progressBarSend;
        this.sendless = sendless;
        this.sendless2 = sendless2;
        this.textMessageTime = textMessageTime;
        this.textTimeLen = textTimeLen;
        this.timeless = timeless;
    }

    /**
     * Exposes the root captured during bind, typed as ConstraintLayout.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMessageSentAudioBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root is inflated standalone and is not added to any
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMessageSentAudioBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false so the call returns the layout root, not parent. Parent
        // only contributes layout params, and attaching is done by the addView call below.
        View root = inflater.inflate(R.layout.item_message_sent_audio, parent, false);
        // parent is dereferenced here with no null check, so passing attachToParent true with a
        // null parent is not allowed.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMessageSentAudioBinding bind(@NonNull View rootView) {
        // On any missing child view, break out with its id for the error message.
        int id;
        // The order of checks sets which id is reported. If progressBarSend and textTimeLen are
        // both absent, progressBarSend is named, since its check comes earlier.
        missingId: {
            id = R.id.floatActionPlay;
            // findChildViewById returns null for an absent id rather than throwing, which is the
            // signal every break below depends on.
            FloatingActionButton floatActionPlay = ViewBindings.findChildViewById(rootView, id);
            if (floatActionPlay == null) {
                break missingId;
            }

            id = R.id.image_angle_right;
            ImageView imageAngleRight = ViewBindings.findChildViewById(rootView, id);
            if (imageAngleRight == null) {
                break missingId;
            }

            id = R.id.layMessSendAudio;
            ConstraintLayout layMessSendAudio = ViewBindings.findChildViewById(rootView, id);
            if (layMessSendAudio == null) {
                break missingId;
            }

            // Not looked up, because this is the root view itself, so it cannot be missing. A root
            // that is not a ConstraintLayout throws ClassCastException at this cast.
            ConstraintLayout linearSender = (ConstraintLayout) rootView;

            id = R.id.progressBarPlay;
            ProgressBar progressBarPlay = ViewBindings.findChildViewById(rootView, id);
            if (progressBarPlay == null) {
                break missingId;
            }

            id = R.id.progressBarSend;
            ProgressBar progressBarSend = ViewBindings.findChildViewById(rootView, id);
            if (progressBarSend == null) {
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

            // Only reached when all ten looked-up children exist, so no public field is ever
            // null.
            return new ItemMessageSentAudioBinding((ConstraintLayout) rootView, floatActionPlay,
                    imageAngleRight, layMessSendAudio, linearSender, progressBarPlay,
                    progressBarSend, sendless, sendless2, textMessageTime, textTimeLen, timeless);
        }
        // Only a break reaches this line, so id names the first child not found. A missing
        // sendless2 produces a message ending with a resource name ending in id/sendless2.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
