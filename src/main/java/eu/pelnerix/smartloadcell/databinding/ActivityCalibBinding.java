/*
 * Builds a typed holder of direct references to the views of the activity_calib layout. The
 * inflate methods inflate that layout and pass its root to bind, and bind can also take a view
 * that is already inflated. bind looks up each required child by resource ID in a fixed order and
 * stops at the first one not found, throwing a NullPointerException that names it. When every
 * lookup succeeds, the private constructor stores the references in final fields, and getRoot
 * hands back the root. No state exists beyond those fields, which are set once and never change.
 */
package eu.pelnerix.smartloadcell.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eu.pelnerix.smartloadcell.R;

public final class ActivityCalibBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Callers read these public fields directly. Each field name matches the R.id constant that bind
   * uses to find it.
   */
  @NonNull
  public final Button buttonCStartCh1;

  @NonNull
  public final Button buttonCStartCh2;

  @NonNull
  public final Button buttonCValidate;

  /**
   * The declared type matters: bind assigns the generic lookup result to a LinearLayout local, so
   * a view of another class under this ID fails with ClassCastException instead of null.
   */
  @NonNull
  public final LinearLayout linLay20;

  @NonNull
  public final Spinner spinnerCV03;

  @NonNull
  public final Spinner spinnerCV203;

  @NonNull
  public final TableRow tableRow1;

  @NonNull
  public final TableRow tableRow16;

  @NonNull
  public final TableRow tableRow17;

  @NonNull
  public final TableRow tableRow18;

  @NonNull
  public final TableRow tableRow2;

  @NonNull
  public final TableRow tableRow3;

  @NonNull
  public final TableRow tableRow4;

  @NonNull
  public final TableRow tableRow5;

  @NonNull
  public final TableRow tableRow6;

  @NonNull
  public final TableRow tableRow7;

  @NonNull
  public final TextView textViewCT01;

  @NonNull
  public final TextView textViewCT02;

  @NonNull
  public final TextView textViewCT03;

  @NonNull
  public final TextView textViewCT04;

  @NonNull
  public final TextView textViewCT05;

  @NonNull
  public final TextView textViewCT06;

  @NonNull
  public final TextView textViewCT08;

  @NonNull
  public final TextView textViewCU01;

  @NonNull
  public final TextView textViewCV01;

  @NonNull
  public final TextView textViewCV05;

  @NonNull
  public final TextView textViewCV08;

  @NonNull
  public final TextView textViewCV205;

  @NonNull
  public final TextView textViewCV208;

  @NonNull
  public final TextView textViewDummy1;

  @NonNull
  public final TextView textViewDummy17;

  @NonNull
  public final TextView textViewDummy18;

  /**
   * Several parameters share a type (ten TableRows and sixteen TextViews), so a swapped argument
   * in bind's call would still compile but bind the wrong view. Keep the order identical to the
   * call in bind.
   */
  private ActivityCalibBinding(@NonNull RelativeLayout rootView, @NonNull Button buttonCStartCh1,
      @NonNull Button buttonCStartCh2, @NonNull Button buttonCValidate,
      @NonNull LinearLayout linLay20, @NonNull Spinner spinnerCV03, @NonNull Spinner spinnerCV203,
      @NonNull TableRow tableRow1, @NonNull TableRow tableRow16, @NonNull TableRow tableRow17,
      @NonNull TableRow tableRow18, @NonNull TableRow tableRow2, @NonNull TableRow tableRow3,
      @NonNull TableRow tableRow4, @NonNull TableRow tableRow5, @NonNull TableRow tableRow6,
      @NonNull TableRow tableRow7, @NonNull TextView textViewCT01, @NonNull TextView textViewCT02,
      @NonNull TextView textViewCT03, @NonNull TextView textViewCT04, @NonNull TextView textViewCT05,
      @NonNull TextView textViewCT06, @NonNull TextView textViewCT08, @NonNull TextView textViewCU01,
      @NonNull TextView textViewCV01, @NonNull TextView textViewCV05, @NonNull TextView textViewCV08,
      @NonNull TextView textViewCV205, @NonNull TextView textViewCV208,
      @NonNull TextView textViewDummy1, @NonNull TextView textViewDummy17,
      @NonNull TextView textViewDummy18) {
    // Plain assignments with no checks. Non-null values depend entirely on the checks bind makes
    // before calling.
    this.rootView = rootView;
    this.buttonCStartCh1 = buttonCStartCh1;
    this.buttonCStartCh2 = buttonCStartCh2;
    this.buttonCValidate = buttonCValidate;
    this.linLay20 = linLay20;
    this.spinnerCV03 = spinnerCV03;
    this.spinnerCV203 = spinnerCV203;
    this.tableRow1 = tableRow1;
    this.tableRow16 = tableRow16;
    this.tableRow17 = tableRow17;
    this.tableRow18 = tableRow18;
    this.tableRow2 = tableRow2;
    this.tableRow3 = tableRow3;
    this.tableRow4 = tableRow4;
    this.tableRow5 = tableRow5;
    this.tableRow6 = tableRow6;
    this.tableRow7 = tableRow7;
    this.textViewCT01 = textViewCT01;
    this.textViewCT02 = textViewCT02;
    this.textViewCT03 = textViewCT03;
    this.textViewCT04 = textViewCT04;
    this.textViewCT05 = textViewCT05;
    this.textViewCT06 = textViewCT06;
    this.textViewCT08 = textViewCT08;
    this.textViewCU01 = textViewCU01;
    this.textViewCV01 = textViewCV01;
    this.textViewCV05 = textViewCV05;
    this.textViewCV08 = textViewCV08;
    this.textViewCV205 = textViewCV205;
    this.textViewCV208 = textViewCV208;
    this.textViewDummy1 = textViewDummy1;
    this.textViewDummy17 = textViewDummy17;
    this.textViewDummy18 = textViewDummy18;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same view that was passed to bind, so repeated calls yield one instance rather
    // than a new inflation.
    return rootView;
  }

  @NonNull
  public static ActivityCalibBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the layout's root layout_* attributes are not resolved
    // against any parent and the view comes back unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCalibBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when the caller asks for attachment.
    // Inflating with attach true would return the parent instead of the layout's root, and bind
    // needs the root.
    View root = inflater.inflate(R.layout.activity_calib, parent, false);
    // Precondition: parent must be non-null when attachToParent is true, otherwise addView is
    // called on null and throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // A view that was just attached is still bound normally, so a missing ID throws after the view
    // has already been added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityCalibBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so after a break it holds the ID of the view that was not found,
    // and the error path reports that one.
    int id;
    // Each failed lookup breaks out of this labeled block and skips the return inside it. Control
    // therefore reaches the throw at the end only when some view is missing.
    missingId: {
      // Lookups search under rootView in a fixed order and stop at the first miss. For example, if
      // buttonCStartCh1 is found but buttonCStartCh2 is not, id is left at R.id.buttonCStartCh2
      // and none of the later views are looked up.
      id = R.id.buttonCStartCh1;
      Button buttonCStartCh1 = ViewBindings.findChildViewById(rootView, id);
      if (buttonCStartCh1 == null) {
        break missingId;
      }

      id = R.id.buttonCStartCh2;
      Button buttonCStartCh2 = ViewBindings.findChildViewById(rootView, id);
      if (buttonCStartCh2 == null) {
        break missingId;
      }

      id = R.id.buttonCValidate;
      Button buttonCValidate = ViewBindings.findChildViewById(rootView, id);
      if (buttonCValidate == null) {
        break missingId;
      }

      id = R.id.linLay20;
      LinearLayout linLay20 = ViewBindings.findChildViewById(rootView, id);
      if (linLay20 == null) {
        break missingId;
      }

      id = R.id.spinnerCV03;
      Spinner spinnerCV03 = ViewBindings.findChildViewById(rootView, id);
      if (spinnerCV03 == null) {
        break missingId;
      }

      id = R.id.spinnerCV203;
      Spinner spinnerCV203 = ViewBindings.findChildViewById(rootView, id);
      if (spinnerCV203 == null) {
        break missingId;
      }

      // The rows are looked up as 1, 16, 17, 18, then 2 to 7. This is the same order as the
      // constructor's parameters, not numeric order.
      id = R.id.tableRow1;
      TableRow tableRow1 = ViewBindings.findChildViewById(rootView, id);
      if (tableRow1 == null) {
        break missingId;
      }

      id = R.id.tableRow16;
      TableRow tableRow16 = ViewBindings.findChildViewById(rootView, id);
      if (tableRow16 == null) {
        break missingId;
      }

      id = R.id.tableRow17;
      TableRow tableRow17 = ViewBindings.findChildViewById(rootView, id);
      if (tableRow17 == null) {
        break missingId;
      }

      id = R.id.tableRow18;
      TableRow tableRow18 = ViewBindings.findChildViewById(rootView, id);
      if (tableRow18 == null) {
        break missingId;
      }

      id = R.id.tableRow2;
      TableRow tableRow2 = ViewBindings.findChildViewById(rootView, id);
      if (tableRow2 == null) {
        break missingId;
      }

      id = R.id.tableRow3;
      TableRow tableRow3 = ViewBindings.findChildViewById(rootView, id);
      if (tableRow3 == null) {
        break missingId;
      }

      id = R.id.tableRow4;
      TableRow tableRow4 = ViewBindings.findChildViewById(rootView, id);
      if (tableRow4 == null) {
        break missingId;
      }

      id = R.id.tableRow5;
      TableRow tableRow5 = ViewBindings.findChildViewById(rootView, id);
      if (tableRow5 == null) {
        break missingId;
      }

      id = R.id.tableRow6;
      TableRow tableRow6 = ViewBindings.findChildViewById(rootView, id);
      if (tableRow6 == null) {
        break missingId;
      }

      id = R.id.tableRow7;
      TableRow tableRow7 = ViewBindings.findChildViewById(rootView, id);
      if (tableRow7 == null) {
        break missingId;
      }

      // Like the other typed locals, a view found under this ID but not a TextView throws
      // ClassCastException here rather than reaching the null check.
      id = R.id.textViewCT01;
      TextView textViewCT01 = ViewBindings.findChildViewById(rootView, id);
      if (textViewCT01 == null) {
        break missingId;
      }

      id = R.id.textViewCT02;
      TextView textViewCT02 = ViewBindings.findChildViewById(rootView, id);
      if (textViewCT02 == null) {
        break missingId;
      }

      id = R.id.textViewCT03;
      TextView textViewCT03 = ViewBindings.findChildViewById(rootView, id);
      if (textViewCT03 == null) {
        break missingId;
      }

      id = R.id.textViewCT04;
      TextView textViewCT04 = ViewBindings.findChildViewById(rootView, id);
      if (textViewCT04 == null) {
        break missingId;
      }

      id = R.id.textViewCT05;
      TextView textViewCT05 = ViewBindings.findChildViewById(rootView, id);
      if (textViewCT05 == null) {
        break missingId;
      }

      id = R.id.textViewCT06;
      TextView textViewCT06 = ViewBindings.findChildViewById(rootView, id);
      if (textViewCT06 == null) {
        break missingId;
      }

      id = R.id.textViewCT08;
      TextView textViewCT08 = ViewBindings.findChildViewById(rootView, id);
      if (textViewCT08 == null) {
        break missingId;
      }

      id = R.id.textViewCU01;
      TextView textViewCU01 = ViewBindings.findChildViewById(rootView, id);
      if (textViewCU01 == null) {
        break missingId;
      }

      id = R.id.textViewCV01;
      TextView textViewCV01 = ViewBindings.findChildViewById(rootView, id);
      if (textViewCV01 == null) {
        break missingId;
      }

      id = R.id.textViewCV05;
      TextView textViewCV05 = ViewBindings.findChildViewById(rootView, id);
      if (textViewCV05 == null) {
        break missingId;
      }

      id = R.id.textViewCV08;
      TextView textViewCV08 = ViewBindings.findChildViewById(rootView, id);
      if (textViewCV08 == null) {
        break missingId;
      }

      id = R.id.textViewCV205;
      TextView textViewCV205 = ViewBindings.findChildViewById(rootView, id);
      if (textViewCV205 == null) {
        break missingId;
      }

      id = R.id.textViewCV208;
      TextView textViewCV208 = ViewBindings.findChildViewById(rootView, id);
      if (textViewCV208 == null) {
        break missingId;
      }

      // The placeholder-named views are required just like the rest, so removing any of them from
      // the layout makes bind throw.
      id = R.id.textViewDummy1;
      TextView textViewDummy1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewDummy1 == null) {
        break missingId;
      }

      id = R.id.textViewDummy17;
      TextView textViewDummy17 = ViewBindings.findChildViewById(rootView, id);
      if (textViewDummy17 == null) {
        break missingId;
      }

      id = R.id.textViewDummy18;
      TextView textViewDummy18 = ViewBindings.findChildViewById(rootView, id);
      if (textViewDummy18 == null) {
        break missingId;
      }

      // Reached only when all thirty-two child lookups succeeded. The cast to RelativeLayout can
      // still fail at this point if the layout's root is another type.
      return new ActivityCalibBinding((RelativeLayout) rootView, buttonCStartCh1, buttonCStartCh2,
          buttonCValidate, linLay20, spinnerCV03, spinnerCV203, tableRow1, tableRow16, tableRow17,
          tableRow18, tableRow2, tableRow3, tableRow4, tableRow5, tableRow6, tableRow7,
          textViewCT01, textViewCT02, textViewCT03, textViewCT04, textViewCT05, textViewCT06,
          textViewCT08, textViewCU01, textViewCV01, textViewCV05, textViewCV08, textViewCV205,
          textViewCV208, textViewDummy1, textViewDummy17, textViewDummy18);
    }
    // getResourceName gives the full resource name of the missing view, for example
    // "eu.pelnerix.smartloadcell:id/textViewCT08" when that TextView was absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly bound object, and
    // the message identifies which view to restore in the layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
