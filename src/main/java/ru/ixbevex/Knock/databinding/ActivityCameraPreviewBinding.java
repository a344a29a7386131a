package ru.ixbevex.Knock.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixbevex.Knock.R;

/**
 * The type Activity camera preview binding.
 */
public final class ActivityCameraPreviewBinding implements ViewBinding {
  /**
   * The Root view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The Line scan.
   */
  @NonNull
  public final View lineScan;

  /**
   * The Sur view.
   */
  @NonNull
  public final SurfaceView surView;

  /**
   * Only bind() constructs this, with non-null views.
   */
  private ActivityCameraPreviewBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull View lineScan,
      @NonNull SurfaceView surView) {
    this.rootView = rootView;
    this.lineScan = lineScan;
    this.surView = surView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Инициализация.
   *
   * @param inflater the inflater
   * @return the activity camera preview binding
   */
  @NonNull
  public static ActivityCameraPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated with no parent, so the root has no LayoutParams until added to a container.
    return inflate(inflater, null, false);
  }

  /**
   * Инициализация.
   *
   * @param inflater the inflater
   * @param parent   the parent
   * @param attachToParent the attach to parent
   * @return the activity camera preview binding
   */
  @NonNull
  public static ActivityCameraPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams. Attaching happens below, once, and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_camera_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Привязка.
   *
   * @param rootView the root view
   * @return the activity camera preview binding
   */
  @NonNull
  public static ActivityCameraPreviewBinding bind(@NonNull View rootView) {
    int id;
    // The first null lookup breaks out with id naming that view.
    missingId: {
      id = R.id.lineScan;
      // Typed as plain View, so any view with this id passes. The lookup searches only below
      // rootView.
      View lineScan = ViewBindings.findChildViewById(rootView, id);
      if (lineScan == null) {
        break missingId;
      }

      id = R.id.surView;
      SurfaceView surView = ViewBindings.findChildViewById(rootView, id);
      if (surView == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ActivityCameraPreviewBinding((ConstraintLayout) rootView, lineScan, surView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
