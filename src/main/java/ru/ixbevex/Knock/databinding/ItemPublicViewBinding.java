/*
 * Binds the item_public_view layout, holding final references to twenty-two required child views
 * plus the root. The inflate overloads create the tree and pass its root to bind. bind resolves
 * each child by id in declaration order, stops at the first one missing and throws with that id's
 * resource name. The root is cast to ConstraintLayout and serves as both rootView and
 * publicViewAll, so the two always refer to one object. Each lookup must find a view assignable to
 * its declared type, including a RecyclerView, a VideoView and a Material FloatingActionButton.
 */
package ru.ixbevex.Knock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.ixbevex.Knock.R;

public final class ItemPublicViewBinding implements ViewBinding {
  /**
   * Also exposed publicly as publicViewAll; getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView flameCount;

  @NonNull
  public final ImageView imageView7;

  @NonNull
  public final RecyclerView imagesRecyclerView;

  @NonNull
  public final ConstraintLayout layAva;

  @NonNull
  public final ConstraintLayout layVideo;

  @NonNull
  public final ConstraintLayout mainImageAndLike;

  @NonNull
  public final ConstraintLayout mainInfoPublic;

  @NonNull
  public final TextView pageCount;

  @NonNull
  public final ConstraintLayout pageLay;

  @NonNull
  public final ImageView publicAvatar;

  @NonNull
  public final FloatingActionButton publicButtonPlay;

  @NonNull
  public final ImageButton publicButtonShare;

  @NonNull
  public final TextView publicDate;

  @NonNull
  public final ImageButton publicFlameButton;

  @NonNull
  public final TextView publicName;

  @NonNull
  public final TextView publicTextShort;

  @NonNull
  public final TextView publicTextTitle;

  @NonNull
  public final ImageButton publicTrashButton;

  /**
   * Not found by id; bind stores the root view itself here.
   */
  @NonNull
  public final ConstraintLayout publicViewAll;

  @NonNull
  public final ConstraintLayout titleLay;

  @NonNull
  public final TextView trashCount;

  @NonNull
  public final View v4;

  @NonNull
  public final VideoView videoViewPost;

  /**
   * Takes the root and the twenty-three fields positionally, in the order bind passes them; many
   * adjacent parameters share a type, so swapping two ConstraintLayout or TextView arguments would
   * still compile yet attach views to the wrong fields.
   */
  private ItemPublicViewBinding(@NonNull ConstraintLayout rootView, @NonNull TextView flameCount,
      @NonNull ImageView imageView7, @NonNull RecyclerView imagesRecyclerView,
      @NonNull ConstraintLayout layAva, @NonNull ConstraintLayout layVideo,
      @NonNull ConstraintLayout mainImageAndLike, @NonNull ConstraintLayout mainInfoPublic,
      @NonNull TextView pageCount, @NonNull ConstraintLayout pageLay,
      @NonNull ImageView publicAvatar, @NonNull FloatingActionButton publicButtonPlay,
      @NonNull ImageButton publicButtonShare, @NonNull TextView publicDate,
      @NonNull ImageButton publicFlameButton, @NonNull TextView publicName,
      @NonNull TextView publicTextShort, @NonNull TextView publicTextTitle,
      @NonNull ImageButton publicTrashButton, @NonNull ConstraintLayout publicViewAll,
      @NonNull ConstraintLayout titleLay, @NonNull TextView trashCount, @NonNull View v4,
      @NonNull VideoView videoViewPost) {
    this.rootView = rootView;
    this.flameCount = flameCount;
    this.imageView7 = imageView7;
    this.imagesRecyclerView = imagesRecyclerView;
    this.layAva = layAva;
    this.layVideo = layVideo;
    this.mainImageAndLike = mainImageAndLike;
    this.mainInfoPublic = mainInfoPublic;
    this.pageCount = pageCount;
    this.pageLay = pageLay;
    this.publicAvatar = publicAvatar;
    this.publicButtonPlay = publicButtonPlay;
    this.publicButtonShare = publicButtonShare;
    this.publicDate = publicDate;
    this.publicFlameButton = publicFlameButton;
    this.publicName = publicName;
    this.publicTextShort = publicTextShort;
    this.publicTextTitle = publicTextTitle;
    this.publicTrashButton = publicTrashButton;
    this.publicViewAll = publicViewAll;
    this.titleLay = titleLay;
    this.trashCount = trashCount;
    this.v4 = v4;
    this.videoViewPost = videoViewPost;
  }

