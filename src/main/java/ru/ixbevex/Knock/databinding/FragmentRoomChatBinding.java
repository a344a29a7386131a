/*
 * Binds the fragment_room_chat layout, whose root is a RelativeLayout with three required
 * children: a ListView, a floating action button and a RecyclerView. bind finds the children one
 * by one and reports the first missing id through a NullPointerException. Unlike several other
 * layouts here, the root is not copied into a public field and is reachable only through getRoot.
 */
package ru.ixbevex.Knock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.ixbevex.Knock.R;

public final class FragmentRoomChatBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView LvChat;

  @NonNull
  public final FloatingActionButton bAddNewCchat;

  @NonNull
  public final RecyclerView lvGroupsChat;

  private FragmentRoomChatBinding(@NonNull RelativeLayout rootView, @NonNull ListView LvChat,
      @NonNull FloatingActionButton bAddNewCchat, @NonNull RecyclerView lvGroupsChat) {
    this.rootView = rootView;
    this.LvChat = LvChat;
    this.bAddNewCchat = bAddNewCchat;
    this.lvGroupsChat = lvGroupsChat;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRoomChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRoomChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the returned view is the layout root. When attachToParent is true it
    // adds that root to parent, which must then be non-null.
    View root = inflater.inflate(R.layout.fragment_room_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRoomChatBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id set for the error below.
    int id;
    // Lookups run LvChat, then bAddNewCchat, then lv_groups_chat, and only the first missing one
    // is reported.
    missingId: {
      id = R.id.LvChat;
      ListView LvChat = ViewBindings.findChildViewById(rootView, id);
      if (LvChat == null) {
        break missingId;
      }

      id = R.id.bAddNewCchat;
      FloatingActionButton bAddNewCchat = ViewBindings.findChildViewById(rootView, id);
      if (bAddNewCchat == null) {
        break missingId;
      }

      // The resource id is lv_groups_chat while the field is lvGroupsChat. Error messages show the
      // id form.
      id = R.id.lv_groups_chat;
      RecyclerView lvGroupsChat = ViewBindings.findChildViewById(rootView, id);
      if (lvGroupsChat == null) {
        break missingId;
      }

      // The RelativeLayout cast happens only after all three children are found. A root of the
      // wrong type therefore raises ClassCastException only if every child is present.
      return new FragmentRoomChatBinding((RelativeLayout) rootView, LvChat, bAddNewCchat,
          lvGroupsChat);
    }
    // Reached only through a break, with id still set to the child that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
