/*
 * Holds typed references to the views of the activity_chat layout, so callers need no per-view
 * lookups. Both inflate overloads inflate the layout and pass its root to bind. Callers can also
 * hand bind a root they inflated themselves. bind searches for 26 required children by id and
 * gives them, with the root, to the private constructor. The root must be a ConstraintLayout and
 * every id must resolve; otherwise bind throws before any binding object exists. A returned
 * binding therefore has every field set.
 */
package ru.ixbevex.Knock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.ixbevex.Knock.R;

/**
 * Every field is final and set once in the private constructor, and bind is the constructor's only
 * caller, so no field of an instance is null or changes later.
 */
@SuppressWarnings("all")
public final class ActivityChatBinding implements ViewBinding {
  /**
   * The view the binding was made from; activityChat refers to this same object, because bind
   * passes the cast root for both arguments.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same instance as rootView, not a separate child: bind uses the root itself rather than looking
   * it up by id.
   */
  @NonNull
  public final ConstraintLayout activityChat;

  @NonNull
  public final ConstraintLayout addFileChat;

  @NonNull
  public final Button buttClearAttache;

  @NonNull
  public final Button buttGotoLast;

  @NonNull
  public final Button buttVoiceFile;

  @NonNull
  public final Button buttonAddFile;

  /**
   * Bound from the layout id button_chatbox_send; the field name is that id in camel case, so
   * search the layout for the underscored form.
   */
  @NonNull
  public final Button buttonChatboxSend;

  @NonNull
  public final View divider;

  @NonNull
  public final View divider3;

  /**
   * Bound from the id edittext_chatbox, converted to camel case like the other underscored ids.
   */
  @NonNull
  public final EditText edittextChatbox;

  @NonNull
  public final FloatingActionButton faDocumSD;

  @NonNull
  public final FloatingActionButton faDownload;

  @NonNull
  public final FloatingActionButton faGalary;

  @NonNull
  public final FloatingActionButton faPhotoSend;

  @NonNull
  public final ImageView imagePreview;

  @NonNull
  public final ConstraintLayout layDate;

  /**
   * Bound from the id lay_replay.
   */
  @NonNull
  public final ConstraintLayout layReplay;

  @NonNull
  public final ConstraintLayout laymess;

  @NonNull
  public final ConstraintLayout linearLayout3;

  @NonNull
  public final Button overSendStop;

  /**
   * Bound from the id replay_recyclerview.
   */
  @NonNull
  public final RecyclerView replayRecyclerview;

  /**
   * Bound from the id reyclerview_message_list, with its spelling kept as written in the id.
   */
  @NonNull
  public final RecyclerView reyclerviewMessageList;

  /**
   * Bound from the id text_message_date.
   */
  @NonNull
  public final TextView textMessageDate;

  @NonNull
  public final TextView txtCntNewMess2;

  @NonNull
  public final TextView txtInfoRecord;

  @NonNull
  public final TextView txtInfoRecordTime;

  /**
   * A child found by the id view in its own lookup; despite the generic name, it is distinct from
   * rootView.
   */
  @NonNull
  public final View view;

