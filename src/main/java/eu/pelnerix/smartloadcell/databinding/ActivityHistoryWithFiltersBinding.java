/*
 * Holds typed references to the Button filterHistoryDateRange and the ListView
 * filterHistoryMeasurementList of the activity_history_with_filters layout. inflate builds the
 * tree and hands its root to bind, which looks up both ids in turn and throws naming the first one
 * missing.
 */
package eu.pelnerix.smartloadcell.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eu.pelnerix.smartloadcell.R;

public final class ActivityHistoryWithFiltersBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button filterHistoryDateRange;

  @NonNull
  public final ListView filterHistoryMeasurementList;

  private ActivityHistoryWithFiltersBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button filterHistoryDateRange,
      @NonNull ListView filterHistoryMeasurementList) {
    this.rootView = rootView;
    this.filterHistoryDateRange = filterHistoryDateRange;
    this.filterHistoryMeasurementList = filterHistoryMeasurementList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHistoryWithFiltersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHistoryWithFiltersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the new root rather than parent; the attach that follows
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_history_with_filters, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHistoryWithFiltersBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The resource entry keeps its underscore, so if this view is absent the message ends in
      // id/filterHistory_dateRange, not the camel-case field name.
      id = R.id.filterHistory_dateRange;
      Button filterHistoryDateRange = ViewBindings.findChildViewById(rootView, id);
      if (filterHistoryDateRange == null) {
        break missingId;
      }

      id = R.id.filterHistory_measurementList;
      ListView filterHistoryMeasurementList = ViewBindings.findChildViewById(rootView, id);
      if (filterHistoryMeasurementList == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after both lookups, so a root of another
      // class shows up as ClassCastException only when both views exist.
      return new ActivityHistoryWithFiltersBinding((ConstraintLayout) rootView,
          filterHistoryDateRange, filterHistoryMeasurementList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id is reported; the lookups after it never run.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
