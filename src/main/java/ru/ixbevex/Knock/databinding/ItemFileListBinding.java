/*
 * Binds the item_file_list row: a LinearLayout root, also exposed as listLayoutFile, with one
 * required TextView child, textMessage. bind casts the root, finds the text view by id, and throws
 * a NullPointerException naming that id if it is absent.
 */
package ru.ixbevex.Knock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixbevex.Knock.R;

public final class ItemFileListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout listLayoutFile;

  @NonNull
  public final TextView textMessage;

  private ItemFileListBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout listLayoutFile, @NonNull TextView textMessage) {
    this.rootView = rootView;
    this.listLayoutFile = listLayoutFile;
    this.textMessage = textMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFileListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFileListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the LinearLayout root comes back. When attachToParent is true, the
    // root is added to parent, which must then be non-null.
    View root = inflater.inflate(R.layout.item_file_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFileListBinding bind(@NonNull View rootView) {
    // The cast comes first, so a root that is not a LinearLayout fails with ClassCastException
    // before the child is searched.
    LinearLayout listLayoutFile = (LinearLayout) rootView;

    // With only one child there is no labeled block; the missing-view check and its exception sit
    // inline.
    int id = R.id.textMessage;
    TextView textMessage = ViewBindings.findChildViewById(rootView, id);
    if (textMessage == null) {
      // The message would read "Missing required view with ID: ru.ixbevex.Knock:id/textMessage".
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new ItemFileListBinding((LinearLayout) rootView, listLayoutFile, textMessage);
  }
}
