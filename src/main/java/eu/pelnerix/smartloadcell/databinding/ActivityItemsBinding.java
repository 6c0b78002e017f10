/*
 * Gives typed access to the button, edit text and text view of the activity_items layout. An
 * inflate call inflates the layout and hands its root to bind. bind finds each required child by
 * id and throws as soon as one is absent. A binding keeps final references to one inflated tree,
 * so each new tree needs its own bind call.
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

public final class ActivityItemsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonISok;

  @NonNull
  public final EditText editTextIS1;

  @NonNull
  public final TextView textViewIS1;

  private ActivityItemsBinding(@NonNull RelativeLayout rootView, @NonNull Button buttonISok,
      @NonNull EditText editTextIS1, @NonNull TextView textViewIS1) {
    this.rootView = rootView;
    this.buttonISok = buttonISok;
    this.editTextIS1 = editTextIS1;
    this.textViewIS1 = textViewIS1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityItemsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and with no parent, so the root keeps only the layout parameters declared
    // in the layout itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by hand below rather than by the inflater. That way root is always the
    // layout's top view, which bind needs as the search root and the cast target.
    View root = inflater.inflate(R.layout.activity_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityItemsBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.buttonISok;
      // Children are checked in a fixed order: button, then edit text, then text view. When
      // several are missing, only the first one is reported.
      Button buttonISok = ViewBindings.findChildViewById(rootView, id);
      if (buttonISok == null) {
        break missingId;
      }

      id = R.id.editTextIS1;
      EditText editTextIS1 = ViewBindings.findChildViewById(rootView, id);
      if (editTextIS1 == null) {
        break missingId;
      }

      id = R.id.textViewIS1;
      TextView textViewIS1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewIS1 == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded. The cast fails if the layout's top element
      // is not a RelativeLayout.
      return new ActivityItemsBinding((RelativeLayout) rootView, buttonISok, editTextIS1,
          textViewIS1);
    }
    // getResourceName turns the failed id into its resource name, so the error says which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
