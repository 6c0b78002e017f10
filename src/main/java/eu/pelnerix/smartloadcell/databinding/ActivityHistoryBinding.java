/*
 * Holds typed references to the views of the activity_history layout, each filled by one lookup
 * when the binding is built. Callers get an instance from one of the inflate methods, which build
 * the view tree and pass its root to bind, or by calling bind on a tree they already have. bind
 * looks up every required id under the root in a fixed order and constructs the object only when
 * all are found; otherwise it throws, naming the first id it could not find. All fields are final
 * and set once in the private constructor, so an instance never changes which views it points to.
 */
package eu.pelnerix.smartloadcell.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jjoe64.graphview.GraphView;

import eu.pelnerix.smartloadcell.R;

/**
 * The only way to obtain an instance is bind, which returns only after every lookup succeeded, so
 * no field of a returned object is null.
 */
public final class ActivityHistoryBinding implements ViewBinding {
  /**
   * bind casts the root to ConstraintLayout, so a layout whose top view has another class throws
   * ClassCastException once bind reaches that cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout LinlayH5;

  /**
   * Refers to the same object as rootView: bind assigns the cast root here rather than looking it
   * up by id.
   */
  @NonNull
  public final ConstraintLayout RL01;

  @NonNull
  public final RelativeLayout RLH03;

  @NonNull
  public final ConstraintLayout TH02;

  @NonNull
  public final ImageButton btnDel;

  @NonNull
  public final ImageButton btnL;

  @NonNull
  public final ImageButton btnR;

  @NonNull
  public final ConstraintLayout historyDataContainer;

  @NonNull
  public final LinearLayout historyMax1Row;

  @NonNull
  public final LinearLayout historyMax2Row;

  @NonNull
  public final LinearLayout historyUnitRow;

  @NonNull
  public final ConstraintLayout historyValueContainer;

  /**
   * Holds a GraphView from the com.jjoe64 graphview library, not an android ImageView, whatever
   * the field name suggests.
   */
  @NonNull
  public final GraphView imageView;

  @NonNull
  public final LinearLayout llMax1;

  @NonNull
  public final LinearLayout llMax2;

  @NonNull
  public final LinearLayout llUnit;

  @NonNull
  public final TextView textViewGwHU1;

  @NonNull
  public final TextView textViewGwHU2;

  @NonNull
  public final TextView textViewMHU1;

  @NonNull
  public final TextView textViewMHU2;

  @NonNull
  public final TextView textViewMT04;

  @NonNull
  public final TextView textViewMT05;

  @NonNull
  public final TextView textViewMTU;

  @NonNull
  public final TextView textViewMV04;

  @NonNull
  public final TextView textViewMV05;

  @NonNull
  public final TextView textViewMV204;

  @NonNull
  public final TextView textViewMV205;

  @NonNull
  public final TextView tvC;

  @NonNull
  public final TextView tvDEVICE;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvID;

  @NonNull
  public final TextView tvMODE;

