/*
 * Holds typed references to the views of the activity_call layout, so call-screen code reads
 * fields instead of finding views by ID. inflate builds the tree and passes it to bind. bind
 * checks the required children one by one in a fixed order and constructs the binding only when
 * none is missing. Otherwise it throws with the name of the first absent ID. mainCallLayout is not
 * looked up: it is the root view itself, so it and getRoot() return the same object.
 */
package ru.ixbevex.Knock.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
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

/**
 * The type Activity call binding.
 */
public final class ActivityCallBinding implements ViewBinding {
  /**
   * The Root view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The But answer off.
   */
  @NonNull
  public final FloatingActionButton butAnswerOff;

  /**
   * The But answer on.
   */
  @NonNull
  public final FloatingActionButton butAnswerOn;

  /**
   * The But bluetooth.
   */
  @NonNull
  public final FloatingActionButton butBluetooth;

  /**
   * The But pause call.
   */
  @NonNull
  public final FloatingActionButton butPauseCall;

  /**
   * The But speaker.
   */
  @NonNull
  public final FloatingActionButton butSpeaker;

  /**
   * The Image call back.
   */
  @NonNull
  public final ImageView imageCallBack;

  /**
   * The Image call contact.
   */
  @NonNull
  public final ImageView imageCallContact;

  /**
   * The Main call layout.
   */
  @NonNull
  public final ConstraintLayout mainCallLayout;

  /**
   * The Main image layout.
   */
  @NonNull
  public final ConstraintLayout mainImageLayout;

  /**
   * The Main info layout.
   */
  @NonNull
  public final ConstraintLayout mainInfoLayout;

  /**
   * The My imageview.
   */
  @NonNull
  public final ImageView myImageview;

  /**
   * The My imageview 2.
   */
  @NonNull
  public final ImageView myImageview2;

  /**
   * The Self view video.
   */
  @NonNull
  public final TextureView selfViewVideo;

  /**
   * The Txt info name new.
   */
  @NonNull
  public final TextView txtInfoNameNew;

  /**
   * The Txt state calling.
   */
  @NonNull
  public final TextView txtStateCalling;

  /**
   * The Txt timer.
   */
  @NonNull
  public final TextView txtTimer;

  /**
   * The Your view video.
   */
  @NonNull
  public final TextureView yourViewVideo;

