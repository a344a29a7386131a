/*
 * Binds the fragment_item_file_image layout, a ConstraintLayout root with an icon, two text views
 * and two nested ConstraintLayouts. Both inflate overloads build or attach the tree and then call
 * bind. bind resolves the five children in a fixed order and throws a NullPointerException naming
 * the first one absent, so a returned binding has every field set.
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

public final class FragmentItemFileImageBinding implements ViewBinding {
  /**
   * Returned by getRoot. A root of any other type makes the cast in bind throw ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView fdIcon;

  @NonNull
  public final ConstraintLayout fileCardImage;

  @NonNull
  public final TextView infoFiles;

  @NonNull
  public final TextView nameFiles;

  @NonNull
  public final ConstraintLayout titleLay;

  /**
   * Only bind calls this, after confirming that each view is non-null.
   */
  private FragmentItemFileImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView fdIcon, @NonNull ConstraintLayout fileCardImage,
      @NonNull TextView infoFiles, @NonNull TextView nameFiles, @NonNull ConstraintLayout titleLay) {
    this.rootView = rootView;
    this.fdIcon = fdIcon;
    this.fileCardImage = fileCardImage;
    this.infoFiles = infoFiles;
    this.nameFiles = nameFiles;
    this.titleLay = titleLay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentItemFileImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentItemFileImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag makes inflate return the layout root. The given parent only shapes its layout
    // params.
    View root = inflater.inflate(R.layout.fragment_item_file_image, parent, false);
    // A true flag with a null parent fails at addView, so attaching needs a real parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentItemFileImageBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run fd_icon, fileCardImage, infoFiles, nameFiles, titleLay. The first null breaks
    // here with id on that view, so if fileCardImage and titleLay are both missing, only
    // fileCardImage is reported.
    missingId: {
      id = R.id.fd_icon;
      ImageView fdIcon = ViewBindings.findChildViewById(rootView, id);
      if (fdIcon == null) {
        break missingId;
      }

      id = R.id.fileCardImage;
      ConstraintLayout fileCardImage = ViewBindings.findChildViewById(rootView, id);
      if (fileCardImage == null) {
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

      id = R.id.titleLay;
      ConstraintLayout titleLay = ViewBindings.findChildViewById(rootView, id);
      if (titleLay == null) {
        break missingId;
      }

      return new FragmentItemFileImageBinding((ConstraintLayout) rootView, fdIcon, fileCardImage,
          infoFiles, nameFiles, titleLay);
    }
    // Converts id into a package:type/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
