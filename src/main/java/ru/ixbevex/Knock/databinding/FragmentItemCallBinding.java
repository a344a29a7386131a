/*
 * Inflates or wraps the fragment_item_call layout and exposes its views as typed final fields, so
 * callers need no repeated lookups. Both inflate overloads end in bind, which resolves each
 * required view in a fixed order and hands them to the private constructor. A missing view stops
 * binding with a NullPointerException that names its resource, so a constructed binding never
 * holds a null view. The root must be a ConstraintLayout, and linearLayout4 is that same root
 * object, not a child.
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

public final class FragmentItemCallBinding implements ViewBinding {
  /**
   * Root of the bound tree and the value of getRoot. bind casts the incoming view to
   * ConstraintLayout, so any other root type fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ImageCallOut;

  @NonNull
  public final TextView InfoCall;

  @NonNull
  public final TextView NameContactCall;

  @NonNull
  public final TextView TypeCall;

  @NonNull
  public final ConstraintLayout idCenterRooms;

  @NonNull
  public final ConstraintLayout idPhotoRooms;

  @NonNull
  public final FloatingActionButton imageButtonShare;

  @NonNull
  public final FloatingActionButton imgButtonCall;

  @NonNull
  public final FloatingActionButton imgButtonChat;

  @NonNull
  public final ImageView imgTypeCall;

  @NonNull
  public final ConstraintLayout linearLayout4;

  @NonNull
  public final View v;

  /**
   * Private, so instances come only from bind, which has already null-checked every view passed
   * here.
   */
  private FragmentItemCallBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ImageCallOut, @NonNull TextView InfoCall,
      @NonNull TextView NameContactCall, @NonNull TextView TypeCall,
      @NonNull ConstraintLayout idCenterRooms, @NonNull ConstraintLayout idPhotoRooms,
      @NonNull FloatingActionButton imageButtonShare, @NonNull FloatingActionButton imgButtonCall,
      @NonNull FloatingActionButton imgButtonChat, @NonNull ImageView imgTypeCall,
      @NonNull ConstraintLayout linearLayout4, @NonNull View v) {
    this.rootView = rootView;
    this.ImageCallOut = ImageCallOut;
    this.InfoCall = InfoCall;
    this.NameContactCall = NameContactCall;
    this.TypeCall = TypeCall;
    this.idCenterRooms = idCenterRooms;
    this.idPhotoRooms = idPhotoRooms;
    this.imageButtonShare = imageButtonShare;
    this.imgButtonCall = imgButtonCall;
    this.imgButtonChat = imgButtonChat;
    this.imgTypeCall = imgTypeCall;
    this.linearLayout4 = linearLayout4;
    this.v = v;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentItemCallBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so the root gets no parent-derived layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentItemCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root instead of the parent, while a
    // non-null parent still supplies layout params for the root's layout_ attributes. Attaching is
    // done separately below.
    View root = inflater.inflate(R.layout.fragment_item_call, parent, false);
    // A true flag needs a non-null parent, otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentItemCallBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it still names the view that was
    // not found.
    int id;
    // Each failed lookup breaks out of this labeled block, which skips the return and reaches the
    // throw. For example, if ImageCallOut is found but InfoCall is not, id stays R.id.InfoCall and
    // the message ends in id/InfoCall.
    missingId: {
      id = R.id.ImageCallOut;
      ImageView ImageCallOut = ViewBindings.findChildViewById(rootView, id);
      if (ImageCallOut == null) {
        break missingId;
      }

      id = R.id.InfoCall;
      TextView InfoCall = ViewBindings.findChildViewById(rootView, id);
      if (InfoCall == null) {
        break missingId;
      }

      id = R.id.NameContactCall;
      TextView NameContactCall = ViewBindings.findChildViewById(rootView, id);
      if (NameContactCall == null) {
        break missingId;
      }

      id = R.id.TypeCall;
      TextView TypeCall = ViewBindings.findChildViewById(rootView, id);
      if (TypeCall == null) {
        break missingId;
      }

      id = R.id.idCenterRooms;
      ConstraintLayout idCenterRooms = ViewBindings.findChildViewById(rootView, id);
      if (idCenterRooms == null) {
        break missingId;
      }

      id = R.id.idPhotoRooms;
      ConstraintLayout idPhotoRooms = ViewBindings.findChildViewById(rootView, id);
      if (idPhotoRooms == null) {
        break missingId;
      }

      id = R.id.imageButtonShare;
      FloatingActionButton imageButtonShare = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonShare == null) {
        break missingId;
      }

      id = R.id.imgButtonCall;
      FloatingActionButton imgButtonCall = ViewBindings.findChildViewById(rootView, id);
      if (imgButtonCall == null) {
        break missingId;
      }

      id = R.id.imgButtonChat;
      FloatingActionButton imgButtonChat = ViewBindings.findChildViewById(rootView, id);
      if (imgButtonChat == null) {
        break missingId;
      }

      id = R.id.imgTypeCall;
      ImageView imgTypeCall = ViewBindings.findChildViewById(rootView, id);
      if (imgTypeCall == null) {
        break missingId;
      }

      // The child lookup searches only below the root, so the root itself is taken by cast for
      // linearLayout4 and needs no null check.
      ConstraintLayout linearLayout4 = (ConstraintLayout) rootView;

      id = R.id.v;
      View v = ViewBindings.findChildViewById(rootView, id);
      if (v == null) {
        break missingId;
      }

      return new FragmentItemCallBinding((ConstraintLayout) rootView, ImageCallOut, InfoCall,
          NameContactCall, TypeCall, idCenterRooms, idPhotoRooms, imageButtonShare, imgButtonCall,
          imgButtonChat, imgTypeCall, linearLayout4, v);
    }
    // getResourceName turns the numeric id into a readable package:type/entry name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
