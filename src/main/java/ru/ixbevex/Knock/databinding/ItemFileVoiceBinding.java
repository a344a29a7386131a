/*
 * Binds the item_file_voice row, a ConstraintLayout root exposed also as linearReceiver, with four
 * required children: a floating action button, a ProgressBar, a TextView and a view with id v8.
 * inflate builds the row and passes its root to bind. bind finds the children in a fixed order and
 * reports the first missing id through a NullPointerException. Every field is final and non-null
 * once construction succeeds.
 */
package ru.ixbevex.Knock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.ixbevex.Knock.R;

public final class ItemFileVoiceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton floatActionPlay;

  @NonNull
  public final ConstraintLayout linearReceiver;

  @NonNull
  public final ProgressBar progressBarPlay;

  @NonNull
  public final TextView textTimeLen;

  @NonNull
  public final View v8;

  /**
   * Private, so every argument has already passed a null check in bind.
   */
  private ItemFileVoiceBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton floatActionPlay, @NonNull ConstraintLayout linearReceiver,
      @NonNull ProgressBar progressBarPlay, @NonNull TextView textTimeLen, @NonNull View v8) {
    this.rootView = rootView;
    this.floatActionPlay = floatActionPlay;
    this.linearReceiver = linearReceiver;
    this.progressBarPlay = progressBarPlay;
    this.textTimeLen = textTimeLen;
    this.v8 = v8;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFileVoiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFileVoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the row root itself. The root is attached below only when requested,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_file_voice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFileVoiceBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id set for the error below.
    int id;
    // Lookups run floatActionPlay, progressBarPlay, text_time_len, then v8. If, say, both the
    // progress bar and v8 are absent, only progressBarPlay is reported.
    missingId: {
      id = R.id.floatActionPlay;
      FloatingActionButton floatActionPlay = ViewBindings.findChildViewById(rootView, id);
      if (floatActionPlay == null) {
        break missingId;
      }

      // Needs no lookup because the root is this layout, so it sits between the searches without
      // touching id.
      ConstraintLayout linearReceiver = (ConstraintLayout) rootView;

      id = R.id.progressBarPlay;
      ProgressBar progressBarPlay = ViewBindings.findChildViewById(rootView, id);
      if (progressBarPlay == null) {
        break missingId;
      }

      // The id is text_time_len while the field is textTimeLen. A failure here reports
      // text_time_len.
      id = R.id.text_time_len;
      TextView textTimeLen = ViewBindings.findChildViewById(rootView, id);
      if (textTimeLen == null) {
        break missingId;
      }

      id = R.id.v8;
      View v8 = ViewBindings.findChildViewById(rootView, id);
      if (v8 == null) {
        break missingId;
      }

      return new ItemFileVoiceBinding((ConstraintLayout) rootView, floatActionPlay, linearReceiver,
          progressBarPlay, textTimeLen, v8);
    }
    // Reached only through a break, so id holds the first child that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
