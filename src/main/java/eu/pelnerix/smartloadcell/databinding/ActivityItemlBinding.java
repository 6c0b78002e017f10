/*
 * Gives typed access to the button, edit text and text view of the activity_iteml layout. Both
 * inflate overloads inflate the layout and pass its root to bind. bind looks up each required
 * child by id and builds the binding only when all three are found. Callers can also call bind
 * directly on a tree inflated elsewhere. The root must be a RelativeLayout, because bind casts it
 * to one.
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

public final class ActivityItemlBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonIIok;

  @NonNull
  public final EditText editTextII1;

  @NonNull
  public final TextView textViewII1;

  private ActivityItemlBinding(@NonNull RelativeLayout rootView, @NonNull Button buttonIIok,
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
  public static ActivityItemlBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout parameters from a container and is not attached
    // to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityItemlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters for the root, but passing false stops the inflater
    // from attaching it. With true, the inflater would return the parent instead of the layout
    // root, and bind would search the wrong view.
    View root = inflater.inflate(R.layout.activity_iteml, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityItemlBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first required view that is missing.
    int id;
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

      // The cast throws ClassCastException if the root is not a RelativeLayout, even when all
      // three children exist.
      return new ActivityItemlBinding((RelativeLayout) rootView, buttonIIok, editTextII1,
          textViewII1);
    }
    // id still holds the lookup that failed, so the exception message names that view's resource
    // rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
