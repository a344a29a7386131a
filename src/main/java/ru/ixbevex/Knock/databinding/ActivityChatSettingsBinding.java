/*
 * Holds typed references to the views of the activity_chat_settings layout: the ConstraintLayout
 * root, two CheckBox children and one TextView. The inflate overloads inflate the layout and pass
 * its root to bind. bind looks up the three children by id and throws when any is absent, so a
 * returned binding has every field set.
 */
package ru.ixbevex.Knock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixbevex.Knock.R;

@SuppressWarnings("all")
public final class ActivityChatSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView; bind passes the cast root for both arguments rather than looking it
   * up.
   */
  @NonNull
  public final ConstraintLayout ChatSettingActivity;

  @NonNull
  public final CheckBox cBoxOneRead;

  @NonNull
  public final CheckBox cBoxSilent;

  @NonNull
  public final TextView textView4;

  private ActivityChatSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout ChatSettingActivity, @NonNull CheckBox cBoxOneRead,
      @NonNull CheckBox cBoxSilent, @NonNull TextView textView4) {
    this.rootView = rootView;
    this.ChatSettingActivity = ChatSettingActivity;
    this.cBoxOneRead = cBoxOneRead;
    this.cBoxSilent = cBoxSilent;
    this.textView4 = textView4;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChatSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChatSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout's own root for bind. A true
    // attachToParent with a null parent throws on the addView call.
    View root = inflater.inflate(R.layout.activity_chat_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChatSettingsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    // The first failed lookup breaks out of this block to the throw, leaving id set to the id
    // searched for.
    missingId: {
      // A root that is not a ConstraintLayout fails here with ClassCastException, before any id
      // lookup.
      ConstraintLayout ChatSettingActivity = (ConstraintLayout) rootView;

      id = R.id.cBoxOneRead;
      CheckBox cBoxOneRead = ViewBindings.findChildViewById(rootView, id);
      if (cBoxOneRead == null) {
        break missingId;
      }

      id = R.id.cBoxSilent;
      CheckBox cBoxSilent = ViewBindings.findChildViewById(rootView, id);
      if (cBoxSilent == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      return new ActivityChatSettingsBinding((ConstraintLayout) rootView, ChatSettingActivity,
          cBoxOneRead, cBoxSilent, textView4);
    }
    // For example, if cBoxOneRead is found but cBoxSilent is not, id is R.id.cBoxSilent here and
    // textView4 was never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
