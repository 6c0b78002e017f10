/*
 * Wraps the fragment_main_2023 layout in an object with typed references to its root
 * ConstraintLayout and 32 named descendants. Among them are five buttons, a spinner, a GraphView,
 * an ImageButton and six SizeAwareTextViewJ views. Both inflate overloads build the tree and pass
 * its root to bind. Bind resolves every child by ID in a fixed order and either builds the binding
 * through the private constructor or throws at the first gap. Because the fields are final and
 * filled in one step, a binding holds every view it was bound with, and getRoot returns the top of
 * that tree.
 */
package eu.pelnerix.smartloadcell.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jjoe64.graphview.GraphView;

import eu.pelnerix.smartloadcell.R;
import eu.pelnerix.smartloadcell.utils.SizeAwareTextViewJ;

/**
 * Implements ViewBinding, whose getRoot contract is met by returning the ConstraintLayout stored
 * at construction.
 */
public final class FragmentMain2023Binding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; bind stores the view it received here after
   * casting it to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public view field is assigned exactly once in the constructor; a binding returned by bind
   * has none of them null, because bind throws before construction if any lookup fails.
   */
  @NonNull
  public final Button btMainHistory;

  @NonNull
  public final Button btnClr;

  @NonNull
  public final Button btnCom;

  @NonNull
  public final Button btnSv;

  @NonNull
  public final Button btnTare;

  /**
   * Typed as the GraphView class from the com.jjoe64.graphview library, so the layout element with
   * this ID must be that class or a subclass for bind to succeed.
   */
  @NonNull
  public final GraphView drawView1;

  @NonNull
  public final LinearLayout mainActRow;

  /**
   * mainBottomContent and mainBottomHalf share the root's ConstraintLayout type but are separate
   * views, since lookups only search below the root.
   */
  @NonNull
  public final ConstraintLayout mainBottomContent;

  @NonNull
  public final ConstraintLayout mainBottomHalf;

  @NonNull
  public final LinearLayout mainMax1Row;

  @NonNull
  public final LinearLayout mainMax2Row;

  @NonNull
  public final RelativeLayout mainSpinnerRow;

  @NonNull
  public final ImageButton mainStartButton;

  /**
   * Declared as plain View, so any view class carrying this ID satisfies bind; only its absence
   * can make bind fail.
   */
  @NonNull
  public final View mainStartButtonDummy;

  @NonNull
  public final RelativeLayout mainTopHalf;

  @NonNull
  public final LinearLayout mainUnitRow;

  @NonNull
  public final Spinner spMainMode;

  @NonNull
  public final TextView textViewGwU1;

  @NonNull
  public final TextView textViewGwU2;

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

  /**
   * The six SizeAwareTextViewJ fields require the layout to use that class, or a subclass, at
   * these IDs; a plain TextView there would fail the cast in bind.
   */
  @NonNull
  public final SizeAwareTextViewJ textViewMainV04;

  @NonNull
  public final SizeAwareTextViewJ textViewMainV05;

  @NonNull
  public final SizeAwareTextViewJ textViewMainV06;

  @NonNull
  public final SizeAwareTextViewJ textViewMainV204;

  @NonNull
  public final SizeAwareTextViewJ textViewMainV205;

  @NonNull
  public final SizeAwareTextViewJ textViewMainV206;

  @NonNull
  public final TextView tvID;

  /**
   * Private, so instances come only from bind; this positional list must match the argument order
   * of the call at the end of bind, and since many neighbours share a type (Button, TextView,
   * LinearLayout), a swap would compile and silently mix up views.
   */
  private FragmentMain2023Binding(@NonNull ConstraintLayout rootView, @NonNull Button btMainHistory,
      @NonNull Button btnClr, @NonNull Button btnCom, @NonNull Button btnSv, @NonNull Button btnTare,
      @NonNull GraphView drawView1, @NonNull LinearLayout mainActRow,
      @NonNull ConstraintLayout mainBottomContent, @NonNull ConstraintLayout mainBottomHalf,
      @NonNull LinearLayout mainMax1Row, @NonNull LinearLayout mainMax2Row,
      @NonNull RelativeLayout mainSpinnerRow, @NonNull ImageButton mainStartButton,
      @NonNull View mainStartButtonDummy, @NonNull RelativeLayout mainTopHalf,
      @NonNull LinearLayout mainUnitRow, @NonNull Spinner spMainMode,
      @NonNull TextView textViewGwU1, @NonNull TextView textViewGwU2, @NonNull TextView textViewMT04,
      @NonNull TextView textViewMT05, @NonNull TextView textViewMT06, @NonNull TextView textViewMTU,
      @NonNull TextView textViewMU1, @NonNull TextView textViewMU2,
      @NonNull SizeAwareTextViewJ textViewMainV04, @NonNull SizeAwareTextViewJ textViewMainV05,
      @NonNull SizeAwareTextViewJ textViewMainV06, @NonNull SizeAwareTextViewJ textViewMainV204,
      @NonNull SizeAwareTextViewJ textViewMainV205, @NonNull SizeAwareTextViewJ textViewMainV206,
      @NonNull TextView tvID) {
    this.rootView = rootView;
    this.btMainHistory = btMainHistory;
    this.btnClr = btnClr;
    this.btnCom = btnCom;
    this.btnSv = btnSv;
    this.btnTare = btnTare;
    this.drawView1 = drawView1;
    this.mainActRow = mainActRow;
    this.mainBottomContent = mainBottomContent;
    this.mainBottomHalf = mainBottomHalf;
    this.mainMax1Row = mainMax1Row;
    this.mainMax2Row = mainMax2Row;
    this.mainSpinnerRow = mainSpinnerRow;
    this.mainStartButton = mainStartButton;
    this.mainStartButtonDummy = mainStartButtonDummy;
    this.mainTopHalf = mainTopHalf;
    this.mainUnitRow = mainUnitRow;
    this.spMainMode = spMainMode;
    this.textViewGwU1 = textViewGwU1;
    this.textViewGwU2 = textViewGwU2;
    this.textViewMT04 = textViewMT04;
    this.textViewMT05 = textViewMT05;
    this.textViewMT06 = textViewMT06;
    this.textViewMTU = textViewMTU;
    this.textViewMU1 = textViewMU1;
    this.textViewMU2 = textViewMU2;
    this.textViewMainV04 = textViewMainV04;
    this.textViewMainV05 = textViewMainV05;
    this.textViewMainV06 = textViewMainV06;
    this.textViewMainV204 = textViewMainV204;
    this.textViewMainV205 = textViewMainV205;
    this.textViewMainV206 = textViewMainV206;
    this.tvID = tvID;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same root instance on each call, namely the view that was passed to bind.
    return rootView;
  }

  @NonNull
  public static FragmentMain2023Binding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets layout params only from the layout itself and is not attached;
    // the caller must place it in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMain2023Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout root itself; parent,
    // when non-null, is used only to derive layout params for that root.
    View root = inflater.inflate(R.layout.fragment_main_2023, parent, false);
    if (attachToParent) {
      // Attaching by hand after inflation appends the root as the parent's last child and keeps
      // the returned binding rooted at the layout root rather than at parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMain2023Binding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // with its ID kept in "id" for the error message.
    int id;
    missingId: {
      // findChildViewById searches the children of rootView and their descendants, not rootView
      // itself, and its generic result is cast to the declared type, so an ID on a view of another
      // class throws ClassCastException here instead of reaching the null check.
      id = R.id.btMainHistory;
      Button btMainHistory = ViewBindings.findChildViewById(rootView, id);
      if (btMainHistory == null) {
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

      id = R.id.mainActRow;
      LinearLayout mainActRow = ViewBindings.findChildViewById(rootView, id);
      if (mainActRow == null) {
        break missingId;
      }

      id = R.id.mainBottomContent;
      ConstraintLayout mainBottomContent = ViewBindings.findChildViewById(rootView, id);
      if (mainBottomContent == null) {
        break missingId;
      }

      id = R.id.mainBottomHalf;
      ConstraintLayout mainBottomHalf = ViewBindings.findChildViewById(rootView, id);
      if (mainBottomHalf == null) {
        break missingId;
      }

      id = R.id.mainMax1Row;
      LinearLayout mainMax1Row = ViewBindings.findChildViewById(rootView, id);
      if (mainMax1Row == null) {
        break missingId;
      }

      id = R.id.mainMax2Row;
      LinearLayout mainMax2Row = ViewBindings.findChildViewById(rootView, id);
      if (mainMax2Row == null) {
        break missingId;
      }

      id = R.id.mainSpinnerRow;
      RelativeLayout mainSpinnerRow = ViewBindings.findChildViewById(rootView, id);
      if (mainSpinnerRow == null) {
        break missingId;
      }

      id = R.id.mainStartButton;
      ImageButton mainStartButton = ViewBindings.findChildViewById(rootView, id);
      if (mainStartButton == null) {
        break missingId;
      }

      id = R.id.mainStartButtonDummy;
      View mainStartButtonDummy = ViewBindings.findChildViewById(rootView, id);
      if (mainStartButtonDummy == null) {
        break missingId;
      }

      id = R.id.mainTopHalf;
      RelativeLayout mainTopHalf = ViewBindings.findChildViewById(rootView, id);
      if (mainTopHalf == null) {
        break missingId;
      }

      id = R.id.mainUnitRow;
      LinearLayout mainUnitRow = ViewBindings.findChildViewById(rootView, id);
      if (mainUnitRow == null) {
        break missingId;
      }

      id = R.id.spMainMode;
      Spinner spMainMode = ViewBindings.findChildViewById(rootView, id);
      if (spMainMode == null) {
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

      id = R.id.textViewMainV04;
      SizeAwareTextViewJ textViewMainV04 = ViewBindings.findChildViewById(rootView, id);
      if (textViewMainV04 == null) {
        break missingId;
      }

      id = R.id.textViewMainV05;
      SizeAwareTextViewJ textViewMainV05 = ViewBindings.findChildViewById(rootView, id);
      if (textViewMainV05 == null) {
        break missingId;
      }

      id = R.id.textViewMainV06;
      SizeAwareTextViewJ textViewMainV06 = ViewBindings.findChildViewById(rootView, id);
      if (textViewMainV06 == null) {
        break missingId;
      }

      id = R.id.textViewMainV204;
      SizeAwareTextViewJ textViewMainV204 = ViewBindings.findChildViewById(rootView, id);
      if (textViewMainV204 == null) {
        break missingId;
      }

      id = R.id.textViewMainV205;
      SizeAwareTextViewJ textViewMainV205 = ViewBindings.findChildViewById(rootView, id);
      if (textViewMainV205 == null) {
        break missingId;
      }

      id = R.id.textViewMainV206;
      SizeAwareTextViewJ textViewMainV206 = ViewBindings.findChildViewById(rootView, id);
      if (textViewMainV206 == null) {
        break missingId;
      }

      // tvID is the last lookup, so it is reported missing only when all 31 earlier views exist.
      id = R.id.tvID;
      TextView tvID = ViewBindings.findChildViewById(rootView, id);
      if (tvID == null) {
        break missingId;
      }

      // Reached only once every lookup succeeded; the cast requires rootView itself to be a
      // ConstraintLayout, otherwise ClassCastException is thrown even though every child was
      // found.
      return new FragmentMain2023Binding((ConstraintLayout) rootView, btMainHistory, btnClr, btnCom,
          btnSv, btnTare, drawView1, mainActRow, mainBottomContent, mainBottomHalf, mainMax1Row,
          mainMax2Row, mainSpinnerRow, mainStartButton, mainStartButtonDummy, mainTopHalf,
          mainUnitRow, spMainMode, textViewGwU1, textViewGwU2, textViewMT04, textViewMT05,
          textViewMT06, textViewMTU, textViewMU1, textViewMU2, textViewMainV04, textViewMainV05,
          textViewMainV06, textViewMainV204, textViewMainV205, textViewMainV206, tvID);
    }
    // Example: with btMainHistory, btnClr and btnCom present but btnSv absent, the block is left
    // at the btnSv check with id equal to R.id.btnSv, and getResourceName turns it into a name in
    // package:id/btnSv form that is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing NullPointerException instead of returning null or a partial object upholds the
    // @NonNull return of bind and of both inflate overloads that call it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
