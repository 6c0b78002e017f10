/*
 * Holds typed references to the Button, EditText and TextView of the activity_iteme layout, rooted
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

public final class ActivityItemeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonIEok;

  @NonNull
  public final EditText editTextIE1;

  @NonNull
  public final TextView textViewIE1;

  private ActivityItemeBinding(@NonNull RelativeLayout rootView, @NonNull Button buttonIEok,
      @NonNull EditText editTextIE1, @NonNull TextView textViewIE1) {
    this.rootView = rootView;
    this.buttonIEok = buttonIEok;
    this.editTextIE1 = editTextIE1;
    this.textViewIE1 = textViewIE1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityItemeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityItemeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the new root as the return value instead of parent; a true attachToParent then
    // needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_iteme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityItemeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Example: with buttonIEok present but editTextIE1 absent, id stops at R.id.editTextIE1,
    // textViewIE1 is never looked up, and the message names id/editTextIE1.
    missingId: {
      id = R.id.buttonIEok;
      Button buttonIEok = ViewBindings.findChildViewById(rootView, id);
      if (buttonIEok == null) {
        break missingId;
      }

      id = R.id.editTextIE1;
      EditText editTextIE1 = ViewBindings.findChildViewById(rootView, id);
      if (editTextIE1 == null) {
        break missingId;
      }

      id = R.id.textViewIE1;
      TextView textViewIE1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewIE1 == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails with ClassCastException here, after all three
      // lookups have succeeded.
      return new ActivityItemeBinding((RelativeLayout) rootView, buttonIEok, editTextIE1,
          textViewIE1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
