/*
 * Binds the about screen's layout to typed fields. inflate builds the view tree from
 * R.layout.activity_about and passes it to bind. bind looks up each required child by ID and fails
 * on the first one it cannot find. The finished object only holds references to views, which
 * callers reach through the public fields and getRoot.
 */
package eu.pelnerix.smartloadcell.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eu.pelnerix.smartloadcell.R;

/**
 * The root layout, returned by getRoot; the public fields below are its children found by ID.
 */
public final class ActivityAboutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonABback;

  @NonNull
  public final Button buttonABhelp;

  @NonNull
  public final LinearLayout linLay50;

  @NonNull
  public final TextView textViewAB01;

  @NonNull
  public final TextView textViewAB02;

  @NonNull
  public final TextView textViewAB03;

  @NonNull
  public final TextView textViewAB04;

  @NonNull
  public final TextView textViewAB11;

  @NonNull
  public final TextView textViewAB13;

  @NonNull
  public final TextView textViewAB14;

  @NonNull
  public final TextView textViewAB3;

  /**
   * Private so instances come only from bind, after every view has been found.
   */
  private ActivityAboutBinding(@NonNull RelativeLayout rootView, @NonNull Button buttonABback,
      @NonNull Button buttonABhelp, @NonNull LinearLayout linLay50, @NonNull TextView textViewAB01,
      @NonNull TextView textViewAB02, @NonNull TextView textViewAB03, @NonNull TextView textViewAB04,
      @NonNull TextView textViewAB11, @NonNull TextView textViewAB13, @NonNull TextView textViewAB14,
      @NonNull TextView textViewAB3) {
    this.rootView = rootView;
    this.buttonABback = buttonABback;
    this.buttonABhelp = buttonABhelp;
    this.linLay50 = linLay50;
    this.textViewAB01 = textViewAB01;
    this.textViewAB02 = textViewAB02;
    this.textViewAB03 = textViewAB03;
    this.textViewAB04 = textViewAB04;
    this.textViewAB11 = textViewAB11;
    this.textViewAB13 = textViewAB13;
    this.textViewAB14 = textViewAB14;
    this.textViewAB3 = textViewAB3;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the returned root stands alone.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so bind always gets the layout's own root; attaching is then done
    // by hand, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labelled block, skipping the return and reaching the
    // error below.
    missingId: {
      // id is set before each lookup, so on a break it still holds the ID that was not found.
      id = R.id.buttonABback;
      Button buttonABback = ViewBindings.findChildViewById(rootView, id);
      if (buttonABback == null) {
        break missingId;
      }

      id = R.id.buttonABhelp;
      Button buttonABhelp = ViewBindings.findChildViewById(rootView, id);
      if (buttonABhelp == null) {
        break missingId;
      }

      id = R.id.linLay50;
      LinearLayout linLay50 = ViewBindings.findChildViewById(rootView, id);
      if (linLay50 == null) {
        break missingId;
      }

      id = R.id.textViewAB01;
      TextView textViewAB01 = ViewBindings.findChildViewById(rootView, id);
      if (textViewAB01 == null) {
        break missingId;
      }

      id = R.id.textViewAB02;
      TextView textViewAB02 = ViewBindings.findChildViewById(rootView, id);
      if (textViewAB02 == null) {
        break missingId;
      }

      id = R.id.textViewAB03;
      TextView textViewAB03 = ViewBindings.findChildViewById(rootView, id);
      if (textViewAB03 == null) {
        break missingId;
      }

      id = R.id.textViewAB04;
      TextView textViewAB04 = ViewBindings.findChildViewById(rootView, id);
      if (textViewAB04 == null) {
        break missingId;
      }

      id = R.id.textViewAB11;
      TextView textViewAB11 = ViewBindings.findChildViewById(rootView, id);
      if (textViewAB11 == null) {
        break missingId;
      }

      id = R.id.textViewAB13;
      TextView textViewAB13 = ViewBindings.findChildViewById(rootView, id);
      if (textViewAB13 == null) {
        break missingId;
      }

      id = R.id.textViewAB14;
      TextView textViewAB14 = ViewBindings.findChildViewById(rootView, id);
      if (textViewAB14 == null) {
        break missingId;
      }

      id = R.id.textViewAB3;
      TextView textViewAB3 = ViewBindings.findChildViewById(rootView, id);
      if (textViewAB3 == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout; a different root type throws a ClassCastException.
      return new ActivityAboutBinding((RelativeLayout) rootView, buttonABback, buttonABhelp,
          linLay50, textViewAB01, textViewAB02, textViewAB03, textViewAB04, textViewAB11,
          textViewAB13, textViewAB14, textViewAB3);
    }
    // Turns the numeric ID into its resource name so the exception message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
