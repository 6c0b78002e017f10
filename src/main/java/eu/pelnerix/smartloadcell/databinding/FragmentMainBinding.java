/*
 * Binds the views of the fragment_main layout to typed fields, so callers can reach them without
 * doing their own lookups. Either inflate overload inflates that layout and hands its root to
 * bind, or a caller passes an already inflated root straight to bind. bind resolves every required
 * child by id in a fixed order. It builds the object only when all of them are found, and
 * otherwise throws with the name of the first id it could not find. All fields are final and set
 * once by the private constructor, so an instance reflects the view tree as it was when bind ran.
 */
package eu.pelnerix.smartloadcell.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jjoe64.graphview.GraphView;

import eu.pelnerix.smartloadcell.R;

/**
 * Holds one reference per required view. bind is the only code here that calls the constructor, so
 * an instance exists only if every lookup succeeded.
 */
public final class FragmentMainBinding implements ViewBinding {
  /**
   * The root the binding was made from. getRoot returns this exact object, typed as RelativeLayout
   * because bind casts the root it is given to that class.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public field below is the view found under the id of the same name, with the type
   * declared here, and none can be null after construction.
   */
  @NonNull
  public final LinearLayout Linlay5;

  @NonNull
  public final TableLayout TM02;

  @NonNull
  public final Button btnClr;

  @NonNull
  public final Button btnCom;

  @NonNull
  public final Button btnSv;

  @NonNull
  public final Button btnTare;

