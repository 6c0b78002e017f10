/*
 * Holds typed references to the Button, EditText and TextView of the activity_itemi layout, rooted
 * in a RelativeLayout. inflate builds the tree and passes its root to bind, which checks the three
 * ids in order and throws naming the first one missing, so a returned binding always has all three
 * views.
 */
package eu.pelnerix.smartloadcell.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eu.pelnerix.smartloadcell.R;

public final class ActivityItemiBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonIIok;

  @NonNull
  public final EditText editTextII1;

  @NonNull
  public final TextView textViewII1;

  private ActivityItemiBinding(@NonNull RelativeLayout rootView, @NonNull Button buttonIIok,
      @NonNull EditText editTextII1, @NonNull TextView textViewII1) {
    this.rootView = rootView;
    this.buttonIIok = buttonIIok;
    this.editTextII1 = editTextII1;
    this.textViewII1 = textViewII1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityItemiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityItemiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the new root as the return value instead of parent; a true attachToParent then
    // needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_itemi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityItemiBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Example: if only textViewII1 is absent, the first two lookups succeed, id ends as
    // R.id.textViewII1, and the message names id/textViewII1.
    missingId: {
      id = R.id.buttonIIok;
      Button buttonIIok = ViewBindings.findChildViewById(rootView, id);
      if (buttonIIok == null) {
        break missingId;
      }

      id = R.id.editTextII1;
      EditText editTextII1 = ViewBindings.findChildViewById(rootView, id);
      if (editTextII1 == null) {
        break missingId;
      }

      id = R.id.textViewII1;
      TextView textViewII1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewII1 == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails with ClassCastException here, after all three
      // lookups have succeeded.
      return new ActivityItemiBinding((RelativeLayout) rootView, buttonIIok, editTextII1,
          textViewII1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
