/*
 * Binds the item_file_image row: one required ImageView child, imageFileInExplorer, plus the
 * ConstraintLayout root, which is also exposed as linearReceiver. inflate builds the row and bind
 * checks for the image, throwing a NullPointerException that names its id if it is absent.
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

public final class ItemFileImageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageFileInExplorer;

  @NonNull
  public final ConstraintLayout linearReceiver;

  /**
   * Private, so a binding comes only from bind after the image lookup has succeeded.
   */
  private ItemFileImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageFileInExplorer, @NonNull ConstraintLayout linearReceiver) {
    this.rootView = rootView;
    this.imageFileInExplorer = imageFileInExplorer;
    this.linearReceiver = linearReceiver;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFileImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFileImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the row root is returned. The root is added to parent
    // afterwards only on request, and parent must then be non-null.
    View root = inflater.inflate(R.layout.item_file_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFileImageBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id set for the error below.
    int id;
    // With a single lookup, R.id.imageFileInExplorer is the only id that can reach the error
    // below.
    missingId: {
      id = R.id.imageFileInExplorer;
      ImageView imageFileInExplorer = ViewBindings.findChildViewById(rootView, id);
      if (imageFileInExplorer == null) {
        break missingId;
      }

      // Same object as the root, cast rather than searched for. A root of another type fails here
      // with ClassCastException.
      ConstraintLayout linearReceiver = (ConstraintLayout) rootView;

      return new ItemFileImageBinding((ConstraintLayout) rootView, imageFileInExplorer,
          linearReceiver);
    }
    // Reached only when the image is missing, giving a message such as "Missing required view with
    // ID: ru.ixbevex.Knock:id/imageFileInExplorer".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
