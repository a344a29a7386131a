/*
 * Binds the item_share_contact layout, whose root is a LinearLayout returned by getRoot. inflate
 * builds the tree and passes it to bind, which looks up seven required children by id in order and
 * throws naming the first one missing. No field aliases the root: every public field comes from an
 * id lookup.
 */
package ru.ixbevex.Knock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixbevex.Knock.R;

public final class ItemShareContactBinding implements ViewBinding {
  /**
   * bind casts the root to LinearLayout to fill this, only after all lookups succeed.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView GroupContact;

  @NonNull
  public final ImageView ImageContact;

  @NonNull
  public final TextView NameContact;

  @NonNull
  public final TextView UIDContact;

  /**
   * bind requires R.id.linearLayout to resolve to a ConstraintLayout; a view of another class
   * fails with ClassCastException in the lookup.
   */
  @NonNull
  public final ConstraintLayout linearLayout;

  @NonNull
  public final ConstraintLayout linearLayout2;

  @NonNull
  public final View v;

  private ItemShareContactBinding(@NonNull LinearLayout rootView, @NonNull TextView GroupContact,
      @NonNull ImageView ImageContact, @NonNull TextView NameContact,
      @NonNull TextView UIDContact, @NonNull ConstraintLayout linearLayout,
      @NonNull ConstraintLayout linearLayout2, @NonNull View v) {
    this.rootView = rootView;
    this.GroupContact = GroupContact;
    this.ImageContact = ImageContact;
    this.NameContact = NameContact;
    this.UIDContact = UIDContact;
    this.linearLayout = linearLayout;
    this.linearLayout2 = linearLayout2;
    this.v = v;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemShareContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemShareContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent contributes layout params only; with attachToParent true it must be non-null or
    // addView throws.
    View root = inflater.inflate(R.layout.item_share_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemShareContactBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported below.
    int id;
    // Lookups run in declaration order, GroupContact first, so the reported id is the earliest
    // missing one; if the root is not a ViewGroup, findChildViewById finds nothing and
    // GroupContact is reported.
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

      id = R.id.v;
      View v = ViewBindings.findChildViewById(rootView, id);
      if (v == null) {
        break missingId;
      }

      // The LinearLayout cast comes last here, so a root of another ViewGroup type throws
      // ClassCastException only after all seven children are found.
      return new ItemShareContactBinding((LinearLayout) rootView, GroupContact, ImageContact,
          NameContact, UIDContact, linearLayout, linearLayout2, v);
    }
    // For example, if the first four children exist but linearLayout does not, id still holds
    // R.id.linearLayout and that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
