/*
 * Binds the app_bar_layout layout. bind finds an AppBarLayout and a TabLayout by ID, treats the
 * root itself as coordinatorLayout2, and wraps the view with ID include2 in a nested
 * ContentMainBinding. Both inflate overloads end in bind, and the resulting object only hands out
 * the references it was built with.
 */
package ru.ixbevex.Knock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import ru.ixbevex.Knock.R;

public final class AppBarLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout2;

  @NonNull
  public final ConstraintLayout coordinatorLayout2;

  /**
   * Holds a binding object rather than a view. It is built by ContentMainBinding.bind on the
   * included view while this class's bind runs.
   */
  @NonNull
  public final ContentMainBinding include2;

  @NonNull
  public final TabLayout tabs;

  private AppBarLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout2, @NonNull ConstraintLayout coordinatorLayout2,
      @NonNull ContentMainBinding include2, @NonNull TabLayout tabs) {
    this.rootView = rootView;
    this.appBarLayout2 = appBarLayout2;
    this.coordinatorLayout2 = coordinatorLayout2;
    this.include2 = include2;
    this.tabs = tabs;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * As in the other bindings, inflation never attaches, so bind gets this layout's root. parent
   * must be non-null when attachToParent is true.
   */
  @NonNull
  public static AppBarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.app_bar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.appBarLayout2;
      AppBarLayout appBarLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout2 == null) {
        break missingId;
      }

      // The root itself, so this field and getRoot() return the same object.
      ConstraintLayout coordinatorLayout2 = (ConstraintLayout) rootView;

      id = R.id.include2;
      View include2 = ViewBindings.findChildViewById(rootView, id);
      if (include2 == null) {
        break missingId;
      }
      // include2 is checked for null first, so a missing include reports include2's own ID. Any
      // exception from ContentMainBinding.bind propagates from this call before tabs is looked up.
      ContentMainBinding binding_include2 = ContentMainBinding.bind(include2);

      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      // Stores the nested binding, not the raw include2 view.
      return new AppBarLayoutBinding((ConstraintLayout) rootView, appBarLayout2, coordinatorLayout2,
          binding_include2, tabs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
