/*
 * Binds the views declared in the activity_setup layout to typed final fields, so callers can
 * reach each widget directly without calling findViewById again. Control enters through either
 * inflate overload, which always ends in bind. bind searches the inflated tree for every required
 * ID in a fixed order. Only when all of them are found does it pass the views to the private
 * constructor; the first one that is absent ends the call with a NullPointerException naming that
 * resource. Instances hold nothing but references that are set once at construction, so a binding
 * stays tied to the one view tree it was built from.
 */
package eu.pelnerix.smartloadcell.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eu.pelnerix.smartloadcell.R;

/**
 * Final and implementing ViewBinding, so code that needs a generic binding can still get the root
 * through getRoot, while callers that know the concrete type read the public fields directly.
 */
public final class ActivitySetupBinding implements ViewBinding {
  /**
   * Private and typed as RelativeLayout to match the cast in bind; it is exposed only through
   * getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Every public field below is non-null once an instance exists, because bind returns early on
   * the first null lookup and never reaches the constructor in that case. The fields are ordered
   * alphabetically by name, which puts tableRow12 before tableRow2; this order has no effect on
   * lookup.
   */
  @NonNull
  public final Button buttonSClr;

  @NonNull
  public final Button buttonSOK;

  @NonNull
  public final CheckBox checkBoxSV16;

  @NonNull
  public final ProgressBar indeterminateBar;

  @NonNull
  public final LinearLayout linLay2;

  /**
   * The two RadioButton fields and the RadioGroup are bound independently, and nothing here checks
   * that the buttons sit inside that group.
   */
  @NonNull
  public final RadioButton radioButtonSV17;

  @NonNull
  public final RadioButton radioButtonSV217;

  @NonNull
  public final RadioGroup radioSelect;

  /**
   * The binding sets no adapter or selection on any Spinner, so each one starts out exactly as the
   * layout defines it.
   */
  @NonNull
  public final Spinner spinnerSV03;

  @NonNull
  public final Spinner spinnerSV04;

  @NonNull
  public final Spinner spinnerSV12;

  @NonNull
  public final Spinner spinnerSV204;

  /**
   * Every row is required, so removing any tableRow from the layout makes bind throw instead of
   * leaving the field null.
   */
  @NonNull
  public final TableRow tableRow1;

  @NonNull
  public final TableRow tableRow12;

  @NonNull
  public final TableRow tableRow14;

  @NonNull
  public final TableRow tableRow15;

  @NonNull
  public final TableRow tableRow16;

  @NonNull
  public final TableRow tableRow17;

  @NonNull
  public final TableRow tableRow18;

  @NonNull
  public final TableRow tableRow19;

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
  public final TableRow tableRow8;

  @NonNull
  public final TextView textViewDummy;

  @NonNull
  public final TextView textViewDummy1;

  @NonNull
  public final TextView textViewST01;

  @NonNull
  public final TextView textViewST02;

  @NonNull
  public final TextView textViewST03;

  @NonNull
  public final TextView textViewST04;

  @NonNull
  public final TextView textViewST05;

  @NonNull
  public final TextView textViewST06;

  @NonNull
  public final TextView textViewST07;

  @NonNull
  public final TextView textViewST08;

  @NonNull
  public final TextView textViewST12;

  @NonNull
  public final TextView textViewST14;

  @NonNull
  public final TextView textViewST15;

  @NonNull
  public final TextView textViewST16;

  @NonNull
  public final TextView textViewST17;

  @NonNull
  public final TextView textViewST19;

  @NonNull
  public final TextView textViewSU02;

  @NonNull
  public final TextView textViewSU06;

  @NonNull
  public final TextView textViewSU12;

  @NonNull
  public final TextView textViewSU15;

  @NonNull
  public final TextView textViewSV01;

  @NonNull
  public final TextView textViewSV02;

  @NonNull
  public final TextView textViewSV05;

  @NonNull
  public final TextView textViewSV06;

  @NonNull
  public final TextView textViewSV07;

  @NonNull
  public final TextView textViewSV08;

  @NonNull
  public final TextView textViewSV14;

  @NonNull
  public final TextView textViewSV15;

  @NonNull
  public final TextView textViewSV19;

  @NonNull
  public final TextView textViewSV205;

  @NonNull
  public final TextView textViewSV207;