  /**
   * Stores each argument without checks, because bind, its only caller, has already rejected every
   * missing view.
   */
  private ActivityHistoryBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout LinlayH5,
      @NonNull ConstraintLayout RL01, @NonNull RelativeLayout RLH03, @NonNull ConstraintLayout TH02,
      @NonNull ImageButton btnDel, @NonNull ImageButton btnL, @NonNull ImageButton btnR,
      @NonNull ConstraintLayout historyDataContainer, @NonNull LinearLayout historyMax1Row,
      @NonNull LinearLayout historyMax2Row, @NonNull LinearLayout historyUnitRow,
      @NonNull ConstraintLayout historyValueContainer, @NonNull GraphView imageView,
      @NonNull LinearLayout llMax1, @NonNull LinearLayout llMax2, @NonNull LinearLayout llUnit,
      @NonNull TextView textViewGwHU1, @NonNull TextView textViewGwHU2, @NonNull TextView textViewMHU1,
      @NonNull TextView textViewMHU2, @NonNull TextView textViewMT04, @NonNull TextView textViewMT05,
      @NonNull TextView textViewMTU, @NonNull TextView textViewMV04, @NonNull TextView textViewMV05,
      @NonNull TextView textViewMV204, @NonNull TextView textViewMV205, @NonNull TextView tvC,
      @NonNull TextView tvDEVICE, @NonNull TextView tvDate, @NonNull TextView tvID,
      @NonNull TextView tvMODE) {
    this.rootView = rootView;
    this.LinlayH5 = LinlayH5;
    this.RL01 = RL01;
    this.RLH03 = RLH03;
    this.TH02 = TH02;
    this.btnDel = btnDel;
    this.btnL = btnL;
    this.btnR = btnR;
    this.historyDataContainer = historyDataContainer;
    this.historyMax1Row = historyMax1Row;
    this.historyMax2Row = historyMax2Row;
    this.historyUnitRow = historyUnitRow;
    this.historyValueContainer = historyValueContainer;
    this.imageView = imageView;
    this.llMax1 = llMax1;
    this.llMax2 = llMax2;
    this.llUnit = llUnit;
    this.textViewGwHU1 = textViewGwHU1;
    this.textViewGwHU2 = textViewGwHU2;
    this.textViewMHU1 = textViewMHU1;
    this.textViewMHU2 = textViewMHU2;
    this.textViewMT04 = textViewMT04;
    this.textViewMT05 = textViewMT05;
    this.textViewMTU = textViewMTU;
    this.textViewMV04 = textViewMV04;
    this.textViewMV05 = textViewMV05;
    this.textViewMV204 = textViewMV204;
    this.textViewMV205 = textViewMV205;
    this.tvC = tvC;
    this.tvDEVICE = tvDEVICE;
    this.tvDate = tvDate;
    this.tvID = tvID;
    this.tvMODE = tvMODE;
  }

  /**
   * Returns the view that was passed to bind, typed as ConstraintLayout; RL01 holds the same
   * reference.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root is attached nowhere and gets no LayoutParams from a container.
   */
  @NonNull
  public static ActivityHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the new layout root; with true LayoutInflater would
    // return parent instead, and bind would then search the wrong tree.
    View root = inflater.inflate(R.layout.activity_history, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // When attachToParent is true, root is already in parent before bind runs, so a missing id
    // throws after the attach has happened.
    return bind(root);
  }

  /**
   * Accepts any tree with the same ids and matching view classes, not only one built by inflate
   * here.
   */
  @NonNull
  public static ActivityHistoryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step sets id before its lookup, so on a break id names the view not found; when several
    // views are missing, the order of steps decides which id is reported.
    missingId: {
      id = R.id.LinlayH5;
      // findChildViewById searches the children of rootView and their subtrees, not rootView
      // itself; its result is cast to the declared local type, so a view with this id but another
      // class throws ClassCastException instead of taking the break.
      LinearLayout LinlayH5 = ViewBindings.findChildViewById(rootView, id);
      if (LinlayH5 == null) {
        break missingId;
      }

      // No lookup here: the root itself serves as RL01, since a search of the root's children
      // would not reach it.
      ConstraintLayout RL01 = (ConstraintLayout) rootView;

      id = R.id.RLH03;
      RelativeLayout RLH03 = ViewBindings.findChildViewById(rootView, id);
      if (RLH03 == null) {
        break missingId;
      }

      id = R.id.TH02;
      ConstraintLayout TH02 = ViewBindings.findChildViewById(rootView, id);
      if (TH02 == null) {
        break missingId;
      }

      id = R.id.btnDel;
      ImageButton btnDel = ViewBindings.findChildViewById(rootView, id);
      if (btnDel == null) {
        break missingId;
      }

      id = R.id.btnL;
      ImageButton btnL = ViewBindings.findChildViewById(rootView, id);
      if (btnL == null) {
        break missingId;
      }

      id = R.id.btnR;
      ImageButton btnR = ViewBindings.findChildViewById(rootView, id);
      if (btnR == null) {
        break missingId;
      }

      id = R.id.historyDataContainer;
      ConstraintLayout historyDataContainer = ViewBindings.findChildViewById(rootView, id);
      if (historyDataContainer == null) {
        break missingId;
      }

      id = R.id.historyMax1Row;
      LinearLayout historyMax1Row = ViewBindings.findChildViewById(rootView, id);
      if (historyMax1Row == null) {
        break missingId;
      }

      id = R.id.historyMax2Row;
      LinearLayout historyMax2Row = ViewBindings.findChildViewById(rootView, id);
      if (historyMax2Row == null) {
        break missingId;
      }

      id = R.id.historyUnitRow;
      LinearLayout historyUnitRow = ViewBindings.findChildViewById(rootView, id);
      if (historyUnitRow == null) {
        break missingId;
      }

      id = R.id.historyValueContainer;
      ConstraintLayout historyValueContainer = ViewBindings.findChildViewById(rootView, id);
      if (historyValueContainer == null) {
        break missingId;
      }

      id = R.id.imageView;
      GraphView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.llMax1;
      LinearLayout llMax1 = ViewBindings.findChildViewById(rootView, id);
      if (llMax1 == null) {
        break missingId;
      }

      id = R.id.llMax2;
      LinearLayout llMax2 = ViewBindings.findChildViewById(rootView, id);
      if (llMax2 == null) {
        break missingId;
      }

      id = R.id.llUnit;
      LinearLayout llUnit = ViewBindings.findChildViewById(rootView, id);
      if (llUnit == null) {
        break missingId;
      }

      id = R.id.textViewGwHU1;
      TextView textViewGwHU1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewGwHU1 == null) {
        break missingId;
      }

      id = R.id.textViewGwHU2;
      TextView textViewGwHU2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewGwHU2 == null) {
        break missingId;
      }

      id = R.id.textViewMHU1;
      TextView textViewMHU1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewMHU1 == null) {
        break missingId;
      }

      id = R.id.textViewMHU2;
      TextView textViewMHU2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewMHU2 == null) {
        break missingId;
      }

      id = R.id.textViewMT04;
      TextView textViewMT04 = ViewBindings.findChildViewById(rootView, id);
      if (textViewMT04 == null) {
        break missingId;
      }

      id = R.id.textViewMT05;
      TextView textViewMT05 = ViewBindings.findChildViewById(rootView, id);
      if (textViewMT05 == null) {
        break missingId;
      }

      id = R.id.textViewMTU;
      TextView textViewMTU = ViewBindings.findChildViewById(rootView, id);
      if (textViewMTU == null) {
        break missingId;
      }

      id = R.id.textViewMV04;
      TextView textViewMV04 = ViewBindings.findChildViewById(rootView, id);
      if (textViewMV04 == null) {
        break missingId;
      }

      id = R.id.textViewMV05;
      TextView textViewMV05 = ViewBindings.findChildViewById(rootView, id);
      if (textViewMV05 == null) {
        break missingId;
      }

      id = R.id.textViewMV204;
      TextView textViewMV204 = ViewBindings.findChildViewById(rootView, id);
      if (textViewMV204 == null) {
        break missingId;
      }

      id = R.id.textViewMV205;
      TextView textViewMV205 = ViewBindings.findChildViewById(rootView, id);
      if (textViewMV205 == null) {
        break missingId;
      }

      id = R.id.tvC;
      TextView tvC = ViewBindings.findChildViewById(rootView, id);
      if (tvC == null) {
        break missingId;
      }

      id = R.id.tvDEVICE;
      TextView tvDEVICE = ViewBindings.findChildViewById(rootView, id);
      if (tvDEVICE == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvID;
      TextView tvID = ViewBindings.findChildViewById(rootView, id);
      if (tvID == null) {
        break missingId;
      }

      id = R.id.tvMODE;
      TextView tvMODE = ViewBindings.findChildViewById(rootView, id);
      if (tvMODE == null) {
        break missingId;
      }

      // The constructor's parameters are positional, so this argument order must match them
      // exactly; swapping two TextViews would still compile and bind the wrong views.
      return new ActivityHistoryBinding((ConstraintLayout) rootView, LinlayH5, RL01, RLH03, TH02,
          btnDel, btnL, btnR, historyDataContainer, historyMax1Row, historyMax2Row,
          historyUnitRow, historyValueContainer, imageView, llMax1, llMax2, llUnit,
          textViewGwHU1, textViewGwHU2, textViewMHU1, textViewMHU2, textViewMT04, textViewMT05,
          textViewMTU, textViewMV04, textViewMV05, textViewMV204, textViewMV205, tvC, tvDEVICE,
          tvDate, tvID, tvMODE);
    }
    // id still holds the last id tried, which is the one whose lookup failed. getResourceName
    // gives it in package:type/entry form, for example eu.pelnerix.smartloadcell:id/tvDate.
    String missingId = rootView.getResources().getResourceName(id);
    // No partial binding is returned; the caller gets either all views or this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
