/*
 * Binds the views of the history_item_single_one_channel layout to typed fields with a
 * ConstraintLayout root. inflate produces that root and hands it to bind. bind resolves six
 * required children by id and either throws with the name of the first absent id or returns an
 * instance. It has no second maximum field, so this layout needs only historyFr_Max1.
 */
package eu.pelnerix.smartloadcell.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eu.pelnerix.smartloadcell.R;
import eu.pelnerix.smartloadcell.service.chart.LineChartView;

public final class HistoryItemSingleOneChannelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView historyFrDate;

  /**
   * Must be a LineChartView under historyFr_DrawView, as in the double one-channel item; a view
   * that is not a LineChartView there makes bind throw a ClassCastException.
   */
  @NonNull
  public final LineChartView historyFrDrawView;

  @NonNull
  public final TextView historyFrId;

  @NonNull
  public final ConstraintLayout historyFrInfoContainer;

  @NonNull
  public final TextView historyFrMax1;

  @NonNull
  public final TextView historyFrUnit;

  private HistoryItemSingleOneChannelBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView historyFrDate, @NonNull LineChartView historyFrDrawView,
      @NonNull TextView historyFrId, @NonNull ConstraintLayout historyFrInfoContainer,
      @NonNull TextView historyFrMax1, @NonNull TextView historyFrUnit) {
    this.rootView = rootView;
    this.historyFrDate = historyFrDate;
    this.historyFrDrawView = historyFrDrawView;
    this.historyFrId = historyFrId;
    this.historyFrInfoContainer = historyFrInfoContainer;
    this.historyFrMax1 = historyFrMax1;
    this.historyFrUnit = historyFrUnit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistoryItemSingleOneChannelBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and the caller
    // must attach getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HistoryItemSingleOneChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.history_item_single_one_channel, parent, false);
    // Setting attachToParent to true requires a non-null parent. The root is added by hand because
    // inflate was told not to attach, which keeps the returned view the item's own root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistoryItemSingleOneChannelBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.historyFr_Date;
      TextView historyFrDate = ViewBindings.findChildViewById(rootView, id);
      if (historyFrDate == null) {
        break missingId;
      }

      id = R.id.historyFr_DrawView;
      LineChartView historyFrDrawView = ViewBindings.findChildViewById(rootView, id);
      if (historyFrDrawView == null) {
        break missingId;
      }

      id = R.id.historyFr_Id;
      TextView historyFrId = ViewBindings.findChildViewById(rootView, id);
      if (historyFrId == null) {
        break missingId;
      }

      id = R.id.historyFr_InfoContainer;
      ConstraintLayout historyFrInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (historyFrInfoContainer == null) {
        break missingId;
      }

      // Max2 is not looked up here, so a layout that also has historyFr_Max2 still binds, and that
      // view simply gets no field.
      id = R.id.historyFr_Max1;
      TextView historyFrMax1 = ViewBindings.findChildViewById(rootView, id);
      if (historyFrMax1 == null) {
        break missingId;
      }

      id = R.id.historyFr_Unit;
      TextView historyFrUnit = ViewBindings.findChildViewById(rootView, id);
      if (historyFrUnit == null) {
        break missingId;
      }

      return new HistoryItemSingleOneChannelBinding((ConstraintLayout) rootView, historyFrDate,
          historyFrDrawView, historyFrId, historyFrInfoContainer, historyFrMax1, historyFrUnit);
    }
    // Reached only after a break, with id holding the failed lookup, for example historyFr_Unit
    // when every earlier view exists but that one does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
