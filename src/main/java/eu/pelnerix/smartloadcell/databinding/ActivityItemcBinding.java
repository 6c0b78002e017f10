/*
 * Holds typed references to the Button, EditText and two TextViews of the activity_itemc layout,
 * rooted in a RelativeLayout. Either inflate method builds the tree and passes its root to bind,
 * which looks the four ids up in a fixed order and builds the binding only when all exist;
 * otherwise it throws naming the first id not found.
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

public final class ActivityItemcBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonICok;

  @NonNull
  public final EditText editTextIC1;

  @NonNull
  public final TextView textViewIC1;

  @NonNull
  public final TextView textViewICU;

  private ActivityItemcBinding(@NonNull RelativeLayout rootView, @NonNull Button buttonICok,
      @NonNull EditText editTextIC1, @NonNull TextView textViewIC1,
      @NonNull TextView textViewICU) {
    this.rootView = rootView;
    this.buttonICok = buttonICok;
    this.editTextIC1 = editTextIC1;
    this.textViewIC1 = textViewIC1;
    this.textViewICU = textViewICU;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityItemcBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityItemcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the new root rather than parent, which bind needs; attaching is
    // done by addView below and requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_itemc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityItemcBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Example: if only textViewICU is absent, the first three lookups succeed, id ends as
    // R.id.textViewICU, and the message reads Missing required view with ID:
    // eu.pelnerix.smartloadcell:id/textViewICU.
    missingId: {
      id = R.id.buttonICok;
      Button buttonICok = ViewBindings.findChildViewById(rootView, id);
      if (buttonICok == null) {
        break missingId;
      }

      id = R.id.editTextIC1;
      // A view with this id that is not an EditText throws ClassCastException at this assignment
      // rather than reaching the missing-id path.
      EditText editTextIC1 = ViewBindings.findChildViewById(rootView, id);
      if (editTextIC1 == null) {
        break missingId;
      }

      id = R.id.textViewIC1;
      TextView textViewIC1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewIC1 == null) {
        break missingId;
      }

      id = R.id.textViewICU;
      TextView textViewICU = ViewBindings.findChildViewById(rootView, id);
      if (textViewICU == null) {
        break missingId;
      }

      // The root cast is unchecked until this point; a root that is not a RelativeLayout throws
      // ClassCastException here.
      return new ActivityItemcBinding((RelativeLayout) rootView, buttonICok, editTextIC1,
          textViewIC1, textViewICU);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
