/*
 * Holds typed references to the Button, EditText and two TextViews of the activity_itemf layout,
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

public final class ActivityItemfBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonIFok;

  @NonNull
  public final EditText editTextIF1;

  @NonNull
  public final TextView textViewIF1;

  @NonNull
  public final TextView textViewIFU;

  private ActivityItemfBinding(@NonNull RelativeLayout rootView, @NonNull Button buttonIFok,
      @NonNull EditText editTextIF1, @NonNull TextView textViewIF1,
      @NonNull TextView textViewIFU) {
    this.rootView = rootView;
    this.buttonIFok = buttonIFok;
    this.editTextIF1 = editTextIF1;
    this.textViewIF1 = textViewIF1;
    this.textViewIFU = textViewIFU;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityItemfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityItemfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the new root rather than parent, which bind needs; attaching is
    // done by addView below and requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_itemf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityItemfBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Example: if buttonIFok and textViewIFU are both absent, the break comes at the first step,
    // so the message names only id/buttonIFok.
    missingId: {
      id = R.id.buttonIFok;
      Button buttonIFok = ViewBindings.findChildViewById(rootView, id);
      if (buttonIFok == null) {
        break missingId;
      }

      id = R.id.editTextIF1;
      // A view with this id that is not an EditText throws ClassCastException at this assignment
      // rather than reaching the missing-id path.
      EditText editTextIF1 = ViewBindings.findChildViewById(rootView, id);
      if (editTextIF1 == null) {
        break missingId;
      }

      id = R.id.textViewIF1;
      TextView textViewIF1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewIF1 == null) {
        break missingId;
      }

      id = R.id.textViewIFU;
      TextView textViewIFU = ViewBindings.findChildViewById(rootView, id);
      if (textViewIFU == null) {
        break missingId;
      }

      // The root cast is unchecked until this point; a root that is not a RelativeLayout throws
      // ClassCastException here.
      return new ActivityItemfBinding((RelativeLayout) rootView, buttonIFok, editTextIF1,
          textViewIF1, textViewIFU);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
