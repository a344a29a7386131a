/*
 * Holds typed references to the views of the activity_contact layout: a ConstraintLayout root and
 * 24 required descendants, among them FloatingActionButtons, EditTexts, ImageViews, LinearLayouts
 * and TextViews. Both inflate overloads inflate the layout and end in bind. bind looks up each
 * child by id in a fixed order, stops at the first absent one and throws with that id's resource
 * name. On success bind hands everything to the private constructor, which only stores the
 * references, so no binding exists with a missing view.
 */
package ru.ixbevex.Knock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.ixbevex.Knock.R;

/**
 * Fields are final and assigned once by the private constructor, whose only caller is bind, so an
 * instance's views never change or become null.
 */
@SuppressWarnings("all")
public final class ActivityContactBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same instance as rootView; bind casts the root and passes it for both arguments.
   */
  @NonNull
  public final ConstraintLayout activityContact;

  /**
   * Typed as TextView: bind accepts any TextView subclass under the id autoGroup, and a view of an
   * unrelated class fails with ClassCastException there.
   */
  @NonNull
  public final TextView autoGroup;

  @NonNull
  public final FloatingActionButton butCallContact;

  @NonNull
  public final FloatingActionButton butChatContact;

  @NonNull
  public final FloatingActionButton butKeyExists;

  @NonNull
  public final FloatingActionButton butSaveNewContact;

  @NonNull
  public final FloatingActionButton butVideoContact;

  @NonNull
  public final EditText editName;

  @NonNull
  public final EditText editUid;

  /**
   * Required like every other child: removing the view with id flDelAvatar from the layout makes
   * bind throw.
   */
  @NonNull
  public final FloatingActionButton flDelAvatar;

  @NonNull
  public final ConstraintLayout i3;

  @NonNull
  public final ConstraintLayout i4;

  @NonNull
  public final ImageView iViewPhoto;

  @NonNull
  public final ImageView imgDownButton;

  @NonNull
  public final ImageView imgQrContact;

  @NonNull
  public final ConstraintLayout l1;

  @NonNull
  public final ConstraintLayout l2;

  /**
   * One of two LinearLayouts, bound by the ids layoutActionButton and layoutActionButtonSave; each
   * is looked up separately.
   */
  @NonNull
  public final LinearLayout layoutActionButton;

  @NonNull
  public final LinearLayout layoutActionButtonSave;

  @NonNull
  public final TextView txtGroup;

  @NonNull
  public final TextView txtName;

  @NonNull
  public final TextView txtUid;

  @NonNull
  public final View v1;

  @NonNull
  public final View v2;

  @NonNull
  public final View v3;

  /**
   * Stores the references without checks, trusting bind to have found all 24 children. Many
   * parameters share a type, so argument order in bind must match this list; a swap would still
   * compile.
   */
  private ActivityContactBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout activityContact, @NonNull TextView autoGroup,
      @NonNull FloatingActionButton butCallContact, @NonNull FloatingActionButton butChatContact,
      @NonNull FloatingActionButton butKeyExists, @NonNull FloatingActionButton butSaveNewContact,
      @NonNull FloatingActionButton butVideoContact, @NonNull EditText editName,
      @NonNull EditText editUid, @NonNull FloatingActionButton flDelAvatar,
      @NonNull ConstraintLayout i3, @NonNull ConstraintLayout i4, @NonNull ImageView iViewPhoto,
      @NonNull ImageView imgDownButton, @NonNull ImageView imgQrContact,
      @NonNull ConstraintLayout l1, @NonNull ConstraintLayout l2,
      @NonNull LinearLayout layoutActionButton, @NonNull LinearLayout layoutActionButtonSave,
      @NonNull TextView txtGroup, @NonNull TextView txtName, @NonNull TextView txtUid,
      @NonNull View v1, @NonNull View v2, @NonNull View v3) {
    this.rootView = rootView;
    this.activityContact = activityContact;
    this.autoGroup = autoGroup;
    this.butCallContact = butCallContact;
    this.butChatContact = butChatContact;
    this.butKeyExists = butKeyExists;
    this.butSaveNewContact = butSaveNewContact;
    this.butVideoContact = butVideoContact;
    this.editName = editName;
    this.editUid = editUid;
    this.flDelAvatar = flDelAvatar;
    this.i3 = i3;
    this.i4 = i4;
    this.iViewPhoto = iViewPhoto;
    this.imgDownButton = imgDownButton;
    this.imgQrContact = imgQrContact;
    this.l1 = l1;
    this.l2 = l2;
    this.layoutActionButton = layoutActionButton;
    this.layoutActionButtonSave = layoutActionButtonSave;
    this.txtGroup = txtGroup;
    this.txtName = txtName;
    this.txtUid = txtUid;
    this.v1 = v1;
    this.v2 = v2;
    this.v3 = v3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the view bind received, which is the inflated layout root when created through
    // inflate.
    return rootView;
  }

  @NonNull
  public static ActivityContactBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment, so the caller must attach getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the inflater return the layout root rather than parent, which bind
    // requires; attaching is done by the addView below.
    View root = inflater.inflate(R.layout.activity_contact, parent, false);
    // True with a null parent throws NullPointerException on addView, so a parent is required
    // whenever attachment is requested.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityContactBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    // A failed lookup breaks out of this labeled block, skipping the return; control reaches the
    // throw with id holding the failed id.
    missingId: {
      // The cast runs first, so a root of another class fails with ClassCastException before any
      // child is searched.
      ConstraintLayout activityContact = (ConstraintLayout) rootView;

      // id is assigned before each lookup to name the view on failure. For example, if editName is
      // absent, six lookups succeed, id is left as R.id.editName, and the children after it are
      // not searched.
      id = R.id.autoGroup;
      // findChildViewById returns null when no view below rootView carries the id, and the null
      // check below turns that into the break.
      TextView autoGroup = ViewBindings.findChildViewById(rootView, id);
      if (autoGroup == null) {
        break missingId;
      }

      id = R.id.butCallContact;
      FloatingActionButton butCallContact = ViewBindings.findChildViewById(rootView, id);
      if (butCallContact == null) {
        break missingId;
      }

      id = R.id.butChatContact;
      FloatingActionButton butChatContact = ViewBindings.findChildViewById(rootView, id);
      if (butChatContact == null) {
        break missingId;
      }

      id = R.id.butKeyExists;
      FloatingActionButton butKeyExists = ViewBindings.findChildViewById(rootView, id);
      if (butKeyExists == null) {
        break missingId;
      }

      id = R.id.butSaveNewContact;
      FloatingActionButton butSaveNewContact = ViewBindings.findChildViewById(rootView, id);
      if (butSaveNewContact == null) {
        break missingId;
      }

      id = R.id.butVideoContact;
      FloatingActionButton butVideoContact = ViewBindings.findChildViewById(rootView, id);
      if (butVideoContact == null) {
        break missingId;
      }

      id = R.id.editName;
      EditText editName = ViewBindings.findChildViewById(rootView, id);
      if (editName == null) {
        break missingId;
      }

      id = R.id.editUid;
      EditText editUid = ViewBindings.findChildViewById(rootView, id);
      if (editUid == null) {
        break missingId;
      }

      id = R.id.flDelAvatar;
      FloatingActionButton flDelAvatar = ViewBindings.findChildViewById(rootView, id);
      if (flDelAvatar == null) {
        break missingId;
      }

      id = R.id.i3;
      ConstraintLayout i3 = ViewBindings.findChildViewById(rootView, id);
      if (i3 == null) {
        break missingId;
      }

      id = R.id.i4;
      ConstraintLayout i4 = ViewBindings.findChildViewById(rootView, id);
      if (i4 == null) {
        break missingId;
      }

      id = R.id.iViewPhoto;
      ImageView iViewPhoto = ViewBindings.findChildViewById(rootView, id);
      if (iViewPhoto == null) {
        break missingId;
      }

      id = R.id.imgDownButton;
      ImageView imgDownButton = ViewBindings.findChildViewById(rootView, id);
      if (imgDownButton == null) {
        break missingId;
      }

      id = R.id.imgQrContact;
      ImageView imgQrContact = ViewBindings.findChildViewById(rootView, id);
      if (imgQrContact == null) {
        break missingId;
      }

      id = R.id.l1;
      ConstraintLayout l1 = ViewBindings.findChildViewById(rootView, id);
      if (l1 == null) {
        break missingId;
      }

      id = R.id.l2;
      ConstraintLayout l2 = ViewBindings.findChildViewById(rootView, id);
      if (l2 == null) {
        break missingId;
      }

      id = R.id.layoutActionButton;
      LinearLayout layoutActionButton = ViewBindings.findChildViewById(rootView, id);
      if (layoutActionButton == null) {
        break missingId;
      }

      id = R.id.layoutActionButtonSave;
      LinearLayout layoutActionButtonSave = ViewBindings.findChildViewById(rootView, id);
      if (layoutActionButtonSave == null) {
        break missingId;
      }

      id = R.id.txtGroup;
      TextView txtGroup = ViewBindings.findChildViewById(rootView, id);
      if (txtGroup == null) {
        break missingId;
      }

      id = R.id.txtName;
      TextView txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      id = R.id.txtUid;
      TextView txtUid = ViewBindings.findChildViewById(rootView, id);
      if (txtUid == null) {
        break missingId;
      }

      id = R.id.v1;
      View v1 = ViewBindings.findChildViewById(rootView, id);
      if (v1 == null) {
        break missingId;
      }

      id = R.id.v2;
      View v2 = ViewBindings.findChildViewById(rootView, id);
      if (v2 == null) {
        break missingId;
      }

      id = R.id.v3;
      View v3 = ViewBindings.findChildViewById(rootView, id);
      if (v3 == null) {
        break missingId;
      }

      // Reached only after all 24 lookups returned non-null; rootView is passed twice, once as the
      // root and once as activityContact.
      return new ActivityContactBinding((ConstraintLayout) rootView, activityContact, autoGroup,
          butCallContact, butChatContact, butKeyExists, butSaveNewContact, butVideoContact,
          editName, editUid, flDelAvatar, i3, i4, iViewPhoto, imgDownButton, imgQrContact, l1, l2,
          layoutActionButton, layoutActionButtonSave, txtGroup, txtName, txtUid, v1, v2, v3);
    }
    // getResourceName converts the numeric id into its package:type/entry name for the message. An
    // id these resources do not know raises Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // bind never returns a partial binding: it either constructs one with every view or throws.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