  @NonNull
  public final TextView textViewSV208;

  @NonNull
  public final TextView textViewSV214;

  @NonNull
  public final TextView tvAlarm;

  /**
   * Only bind calls this constructor, and its argument order must match the call in bind exactly.
   * Many parameters share the type TextView or TableRow, so swapping two of them still compiles
   * but silently wires each field to the other view.
   */
  private ActivitySetupBinding(@NonNull RelativeLayout rootView, @NonNull Button buttonSClr,
      @NonNull Button buttonSOK, @NonNull CheckBox checkBoxSV16,
      @NonNull ProgressBar indeterminateBar, @NonNull LinearLayout linLay2,
      @NonNull RadioButton radioButtonSV17, @NonNull RadioButton radioButtonSV217,
      @NonNull RadioGroup radioSelect, @NonNull Spinner spinnerSV03, @NonNull Spinner spinnerSV04,
      @NonNull Spinner spinnerSV12, @NonNull Spinner spinnerSV204, @NonNull TableRow tableRow1,
      @NonNull TableRow tableRow12, @NonNull TableRow tableRow14, @NonNull TableRow tableRow15,
      @NonNull TableRow tableRow16, @NonNull TableRow tableRow17, @NonNull TableRow tableRow18,
      @NonNull TableRow tableRow19, @NonNull TableRow tableRow2, @NonNull TableRow tableRow3,
      @NonNull TableRow tableRow4, @NonNull TableRow tableRow5, @NonNull TableRow tableRow6,
      @NonNull TableRow tableRow7, @NonNull TableRow tableRow8, @NonNull TextView textViewDummy,
      @NonNull TextView textViewDummy1, @NonNull TextView textViewST01,
      @NonNull TextView textViewST02, @NonNull TextView textViewST03, @NonNull TextView textViewST04,
      @NonNull TextView textViewST05, @NonNull TextView textViewST06, @NonNull TextView textViewST07,
      @NonNull TextView textViewST08, @NonNull TextView textViewST12, @NonNull TextView textViewST14,
      @NonNull TextView textViewST15, @NonNull TextView textViewST16, @NonNull TextView textViewST17,
      @NonNull TextView textViewST19, @NonNull TextView textViewSU02, @NonNull TextView textViewSU06,
      @NonNull TextView textViewSU12, @NonNull TextView textViewSU15, @NonNull TextView textViewSV01,
      @NonNull TextView textViewSV02, @NonNull TextView textViewSV05, @NonNull TextView textViewSV06,
      @NonNull TextView textViewSV07, @NonNull TextView textViewSV08, @NonNull TextView textViewSV14,
      @NonNull TextView textViewSV15, @NonNull TextView textViewSV19, @NonNull TextView textViewSV205,
      @NonNull TextView textViewSV207, @NonNull TextView textViewSV208,
      @NonNull TextView textViewSV214, @NonNull TextView tvAlarm) {
    // Only references are stored here; no listener, text or visibility is changed on any view.
    this.rootView = rootView;
    this.buttonSClr = buttonSClr;
    this.buttonSOK = buttonSOK;
    this.checkBoxSV16 = checkBoxSV16;
    this.indeterminateBar = indeterminateBar;
    this.linLay2 = linLay2;
    this.radioButtonSV17 = radioButtonSV17;
    this.radioButtonSV217 = radioButtonSV217;
    this.radioSelect = radioSelect;
    this.spinnerSV03 = spinnerSV03;
    this.spinnerSV04 = spinnerSV04;
    this.spinnerSV12 = spinnerSV12;
    this.spinnerSV204 = spinnerSV204;
    this.tableRow1 = tableRow1;
    this.tableRow12 = tableRow12;
    this.tableRow14 = tableRow14;
    this.tableRow15 = tableRow15;
    this.tableRow16 = tableRow16;
    this.tableRow17 = tableRow17;
    this.tableRow18 = tableRow18;
    this.tableRow19 = tableRow19;
    this.tableRow2 = tableRow2;
    this.tableRow3 = tableRow3;
    this.tableRow4 = tableRow4;
    this.tableRow5 = tableRow5;
    this.tableRow6 = tableRow6;
    this.tableRow7 = tableRow7;
    this.tableRow8 = tableRow8;
    this.textViewDummy = textViewDummy;
    this.textViewDummy1 = textViewDummy1;
    this.textViewST01 = textViewST01;
    this.textViewST02 = textViewST02;
    this.textViewST03 = textViewST03;
    this.textViewST04 = textViewST04;
    this.textViewST05 = textViewST05;
    this.textViewST06 = textViewST06;
    this.textViewST07 = textViewST07;
    this.textViewST08 = textViewST08;
    this.textViewST12 = textViewST12;
    this.textViewST14 = textViewST14;
    this.textViewST15 = textViewST15;
    this.textViewST16 = textViewST16;
    this.textViewST17 = textViewST17;
    this.textViewST19 = textViewST19;
    this.textViewSU02 = textViewSU02;
    this.textViewSU06 = textViewSU06;
    this.textViewSU12 = textViewSU12;
    this.textViewSU15 = textViewSU15;
    this.textViewSV01 = textViewSV01;
    this.textViewSV02 = textViewSV02;
    this.textViewSV05 = textViewSV05;
    this.textViewSV06 = textViewSV06;
    this.textViewSV07 = textViewSV07;
    this.textViewSV08 = textViewSV08;
    this.textViewSV14 = textViewSV14;
    this.textViewSV15 = textViewSV15;
    this.textViewSV19 = textViewSV19;
    this.textViewSV205 = textViewSV205;
    this.textViewSV207 = textViewSV207;
    this.textViewSV208 = textViewSV208;
    this.textViewSV214 = textViewSV214;
    this.tvAlarm = tvAlarm;
  }

