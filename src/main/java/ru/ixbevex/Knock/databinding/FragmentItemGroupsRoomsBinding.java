/*
 * Binds the fragment_item_groups_rooms layout, a LinearLayout root holding one required TextView.
 * inflate creates or attaches the tree and then calls bind, which either returns a binding with
 * that view set or throws.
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

public final class FragmentItemGroupsRoomsBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the root to LinearLayout, so any other root type throws
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView idButtonGroup;

  private FragmentItemGroupsRoomsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView idButtonGroup) {
    this.rootView = rootView;
    this.idButtonGroup = idButtonGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentItemGroupsRoomsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentItemGroupsRoomsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false returns the layout root itself, and a non-null parent is used only for layout params.
    View root = inflater.inflate(R.layout.fragment_item_groups_rooms, parent, false);
    // true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentItemGroupsRoomsBinding bind(@NonNull View rootView) {
    // With a single required view there is only one check, and its id is named directly in the
    // thrown message.
    int id = R.id.id_button_group;
    TextView idButtonGroup = ViewBindings.findChildViewById(rootView, id);
    if (idButtonGroup == null) {
      // A missing id_button_group is reported by its resource name, not by its number.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new FragmentItemGroupsRoomsBinding((LinearLayout) rootView, idButtonGroup);
  }
}
