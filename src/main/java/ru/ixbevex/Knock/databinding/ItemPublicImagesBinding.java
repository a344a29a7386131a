/*
 * Binds the item_public_images layout, exposing the child itemImagePublic and the root. inflate
 * creates the view tree and passes it to bind, which looks up the image by id and throws naming
 * that id if it is absent. Otherwise the root, cast to ConstraintLayout, becomes both rootView and
 * layImagePublic.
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

public final class ItemPublicImagesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView itemImagePublic;

  @NonNull
  public final ConstraintLayout layImagePublic;

  private ItemPublicImagesBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView itemImagePublic, @NonNull ConstraintLayout layImagePublic) {
    this.rootView = rootView;
    this.itemImagePublic = itemImagePublic;
    this.layImagePublic = layImagePublic;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPublicImagesBinding inflate(@NonNull LayoutInflater inflater) {
    // Yields a detached root; the caller must add it to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPublicImagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_public_images, parent, false);
    // attachToParent true needs a non-null parent, otherwise addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPublicImagesBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported below.
    int id;
    missingId: {
      id = R.id.item_image_public;
      ImageView itemImagePublic = ViewBindings.findChildViewById(rootView, id);
      if (itemImagePublic == null) {
        break missingId;
      }

      // layImagePublic is the root itself, not a child found by id; a root that is not a
      // ConstraintLayout throws ClassCastException here, after the image lookup has passed.
      ConstraintLayout layImagePublic = (ConstraintLayout) rootView;

      return new ItemPublicImagesBinding((ConstraintLayout) rootView, itemImagePublic,
          layImagePublic);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
