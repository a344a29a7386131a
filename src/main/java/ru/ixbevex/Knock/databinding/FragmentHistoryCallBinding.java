/*
 * Binds the fragment_history_call layout, giving typed access to a ListView and a
 * FloatingActionButton found by ID and to the root ConstraintLayout. Both inflate overloads
 * inflate without attaching, add the root to the parent only on request, and then call bind. bind
 * throws when either ID is absent or a view has an unexpected class.
 */
package ru.ixbevex.Knock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.ixbevex.Knock.R;

public final class FragmentHistoryCallBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListView ListCalls;

  @NonNull
  public final FloatingActionButton doingClear;

  /**
   * Same object as rootView. bind assigns the cast root here instead of looking up a child.
   */
  @NonNull
  public final ConstraintLayout relativeLayout2;

  private FragmentHistoryCallBinding(@NonNull ConstraintLayout rootView,
      @NonNull ListView ListCalls, @NonNull FloatingActionButton doingClear,
      @NonNull ConstraintLayout relativeLayout2) {
    this.rootView = rootView;
    this.ListCalls = ListCalls;
    this.doingClear = doingClear;
    this.relativeLayout2 = relativeLayout2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHistoryCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attachment is done by addView afterwards, because inflate with attachment would return the
   * parent instead of this layout's root. parent must be non-null when attachToParent is true.
   */
  @NonNull
  public static FragmentHistoryCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_history_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHistoryCallBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // ListCalls is checked before doingClear, so if both are missing the exception names
    // ListCalls.
    missingId: {
      id = R.id.ListCalls;
      ListView ListCalls = ViewBindings.findChildViewById(rootView, id);
      if (ListCalls == null) {
        break missingId;
      }

      id = R.id.doingClear;
      FloatingActionButton doingClear = ViewBindings.findChildViewById(rootView, id);
      if (doingClear == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed, so a root of another class fails with
      // ClassCastException only when both views exist.
      ConstraintLayout relativeLayout2 = (ConstraintLayout) rootView;

      return new FragmentHistoryCallBinding((ConstraintLayout) rootView, ListCalls, doingClear,
          relativeLayout2);
    }
    // Reached only through a break, with id holding the first ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