  /**
   * Returns ConstraintLayout rather than View so callers can use its API without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPublicViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root unattached, with no container-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPublicViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent feeds layout-param generation only; attaching is done by addView below, which throws
    // if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.item_public_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPublicViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported below.
    int id;
    // Any failed lookup breaks out of this block, skipping the return and reaching the shared
    // throw below.
    missingId: {
      id = R.id.flame_count;
      // findChildViewById searches the children of rootView and returns null when none matches;
      // since the return type is inferred, a view of the wrong class here would throw
      // ClassCastException instead of the missing-view error.
      TextView flameCount = ViewBindings.findChildViewById(rootView, id);
      if (flameCount == null) {
        break missingId;
      }

      id = R.id.imageView7;
      ImageView imageView7 = ViewBindings.findChildViewById(rootView, id);
      if (imageView7 == null) {
        break missingId;
      }

      id = R.id.imagesRecyclerView;
      RecyclerView imagesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (imagesRecyclerView == null) {
        break missingId;
      }

      id = R.id.layAva;
      ConstraintLayout layAva = ViewBindings.findChildViewById(rootView, id);
      if (layAva == null) {
        break missingId;
      }

      id = R.id.lay_video;
      ConstraintLayout layVideo = ViewBindings.findChildViewById(rootView, id);
      if (layVideo == null) {
        break missingId;
      }

      id = R.id.mainImageAndLike;
      ConstraintLayout mainImageAndLike = ViewBindings.findChildViewById(rootView, id);
      if (mainImageAndLike == null) {
        break missingId;
      }

      id = R.id.mainInfoPublic;
      ConstraintLayout mainInfoPublic = ViewBindings.findChildViewById(rootView, id);
      if (mainInfoPublic == null) {
        break missingId;
      }

      id = R.id.page_count;
      TextView pageCount = ViewBindings.findChildViewById(rootView, id);
      if (pageCount == null) {
        break missingId;
      }

      id = R.id.pageLay;
      ConstraintLayout pageLay = ViewBindings.findChildViewById(rootView, id);
      if (pageLay == null) {
        break missingId;
      }

      id = R.id.public_avatar;
      ImageView publicAvatar = ViewBindings.findChildViewById(rootView, id);
      if (publicAvatar == null) {
        break missingId;
      }

      id = R.id.public_button_play;
      // FloatingActionButton comes from the Material Components library, so the layout must
      // declare that class or a subclass under this id.
      FloatingActionButton publicButtonPlay = ViewBindings.findChildViewById(rootView, id);
      if (publicButtonPlay == null) {
        break missingId;
      }

      id = R.id.public_button_share;
      ImageButton publicButtonShare = ViewBindings.findChildViewById(rootView, id);
      if (publicButtonShare == null) {
        break missingId;
      }

      id = R.id.public_date;
      TextView publicDate = ViewBindings.findChildViewById(rootView, id);
      if (publicDate == null) {
        break missingId;
      }

      id = R.id.public_flame_button;
      ImageButton publicFlameButton = ViewBindings.findChildViewById(rootView, id);
      if (publicFlameButton == null) {
        break missingId;
      }

      id = R.id.public_name;
      TextView publicName = ViewBindings.findChildViewById(rootView, id);
      if (publicName == null) {
        break missingId;
      }

      id = R.id.public_text_short;
      TextView publicTextShort = ViewBindings.findChildViewById(rootView, id);
      if (publicTextShort == null) {
        break missingId;
      }

      id = R.id.public_text_title;
      TextView publicTextTitle = ViewBindings.findChildViewById(rootView, id);
      if (publicTextTitle == null) {
        break missingId;
      }

      id = R.id.public_trash_button;
      ImageButton publicTrashButton = ViewBindings.findChildViewById(rootView, id);
      if (publicTrashButton == null) {
        break missingId;
      }

      // No lookup and no change to id: the root becomes publicViewAll. A root that is not a
      // ConstraintLayout throws ClassCastException here, before titleLay and the later lookups
      // run.
      ConstraintLayout publicViewAll = (ConstraintLayout) rootView;

      id = R.id.titleLay;
      ConstraintLayout titleLay = ViewBindings.findChildViewById(rootView, id);
      if (titleLay == null) {
        break missingId;
      }

      id = R.id.trash_count;
      TextView trashCount = ViewBindings.findChildViewById(rootView, id);
      if (trashCount == null) {
        break missingId;
      }

      id = R.id.v4;
      View v4 = ViewBindings.findChildViewById(rootView, id);
      if (v4 == null) {
        break missingId;
      }

      id = R.id.videoViewPost;
      // Last lookup; once it passes, all twenty-two children are known to be non-null.
      VideoView videoViewPost = ViewBindings.findChildViewById(rootView, id);
      if (videoViewPost == null) {
        break missingId;
      }

      // The root is cast a second time for the rootView argument; the cast above has already shown
      // it succeeds.
      return new ItemPublicViewBinding((ConstraintLayout) rootView, flameCount, imageView7,
          imagesRecyclerView, layAva, layVideo, mainImageAndLike, mainInfoPublic, pageCount, pageLay,
          publicAvatar, publicButtonPlay, publicButtonShare, publicDate, publicFlameButton,
          publicName, publicTextShort, publicTextTitle, publicTrashButton, publicViewAll, titleLay,
          trashCount, v4, videoViewPost);
    }
    // id names the failing lookup: for example, if flame_count through public_trash_button all
    // exist but titleLay does not, id holds R.id.titleLay and getResourceName yields its
    // package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing keeps callers from ever holding a binding with null fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
