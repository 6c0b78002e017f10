/*
 * Holds direct references to seven child views of a history row so callers can fill the date, id,
 * two maximum values, unit and line chart without repeated lookups. The two inflate overloads
 * build the view tree from the history_item_single_two_channels layout and pass its root to bind.
 * bind looks up each child id in a fixed order and stops at the first one it cannot find, throwing
 * a NullPointerException that names that resource. The root is cast to ConstraintLayout, so the
 * layout's top element must be one.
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

public final class HistoryItemSingleTwoChannelsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView historyFrDate;

  @NonNull
  public final LineChartView historyFrDrawView;

  @NonNull
  public final TextView historyFrId;

  @NonNull
  public final ConstraintLayout historyFrInfoContainer;

  @NonNull
  public final TextView historyFrMax1;

  @NonNull
  public final TextView historyFrMax2;

  @NonNull
  public final TextView historyFrUnit;

  /**
   * Private, so every instance comes from bind, which passes in only views it has found.
   */
  private HistoryItemSingleTwoChannelsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView historyFrDate, @NonNull LineChartView historyFrDrawView,
      @NonNull TextView historyFrId, @NonNull ConstraintLayout historyFrInfoContainer,
      @NonNull TextView historyFrMax1, @NonNull TextView historyFrMax2, @NonNull TextView historyFrUnit) {
    this.rootView = rootView;
    this.historyFrDate = historyFrDate;
    this.historyFrDrawView = historyFrDrawView;
    this.historyFrId = historyFrId;
    this.historyFrInfoContainer = historyFrInfoContainer;
    this.historyFrMax1 = historyFrMax1;
    this.historyFrMax2 = historyFrMax2;
    this.historyFrUnit = historyFrUnit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistoryItemSingleTwoChannelsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, nothing is attached and there is no container to resolve the root's layout
    // parameters against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HistoryItemSingleTwoChannelsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout parameters suited to it; attaching is left
    // to addView below and happens only when the caller asks for it.
    View root = inflater.inflate(R.layout.history_item_single_two_channels, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistoryItemSingleTwoChannelsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this labelled block while id still holds the id that
    // failed, so the code after the block can report exactly which view was missing. For example,
    // if historyFr_Id is absent, the date and chart are found and the break happens with id set to
    // that id.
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

      id = R.id.historyFr_Max1;
      TextView historyFrMax1 = ViewBindings.findChildViewById(rootView, id);
      if (historyFrMax1 == null) {
        break missingId;
      }

      id = R.id.historyFr_Max2;
      TextView historyFrMax2 = ViewBindings.findChildViewById(rootView, id);
      if (historyFrMax2 == null) {
        break missingId;
      }

      id = R.id.historyFr_Unit;
      TextView historyFrUnit = ViewBindings.findChildViewById(rootView, id);
      if (historyFrUnit == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, even though every
      // child lookup succeeded.
      return new HistoryItemSingleTwoChannelsBinding((ConstraintLayout) rootView, historyFrDate,
          historyFrDrawView, historyFrId, historyFrInfoContainer, historyFrMax1, historyFrMax2,
          historyFrUnit);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the message shows a
    // readable name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
