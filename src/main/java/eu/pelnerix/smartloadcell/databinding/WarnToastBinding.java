/*
 * Binds the warn_toast layout: a RelativeLayout root holding one text view. inflate builds the
 * tree and calls bind, which needs only textViewT1 to be found. toastLayoutRoot is not looked up;
 * it is the same object as the root. A missing textViewT1 raises a NullPointerException that names
 * its resource.
 */
package eu.pelnerix.smartloadcell.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eu.pelnerix.smartloadcell.R;

public final class WarnToastBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView textViewT1;

  @NonNull
  public final RelativeLayout toastLayoutRoot;

  private WarnToastBinding(@NonNull RelativeLayout rootView, @NonNull TextView textViewT1,
      @NonNull RelativeLayout toastLayoutRoot) {
    this.rootView = rootView;
    this.textViewT1 = textViewT1;
    this.toastLayoutRoot = toastLayoutRoot;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WarnToastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WarnToastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.warn_toast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WarnToastBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The break leaves id set to textViewT1's id so the message after the block can name it.
    missingId: {
      id = R.id.textViewT1;
      TextView textViewT1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewT1 == null) {
        break missingId;
      }

      // The root doubles as toastLayoutRoot, so both fields refer to one view, and a root that is
      // not a RelativeLayout fails here with ClassCastException.
      RelativeLayout toastLayoutRoot = (RelativeLayout) rootView;

      return new WarnToastBinding((RelativeLayout) rootView, textViewT1, toastLayoutRoot);
    }
    // getResourceName turns the numeric id into a readable package:type/name string for the error
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
