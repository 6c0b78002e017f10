/*
 * Binds the views of the history_item_double_two_channels layout to typed fields rooted at a
 * ConstraintLayout. It follows the same inflate-then-bind path and the same seven ids as the
 * one-channel item, and differs only in expecting an ImageView for the draw view.
 */
package eu.pelnerix.smartloadcell.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eu.pelnerix.smartloadcell.R;

public final class HistoryItemDoubleTwoChannelsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView historyFrDate;

  /**
   * Declared as ImageView, so any ImageView subclass under historyFr_DrawView is accepted, while a
   * view outside that hierarchy throws a ClassCastException in bind.
   */
  @NonNull
  public final ImageView historyFrDrawView;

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

  private HistoryItemDoubleTwoChannelsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView historyFrDate, @NonNull ImageView historyFrDrawView,
      @NonNull TextView historyFrId, @NonNull ConstraintLayout historyFrInfoContainer,
      @NonNull TextView historyFrMax1, @NonNull TextView historyFrMax2,
      @NonNull TextView historyFrUnit) {
    // Stores the arguments as given. Nulls never reach here, because bind breaks out before
    // calling the constructor whenever a lookup fails.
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
  public static HistoryItemDoubleTwoChannelsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HistoryItemDoubleTwoChannelsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // left to the addView that follows, so the returned root is the item's own and not the parent.
    View root = inflater.inflate(R.layout.history_item_double_two_channels, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistoryItemDoubleTwoChannelsBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.historyFr_Date;
      TextView historyFrDate = ViewBindings.findChildViewById(rootView, id);
      if (historyFrDate == null) {
        break missingId;
      }

      // Same id as in the one-channel item, but read as an ImageView. If the layout holds a view
      // of a different type here, the result is a ClassCastException, not a missing-view error.
      id = R.id.historyFr_DrawView;
      ImageView historyFrDrawView = ViewBindings.findChildViewById(rootView, id);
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

      // Returns from inside the labeled block, so the throw below runs only after a break.
      return new HistoryItemDoubleTwoChannelsBinding((ConstraintLayout) rootView, historyFrDate,
          historyFrDrawView, historyFrId, historyFrInfoContainer, historyFrMax1, historyFrMax2,
          historyFrUnit);
    }
    // getResourceName expands id to a full name with package and type, and the message then
    // reports that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
