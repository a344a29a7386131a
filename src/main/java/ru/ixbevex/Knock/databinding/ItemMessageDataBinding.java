/*
 * Binds the item_message_data row, a ConstraintLayout root exposed also as linearLayout3, with two
 * plain View children, divider and divider3, and a TextView, textMessageTime. inflate builds the
 * row and hands its root to bind. bind checks the children in order and throws a
 * NullPointerException naming the first id it cannot find.
 */
package ru.ixbevex.Knock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixbevex.Knock.R;

public final class ItemMessageDataBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed only as View, so nothing beyond the View API is available here without a cast.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final View divider3;

  @NonNull
  public final ConstraintLayout linearLayout3;

  @NonNull
  public final TextView textMessageTime;

  private ItemMessageDataBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull View divider3, @NonNull ConstraintLayout linearLayout3,
      @NonNull TextView textMessageTime) {
    this.rootView = rootView;
    this.divider = divider;
    this.divider3 = divider3;
    this.linearLayout3 = linearLayout3;
    this.textMessageTime = textMessageTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the row root. It is then added to parent
    // on request, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_message_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageDataBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id set for the error below.
    int id;
    // divider is checked before divider3 and text_message_time. If every child is absent, the
    // error names divider.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.divider3;
      View divider3 = ViewBindings.findChildViewById(rootView, id);
      if (divider3 == null) {
        break missingId;
      }

      // The root is cast, not searched for, so no check follows. A root that is not a
      // ConstraintLayout throws ClassCastException here.
      ConstraintLayout linearLayout3 = (ConstraintLayout) rootView;

      // The id is text_message_time while the field is textMessageTime. A failure reports the id
      // form.
      id = R.id.text_message_time;
      TextView textMessageTime = ViewBindings.findChildViewById(rootView, id);
      if (textMessageTime == null) {
        break missingId;
      }

      return new ItemMessageDataBinding((ConstraintLayout) rootView, divider, divider3,
          linearLayout3, textMessageTime);
    }
    // Reached only through a break, for example producing "Missing required view with ID:
    // ru.ixbevex.Knock:id/divider3".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
