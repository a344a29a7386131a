/*
 * Holds direct references to the views of the inflated item_message_sent_image layout so callers
 * reach them without repeated id lookups. The inflate overloads build the view tree from that
 * resource and pass its root to bind. bind resolves thirteen required children by id in a fixed
 * order and either constructs the binding or throws, naming the first id it could not find. The
 * root is not looked up: it is cast to ConstraintLayout and stored both as the private rootView
 * returned by getRoot and as the public linearSender. All fields are final, so a binding never
 * changes after bind returns.
 */
package ru.ixbevex.Knock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixbevex.Knock.R;

public final class ItemMessageSentImageBinding implements ViewBinding {
  /**
   * Returned by getRoot; the same object is also exposed as linearSender.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageAngleRight;

  @NonNull
  public final ConstraintLayout layMessSendView;

  @NonNull
  public final ConstraintLayout linearSender;

  @NonNull
  public final ConstraintLayout picturesSend;

  @NonNull
  public final ProgressBar progressBarSend;

  @NonNull
  public final RecyclerView receiveFileList;

  @NonNull
  public final Button repeatSend;

  @NonNull
  public final ImageView sendless;

  @NonNull
  public final ImageView sendless2;

  @NonNull
  public final TextView textMessageBody;

  @NonNull
  public final TextView textMessageTime;

  @NonNull
  public final ConstraintLayout textSend;

  @NonNull
  public final ConstraintLayout timeLay;

  @NonNull
  public final ImageView timeless;

  /**
   * Private, so instances come only from bind, after every argument has been checked for null.
   */
  private ItemMessageSentImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageAngleRight, @NonNull ConstraintLayout layMessSendView,
      @NonNull ConstraintLayout linearSender, @NonNull ConstraintLayout picturesSend,
      @NonNull ProgressBar progressBarSend, @NonNull RecyclerView receiveFileList,
      @NonNull Button repeatSend, @NonNull ImageView sendless, @NonNull ImageView sendless2,
      @NonNull TextView textMessageBody, @NonNull TextView textMessageTime,
      @NonNull ConstraintLayout textSend, @NonNull ConstraintLayout timeLay,
      @NonNull ImageView timeless) {
    this.rootView = rootView;
    this.imageAngleRight = imageAngleRight;
    this.layMessSendView = layMessSendView;
    this.linearSender = linearSender;
    this.picturesSend = picturesSend;
    this.progressBarSend = progressBarSend;
    this.receiveFileList = receiveFileList;
    this.repeatSend = repeatSend;
    this.sendless = sendless;
    this.sendless2 = sendless2;
    this.textMessageBody = textMessageBody;
    this.textMessageTime = textMessageTime;
    this.textSend = textSend;
    this.timeLay = timeLay;
    this.timeless = timeless;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageSentImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root is left unattached and its XML layout attributes have
    // no container to build layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageSentImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can generate matching layout params; attaching is
    // always false here and is done by addView below, which throws if attachToParent is true and
    // parent is null.
    View root = inflater.inflate(R.layout.item_message_sent_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageSentImageBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported below.
    int id;
    // A failed lookup breaks out of this block past the return, so the single throw below serves
    // all thirteen lookups.
    missingId: {
      id = R.id.image_angle_right;
      // findChildViewById searches the children of rootView, not rootView itself, and yields null
      // when no match exists; the result type is inferred from the variable, so a view of another
      // class under this id fails with ClassCastException.
      ImageView imageAngleRight = ViewBindings.findChildViewById(rootView, id);
      if (imageAngleRight == null) {
        break missingId;
      }

      id = R.id.layMessSendView;
      ConstraintLayout layMessSendView = ViewBindings.findChildViewById(rootView, id);
      if (layMessSendView == null) {
        break missingId;
      }

      // No lookup and no id update: the root itself becomes linearSender. A root that is not a
      // ConstraintLayout throws ClassCastException here, before the later lookups run.
      ConstraintLayout linearSender = (ConstraintLayout) rootView;

      id = R.id.pictures_send;
      ConstraintLayout picturesSend = ViewBindings.findChildViewById(rootView, id);
      if (picturesSend == null) {
        break missingId;
      }

      id = R.id.progressBarSend;
      ProgressBar progressBarSend = ViewBindings.findChildViewById(rootView, id);
      if (progressBarSend == null) {
        break missingId;
      }

      id = R.id.receiveFileList;
      RecyclerView receiveFileList = ViewBindings.findChildViewById(rootView, id);
      if (receiveFileList == null) {
        break missingId;
      }

      id = R.id.repeatSend;
      Button repeatSend = ViewBindings.findChildViewById(rootView, id);
      if (repeatSend == null) {
        break missingId;
      }

      id = R.id.sendless;
      ImageView sendless = ViewBindings.findChildViewById(rootView, id);
      if (sendless == null) {
        break missingId;
      }

      id = R.id.sendless2;
      ImageView sendless2 = ViewBindings.findChildViewById(rootView, id);
      if (sendless2 == null) {
        break missingId;
      }

      id = R.id.text_message_body;
      TextView textMessageBody = ViewBindings.findChildViewById(rootView, id);
      if (textMessageBody == null) {
        break missingId;
      }

      id = R.id.text_message_time;
      TextView textMessageTime = ViewBindings.findChildViewById(rootView, id);
      if (textMessageTime == null) {
        break missingId;
      }

      id = R.id.text_send;
      ConstraintLayout textSend = ViewBindings.findChildViewById(rootView, id);
      if (textSend == null) {
        break missingId;
      }

      id = R.id.time_lay;
      ConstraintLayout timeLay = ViewBindings.findChildViewById(rootView, id);
      if (timeLay == null) {
        break missingId;
      }

      id = R.id.timeless;
      ImageView timeless = ViewBindings.findChildViewById(rootView, id);
      if (timeless == null) {
        break missingId;
      }

      // Reached only when every lookup found its view.
      return new ItemMessageSentImageBinding((ConstraintLayout) rootView, imageAngleRight,
          layMessSendView, linearSender, picturesSend, progressBarSend, receiveFileList, repeatSend,
          sendless, sendless2, textMessageBody, textMessageTime, textSend, timeLay, timeless);
    }
    // id holds the value set just before the failing lookup, so if sendless2 is absent while the
    // earlier views exist, getResourceName turns R.id.sendless2 into a package:type/entry name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
