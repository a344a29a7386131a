/*
 * Binds the fragment_item_file layout, a ConstraintLayout root with an icon, two text views and a
 * plain View. inflate creates the tree and then calls bind. bind checks the four children in order
 * and fails with a NullPointerException naming the first one missing.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixbevex.Knock.R;

public final class FragmentItemFileBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the view it receives into this type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView fdIcon;

  @NonNull
  public final TextView infoFiles;

  @NonNull
  public final TextView nameFiles;

  @NonNull
  public final View v6;

  private FragmentItemFileBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView fdIcon,
      @NonNull TextView infoFiles, @NonNull TextView nameFiles, @NonNull View v6) {
    this.rootView = rootView;
    this.fdIcon = fdIcon;
    this.infoFiles = infoFiles;
    this.nameFiles = nameFiles;
    this.v6 = v6;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so nothing is attached.
   */
  @NonNull
  public static FragmentItemFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentItemFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false here so the layout's root comes back. A non-null parent only provides layout
    // params, and attaching happens next.
    View root = inflater.inflate(R.layout.fragment_item_file, parent, false);
    // Requires a non-null parent when true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentItemFileBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out with id still set to that view. For example, a layout without
    // infoFiles fails with a name ending in id/infoFiles.
    missingId: {
      id = R.id.fd_icon;
      ImageView fdIcon = ViewBindings.findChildViewById(rootView, id);
      if (fdIcon == null) {
        break missingId;
      }

      id = R.id.infoFiles;
      TextView infoFiles = ViewBindings.findChildViewById(rootView, id);
      if (infoFiles == null) {
        break missingId;
      }

      id = R.id.nameFiles;
      TextView nameFiles = ViewBindings.findChildViewById(rootView, id);
      if (nameFiles == null) {
        break missingId;
      }

      id = R.id.v6;
      View v6 = ViewBindings.findChildViewById(rootView, id);
      if (v6 == null) {
        break missingId;
      }

      return new FragmentItemFileBinding((ConstraintLayout) rootView, fdIcon, infoFiles, nameFiles,
          v6);
    }
    // The resource name replaces the raw integer in the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
