/*
 * Binds the wdatapoint_toast layout, whose RelativeLayout root contains one text view. inflate
 * builds the tree and passes it to bind, which looks up only textViewT2. toastLayoutRoot2 is just
 * the root itself, so the binding holds two references to the same view. A missing textViewT2
 * produces a NullPointerException naming that id.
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

public final class WdatapointToastBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView textViewT2;

  @NonNull
  public final RelativeLayout toastLayoutRoot2;

  private WdatapointToastBinding(@NonNull RelativeLayout rootView, @NonNull TextView textViewT2,
      @NonNull RelativeLayout toastLayoutRoot2) {
    this.rootView = rootView;
    this.textViewT2 = textViewT2;
    this.toastLayoutRoot2 = toastLayoutRoot2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WdatapointToastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WdatapointToastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout parameters; the view joins the parent through
    // addView only when attachToParent is true.
    View root = inflater.inflate(R.layout.wdatapoint_toast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WdatapointToastBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Breaking out keeps id at textViewT2's id so the code after the block can report which view
    // is missing.
    missingId: {
      id = R.id.textViewT2;
      TextView textViewT2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewT2 == null) {
        break missingId;
      }

      // The root serves as toastLayoutRoot2, and this cast throws ClassCastException when the
      // layout's top element is not a RelativeLayout.
      RelativeLayout toastLayoutRoot2 = (RelativeLayout) rootView;

      return new WdatapointToastBinding((RelativeLayout) rootView, textViewT2, toastLayoutRoot2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
