/*
 * Binds the fragment_item_folder layout, a ConstraintLayout root with an icon, a nested
 * ConstraintLayout, two text views and a plain View. inflate builds the tree and then calls bind.
 * bind checks each required child and throws a NullPointerException naming the first missing one.
 * idAllFile is the root itself, so it needs no lookup and is the same object that getRoot returns.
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

public final class FragmentItemFolderBinding implements ViewBinding {
  /**
   * Returned by getRoot and shared with idAllFile.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView fdIcon;

  /**
   * Aliases the root rather than a separate child, so any change to it changes the root.
   */
  @NonNull
  public final ConstraintLayout idAllFile;

  @NonNull
  public final ConstraintLayout idImageFile;

  @NonNull
  public final TextView infoFiles;

  @NonNull
  public final TextView nameFiles;

  @NonNull
  public final View v5;

  private FragmentItemFolderBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView fdIcon,
      @NonNull ConstraintLayout idAllFile, @NonNull ConstraintLayout idImageFile,
      @NonNull TextView infoFiles, @NonNull TextView nameFiles, @NonNull View v5) {
    this.rootView = rootView;
    this.fdIcon = fdIcon;
    this.idAllFile = idAllFile;
    this.idImageFile = idImageFile;
    this.infoFiles = infoFiles;
    this.nameFiles = nameFiles;
    this.v5 = v5;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentItemFolderBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut that inflates with no parent and leaves the tree unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentItemFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout root itself, and a non-null parent only supplies its
    // layout params.
    View root = inflater.inflate(R.layout.fragment_item_folder, parent, false);
    // Needs a non-null parent when true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentItemFolderBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup exits this block and skips the return. id still holds that lookup's value,
    // so the thrown message names the view that is absent.
    missingId: {
      id = R.id.fd_icon;
      ImageView fdIcon = ViewBindings.findChildViewById(rootView, id);
      if (fdIcon == null) {
        break missingId;
      }

      // The child search does not match the root itself, so idAllFile is obtained by cast. This
      // step has no null check, and no id is recorded for it.
      ConstraintLayout idAllFile = (ConstraintLayout) rootView;

      id = R.id.idImageFile;
      ConstraintLayout idImageFile = ViewBindings.findChildViewById(rootView, id);
      if (idImageFile == null) {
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

      id = R.id.v5;
      View v5 = ViewBindings.findChildViewById(rootView, id);
      if (v5 == null) {
        break missingId;
      }

      return new FragmentItemFolderBinding((ConstraintLayout) rootView, fdIcon, idAllFile,
          idImageFile, infoFiles, nameFiles, v5);
    }
    // Turns the failing id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
