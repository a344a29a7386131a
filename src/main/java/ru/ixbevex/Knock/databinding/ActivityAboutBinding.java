/*
 * Wraps the inflated activity_about layout in an object that holds typed references to its views,
 * so callers read fields instead of repeating view lookups. Both inflate methods build the view
 * tree and hand it to bind. bind can also be called directly on a tree inflated elsewhere. It
 * looks up every required child by ID and calls the private constructor only when all are found.
 * If any view is missing it throws instead, so every public field is non-null once an instance
 * exists.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixbevex.Knock.R;

/**
 * The type Activity about binding.
 */
public final class ActivityAboutBinding implements ViewBinding {
  /**
   * The Root view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The But load and inst.
   */
  @NonNull
  public final Button butLoadAndInst;

  /**
   * The Constraint layout 3.
   */
  @NonNull
  public final ConstraintLayout constraintLayout3;

  /**
   * The Constraint layout 6.
   */
  @NonNull
  public final ConstraintLayout constraintLayout6;

  /**
   * The Image view 6.
   */
  @NonNull
  public final ImageView imageView6;

  /**
   * The Progress bar load.
   */
  @NonNull
  public final ProgressBar progressBarLoad;

  /**
   * The T 1.
   */
  @NonNull
  public final TextView t1;

  /**
   * The T 2.
   */
  @NonNull
  public final TextView t2;

  /**
   * The T 3.
   */
  @NonNull
  public final TextView t3;

  /**
   * The T 4.
   */
  @NonNull
  public final TextView t4;

  /**
   * The T 5.
   */
  @NonNull
  public final TextView t5;

  /**
   * The T 6.
   */
  @NonNull
  public final TextView t6;

  /**
   * The T 8.
   */
  @NonNull
  public final TextView t8;

  /**
   * The T 9.
   */
  @NonNull
  public final TextView t9;

  /**
   * The Text main.
   */
  @NonNull
  public final TextView textMain;

  /**
   * The Text new update.
   */
  @NonNull
  public final TextView textNewUpdate;

  /**
   * The Text version.
   */
  @NonNull
  public final TextView textVersion;

  /**
   * Private so that instances come only from bind, which has already checked each argument against
   * null.
   */
  private ActivityAboutBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull Button butLoadAndInst,
      @NonNull ConstraintLayout constraintLayout3,
      @NonNull ConstraintLayout constraintLayout6,
      @NonNull ImageView imageView6,
      @NonNull ProgressBar progressBarLoad,
      @NonNull TextView t1,
      @NonNull TextView t2,
      @NonNull TextView t3,
      @NonNull TextView t4,
      @NonNull TextView t5,
      @NonNull TextView t6,
      @NonNull TextView t8,
      @NonNull TextView t9,
      @NonNull TextView textMain,
      @NonNull TextView textNewUpdate,
      @NonNull TextView textVersion) {
    // Each field is final and set once here; the binding never queries the hierarchy again, so
    // views swapped into the layout later are not reflected.
    this.rootView = rootView;
    this.butLoadAndInst = butLoadAndInst;
    this.constraintLayout3 = constraintLayout3;
    this.constraintLayout6 = constraintLayout6;
    this.imageView6 = imageView6;
    this.progressBarLoad = progressBarLoad;
    this.t1 = t1;
    this.t2 = t2;
    this.t3 = t3;
    this.t4 = t4;
    this.t5 = t5;
    this.t6 = t6;
    this.t8 = t8;
    this.t9 = t9;
    this.textMain = textMain;
    this.textNewUpdate = textNewUpdate;
    this.textVersion = textVersion;
  }

  /**
   * Returns the outermost view of the layout, the one a caller attaches to the screen.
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
   * @return the activity about binding
   */
  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent-derived layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  /**
   * Инициализация.
   *
   * @param inflater the inflater
   * @param parent   the parent
   * @param attachToParent the attach to parent
   * @return the activity about binding
   */
  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false so it returns the layout's own root; with true it would
    // return the parent, and bind would search and cast the wrong view. Attaching is done by hand
    // below.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Привязка.
   *
   * @param rootView the root view
   * @return the activity about binding
   */
  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so after a break it still holds the ID of the view that
    // was not found.
    int id;
    // The labeled block is a single failure exit: any null lookup breaks out to the throw after
    // the block, and only full success reaches the return inside it.
    missingId: {
      // Lookups run in a fixed order and stop at the first miss; if both t3 and t8 were absent,
      // only t3 would be reported.
      id = R.id.butLoadAndInst;
      Button butLoadAndInst = ViewBindings.findChildViewById(rootView, id);
      if (butLoadAndInst == null) {
        break missingId;
      }

      id = R.id.constraintLayout3;
      ConstraintLayout constraintLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout3 == null) {
        break missingId;
      }

      id = R.id.constraintLayout6;
      ConstraintLayout constraintLayout6 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout6 == null) {
        break missingId;
      }

      id = R.id.imageView6;
      ImageView imageView6 = ViewBindings.findChildViewById(rootView, id);
      if (imageView6 == null) {
        break missingId;
      }

      id = R.id.progressBarLoad;
      ProgressBar progressBarLoad = ViewBindings.findChildViewById(rootView, id);
      if (progressBarLoad == null) {
        break missingId;
      }

      id = R.id.t1;
      TextView t1 = ViewBindings.findChildViewById(rootView, id);
      if (t1 == null) {
        break missingId;
      }

      id = R.id.t2;
      TextView t2 = ViewBindings.findChildViewById(rootView, id);
      if (t2 == null) {
        break missingId;
      }

      id = R.id.t3;
      TextView t3 = ViewBindings.findChildViewById(rootView, id);
      if (t3 == null) {
        break missingId;
      }

      id = R.id.t4;
      TextView t4 = ViewBindings.findChildViewById(rootView, id);
      if (t4 == null) {
        break missingId;
      }

      id = R.id.t5;
      TextView t5 = ViewBindings.findChildViewById(rootView, id);
      if (t5 == null) {
        break missingId;
      }

      id = R.id.t6;
      TextView t6 = ViewBindings.findChildViewById(rootView, id);
      if (t6 == null) {
        break missingId;
      }

      id = R.id.t8;
      TextView t8 = ViewBindings.findChildViewById(rootView, id);
      if (t8 == null) {
        break missingId;
      }

      id = R.id.t9;
      TextView t9 = ViewBindings.findChildViewById(rootView, id);
      if (t9 == null) {
        break missingId;
      }

      id = R.id.textMain;
      TextView textMain = ViewBindings.findChildViewById(rootView, id);
      if (textMain == null) {
        break missingId;
      }

      id = R.id.textNewUpdate;
      TextView textNewUpdate = ViewBindings.findChildViewById(rootView, id);
      if (textNewUpdate == null) {
        break missingId;
      }

      id = R.id.textVersion;
      TextView textVersion = ViewBindings.findChildViewById(rootView, id);
      if (textVersion == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed; a root that is not a ConstraintLayout
      // fails here with ClassCastException rather than the missing-ID error.
      return new ActivityAboutBinding((ConstraintLayout) rootView, butLoadAndInst,
          constraintLayout3, constraintLayout6, imageView6, progressBarLoad, t1, t2, t3, t4, t5, t6,
          t8, t9, textMain, textNewUpdate, textVersion);
    }
    // Reached only through a break; getResourceName turns the numeric ID into text of the form
    // package:id/entry, such as one ending in id/t3, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
