/*
 * Binds the fragment_item_contact layout, a ConstraintLayout root holding text fields, an image,
 * three floating action buttons and nested ConstraintLayouts. Callers either inflate a new tree or
 * wrap an existing one with bind, and both paths end in bind. bind looks up each child in turn and
 * builds the binding only when all are present. Otherwise it throws a NullPointerException that
 * names the first missing view. linearLayout6 is not a child but the root itself, so it and
 * getRoot return the same object.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.ixbevex.Knock.R;

public final class FragmentItemContactBinding implements ViewBinding {
  /**
   * Returned by getRoot. The cast in bind makes a non-ConstraintLayout root fail with
   * ClassCastException before any binding exists.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView GroupContact;

  @NonNull
  public final ImageView ImageContact;

  @NonNull
  public final TextView NameContact;

  @NonNull
  public final TextView UIDContact;

  @NonNull
  public final FloatingActionButton floatingActionButtonCall;

  @NonNull
  public final FloatingActionButton floatingActionButtonChat;

  @NonNull
  public final FloatingActionButton floatingActionButtonShare;

  /**
   * A child ConstraintLayout found by lookup, unlike linearLayout6, which is the root.
   */
  @NonNull
  public final ConstraintLayout linearLayout;

  @NonNull
  public final ConstraintLayout linearLayout2;

  @NonNull
  public final ConstraintLayout linearLayout6;

  @NonNull
  public final View v;

  /**
   * Reachable only through bind, after every argument has passed its null check.
   */
  private FragmentItemContactBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView GroupContact, @NonNull ImageView ImageContact,
      @NonNull TextView NameContact, @NonNull TextView UIDContact,
      @NonNull FloatingActionButton floatingActionButtonCall,
      @NonNull FloatingActionButton floatingActionButtonChat,
      @NonNull FloatingActionButton floatingActionButtonShare,
      @NonNull ConstraintLayout linearLayout, @NonNull ConstraintLayout linearLayout2,
      @NonNull ConstraintLayout linearLayout6, @NonNull View v) {
    this.rootView = rootView;
    this.GroupContact = GroupContact;
    this.ImageContact = ImageContact;
    this.NameContact = NameContact;
    this.UIDContact = UIDContact;
    this.floatingActionButtonCall = floatingActionButtonCall;
    this.floatingActionButtonChat = floatingActionButtonChat;
    this.floatingActionButtonShare = floatingActionButtonShare;
    this.linearLayout = linearLayout;
    this.linearLayout2 = linearLayout2;
    this.linearLayout6 = linearLayout6;
    this.v = v;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentItemContactBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attaching, so the root keeps only the layout params
    // it builds itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentItemContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout root rather than the parent. The parent, if
    // given, is used only to build layout params.
    View root = inflater.inflate(R.layout.fragment_item_contact, parent, false);
    // Attaching here requires parent to be non-null. A null parent with true fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentItemContactBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup jumps to the end of this block, past the return, to the throw. id keeps the
    // last id tried. If GroupContact and ImageContact resolve but NameContact does not, the error
    // names NameContact.
    missingId: {
      id = R.id.GroupContact;
      TextView GroupContact = ViewBindings.findChildViewById(rootView, id);
      if (GroupContact == null) {
        break missingId;
      }

      id = R.id.ImageContact;
      ImageView ImageContact = ViewBindings.findChildViewById(rootView, id);
      if (ImageContact == null) {
        break missingId;
      }

      id = R.id.NameContact;
      TextView NameContact = ViewBindings.findChildViewById(rootView, id);
      if (NameContact == null) {
        break missingId;
      }

      id = R.id.UIDContact;
      TextView UIDContact = ViewBindings.findChildViewById(rootView, id);
      if (UIDContact == null) {
        break missingId;
      }

      id = R.id.floatingActionButtonCall;
      FloatingActionButton floatingActionButtonCall = ViewBindings.findChildViewById(rootView, id);
      if (floatingActionButtonCall == null) {
        break missingId;
      }

      id = R.id.floatingActionButtonChat;
      FloatingActionButton floatingActionButtonChat = ViewBindings.findChildViewById(rootView, id);
      if (floatingActionButtonChat == null) {
        break missingId;
      }

      id = R.id.floatingActionButtonShare;
      FloatingActionButton floatingActionButtonShare = ViewBindings.findChildViewById(rootView, id);
      if (floatingActionButtonShare == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      ConstraintLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      ConstraintLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      // The root is not reachable through the child search, so it is cast directly. This step
      // cannot fail once the earlier cast succeeds.
      ConstraintLayout linearLayout6 = (ConstraintLayout) rootView;

      id = R.id.v;
      View v = ViewBindings.findChildViewById(rootView, id);
      if (v == null) {
        break missingId;
      }

      return new FragmentItemContactBinding((ConstraintLayout) rootView, GroupContact, ImageContact,
          NameContact, UIDContact, floatingActionButtonCall, floatingActionButtonChat,
          floatingActionButtonShare, linearLayout, linearLayout2, linearLayout6, v);
    }
    // The numeric id becomes its resource name so the message shows which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
