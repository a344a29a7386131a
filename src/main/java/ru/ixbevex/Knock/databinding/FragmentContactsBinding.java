/*
 * Binds the fragment_contacts layout, giving typed access to a ListView and a FloatingActionButton
 * found by ID and to the root ConstraintLayout. Both inflate overloads inflate without attaching,
 * add the root to the parent only on request, and then call bind. bind throws when either ID is
 * absent or a view has an unexpected class.
 */
package ru.ixbevex.Knock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.ixbevex.Knock.R;

public final class FragmentContactsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListView ListContacts;

  @NonNull
  public final FloatingActionButton bAddNewContact;

  /**
   * Same object as rootView. bind assigns the cast root here rather than looking up a child.
   */
  @NonNull
  public final ConstraintLayout relativeLayout;

  private FragmentContactsBinding(@NonNull ConstraintLayout rootView, @NonNull ListView ListContacts,
      @NonNull FloatingActionButton bAddNewContact, @NonNull ConstraintLayout relativeLayout) {
    this.rootView = rootView;
    this.ListContacts = ListContacts;
    this.bAddNewContact = bAddNewContact;
    this.relativeLayout = relativeLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContactsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attachment is done by addView after inflating rather than passed to inflate, because inflate
   * with attachment returns the parent. bind needs the fragment_contacts root. parent must be
   * non-null when attachToParent is true.
   */
  @NonNull
  public static FragmentContactsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_contacts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContactsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // ListContacts is checked before bAddNewContact, so if both are missing the exception names
    // ListContacts.
    missingId: {
      id = R.id.ListContacts;
      ListView ListContacts = ViewBindings.findChildViewById(rootView, id);
      if (ListContacts == null) {
        break missingId;
      }

      id = R.id.bAddNewContact;
      FloatingActionButton bAddNewContact = ViewBindings.findChildViewById(rootView, id);
      if (bAddNewContact == null) {
        break missingId;
      }

      // The root cast happens only after both lookups succeed. A non-ConstraintLayout root is
      // reported with ClassCastException only when both views exist.
      ConstraintLayout relativeLayout = (ConstraintLayout) rootView;

      return new FragmentContactsBinding((ConstraintLayout) rootView, ListContacts, bAddNewContact,
          relativeLayout);
    }
    // Reached only through a break, with id holding the first ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
