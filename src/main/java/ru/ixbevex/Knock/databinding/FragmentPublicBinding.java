/*
 * Binds the fragment_public layout, whose root is a ConstraintLayout holding a RecyclerView and a
 * floating action button. inflate builds the layout and hands its root to bind, which finds both
 * children by id. The first child that is absent ends bind with a NullPointerException naming its
 * id. The root itself is exposed as framePublic as well as through getRoot.
 */
package ru.ixbevex.Knock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.ixbevex.Knock.R;

public final class FragmentPublicBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView ListPublicPostView;

  @NonNull
  public final FloatingActionButton buttonTestPublicLoad;

  /**
   * Same object as rootView, because bind assigns the cast root here instead of searching for a
   * child.
   */
  @NonNull
  public final ConstraintLayout framePublic;

  private FragmentPublicBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView ListPublicPostView,
      @NonNull FloatingActionButton buttonTestPublicLoad,
      @NonNull ConstraintLayout framePublic) {
    this.rootView = rootView;
    this.ListPublicPostView = ListPublicPostView;
    this.buttonTestPublicLoad = buttonTestPublicLoad;
    this.framePublic = framePublic;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPublicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPublicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater returns this layout's root. Attaching is done below only when
    // requested, and then parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_public, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPublicBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id set for the error below.
    int id;
    // ListPublicPostView is looked up before buttonTestPublicLoad. If both are absent, the error
    // names ListPublicPostView.
    missingId: {
      id = R.id.ListPublicPostView;
      RecyclerView ListPublicPostView = ViewBindings.findChildViewById(rootView, id);
      if (ListPublicPostView == null) {
        break missingId;
      }

      id = R.id.buttonTestPublicLoad;
      FloatingActionButton buttonTestPublicLoad = ViewBindings.findChildViewById(rootView, id);
      if (buttonTestPublicLoad == null) {
        break missingId;
      }

      // The root cast needs no check, so id keeps its last value, but no break follows it anyway.
      ConstraintLayout framePublic = (ConstraintLayout) rootView;

      return new FragmentPublicBinding((ConstraintLayout) rootView, ListPublicPostView,
          buttonTestPublicLoad, framePublic);
    }
    // Reached only after a break. The message would read, for example, "Missing required view with
    // ID: ru.ixbevex.Knock:id/buttonTestPublicLoad".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
