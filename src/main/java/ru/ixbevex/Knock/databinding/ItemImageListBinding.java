/*
 * Binds the item_image_list row. Its ConstraintLayout root, exposed also as linearLayout5, holds a
 * nested ConstraintLayout, an ImageView, a ProgressBar and a TextView. bind searches for the four
 * children in order and turns the first missing id into a NullPointerException message. The root
 * is cast rather than searched for, so a root of another type fails with ClassCastException once
 * the first two lookups succeed.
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

import ru.ixbevex.Knock.R;

public final class ItemImageListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A child found by id, not the root. Despite its name, the root of this row is linearLayout5.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ImageView imageLoadMessage;

  @NonNull
  public final ConstraintLayout linearLayout5;

  @NonNull
  public final ProgressBar progressImageLoad;

  @NonNull
  public final TextView textMessage;

  private ItemImageListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayout, @NonNull ImageView imageLoadMessage,
      @NonNull ConstraintLayout linearLayout5, @NonNull ProgressBar progressImageLoad,
      @NonNull TextView textMessage) {
    this.rootView = rootView;
    this.constraintLayout = constraintLayout;
    this.imageLoadMessage = imageLoadMessage;
    this.linearLayout5 = linearLayout5;
    this.progressImageLoad = progressImageLoad;
    this.textMessage = textMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImageListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImageListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the row root is returned. The root is added to parent afterwards only
    // on request, and parent must then be non-null.
    View root = inflater.inflate(R.layout.item_image_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImageListBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id set for the error below.
    int id;
    missingId: {
      // Order is constraintLayout, imageLoadMessage, progressImageLoad, textMessage. If several
      // are missing, only the earliest in this order is named.
      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.imageLoadMessage;
      ImageView imageLoadMessage = ViewBindings.findChildViewById(rootView, id);
      if (imageLoadMessage == null) {
        break missingId;
      }

      // The cast root takes no id and no check, placed between the image and progress lookups.
      ConstraintLayout linearLayout5 = (ConstraintLayout) rootView;

      id = R.id.progressImageLoad;
      ProgressBar progressImageLoad = ViewBindings.findChildViewById(rootView, id);
      if (progressImageLoad == null) {
        break missingId;
      }

      // R.id.textMessage is the same id ItemFileListBinding uses. Each lookup searches only under
      // its own rootView, so the shared id does not make the two rows interfere.
      id = R.id.textMessage;
      TextView textMessage = ViewBindings.findChildViewById(rootView, id);
      if (textMessage == null) {
        break missingId;
      }

      return new ItemImageListBinding((ConstraintLayout) rootView, constraintLayout, imageLoadMessage,
          linearLayout5, progressImageLoad, textMessage);
    }
    // Reached only after a break, with a message such as "Missing required view with ID:
    // ru.ixbevex.Knock:id/progressImageLoad".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
