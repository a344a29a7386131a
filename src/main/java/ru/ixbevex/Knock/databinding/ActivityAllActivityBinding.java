package ru.ixbevex.Knock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;

import ru.ixbevex.Knock.R;

/**
 * The type Activity all activity binding.
 */
public final class ActivityAllActivityBinding implements ViewBinding {
  /**
   * The Root view.
   */
  @NonNull
  private final DrawerLayout rootView;

  /**
   * The Drawer layout.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  /**
   * The Include tabs.
   */
  @NonNull
  public final AppBarLayoutBinding includeTabs;

  /**
   * The Nav view.
   */
  @NonNull
  public final NavigationView navView;

  /**
   * Only bind() creates instances. The nested includeTabs binding is built there before this is
   * called.
   */
  private ActivityAllActivityBinding(
      @NonNull DrawerLayout rootView,
      @NonNull DrawerLayout drawerLayout,
      @NonNull AppBarLayoutBinding includeTabs,
      @NonNull NavigationView navView) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.includeTabs = includeTabs;
    this.navView = navView;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  /**
   * Инициализация.
   *
   * @param inflater the inflater
   * @return the activity all activity binding
   */
  @NonNull
  public static ActivityAllActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Инициализация.
   *
   * @param inflater the inflater
   * @param parent   the parent
   * @param attachToParent the attach to parent
   * @return the activity all activity binding
   */
  @NonNull
  public static ActivityAllActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the inflater from attaching the root. The parent only supplies LayoutParams, and
    // any attach is done once below.
    View root = inflater.inflate(R.layout.activity_all_activity, parent, false);
    // attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Привязка.
   *
   * @param rootView the root view
   * @return the activity all activity binding
   */
  @NonNull
  public static ActivityAllActivityBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves this block with id naming the first view not found. Falling through to the
    // end means every view is present.
    missingId: {
      // The root itself is the drawer. It is cast rather than looked up because findChildViewById
      // never matches rootView, and a non-DrawerLayout root throws ClassCastException here.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.include_tabs;
      View includeTabs = ViewBindings.findChildViewById(rootView, id);
      if (includeTabs == null) {
        break missingId;
      }
      // The included view is found as a plain View, then wrapped by its own binding.
      AppBarLayoutBinding binding_includeTabs = AppBarLayoutBinding.bind(includeTabs);

      id = R.id.nav_view;
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      // rootView and drawerLayout are the same object, passed twice.
      return new ActivityAllActivityBinding((DrawerLayout) rootView, drawerLayout, binding_includeTabs,
          navView);
    }
    // id still holds the lookup that failed, so the message names that view's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
