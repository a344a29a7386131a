/*
 * Binds the item_message_view_image layout, exposing its one required child image and its root.
 * inflate builds the tree and hands the root to bind, which looks up imageView5 by id and throws
 * naming it if absent. Otherwise bind stores the root, cast to ConstraintLayout, as both rootView
 * and linearReceiver.
 */
package ru.ixbevex.Knock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixbevex.Knock.R;

public final class ItemMessageViewImageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView5;

  @NonNull
  public final ConstraintLayout linearReceiver;

  private ItemMessageViewImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageView5, @NonNull ConstraintLayout linearReceiver) {
    this.rootView = rootView;
    this.imageView5 = imageView5;
    this.linearReceiver = linearReceiver;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageViewImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageViewImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent here only supplies layout params; with attachToParent true, a null parent
    // makes addView throw.
    View root = inflater.inflate(R.layout.item_message_view_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageViewImageBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported below.
    int id;
    missingId: {
      id = R.id.imageView5;
      ImageView imageView5 = ViewBindings.findChildViewById(rootView, id);
      if (imageView5 == null) {
        break missingId;
      }

      // The root is aliased rather than looked up, so a root of another type fails with
      // ClassCastException instead of the missing-view message.
      ConstraintLayout linearReceiver = (ConstraintLayout) rootView;

      return new ItemMessageViewImageBinding((ConstraintLayout) rootView, imageView5,
          linearReceiver);
    }
    // Only imageView5 can be named here, as it is the sole lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
