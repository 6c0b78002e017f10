/*
 * Gives typed, non-null access to the views of the activity_calibration layout. inflate creates
 * the layout and hands its root to bind. bind looks up each required child by id, then either
 * builds the binding from all of them or throws NullPointerException naming the first id it could
 * not find. The binding keeps no state beyond these view references, and getRoot returns the same
 * RelativeLayout that bind received.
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
 * The constructor is private, so bind is the only way to get an instance, and every field points
 * to a view that was found under the root at bind time.
 */
public final class ActivityCalibrationBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    /**
     * The fields are public and final, so callers read them directly and each stays tied to the
     * view found at construction.
     */
    @NonNull
    public final Button buttonOk;

    @NonNull
    public final Button buttonSave;

    @NonNull
    public final LinearLayout linLay3;

    @NonNull
    public final TextView tVCT08;

    @NonNull
    public final TextView tVCT09;

    @NonNull
    public final TextView tVCU09;

    @NonNull
    public final TextView tVCV08;

    @NonNull
    public final TextView tVCV09;

    @NonNull
    public final TextView tVNMax;

    @NonNull
    public final TextView tVNZero;

    @NonNull
    public final TextView tVPMax;

    @NonNull
    public final TextView tVPZero;

    @NonNull
    public final TextView textViewInst;

    /**
     * Only stores references; bind is its sole caller and has already checked every argument for
     * null.
     */
    private ActivityCalibrationBinding(@NonNull RelativeLayout rootView, @NonNull Button buttonOk,
                                       @NonNull Button buttonSave, @NonNull LinearLayout linLay3, @NonNull TextView tVCT08,
                                       @NonNull TextView tVCT09, @NonNull TextView tVCU09, @NonNull TextView tVCV08,
                                       @NonNull TextView tVCV09, @NonNull TextView tVNMax, @NonNull TextView tVNZero,
                                       @NonNull TextView tVPMax, @NonNull TextView tVPZero,
                                       @NonNull TextView textViewInst) {
        this.rootView = rootView;
        this.buttonOk = buttonOk;
        this.buttonSave = buttonSave;
        this.linLay3 = linLay3;
        this.tVCT08 = tVCT08;
        this.tVCT09 = tVCT09;
        this.tVCU09 = tVCU09;
        this.tVCV08 = tVCV08;
        this.tVCV09 = tVCV09;
        this.tVNMax = tVNMax;
        this.tVNZero = tVNZero;
        this.tVPMax = tVPMax;
        this.tVPZero = tVPZero;
        this.textViewInst = textViewInst;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        // Returns the same object bind received, typed as the layout's root class.
        return rootView;
    }

    @NonNull
    public static ActivityCalibrationBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment, so the root's layout_ attributes from XML
        // produce no layout params until the root is added somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCalibrationBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false even when attaching, because with true LayoutInflater would
        // return the parent instead of the layout root, and bind needs the layout root; a non-null
        // parent still supplies the root's layout params.
        View root = inflater.inflate(R.layout.activity_calibration, parent, false);
        if (attachToParent) {
            // A true attachToParent with a null parent throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Also accepts a view of this layout that was inflated elsewhere. findChildViewById searches
     * beneath the root, so nested children are found but the root itself never matches a required
     * id.
     */
    @NonNull
    public static ActivityCalibrationBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            // id is set before each lookup so that a break carries the failing view's id out of
            // the block. Lookups run in string order of the id names, so if tVCT09 and
            // textViewInst are both absent, only tVCT09 is reported.
            id = R.id.buttonOk;
            Button buttonOk = ViewBindings.findChildViewById(rootView, id);
            if (buttonOk == null) {
                break missingId;
            }

            id = R.id.buttonSave;
            Button buttonSave = ViewBindings.findChildViewById(rootView, id);
            if (buttonSave == null) {
                break missingId;
            }

            id = R.id.linLay3;
            LinearLayout linLay3 = ViewBindings.findChildViewById(rootView, id);
            if (linLay3 == null) {
                break missingId;
            }

            id = R.id.tVCT08;
            TextView tVCT08 = ViewBindings.findChildViewById(rootView, id);
            if (tVCT08 == null) {
                break missingId;
            }

            id = R.id.tVCT09;
            TextView tVCT09 = ViewBindings.findChildViewById(rootView, id);
            if (tVCT09 == null) {
                break missingId;
            }

            id = R.id.tVCU09;
            TextView tVCU09 = ViewBindings.findChildViewById(rootView, id);
            if (tVCU09 == null) {
                break missingId;
            }

            id = R.id.tVCV08;
            TextView tVCV08 = ViewBindings.findChildViewById(rootView, id);
            if (tVCV08 == null) {
                break missingId;
            }

            id = R.id.tVCV09;
            TextView tVCV09 = ViewBindings.findChildViewById(rootView, id);
            if (tVCV09 == null) {
                break missingId;
            }

            id = R.id.tVNMax;
            TextView tVNMax = ViewBindings.findChildViewById(rootView, id);
            if (tVNMax == null) {
                break missingId;
            }

            id = R.id.tVNZero;
            TextView tVNZero = ViewBindings.findChildViewById(rootView, id);
            if (tVNZero == null) {
                break missingId;
            }

            id = R.id.tVPMax;
            TextView tVPMax = ViewBindings.findChildViewById(rootView, id);
            if (tVPMax == null) {
                break missingId;
            }

            id = R.id.tVPZero;
            TextView tVPZero = ViewBindings.findChildViewById(rootView, id);
            if (tVPZero == null) {
                break missingId;
            }

            id = R.id.textViewInst;
            TextView textViewInst = ViewBindings.findChildViewById(rootView, id);
            if (textViewInst == null) {
                break missingId;
            }

            // The cast comes after every lookup, so a root that is not a RelativeLayout fails with
            // ClassCastException rather than with the missing-view message.
            return new ActivityCalibrationBinding((RelativeLayout) rootView, buttonOk, buttonSave,
                    linLay3, tVCT08, tVCT09, tVCU09, tVCV08, tVCV09, tVNMax, tVNZero, tVPMax, tVPZero,
                    textViewInst);
        }
        // Reached only through a break. getResourceName yields "package:type/entry", for example
        // "Missing required view with ID: eu.pelnerix.smartloadcell:id/buttonOk".
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null means no caller ever holds a partly filled binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