  /**
   * Only bind calls this, after every lookup has succeeded, so all eighteen arguments are
   * non-null.
   */
  private ActivityCallBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton butAnswerOff,
      @NonNull FloatingActionButton butAnswerOn,
      @NonNull FloatingActionButton butBluetooth,
      @NonNull FloatingActionButton butPauseCall,
      @NonNull FloatingActionButton butSpeaker,
      @NonNull ImageView imageCallBack,
      @NonNull ImageView imageCallContact,
      @NonNull ConstraintLayout mainCallLayout,
      @NonNull ConstraintLayout mainImageLayout,
      @NonNull ConstraintLayout mainInfoLayout,
      @NonNull ImageView myImageview,
      @NonNull ImageView myImageview2,
      @NonNull TextureView selfViewVideo,
      @NonNull TextView txtInfoNameNew,
      @NonNull TextView txtStateCalling,
      @NonNull TextView txtTimer,
      @NonNull TextureView yourViewVideo) {
    // bind passes the same object as rootView and mainCallLayout, so changes made through one are
    // seen through the other.
    this.rootView = rootView;
    this.butAnswerOff = butAnswerOff;
    this.butAnswerOn = butAnswerOn;
    this.butBluetooth = butBluetooth;
    this.butPauseCall = butPauseCall;
    this.butSpeaker = butSpeaker;
    this.imageCallBack = imageCallBack;
    this.imageCallContact = imageCallContact;
    this.mainCallLayout = mainCallLayout;
    this.mainImageLayout = mainImageLayout;
    this.mainInfoLayout = mainInfoLayout;
    this.myImageview = myImageview;
    this.myImageview2 = myImageview2;
    this.selfViewVideo = selfViewVideo;
    this.txtInfoNameNew = txtInfoNameNew;
    this.txtStateCalling = txtStateCalling;
    this.txtTimer = txtTimer;
    this.yourViewVideo = yourViewVideo;
  }

  /**
   * Returns the root ConstraintLayout, which is also exposed as mainCallLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Инициализация.
   *
   * @param inflater the inflater
   * @return the activity call binding
   */
  @NonNull
  public static ActivityCallBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attachment, leaving the root detached and without parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  /**
   * Инициализация.
   *
   * @param inflater the inflater
   * @param parent   the parent
   * @param attachToParent the attach to parent
   * @return the activity call binding
   */
  @NonNull
  public static ActivityCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed to the inflater so it returns the layout root; with true it would
    // return the parent, and bind would search and cast the wrong view.
    View root = inflater.inflate(R.layout.activity_call, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it
    // without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Привязка.
   *
   * @param rootView the root view
   * @return the activity call binding
   */
  @NonNull
  public static ActivityCallBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so when one fails it still holds that view's ID for the
    // message below.
    int id;
    // Any null result breaks out of this labeled block to the throw; the return inside is reached
    // only when every lookup succeeded.
    missingId: {
      // Checking stops at the first miss, so with both butAnswerOff and txtTimer absent, the error
      // names only butAnswerOff.
      id = R.id.butAnswerOff;
      FloatingActionButton butAnswerOff = ViewBindings.findChildViewById(rootView, id);
      if (butAnswerOff == null) {
        break missingId;
      }

      id = R.id.butAnswerOn;
      FloatingActionButton butAnswerOn = ViewBindings.findChildViewById(rootView, id);
      if (butAnswerOn == null) {
        break missingId;
      }

      id = R.id.butBluetooth;
      FloatingActionButton butBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (butBluetooth == null) {
        break missingId;
      }

      id = R.id.butPauseCall;
      FloatingActionButton butPauseCall = ViewBindings.findChildViewById(rootView, id);
      if (butPauseCall == null) {
        break missingId;
      }

      id = R.id.butSpeaker;
      FloatingActionButton butSpeaker = ViewBindings.findChildViewById(rootView, id);
      if (butSpeaker == null) {
        break missingId;
      }

      id = R.id.imageCallBack;
      ImageView imageCallBack = ViewBindings.findChildViewById(rootView, id);
      if (imageCallBack == null) {
        break missingId;
      }

      id = R.id.imageCallContact;
      ImageView imageCallContact = ViewBindings.findChildViewById(rootView, id);
      if (imageCallContact == null) {
        break missingId;
      }

      // No lookup or null check here, because the root itself becomes mainCallLayout. A root that
      // is not a ConstraintLayout throws ClassCastException at this point, before the remaining
      // IDs are checked.
      ConstraintLayout mainCallLayout = (ConstraintLayout) rootView;

      id = R.id.mainImageLayout;
      ConstraintLayout mainImageLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainImageLayout == null) {
        break missingId;
      }

      id = R.id.mainInfoLayout;
      ConstraintLayout mainInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainInfoLayout == null) {
        break missingId;
      }

      id = R.id.my_imageview;
      ImageView myImageview = ViewBindings.findChildViewById(rootView, id);
      if (myImageview == null) {
        break missingId;
      }

      id = R.id.my_imageview2;
      ImageView myImageview2 = ViewBindings.findChildViewById(rootView, id);
      if (myImageview2 == null) {
        break missingId;
      }

      // For the two TextureViews only presence is checked; bind does nothing with their surfaces.
      id = R.id.selfViewVideo;
      TextureView selfViewVideo = ViewBindings.findChildViewById(rootView, id);
      if (selfViewVideo == null) {
        break missingId;
      }

      id = R.id.txtInfoNameNew;
      TextView txtInfoNameNew = ViewBindings.findChildViewById(rootView, id);
      if (txtInfoNameNew == null) {
        break missingId;
      }

      id = R.id.txtStateCalling;
      TextView txtStateCalling = ViewBindings.findChildViewById(rootView, id);
      if (txtStateCalling == null) {
        break missingId;
      }

      id = R.id.txtTimer;
      TextView txtTimer = ViewBindings.findChildViewById(rootView, id);
      if (txtTimer == null) {
        break missingId;
      }

      id = R.id.yourViewVideo;
      TextureView yourViewVideo = ViewBindings.findChildViewById(rootView, id);
      if (yourViewVideo == null) {
        break missingId;
      }

      // The root is cast again here; this repeats the cast made for mainCallLayout and cannot fail
      // once that one passed.
      return new ActivityCallBinding((ConstraintLayout) rootView, butAnswerOff, butAnswerOn,
          butBluetooth, butPauseCall, butSpeaker, imageCallBack, imageCallContact, mainCallLayout,
          mainImageLayout, mainInfoLayout, myImageview, myImageview2, selfViewVideo, txtInfoNameNew,
          txtStateCalling, txtTimer, yourViewVideo);
    }
    // Reached only through a break; the numeric ID is turned into its resource name of the form
    // package:id/entry so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