  /**
   * Only stores the references; it does no lookups or null checks, relying on bind having found
   * all 26 children first. Several parameters share a type, so a swapped argument in bind would
   * still compile; keep both orders in step.
   */
  private ActivityChatBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout activityChat,
      @NonNull ConstraintLayout addFileChat, @NonNull Button buttClearAttache,
      @NonNull Button buttGotoLast, @NonNull Button buttVoiceFile, @NonNull Button buttonAddFile,
      @NonNull Button buttonChatboxSend, @NonNull View divider, @NonNull View divider3,
      @NonNull EditText edittextChatbox, @NonNull FloatingActionButton faDocumSD,
      @NonNull FloatingActionButton faDownload, @NonNull FloatingActionButton faGalary,
      @NonNull FloatingActionButton faPhotoSend, @NonNull ImageView imagePreview,
      @NonNull ConstraintLayout layDate, @NonNull ConstraintLayout layReplay,
      @NonNull ConstraintLayout laymess, @NonNull ConstraintLayout linearLayout3,
      @NonNull Button overSendStop, @NonNull RecyclerView replayRecyclerview,
      @NonNull RecyclerView reyclerviewMessageList, @NonNull TextView textMessageDate,
      @NonNull TextView txtCntNewMess2, @NonNull TextView txtInfoRecord,
      @NonNull TextView txtInfoRecordTime, @NonNull View view) {
    this.rootView = rootView;
    this.activityChat = activityChat;
    this.addFileChat = addFileChat;
    this.buttClearAttache = buttClearAttache;
    this.buttGotoLast = buttGotoLast;
    this.buttVoiceFile = buttVoiceFile;
    this.buttonAddFile = buttonAddFile;
    this.buttonChatboxSend = buttonChatboxSend;
    this.divider = divider;
    this.divider3 = divider3;
    this.edittextChatbox = edittextChatbox;
    this.faDocumSD = faDocumSD;
    this.faDownload = faDownload;
    this.faGalary = faGalary;
    this.faPhotoSend = faPhotoSend;
    this.imagePreview = imagePreview;
    this.layDate = layDate;
    this.layReplay = layReplay;
    this.laymess = laymess;
    this.linearLayout3 = linearLayout3;
    this.overSendStop = overSendStop;
    this.replayRecyclerview = replayRecyclerview;
    this.reyclerviewMessageList = reyclerviewMessageList;
    this.textMessageDate = textMessageDate;
    this.txtCntNewMess2 = txtCntNewMess2;
    this.txtInfoRecord = txtInfoRecord;
    this.txtInfoRecordTime = txtInfoRecordTime;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the view passed to bind, which is the inflated layout root when the binding came
    // from inflate.
    return rootView;
  }

  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the caller must attach getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, LayoutInflater returns the layout's own root rather than parent,
    // and bind needs that root; parent, when given, is still used to build layout params.
    // Attachment happens separately below.
    View root = inflater.inflate(R.layout.activity_chat, parent, false);
    // Passing true with a null parent throws NullPointerException at addView, so callers must
    // supply a parent whenever they ask for attachment.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChatBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    // Any failed lookup breaks out of this labeled block, skipping the return and falling through
    // to the throw, with id still holding the id that failed.
    missingId: {
      // The cast runs before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException rather than the missing-id message.
      ConstraintLayout activityChat = (ConstraintLayout) rootView;

      // id is set before each lookup so that on failure it names the view just sought. For
      // example, if buttGotoLast is absent, two lookups succeed, id is R.id.buttGotoLast at the
      // break, and later children are never searched.
      id = R.id.addFileChat;
      // findChildViewById returns null when no view below rootView has the id. The result is
      // assigned to the declared type, so a view of an unrelated class fails with
      // ClassCastException here.
      ConstraintLayout addFileChat = ViewBindings.findChildViewById(rootView, id);
      if (addFileChat == null) {
        break missingId;
      }

      id = R.id.buttClearAttache;
      Button buttClearAttache = ViewBindings.findChildViewById(rootView, id);
      if (buttClearAttache == null) {
        break missingId;
      }

      id = R.id.buttGotoLast;
      Button buttGotoLast = ViewBindings.findChildViewById(rootView, id);
      if (buttGotoLast == null) {
        break missingId;
      }

      id = R.id.buttVoiceFile;
      Button buttVoiceFile = ViewBindings.findChildViewById(rootView, id);
      if (buttVoiceFile == null) {
        break missingId;
      }

      id = R.id.buttonAddFile;
      Button buttonAddFile = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddFile == null) {
        break missingId;
      }

      id = R.id.button_chatbox_send;
      Button buttonChatboxSend = ViewBindings.findChildViewById(rootView, id);
      if (buttonChatboxSend == null) {
        break missingId;
      }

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

      id = R.id.edittext_chatbox;
      EditText edittextChatbox = ViewBindings.findChildViewById(rootView, id);
      if (edittextChatbox == null) {
        break missingId;
      }

      id = R.id.faDocumSD;
      FloatingActionButton faDocumSD = ViewBindings.findChildViewById(rootView, id);
      if (faDocumSD == null) {
        break missingId;
      }

      id = R.id.faDownload;
      FloatingActionButton faDownload = ViewBindings.findChildViewById(rootView, id);
      if (faDownload == null) {
        break missingId;
      }

      id = R.id.faGalary;
      FloatingActionButton faGalary = ViewBindings.findChildViewById(rootView, id);
      if (faGalary == null) {
        break missingId;
      }

      id = R.id.faPhotoSend;
      FloatingActionButton faPhotoSend = ViewBindings.findChildViewById(rootView, id);
      if (faPhotoSend == null) {
        break missingId;
      }

      id = R.id.imagePreview;
      ImageView imagePreview = ViewBindings.findChildViewById(rootView, id);
      if (imagePreview == null) {
        break missingId;
      }

      id = R.id.layDate;
      ConstraintLayout layDate = ViewBindings.findChildViewById(rootView, id);
      if (layDate == null) {
        break missingId;
      }

      id = R.id.lay_replay;
      ConstraintLayout layReplay = ViewBindings.findChildViewById(rootView, id);
      if (layReplay == null) {
        break missingId;
      }

      id = R.id.laymess;
      ConstraintLayout laymess = ViewBindings.findChildViewById(rootView, id);
      if (laymess == null) {
        break missingId;
      }

      id = R.id.linearLayout3;
      ConstraintLayout linearLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout3 == null) {
        break missingId;
      }

      id = R.id.overSendStop;
      Button overSendStop = ViewBindings.findChildViewById(rootView, id);
      if (overSendStop == null) {
        break missingId;
      }

      id = R.id.replay_recyclerview;
      RecyclerView replayRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (replayRecyclerview == null) {
        break missingId;
      }

      id = R.id.reyclerview_message_list;
      RecyclerView reyclerviewMessageList = ViewBindings.findChildViewById(rootView, id);
      if (reyclerviewMessageList == null) {
        break missingId;
      }

      id = R.id.text_message_date;
      TextView textMessageDate = ViewBindings.findChildViewById(rootView, id);
      if (textMessageDate == null) {
        break missingId;
      }

      id = R.id.txtCntNewMess2;
      TextView txtCntNewMess2 = ViewBindings.findChildViewById(rootView, id);
      if (txtCntNewMess2 == null) {
        break missingId;
      }

      id = R.id.txtInfoRecord;
      TextView txtInfoRecord = ViewBindings.findChildViewById(rootView, id);
      if (txtInfoRecord == null) {
        break missingId;
      }

      id = R.id.txtInfoRecordTime;
      TextView txtInfoRecordTime = ViewBindings.findChildViewById(rootView, id);
      if (txtInfoRecordTime == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // This line is reached only when all 26 lookups returned non-null.
      return new ActivityChatBinding((ConstraintLayout) rootView, activityChat, addFileChat,
          buttClearAttache, buttGotoLast, buttVoiceFile, buttonAddFile, buttonChatboxSend, divider,
          divider3, edittextChatbox, faDocumSD, faDownload, faGalary, faPhotoSend, imagePreview,
          layDate, layReplay, laymess, linearLayout3, overSendStop, replayRecyclerview,
          reyclerviewMessageList, textMessageDate, txtCntNewMess2, txtInfoRecord,
          txtInfoRecordTime, view);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // reads as a layout id. An id unknown to these resources raises Resources.NotFoundException
    // instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means bind either yields a fully populated binding or
    // none at all.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
