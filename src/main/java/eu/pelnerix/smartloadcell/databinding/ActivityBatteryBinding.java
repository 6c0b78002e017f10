/*
 * Binds the battery screen's layout, which exposes no child views, so the binding holds only its
 * root LinearLayout.
 */
package eu.pelnerix.smartloadcell.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import eu.pelnerix.smartloadcell.R;

public final class ActivityBatteryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ActivityBatteryBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBatteryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBatteryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is left false here and done by hand below, so the root passed to bind is the inflated
    // layout itself; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_battery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBatteryBinding bind(@NonNull View rootView) {
    // With no child lookups, the only check is on the root itself.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout throws ClassCastException here.
    return new ActivityBatteryBinding((LinearLayout) rootView);
  }
}
