/*
 * Holds typed references to the views of the activity_settings layout, so callers use final fields
 * instead of repeated ID lookups. A caller either inflates the layout through one of the two
 * inflate overloads or passes an already inflated root to bind. Both paths end in bind, which
 * looks up each ID under the root in a fixed order and passes every result to the private
 * constructor. No field is reassigned after construction, and getRoot returns the same
 * ConstraintLayout that bind received.
 */
package ru.ixbevex.Knock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.ixbevex.Knock.R;

/**
 * Only bind creates instances, and it does so after every required view has been found, so a
 * caller never receives a partly filled binding.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Root of the layout, returned by getRoot. bind casts the view it receives to ConstraintLayout,
   * so a root of any other class fails there with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field is set once by the constructor from a lookup in bind that was already
   * checked for null. That check is what makes the NonNull annotations hold.
   */
  @NonNull
  public final EditText EditTextIp;

  /**
   * This is not a child view. bind stores the cast root itself here, so this field, rootView and
   * getRoot() all refer to one object.
   */
  @NonNull
  public final ConstraintLayout activitySettings;

  @NonNull
  public final TextView autoGroupCont;

  /**
   * The FloatingActionButton fields come from the Material components library. Like every other
   * lookup in bind, each must match its declared class or bind fails with ClassCastException.
   */
  @NonNull
  public final FloatingActionButton bBackUpBase;

  @NonNull
  public final FloatingActionButton bClearBase;

  @NonNull
  public final FloatingActionButton bRestoreBase;

  @NonNull
  public final FloatingActionButton butCameraAva;

  @NonNull
  public final FloatingActionButton butGalaryAva;

  @NonNull
  public final CheckBox cBoxAutoIP;

  @NonNull
  public final CheckBox cBoxLeftRight;

  @NonNull
  public final CheckBox cBoxSettNotify;

  /**
   * Unlike activitySettings, these ConstraintLayout fields are descendants of the root found by
   * their own IDs.
   */
  @NonNull
  public final ConstraintLayout idBackupBase;

  @NonNull
  public final ConstraintLayout idContactList;

  @NonNull
  public final ConstraintLayout idIpServer;

  @NonNull
  public final ConstraintLayout idNotifySend;

  @NonNull
  public final ConstraintLayout idProtect;

  @NonNull
  public final ConstraintLayout idQr;

  @NonNull
  public final ScrollView idScrl;

  @NonNull
  public final ConstraintLayout idVoicChange;

  @NonNull
  public final ImageView imageMyAvatar;

  @NonNull
  public final ImageView imgDownButton;

  @NonNull
  public final ImageView imgview;

  @NonNull
  public final ConstraintLayout layChooseAva;

  /**
   * The three RadioButton fields and radioVoiceGroup are looked up independently by ID. bind does
   * not check that the buttons sit inside the group.
   */
  @NonNull
  public final RadioButton rButtHighVoice;

  @NonNull
  public final RadioButton rButtLowVoice;

  @NonNull
  public final RadioButton rButtNormalVoice;

  @NonNull
  public final RadioGroup radioVoiceGroup;

  @NonNull
  public final CheckBox safetyEnter;

  @NonNull
  public final TextView textHintAva;

  @NonNull
  public final TextView textHintUid;

  @NonNull
  public final TextView textNameHint;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textViewInfo;

  @NonNull
  public final TextView textWorkBase;

  @NonNull
  public final EditText txtContentName;

  @NonNull
  public final TextView txtContentUid;

  @NonNull
  public final TextView txtKeyCont;

  /**
   * Typed only as View, so a view of any class with this ID satisfies the lookup. The same holds
   * for viewLine2 through viewLine5Voice.
   */
  @NonNull
  public final View viewLine;

  @NonNull
  public final View viewLine2;

  @NonNull
  public final View viewLine3;

  @NonNull
  public final View viewLine4;

  @NonNull
  public final View viewLine5Voice;

  /**
   * Private, so instances come only from bind. It stores the arguments as given without checks and
   * relies on bind to pass non-null views in the matching order.
   */
  private ActivitySettingsBinding(@NonNull ConstraintLayout rootView, @NonNull EditText EditTextIp,
      @NonNull ConstraintLayout activitySettings, @NonNull TextView autoGroupCont,
      @NonNull FloatingActionButton bBackUpBase, @NonNull FloatingActionButton bClearBase,
      @NonNull FloatingActionButton bRestoreBase, @NonNull FloatingActionButton butCameraAva,
      @NonNull FloatingActionButton butGalaryAva, @NonNull CheckBox cBoxAutoIP,
      @NonNull CheckBox cBoxLeftRight, @NonNull CheckBox cBoxSettNotify,
      @NonNull ConstraintLayout idBackupBase, @NonNull ConstraintLayout idContactList,
      @NonNull ConstraintLayout idIpServer, @NonNull ConstraintLayout idNotifySend,
      @NonNull ConstraintLayout idProtect, @NonNull ConstraintLayout idQr,
      @NonNull ScrollView idScrl, @NonNull ConstraintLayout idVoicChange,
      @NonNull ImageView imageMyAvatar, @NonNull ImageView imgDownButton,
      @NonNull ImageView imgview, @NonNull ConstraintLayout layChooseAva,
      @NonNull RadioButton rButtHighVoice, @NonNull RadioButton rButtLowVoice,
      @NonNull RadioButton rButtNormalVoice, @NonNull RadioGroup radioVoiceGroup,
      @NonNull CheckBox safetyEnter, @NonNull TextView textHintAva, @NonNull TextView textHintUid,
      @NonNull TextView textNameHint, @NonNull TextView textView2, @NonNull TextView textViewInfo,
      @NonNull TextView textWorkBase, @NonNull EditText txtContentName,
      @NonNull TextView txtContentUid, @NonNull TextView txtKeyCont, @NonNull View viewLine,
      @NonNull View viewLine2, @NonNull View viewLine3, @NonNull View viewLine4,
      @NonNull View viewLine5Voice) {
    this.rootView = rootView;
    this.EditTextIp = EditTextIp;
    this.activitySettings = activitySettings;
    this.autoGroupCont = autoGroupCont;
    this.bBackUpBase = bBackUpBase;
    this.bClearBase = bClearBase;
    this.bRestoreBase = bRestoreBase;
    this.butCameraAva = butCameraAva;
    this.butGalaryAva = butGalaryAva;
    this.cBoxAutoIP = cBoxAutoIP;
    this.cBoxLeftRight = cBoxLeftRight;
    this.cBoxSettNotify = cBoxSettNotify;
    this.idBackupBase = idBackupBase;
    this.idContactList = idContactList;
    this.idIpServer = idIpServer;
    this.idNotifySend = idNotifySend;
    this.idProtect = idProtect;
    this.idQr = idQr;
    this.idScrl = idScrl;
    this.idVoicChange = idVoicChange;
    this.imageMyAvatar = imageMyAvatar;
    this.imgDownButton = imgDownButton;
    this.imgview = imgview;
    this.layChooseAva = layChooseAva;
    this.rButtHighVoice = rButtHighVoice;
    this.rButtLowVoice = rButtLowVoice;
    this.rButtNormalVoice = rButtNormalVoice;
    this.radioVoiceGroup = radioVoiceGroup;
    this.safetyEnter = safetyEnter;
    this.textHintAva = textHintAva;
    this.textHintUid = textHintUid;
    this.textNameHint = textNameHint;
    this.textView2 = textView2;
    this.textViewInfo = textViewInfo;
    this.textWorkBase = textWorkBase;
    this.txtContentName = txtContentName;
    this.txtContentUid = txtContentUid;
    this.txtKeyCont = txtKeyCont;
    this.viewLine = viewLine;
    this.viewLine2 = viewLine2;
    this.viewLine3 = viewLine3;
    this.viewLine4 = viewLine4;
    this.viewLine5Voice = viewLine5Voice;
  }

  /**
   * The override narrows ViewBinding's View return type to ConstraintLayout, so callers can use
   * ConstraintLayout methods without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no LayoutParams from a container.
   * The caller must place the returned root itself, for example with
   * setContentView(binding.getRoot()).
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent lets the inflater build the root's LayoutParams from it. Passing false keeps
   * the returned view the layout root rather than the parent. Attachment, when requested, is done
   * afterwards with addView, so bind always receives the root itself. parent must be non-null when
   * attachToParent is true, since addView is called on it.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false even when attachToParent is true. With true, inflate would
    // return parent, and bind would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any already inflated activity_settings root, not only one produced by inflate. A
   * missing required view ends in NullPointerException, and a view of the wrong class ends in
   * ClassCastException.
   */
  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block is the only exit path for a failed lookup. id is reassigned before every
    // lookup, so after a break it holds exactly the ID that was not found.
    missingId: {
      id = R.id.EditTextIp;
      // findChildViewById searches the descendants of rootView and returns null when nothing has
      // this ID. Its generic result is cast to the variable's type at assignment, so a view with
      // this ID but another class throws here rather than breaking.
      EditText EditTextIp = ViewBindings.findChildViewById(rootView, id);
      if (EditTextIp == null) {
        break missingId;
      }

      // No lookup happens here. The root itself is cast, and only after EditTextIp has been found.
      // A missing EditTextIp is therefore reported before a root of the wrong class is detected.
      ConstraintLayout activitySettings = (ConstraintLayout) rootView;

      id = R.id.autoGroupCont;
      TextView autoGroupCont = ViewBindings.findChildViewById(rootView, id);
      // Checks run strictly in this order. If both autoGroupCont and textView2 were absent, the
      // break happens here, and the message names autoGroupCont, never textView2.
      if (autoGroupCont == null) {
        break missingId;
      }

      id = R.id.bBackUpBase;
      FloatingActionButton bBackUpBase = ViewBindings.findChildViewById(rootView, id);
      if (bBackUpBase == null) {
        break missingId;
      }

      id = R.id.bClearBase;
      FloatingActionButton bClearBase = ViewBindings.findChildViewById(rootView, id);
      if (bClearBase == null) {
        break missingId;
      }

      id = R.id.bRestoreBase;
      FloatingActionButton bRestoreBase = ViewBindings.findChildViewById(rootView, id);
      if (bRestoreBase == null) {
        break missingId;
      }

      id = R.id.butCameraAva;
      FloatingActionButton butCameraAva = ViewBindings.findChildViewById(rootView, id);
      if (butCameraAva == null) {
        break missingId;
      }

      id = R.id.butGalaryAva;
      FloatingActionButton butGalaryAva = ViewBindings.findChildViewById(rootView, id);
      if (butGalaryAva == null) {
        break missingId;
      }

      id = R.id.cBoxAutoIP;
      CheckBox cBoxAutoIP = ViewBindings.findChildViewById(rootView, id);
      if (cBoxAutoIP == null) {
        break missingId;
      }

      id = R.id.cBoxLeftRight;
      CheckBox cBoxLeftRight = ViewBindings.findChildViewById(rootView, id);
      if (cBoxLeftRight == null) {
        break missingId;
      }

      id = R.id.cBoxSettNotify;
      CheckBox cBoxSettNotify = ViewBindings.findChildViewById(rootView, id);
      if (cBoxSettNotify == null) {
        break missingId;
      }

      id = R.id.idBackupBase;
      ConstraintLayout idBackupBase = ViewBindings.findChildViewById(rootView, id);
      if (idBackupBase == null) {
        break missingId;
      }

      id = R.id.idContactList;
      ConstraintLayout idContactList = ViewBindings.findChildViewById(rootView, id);
      if (idContactList == null) {
        break missingId;
      }

      id = R.id.idIpServer;
      ConstraintLayout idIpServer = ViewBindings.findChildViewById(rootView, id);
      if (idIpServer == null) {
        break missingId;
      }

      id = R.id.idNotifySend;
      ConstraintLayout idNotifySend = ViewBindings.findChildViewById(rootView, id);
      if (idNotifySend == null) {
        break missingId;
      }

      id = R.id.idProtect;
      ConstraintLayout idProtect = ViewBindings.findChildViewById(rootView, id);
      if (idProtect == null) {
        break missingId;
      }

      id = R.id.idQr;
      ConstraintLayout idQr = ViewBindings.findChildViewById(rootView, id);
      if (idQr == null) {
        break missingId;
      }

      id = R.id.idScrl;
      ScrollView idScrl = ViewBindings.findChildViewById(rootView, id);
      if (idScrl == null) {
        break missingId;
      }

      id = R.id.idVoicChange;
      ConstraintLayout idVoicChange = ViewBindings.findChildViewById(rootView, id);
      if (idVoicChange == null) {
        break missingId;
      }

      id = R.id.imageMyAvatar;
      ImageView imageMyAvatar = ViewBindings.findChildViewById(rootView, id);
      if (imageMyAvatar == null) {
        break missingId;
      }

      id = R.id.imgDownButton;
      ImageView imgDownButton = ViewBindings.findChildViewById(rootView, id);
      if (imgDownButton == null) {
        break missingId;
      }

      id = R.id.imgview;
      ImageView imgview = ViewBindings.findChildViewById(rootView, id);
      if (imgview == null) {
        break missingId;
      }

      id = R.id.layChooseAva;
      ConstraintLayout layChooseAva = ViewBindings.findChildViewById(rootView, id);
      if (layChooseAva == null) {
        break missingId;
      }

      id = R.id.rButtHighVoice;
      RadioButton rButtHighVoice = ViewBindings.findChildViewById(rootView, id);
      if (rButtHighVoice == null) {
        break missingId;
      }

      id = R.id.rButtLowVoice;
      RadioButton rButtLowVoice = ViewBindings.findChildViewById(rootView, id);
      if (rButtLowVoice == null) {
        break missingId;
      }

      id = R.id.rButtNormalVoice;
      RadioButton rButtNormalVoice = ViewBindings.findChildViewById(rootView, id);
      if (rButtNormalVoice == null) {
        break missingId;
      }

      id = R.id.radioVoiceGroup;
      // The group is found by its own ID, separately from the three buttons above, even if they
      // are its children in the layout.
      RadioGroup radioVoiceGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioVoiceGroup == null) {
        break missingId;
      }

      id = R.id.safetyEnter;
      CheckBox safetyEnter = ViewBindings.findChildViewById(rootView, id);
      if (safetyEnter == null) {
        break missingId;
      }

      id = R.id.textHintAva;
      TextView textHintAva = ViewBindings.findChildViewById(rootView, id);
      if (textHintAva == null) {
        break missingId;
      }

      id = R.id.textHintUid;
      TextView textHintUid = ViewBindings.findChildViewById(rootView, id);
      if (textHintUid == null) {
        break missingId;
      }

      id = R.id.textNameHint;
      TextView textNameHint = ViewBindings.findChildViewById(rootView, id);
      if (textNameHint == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.textViewInfo;
      TextView textViewInfo = ViewBindings.findChildViewById(rootView, id);
      if (textViewInfo == null) {
        break missingId;
      }

      id = R.id.textWorkBase;
      TextView textWorkBase = ViewBindings.findChildViewById(rootView, id);
      if (textWorkBase == null) {
        break missingId;
      }

      id = R.id.txtContentName;
      // Declared as EditText while txtContentUid below is a TextView. Each lookup must match its
      // own declared class.
      EditText txtContentName = ViewBindings.findChildViewById(rootView, id);
      if (txtContentName == null) {
        break missingId;
      }

      id = R.id.txtContentUid;
      TextView txtContentUid = ViewBindings.findChildViewById(rootView, id);
      if (txtContentUid == null) {
        break missingId;
      }

      id = R.id.txtKeyCont;
      TextView txtKeyCont = ViewBindings.findChildViewById(rootView, id);
      if (txtKeyCont == null) {
        break missingId;
      }

      id = R.id.viewLine;
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      id = R.id.viewLine2;
      View viewLine2 = ViewBindings.findChildViewById(rootView, id);
      if (viewLine2 == null) {
        break missingId;
      }

      id = R.id.viewLine3;
      View viewLine3 = ViewBindings.findChildViewById(rootView, id);
      if (viewLine3 == null) {
        break missingId;
      }

      id = R.id.viewLine4;
      View viewLine4 = ViewBindings.findChildViewById(rootView, id);
      if (viewLine4 == null) {
        break missingId;
      }

      id = R.id.viewLine5Voice;
      // Last check in the chain. Reaching the return below means all 42 looked-up views were
      // non-null.
      View viewLine5Voice = ViewBindings.findChildViewById(rootView, id);
      if (viewLine5Voice == null) {
        break missingId;
      }

      // The root is cast again for the rootView parameter, and activitySettings passes the same
      // object. The argument order must match the constructor's parameter order exactly, because
      // several parameters share a type and a swap would still compile.
      return new ActivitySettingsBinding((ConstraintLayout) rootView, EditTextIp, activitySettings,
          autoGroupCont, bBackUpBase, bClearBase, bRestoreBase, butCameraAva, butGalaryAva,
          cBoxAutoIP, cBoxLeftRight, cBoxSettNotify, idBackupBase, idContactList, idIpServer,
          idNotifySend, idProtect, idQr, idScrl, idVoicChange, imageMyAvatar, imgDownButton,
          imgview, layChooseAva, rButtHighVoice, rButtLowVoice, rButtNormalVoice, radioVoiceGroup,
          safetyEnter, textHintAva, textHintUid, textNameHint, textView2, textViewInfo,
          textWorkBase, txtContentName, txtContentUid, txtKeyCont, viewLine, viewLine2, viewLine3,
          viewLine4, viewLine5Voice);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so neither bind nor inflate declares it. It signals that the
    // inflated view tree lacks a view this binding requires.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
