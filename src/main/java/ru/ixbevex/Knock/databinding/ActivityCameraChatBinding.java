package ru.ixbevex.Knock.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.ixbevex.Knock.R;

/**
 * The type Activity camera chat binding.
 */
public final class ActivityCameraChatBinding implements ViewBinding {
  /**
   * The Root view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The Fl button shot.
   */
  @NonNull
  public final FloatingActionButton flButtonShot;

  /**
   * The Fl change camera.
   */
  @NonNull
  public final Button flChangeCamera;

  /**
   * The Id camera chat.
   */
  @NonNull
  public final ConstraintLayout idCameraChat;

  /**
   * The Line down view.
   */
  @NonNull
  public final View lineDownView;

  /**
   * The Line up view.
   */
  @NonNull
  public final View lineUpView;

  /**
   * The Texture view.
   */
  @NonNull
  public final TextureView textureView;

  /**
   * Called only from bind(), after all lookups succeed, so every field is non-null.
   */
  private ActivityCameraChatBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton flButtonShot,
      @NonNull Button flChangeCamera,
      @NonNull ConstraintLayout idCameraChat,
      @NonNull View lineDownView,
      @NonNull View lineUpView,
      @NonNull TextureView textureView) {
    this.rootView = rootView;
    this.flButtonShot = flButtonShot;
    this.flChangeCamera = flChangeCamera;
    this.idCameraChat = idCameraChat;
    this.lineDownView = lineDownView;
    this.lineUpView = lineUpView;
    this.textureView = textureView;
  }

  /**
   * Returns the same view as idCameraChat.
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
   * @return the activity camera chat binding
   */
  @NonNull
  public static ActivityCameraChatBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_* attributes are not applied until it is placed in
    // a container.
    return inflate(inflater, null, false);
  }

  /**
   * Инициализация.
   *
   * @param inflater the inflater
   * @param parent   the parent
   * @param attachToParent the attach to parent
   * @return the activity camera chat binding
   */
  @NonNull
  public static ActivityCameraChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False stops the inflater from attaching. The parent only provides LayoutParams, and the
    // attach below runs at most once.
    View root = inflater.inflate(R.layout.activity_camera_chat, parent, false);
    // Needs a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Привязка.
   *
   * @param rootView the root view
   * @return the activity camera chat binding
   */
  @NonNull
  public static ActivityCameraChatBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves with id set to the first missing view. The return is reached only when all
    // are found.
    missingId: {
      id = R.id.flButtonShot;
      FloatingActionButton flButtonShot = ViewBindings.findChildViewById(rootView, id);
      if (flButtonShot == null) {
        break missingId;
      }

      id = R.id.flChangeCamera;
      Button flChangeCamera = ViewBindings.findChildViewById(rootView, id);
      if (flChangeCamera == null) {
        break missingId;
      }

      // The root is this view. It is cast instead of looked up because the lookup skips rootView,
      // and a non-ConstraintLayout root throws ClassCastException.
      ConstraintLayout idCameraChat = (ConstraintLayout) rootView;

      // Typed as plain View, so any view type with this id is accepted.
      id = R.id.lineDownView;
      View lineDownView = ViewBindings.findChildViewById(rootView, id);
      if (lineDownView == null) {
        break missingId;
      }

      id = R.id.lineUpView;
      View lineUpView = ViewBindings.findChildViewById(rootView, id);
      if (lineUpView == null) {
        break missingId;
      }

      id = R.id.textureView;
      TextureView textureView = ViewBindings.findChildViewById(rootView, id);
      if (textureView == null) {
        break missingId;
      }

      // rootView is passed as both the root and idCameraChat.
      return new ActivityCameraChatBinding((ConstraintLayout) rootView, flButtonShot, flChangeCamera,
          idCameraChat, lineDownView, lineUpView, textureView);
    }
    // id names the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
