/*
 * Gives typed access to the button, edit text and text view of the activity_itemt layout. The
 * inflate overloads inflate the layout, optionally attach it to a parent, and then delegate to
 * bind. bind resolves the three required children by id and wraps them with the root. A missing
 * child ends bind with a NullPointerException that names that child's resource.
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

public final class ActivityItemtBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonIEok;

  @NonNull
  public final EditText editTextIE1;

  @NonNull
  public final TextView textViewIE1;

  private ActivityItemtBinding(@NonNull RelativeLayout rootView, @NonNull Button buttonIEok,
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
  public static ActivityItemtBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form that inflates without a parent. The root is therefore returned unattached,
    // with no container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityItemtBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater's return value equal to the layout root. Attaching on the next line
    // gives the same tree shape while still handing bind the right view.
    View root = inflater.inflate(R.layout.activity_itemt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityItemtBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.buttonIEok;
      // findChildViewById searches the children of rootView. A null result means this layout has
      // no view with that id.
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

      // The three children are known to be non-null here, matching the @NonNull fields. The root
      // still has to be a RelativeLayout, or the cast throws.
      return new ActivityItemtBinding((RelativeLayout) rootView, buttonIEok, editTextIE1,
          textViewIE1);
    }
    // Only the last id assigned before the break reaches this line, so the message names exactly
    // the failing lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