  /**
   * Satisfies ViewBinding with a covariant return type, so callers get the RelativeLayout without
   * casting, for example when passing it to setContentView.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and attachToParent false. The root therefore gets no layout
   * params from a parent, and the caller is responsible for placing getRoot() into a window or
   * container.
   */
  @NonNull
  public static ActivitySetupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null; with a null parent the addView call
   * below throws NullPointerException.
   */
  @NonNull
  public static ActivitySetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to LayoutInflater because, with true, inflate returns the parent instead
    // of the layout's own root. bind would then search and cast the parent rather than the
    // RelativeLayout.
    View root = inflater.inflate(R.layout.activity_setup, parent, false);
    // Attaching by hand after inflation gives the same end result as letting the inflater attach,
    // while root still refers to the layout's own top view.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment; its lookups cover only root's descendants, so adding root to
    // a parent does not change what is found.
    return bind(root);
  }

  /**
   * Works on any view that already holds this layout's tree, for example one inflated elsewhere.
   * The result is built only after every lookup in the block has succeeded.
   */
  @NonNull
  public static ActivitySetupBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its ID.
    int id;
    // A break skips the return at the end of the block and falls through to the error path below.
    // Because id is reassigned just before each lookup, it still holds the failing view's ID when
    // the break happens. For example, if buttonSClr is found but buttonSOK is not, id equals
    // R.id.buttonSOK at the break.
    missingId: {
      id = R.id.buttonSClr;
      // The generic return type is inferred from the assignment. A view that has this ID but an
      // incompatible class therefore fails with ClassCastException on this line, rather than
      // taking the missing-view break.
      Button buttonSClr = ViewBindings.findChildViewById(rootView, id);
      if (buttonSClr == null) {
        break missingId;
      }

      id = R.id.buttonSOK;
      Button buttonSOK = ViewBindings.findChildViewById(rootView, id);
      if (buttonSOK == null) {
        break missingId;
      }

      id = R.id.checkBoxSV16;
      CheckBox checkBoxSV16 = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxSV16 == null) {
        break missingId;
      }

      id = R.id.indeterminateBar;
      ProgressBar indeterminateBar = ViewBindings.findChildViewById(rootView, id);
      if (indeterminateBar == null) {
        break missingId;
      }

      id = R.id.linLay2;
      LinearLayout linLay2 = ViewBindings.findChildViewById(rootView, id);
      if (linLay2 == null) {
        break missingId;
      }

      id = R.id.radioButtonSV17;
      RadioButton radioButtonSV17 = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonSV17 == null) {
        break missingId;
      }

      id = R.id.radioButtonSV217;
      RadioButton radioButtonSV217 = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonSV217 == null) {
        break missingId;
      }

      id = R.id.radioSelect;
      RadioGroup radioSelect = ViewBindings.findChildViewById(rootView, id);
      if (radioSelect == null) {
        break missingId;
      }

      id = R.id.spinnerSV03;
      Spinner spinnerSV03 = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSV03 == null) {
        break missingId;
      }

      id = R.id.spinnerSV04;
      Spinner spinnerSV04 = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSV04 == null) {
        break missingId;
      }

      id = R.id.spinnerSV12;
      Spinner spinnerSV12 = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSV12 == null) {
        break missingId;
      }

      id = R.id.spinnerSV204;
      Spinner spinnerSV204 = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSV204 == null) {
        break missingId;
      }

      // The lookups run in the same alphabetical order as the fields. If several views are absent,
      // only the first one in this sequence appears in the exception message.
      id = R.id.tableRow1;
      TableRow tableRow1 = ViewBindings.findChildViewById(rootView, id);
      if (tableRow1 == null) {
        break missingId;
      }

      id = R.id.tableRow12;
      TableRow tableRow12 = ViewBindings.findChildViewById(rootView, id);
      if (tableRow12 == null) {
        break missingId;
      }

      id = R.id.tableRow14;
      TableRow tableRow14 = ViewBindings.findChildViewById(rootView, id);
      if (tableRow14 == null) {
        break missingId;
      }

      id = R.id.tableRow15;
      TableRow tableRow15 = ViewBindings.findChildViewById(rootView, id);
      if (tableRow15 == null) {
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

      id = R.id.tableRow19;
      TableRow tableRow19 = ViewBindings.findChildViewById(rootView, id);
      if (tableRow19 == null) {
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

      id = R.id.tableRow8;
      TableRow tableRow8 = ViewBindings.findChildViewById(rootView, id);
      if (tableRow8 == null) {
        break missingId;
      }

      // The TextView lookups continue in the same pattern: assign id, search, and break on null.
      // Adding a new required view means adding one such step, a field, a constructor parameter
      // and an argument in the return call.
      id = R.id.textViewDummy;
      TextView textViewDummy = ViewBindings.findChildViewById(rootView, id);
      if (textViewDummy == null) {
        break missingId;
      }

      id = R.id.textViewDummy1;
      TextView textViewDummy1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewDummy1 == null) {
        break missingId;
      }

      id = R.id.textViewST01;
      TextView textViewST01 = ViewBindings.findChildViewById(rootView, id);
      if (textViewST01 == null) {
        break missingId;
      }

      id = R.id.textViewST02;
      TextView textViewST02 = ViewBindings.findChildViewById(rootView, id);
      if (textViewST02 == null) {
        break missingId;
      }

      id = R.id.textViewST03;
      TextView textViewST03 = ViewBindings.findChildViewById(rootView, id);
      if (textViewST03 == null) {
        break missingId;
      }

      id = R.id.textViewST04;
      TextView textViewST04 = ViewBindings.findChildViewById(rootView, id);
      if (textViewST04 == null) {
        break missingId;
      }

      id = R.id.textViewST05;
      TextView textViewST05 = ViewBindings.findChildViewById(rootView, id);
      if (textViewST05 == null) {
        break missingId;
      }

      id = R.id.textViewST06;
      TextView textViewST06 = ViewBindings.findChildViewById(rootView, id);
      if (textViewST06 == null) {
        break missingId;
      }

      id = R.id.textViewST07;
      TextView textViewST07 = ViewBindings.findChildViewById(rootView, id);
      if (textViewST07 == null) {
        break missingId;
      }

      id = R.id.textViewST08;
      TextView textViewST08 = ViewBindings.findChildViewById(rootView, id);
      if (textViewST08 == null) {
        break missingId;
      }

      id = R.id.textViewST12;
      TextView textViewST12 = ViewBindings.findChildViewById(rootView, id);
      if (textViewST12 == null) {
        break missingId;
      }

      id = R.id.textViewST14;
      TextView textViewST14 = ViewBindings.findChildViewById(rootView, id);
      if (textViewST14 == null) {
        break missingId;
      }

      id = R.id.textViewST15;
      TextView textViewST15 = ViewBindings.findChildViewById(rootView, id);
      if (textViewST15 == null) {
        break missingId;
      }

      id = R.id.textViewST16;
      TextView textViewST16 = ViewBindings.findChildViewById(rootView, id);
      if (textViewST16 == null) {
        break missingId;
      }

      id = R.id.textViewST17;
      TextView textViewST17 = ViewBindings.findChildViewById(rootView, id);
      if (textViewST17 == null) {
        break missingId;
      }

      id = R.id.textViewST19;
      TextView textViewST19 = ViewBindings.findChildViewById(rootView, id);
      if (textViewST19 == null) {
        break missingId;
      }

      // Each lookup searches from rootView again rather than from a found sibling, so the checks
      // do not depend on the nesting of the views inside the layout.
      id = R.id.textViewSU02;
      TextView textViewSU02 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSU02 == null) {
        break missingId;
      }

      id = R.id.textViewSU06;
      TextView textViewSU06 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSU06 == null) {
        break missingId;
      }

      id = R.id.textViewSU12;
      TextView textViewSU12 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSU12 == null) {
        break missingId;
      }

      id = R.id.textViewSU15;
      TextView textViewSU15 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSU15 == null) {
        break missingId;
      }

      id = R.id.textViewSV01;
      TextView textViewSV01 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSV01 == null) {
        break missingId;
      }

      id = R.id.textViewSV02;
      TextView textViewSV02 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSV02 == null) {
        break missingId;
      }

      id = R.id.textViewSV05;
      TextView textViewSV05 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSV05 == null) {
        break missingId;
      }

      id = R.id.textViewSV06;
      TextView textViewSV06 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSV06 == null) {
        break missingId;
      }

      id = R.id.textViewSV07;
      TextView textViewSV07 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSV07 == null) {
        break missingId;
      }

      id = R.id.textViewSV08;
      TextView textViewSV08 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSV08 == null) {
        break missingId;
      }

      id = R.id.textViewSV14;
      TextView textViewSV14 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSV14 == null) {
        break missingId;
      }

      id = R.id.textViewSV15;
      TextView textViewSV15 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSV15 == null) {
        break missingId;
      }

      id = R.id.textViewSV19;
      TextView textViewSV19 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSV19 == null) {
        break missingId;
      }

      id = R.id.textViewSV205;
      TextView textViewSV205 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSV205 == null) {
        break missingId;
      }

      id = R.id.textViewSV207;
      TextView textViewSV207 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSV207 == null) {
        break missingId;
      }

      id = R.id.textViewSV208;
      TextView textViewSV208 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSV208 == null) {
        break missingId;
      }

      id = R.id.textViewSV214;
      TextView textViewSV214 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSV214 == null) {
        break missingId;
      }

      // This is the last required lookup; once it passes, no break can occur and control reaches
      // the return.
      id = R.id.tvAlarm;
      TextView tvAlarm = ViewBindings.findChildViewById(rootView, id);
      if (tvAlarm == null) {
        break missingId;
      }

      // The RelativeLayout cast is not checked earlier in bind. A layout whose top view is of
      // another type fails here with ClassCastException even after all the child lookups have
      // succeeded.
      return new ActivitySetupBinding((RelativeLayout) rootView, buttonSClr, buttonSOK,
          checkBoxSV16, indeterminateBar, linLay2, radioButtonSV17, radioButtonSV217, radioSelect,
          spinnerSV03, spinnerSV04, spinnerSV12, spinnerSV204, tableRow1, tableRow12, tableRow14,
          tableRow15, tableRow16, tableRow17, tableRow18, tableRow19, tableRow2, tableRow3,
          tableRow4, tableRow5, tableRow6, tableRow7, tableRow8, textViewDummy, textViewDummy1,
          textViewST01, textViewST02, textViewST03, textViewST04, textViewST05, textViewST06,
          textViewST07, textViewST08, textViewST12, textViewST14, textViewST15, textViewST16,
          textViewST17, textViewST19, textViewSU02, textViewSU06, textViewSU12, textViewSU15,
          textViewSV01, textViewSV02, textViewSV05, textViewSV06, textViewSV07, textViewSV08,
          textViewSV14, textViewSV15, textViewSV19, textViewSV205, textViewSV207, textViewSV208,
          textViewSV214, tvAlarm);
    }
    // Reached only through a break, with id holding the first missing view's ID. getResourceName
    // turns it into the resource's full name for the message, and it throws
    // Resources.NotFoundException instead if the ID has no entry in these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null keeps the @NonNull promise on bind and on both
    // inflate overloads, so callers never receive a partial binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