  /**
   * Typed as the GraphView library class, so the layout must hold a GraphView under drawView1, or
   * the assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final GraphView drawView1;

  @NonNull
  public final RelativeLayout mainTopHalf;

  @NonNull
  public final TableRow tableRow1;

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
  public final TextView textViewGwU1;

  @NonNull
  public final TextView textViewGwU2;

  @NonNull
  public final TextView textViewMODE;

  @NonNull
  public final TextView textViewMT04;

  @NonNull
  public final TextView textViewMT05;

  @NonNull
  public final TextView textViewMT06;

  @NonNull
  public final TextView textViewMTU;

  @NonNull
  public final TextView textViewMU1;

  @NonNull
  public final TextView textViewMU2;

  @NonNull
  public final TextView textViewMV04;

  @NonNull
  public final TextView textViewMV05;

  @NonNull
  public final TextView textViewMV06;

  @NonNull
  public final TextView textViewMV204;

  @NonNull
  public final TextView textViewMV205;

  @NonNull
  public final TextView textViewMV206;

  @NonNull
  public final TextView tvC;

  @NonNull
  public final TextView tvForward;

  @NonNull
  public final TextView tvID;

  /**
   * Private, so instances come only from bind. It copies its arguments into the fields one to one
   * and checks nothing itself, because bind has already rejected every null before calling it.
   */
  private FragmentMainBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout Linlay5,
      @NonNull TableLayout TM02, @NonNull Button btnClr, @NonNull Button btnCom,
      @NonNull Button btnSv, @NonNull Button btnTare, @NonNull GraphView drawView1,
      @NonNull RelativeLayout mainTopHalf, @NonNull TableRow tableRow1,
      @NonNull TableRow tableRow2, @NonNull TableRow tableRow3, @NonNull TableRow tableRow4,
      @NonNull TableRow tableRow5, @NonNull TableRow tableRow6, @NonNull TextView textViewGwU1,
      @NonNull TextView textViewGwU2, @NonNull TextView textViewMODE,
      @NonNull TextView textViewMT04, @NonNull TextView textViewMT05,
      @NonNull TextView textViewMT06, @NonNull TextView textViewMTU, @NonNull TextView textViewMU1,
      @NonNull TextView textViewMU2, @NonNull TextView textViewMV04,
      @NonNull TextView textViewMV05, @NonNull TextView textViewMV06,
      @NonNull TextView textViewMV204, @NonNull TextView textViewMV205,
      @NonNull TextView textViewMV206, @NonNull TextView tvC, @NonNull TextView tvForward,
      @NonNull TextView tvID) {
    this.rootView = rootView;
    this.Linlay5 = Linlay5;
    this.TM02 = TM02;
    this.btnClr = btnClr;
    this.btnCom = btnCom;
    this.btnSv = btnSv;
    this.btnTare = btnTare;
    this.drawView1 = drawView1;
    this.mainTopHalf = mainTopHalf;
    this.tableRow1 = tableRow1;
    this.tableRow2 = tableRow2;
    this.tableRow3 = tableRow3;
    this.tableRow4 = tableRow4;
    this.tableRow5 = tableRow5;
    this.tableRow6 = tableRow6;
    this.textViewGwU1 = textViewGwU1;
    this.textViewGwU2 = textViewGwU2;
    this.textViewMODE = textViewMODE;
    this.textViewMT04 = textViewMT04;
    this.textViewMT05 = textViewMT05;
    this.textViewMT06 = textViewMT06;
    this.textViewMTU = textViewMTU;
    this.textViewMU1 = textViewMU1;
    this.textViewMU2 = textViewMU2;
    this.textViewMV04 = textViewMV04;
    this.textViewMV05 = textViewMV05;
    this.textViewMV06 = textViewMV06;
    this.textViewMV204 = textViewMV204;
    this.textViewMV205 = textViewMV205;
    this.textViewMV206 = textViewMV206;
    this.tvC = tvC;
    this.tvForward = tvForward;
    this.tvID = tvID;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same root view bind received, which inflate has attached to a parent or not, as
    // the caller asked.
    return rootView;
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root gets no layout params from a
    // container and the caller must add getRoot() to a view tree itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent but always false for attaching, so the inflater can build layout params from
    // parent while still returning the layout's own root instead of parent. Attaching is then done
    // by hand so that bind receives that root.
    View root = inflater.inflate(R.layout.fragment_main, parent, false);
    if (attachToParent) {
      // A non-null parent is required whenever attachToParent is true; a null parent here throws a
      // NullPointerException before any binding happens.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The labeled block is the single exit for failures. A successful run returns from inside it,
    // so reaching the code after it always means a lookup returned null and id holds that lookup's
    // id.
    missingId: {
      // Ids are checked in this order, so when several views are absent only the first one listed
      // is reported. For example, if btnSv and tvID are both missing, the checks stop at btnSv and
      // the message names btnSv.
      id = R.id.Linlay5;
      // ViewBindings.findChildViewById searches the views under rootView. The result is cast to
      // the declared type on assignment, so a view of another class under this id throws a
      // ClassCastException instead of being reported as missing.
      LinearLayout Linlay5 = ViewBindings.findChildViewById(rootView, id);
      if (Linlay5 == null) {
        break missingId;
      }

      id = R.id.TM02;
      TableLayout TM02 = ViewBindings.findChildViewById(rootView, id);
      if (TM02 == null) {
        break missingId;
      }

      id = R.id.btnClr;
      Button btnClr = ViewBindings.findChildViewById(rootView, id);
      if (btnClr == null) {
        break missingId;
      }

      id = R.id.btnCom;
      Button btnCom = ViewBindings.findChildViewById(rootView, id);
      if (btnCom == null) {
        break missingId;
      }

      id = R.id.btnSv;
      Button btnSv = ViewBindings.findChildViewById(rootView, id);
      if (btnSv == null) {
        break missingId;
      }

      id = R.id.btnTare;
      Button btnTare = ViewBindings.findChildViewById(rootView, id);
      if (btnTare == null) {
        break missingId;
      }

      id = R.id.drawView1;
      GraphView drawView1 = ViewBindings.findChildViewById(rootView, id);
      if (drawView1 == null) {
        break missingId;
      }

      id = R.id.mainTopHalf;
      RelativeLayout mainTopHalf = ViewBindings.findChildViewById(rootView, id);
      if (mainTopHalf == null) {
        break missingId;
      }

      id = R.id.tableRow1;
      TableRow tableRow1 = ViewBindings.findChildViewById(rootView, id);
      if (tableRow1 == null) {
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

      id = R.id.textViewGwU1;
      TextView textViewGwU1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewGwU1 == null) {
        break missingId;
      }

      id = R.id.textViewGwU2;
      TextView textViewGwU2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewGwU2 == null) {
        break missingId;
      }

      id = R.id.textViewMODE;
      TextView textViewMODE = ViewBindings.findChildViewById(rootView, id);
      if (textViewMODE == null) {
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

      id = R.id.textViewMT06;
      TextView textViewMT06 = ViewBindings.findChildViewById(rootView, id);
      if (textViewMT06 == null) {
        break missingId;
      }

      id = R.id.textViewMTU;
      TextView textViewMTU = ViewBindings.findChildViewById(rootView, id);
      if (textViewMTU == null) {
        break missingId;
      }

      id = R.id.textViewMU1;
      TextView textViewMU1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewMU1 == null) {
        break missingId;
      }

      id = R.id.textViewMU2;
      TextView textViewMU2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewMU2 == null) {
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

      id = R.id.textViewMV06;
      TextView textViewMV06 = ViewBindings.findChildViewById(rootView, id);
      if (textViewMV06 == null) {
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

      id = R.id.textViewMV206;
      TextView textViewMV206 = ViewBindings.findChildViewById(rootView, id);
      if (textViewMV206 == null) {
        break missingId;
      }

      id = R.id.tvC;
      TextView tvC = ViewBindings.findChildViewById(rootView, id);
      if (tvC == null) {
        break missingId;
      }

      id = R.id.tvForward;
      TextView tvForward = ViewBindings.findChildViewById(rootView, id);
      if (tvForward == null) {
        break missingId;
      }

      id = R.id.tvID;
      TextView tvID = ViewBindings.findChildViewById(rootView, id);
      if (tvID == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a RelativeLayout. A root of any other class passed
      // to bind fails here with a ClassCastException, after all lookups have already succeeded.
      return new FragmentMainBinding((RelativeLayout) rootView, Linlay5, TM02, btnClr, btnCom,
          btnSv, btnTare, drawView1, mainTopHalf, tableRow1, tableRow2, tableRow3, tableRow4,
          tableRow5, tableRow6, textViewGwU1, textViewGwU2, textViewMODE, textViewMT04, textViewMT05,
          textViewMT06, textViewMTU, textViewMU1, textViewMU2, textViewMV04, textViewMV05,
          textViewMV06, textViewMV204, textViewMV205, textViewMV206, tvC, tvForward, tvID);
    }
    // Turns the numeric id into its full resource name in package:type/entry form, so the message
    // shows a name ending in id/btnSv, for example, instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull contract of bind, so callers that bind
    // a partial layout must expect this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
