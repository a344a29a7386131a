/*
 * Binds one chat-room list row, built from the fragment_item_rooms layout, to typed view fields.
 * inflate builds the row, and bind looks up each required child by id in a fixed order. bind stops
 * at the first child it cannot find and reports that child's id in a NullPointerException. The
 * ConstraintLayout root is stored twice: privately as rootView for getRoot, and publicly as
 * layRoomChatItem. All fields are final and set once in the private constructor, so a binding
 * exists only when every listed view was found.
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

public final class FragmentItemRoomsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ImageChat;

  @NonNull
  public final TextView LastDate;

  @NonNull
  public final TextView LastMess;

  @NonNull
  public final TextView NameChat;

  @NonNull
  public final ConstraintLayout idCenterRooms;

  @NonNull
  public final ConstraintLayout idPhotoRooms;

  @NonNull
  public final ImageView imageLater;

  @NonNull
  public final ImageView imageSilent;

  /**
   * Holds the same object as rootView, because bind casts the root itself into this field instead
   * of searching for a child.
   */
  @NonNull
  public final ConstraintLayout layRoomChatItem;

  @NonNull
  public final TextView txtCntNewMess;

  @NonNull
  public final View v;

  /**
   * Private, so instances come only from bind, which has already checked every view argument for
   * null.
   */
  private FragmentItemRoomsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ImageChat, @NonNull TextView LastDate, @NonNull TextView LastMess,
      @NonNull TextView NameChat, @NonNull ConstraintLayout idCenterRooms,
      @NonNull ConstraintLayout idPhotoRooms, @NonNull ImageView imageLater,
      @NonNull ImageView imageSilent, @NonNull ConstraintLayout layRoomChatItem,
      @NonNull TextView txtCntNewMess, @NonNull View v) {
    this.rootView = rootView;
    this.ImageChat = ImageChat;
    this.LastDate = LastDate;
    this.LastMess = LastMess;
    this.NameChat = NameChat;
    this.idCenterRooms = idCenterRooms;
    this.idPhotoRooms = idPhotoRooms;
    this.imageLater = imageLater;
    this.imageSilent = imageSilent;
    this.layRoomChatItem = layRoomChatItem;
    this.txtCntNewMess = txtCntNewMess;
    this.v = v;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no parent layout params and is not attached
   * anywhere.
   */
  @NonNull
  public static FragmentItemRoomsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it
   * directly.
   */
  @NonNull
  public static FragmentItemRoomsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false makes the inflater return the row's own root view rather than parent,
    // while parent still supplies layout params. Attaching happens separately below, so bind
    // always receives the row root.
    View root = inflater.inflate(R.layout.fragment_item_rooms, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws ClassCastException if rootView is not a ConstraintLayout, since the root is cast to
   * that type for two fields.
   */
  @NonNull
  public static FragmentItemRoomsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id set for the error below.
    int id;
    // Each lookup sets id before it searches, so a break leaves id naming the child that was not
    // found. For example, if LastDate is absent, id still equals R.id.LastDate when the error is
    // built.
    missingId: {
      id = R.id.ImageChat;
      ImageView ImageChat = ViewBindings.findChildViewById(rootView, id);
      if (ImageChat == null) {
        break missingId;
      }

      id = R.id.LastDate;
      TextView LastDate = ViewBindings.findChildViewById(rootView, id);
      if (LastDate == null) {
        break missingId;
      }

      id = R.id.LastMess;
      TextView LastMess = ViewBindings.findChildViewById(rootView, id);
      if (LastMess == null) {
        break missingId;
      }

      id = R.id.NameChat;
      TextView NameChat = ViewBindings.findChildViewById(rootView, id);
      if (NameChat == null) {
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

      id = R.id.imageLater;
      ImageView imageLater = ViewBindings.findChildViewById(rootView, id);
      if (imageLater == null) {
        break missingId;
      }

      id = R.id.imageSilent;
      ImageView imageSilent = ViewBindings.findChildViewById(rootView, id);
      if (imageSilent == null) {
        break missingId;
      }

      // Needs no lookup or null check, because the row root is this layout.
      ConstraintLayout layRoomChatItem = (ConstraintLayout) rootView;

      id = R.id.txtCntNewMess;
      TextView txtCntNewMess = ViewBindings.findChildViewById(rootView, id);
      if (txtCntNewMess == null) {
        break missingId;
      }

      id = R.id.v;
      View v = ViewBindings.findChildViewById(rootView, id);
      if (v == null) {
        break missingId;
      }

      return new FragmentItemRoomsBinding((ConstraintLayout) rootView, ImageChat, LastDate,
          LastMess, NameChat, idCenterRooms, idPhotoRooms, imageLater, imageSilent,
          layRoomChatItem, txtCntNewMess, v);
    }
    // Reached only through a break. getResourceName gives the package:type/entry form, so the
    // message reads, for example, "Missing required view with ID: ru.ixbevex.Knock:id/LastDate".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
