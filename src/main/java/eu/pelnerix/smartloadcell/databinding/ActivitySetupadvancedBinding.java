/*
 * Binds the activity_setupadvanced layout to typed references. Each inflate overload builds the
 * view tree from that layout and passes its root to bind. Bind finds every required child by ID,
 * in a fixed order, and hands them all at once to the private constructor. If any child is
 * missing, bind throws before an object exists. So a binding always carries the root, returned by
 * getRoot, and one final field per child.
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

public final class ActivitySetupadvancedBinding implements ViewBinding {
  /**
   * Private and returned only by getRoot; bind casts its argument to RelativeLayout before it
   * lands here.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * All public fields below are final and set once by the constructor; for any object bind
   * returns, each points at a view that was present when bind ran, and none is null.
   */
  @NonNull
  public final Button buttonAClr;

  @NonNull
  public final Button buttonAOK;

  @NonNull
  public final LinearLayout linLay2;

  @NonNull
  public final Spinner spinnerAV01;

  @NonNull
  public final TableRow tableRowA0;

  @NonNull
  public final TableRow tableRowA1;

  @NonNull
  public final TableRow tableRowA2;

  @NonNull
  public final TableRow tableRowA3;

  @NonNull
  public final TextView textViewAT00;

  @NonNull
  public final TextView textViewAT01;

  @NonNull
  public final TextView textViewAT02;

  @NonNull
  public final TextView textViewAU02;

  @NonNull
  public final TextView textViewAV00;

  @NonNull
  public final TextView textViewAV02;

  @NonNull
  public final TextView textViewDummy;

  @NonNull
  public final TextView tvSendto;

  /**
   * Only bind calls this private constructor, and its argument order must match that call, since
   * several neighbouring parameters share a type such as TableRow or TextView and a swap would
   * still compile.
   */
  private ActivitySetupadvancedBinding(@NonNull RelativeLayout rootView, @NonNull Button buttonAClr,
      @NonNull Button buttonAOK, @NonNull LinearLayout linLay2, @NonNull Spinner spinnerAV01,
      @NonNull TableRow tableRowA0, @NonNull TableRow tableRowA1, @NonNull TableRow tableRowA2,
      @NonNull TableRow tableRowA3, @NonNull TextView textViewAT00, @NonNull TextView textViewAT01,
      @NonNull TextView textViewAT02, @NonNull TextView textViewAU02, @NonNull TextView textViewAV00,
      @NonNull TextView textViewAV02, @NonNull TextView textViewDummy, @NonNull TextView tvSendto) {
    this.rootView = rootView;
    this.buttonAClr = buttonAClr;
    this.buttonAOK = buttonAOK;
    this.linLay2 = linLay2;
    this.spinnerAV01 = spinnerAV01;
    this.tableRowA0 = tableRowA0;
    this.tableRowA1 = tableRowA1;
    this.tableRowA2 = tableRowA2;
    this.tableRowA3 = tableRowA3;
    this.textViewAT00 = textViewAT00;
    this.textViewAT01 = textViewAT01;
    this.textViewAT02 = textViewAT02;
    this.textViewAU02 = textViewAU02;
    this.textViewAV00 = textViewAV00;
    this.textViewAV02 = textViewAV02;
    this.textViewDummy = textViewDummy;
    this.tvSendto = tvSendto;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySetupadvancedBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root is neither attached nor given layout params by a container; the
    // caller must place it, for example through setContentView(binding.getRoot()).
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySetupadvancedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag passed to the inflater is always false, so it returns the layout's own root;
    // a non-null parent still supplies layout params for that root.
    View root = inflater.inflate(R.layout.activity_setupadvanced, parent, false);
    if (attachToParent) {
      // Appended as the parent's last child after inflation, so the binding stays rooted at the
      // layout root rather than at parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySetupadvancedBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // with its ID kept in "id" for the error message.
    int id;
    missingId: {
      id = R.id.buttonAClr;
      // findChildViewById searches below rootView, not rootView itself, and its generic result is
      // cast to the declared type, so an ID on a view of another class throws ClassCastException
      // here rather than breaking out.
      Button buttonAClr = ViewBindings.findChildViewById(rootView, id);
      if (buttonAClr == null) {
        break missingId;
      }

      id = R.id.buttonAOK;
      Button buttonAOK = ViewBindings.findChildViewById(rootView, id);
      if (buttonAOK == null) {
        break missingId;
      }

      id = R.id.linLay2;
      LinearLayout linLay2 = ViewBindings.findChildViewById(rootView, id);
      if (linLay2 == null) {
        break missingId;
      }

      id = R.id.spinnerAV01;
      Spinner spinnerAV01 = ViewBindings.findChildViewById(rootView, id);
      if (spinnerAV01 == null) {
        break missingId;
      }

      id = R.id.tableRowA0;
      TableRow tableRowA0 = ViewBindings.findChildViewById(rootView, id);
      if (tableRowA0 == null) {
        break missingId;
      }

      id = R.id.tableRowA1;
      TableRow tableRowA1 = ViewBindings.findChildViewById(rootView, id);
      if (tableRowA1 == null) {
        break missingId;
      }

      id = R.id.tableRowA2;
      TableRow tableRowA2 = ViewBindings.findChildViewById(rootView, id);
      if (tableRowA2 == null) {
        break missingId;
      }

      id = R.id.tableRowA3;
      TableRow tableRowA3 = ViewBindings.findChildViewById(rootView, id);
      if (tableRowA3 == null) {
        break missingId;
      }

      id = R.id.textViewAT00;
      TextView textViewAT00 = ViewBindings.findChildViewById(rootView, id);
      if (textViewAT00 == null) {
        break missingId;
      }

      id = R.id.textViewAT01;
      TextView textViewAT01 = ViewBindings.findChildViewById(rootView, id);
      if (textViewAT01 == null) {
        break missingId;
      }

      id = R.id.textViewAT02;
      TextView textViewAT02 = ViewBindings.findChildViewById(rootView, id);
      if (textViewAT02 == null) {
        break missingId;
      }

      id = R.id.textViewAU02;
      TextView textViewAU02 = ViewBindings.findChildViewById(rootView, id);
      if (textViewAU02 == null) {
        break missingId;
      }

      id = R.id.textViewAV00;
      TextView textViewAV00 = ViewBindings.findChildViewById(rootView, id);
      if (textViewAV00 == null) {
        break missingId;
      }

      id = R.id.textViewAV02;
      TextView textViewAV02 = ViewBindings.findChildViewById(rootView, id);
      if (textViewAV02 == null) {
        break missingId;
      }

      id = R.id.textViewDummy;
      TextView textViewDummy = ViewBindings.findChildViewById(rootView, id);
      if (textViewDummy == null) {
        break missingId;
      }

      id = R.id.tvSendto;
      // tvSendto is checked last, so it is named in the error only when all 15 views before it
      // exist.
      TextView tvSendto = ViewBindings.findChildViewById(rootView, id);
      if (tvSendto == null) {
        break missingId;
      }

      // Reached only when all 16 lookups succeeded; rootView itself must be a RelativeLayout, or
      // this cast throws even though every child was found.
      return new ActivitySetupadvancedBinding((RelativeLayout) rootView, buttonAClr, buttonAOK,
          linLay2, spinnerAV01, tableRowA0, tableRowA1, tableRowA2, tableRowA3, textViewAT00,
          textViewAT01, textViewAT02, textViewAU02, textViewAV00, textViewAV02, textViewDummy,
          tvSendto);
    }
    // Example: if buttonAClr is found but buttonAOK is not, id still holds R.id.buttonAOK, and
    // getResourceName returns a name in package:id/buttonAOK form that ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here upholds the @NonNull return of bind and of both inflate overloads, instead of
    // yielding a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
