/*
 * Gives typed, non-null access to the views of the activity_check layout: two buttons, a
 * LinearLayout, ten TableRows and twenty TextViews. inflate creates the layout and passes its root
 * to bind. bind looks up every one of these ids and stops at the first that is absent, throwing
 * NullPointerException with its resource name. Otherwise it builds the binding in one constructor
 * call. The object holds only these references plus the root RelativeLayout returned by getRoot.
 */
package eu.pelnerix.smartloadcell.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eu.pelnerix.smartloadcell.R;

/**
 * The private constructor leaves bind as the only source of instances, so no field can refer to a
 * view that was missing when the binding was made.
 */
public final class ActivityCheckBinding implements ViewBinding {

    /**
     * Kept private and exposed through getRoot; it is typed as RelativeLayout because bind casts
     * the root to that class.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Like every field here, it is public and final: assigned once in the constructor and read
     * directly by callers.
     */
    @NonNull
    public final Button buttonHCalib;

    @NonNull
    public final Button buttonHTare;

    @NonNull
    public final LinearLayout linLay4;

    /**
     * The TableRows are found by id like the other views. Lookups descend through nested groups,
     * so a row's position in the hierarchy does not matter, only that its id exists somewhere
     * beneath the root.
     */
    @NonNull
    public final TableRow tableRow1;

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
    public final TableRow tableRow8;

    /**
     * Required exactly like the other TextViews: if this one is absent from the layout, bind
     * throws instead of leaving the field unset.
     */
    @NonNull
    public final TextView textViewDummy5;

    @NonNull
    public final TextView textViewDummy6;

    @NonNull
    public final TextView textViewDummy7;

    @NonNull
    public final TextView textViewDummy8;

    @NonNull
    public final TextView textViewHT01;

    @NonNull
    public final TextView textViewHT03;

    @NonNull
    public final TextView textViewHT04;

    @NonNull
    public final TextView textViewHT05;

    @NonNull
    public final TextView textViewHU01;

    @NonNull
    public final TextView textViewHU04;

    @NonNull
    public final TextView textViewHU05;

    @NonNull
    public final TextView textViewHV01;

    @NonNull
    public final TextView textViewHV03;

    @NonNull
    public final TextView textViewHV04;

    @NonNull
    public final TextView textViewHV05;

    /**
     * Looked up after textViewHV05 because lookups follow string order of the id names, and "HV05"
     * sorts before "HV203".
     */
    @NonNull
    public final TextView textViewHV203;

    @NonNull
    public final TextView textViewLastAdjT;

    @NonNull
    public final TextView textViewLastAdjV;

    @NonNull
    public final TextView textViewLastCheckT;

    @NonNull
    public final TextView textViewLastCheckV;

    /**
     * Most parameters share a type (twenty TextViews, ten TableRows), so swapping two arguments in
     * a call would still compile and silently exchange fields. The call in bind passes them in
     * exactly this declared order.
     */
    private ActivityCheckBinding(@NonNull RelativeLayout rootView, @NonNull Button buttonHCalib,
                                 @NonNull Button buttonHTare, @NonNull LinearLayout linLay4, @NonNull TableRow tableRow1,
                                 @NonNull TableRow tableRow17, @NonNull TableRow tableRow18,
                                 @NonNull TableRow tableRow2, @NonNull TableRow tableRow3, @NonNull TableRow tableRow4,
                                 @NonNull TableRow tableRow5, @NonNull TableRow tableRow6, @NonNull TableRow tableRow7,
                                 @NonNull TableRow tableRow8, @NonNull TextView textViewDummy5,
                                 @NonNull TextView textViewDummy6, @NonNull TextView textViewDummy7,
                                 @NonNull TextView textViewDummy8, @NonNull TextView textViewHT01,
                                 @NonNull TextView textViewHT03, @NonNull TextView textViewHT04,
                                 @NonNull TextView textViewHT05, @NonNull TextView textViewHU01,
                                 @NonNull TextView textViewHU04, @NonNull TextView textViewHU05,
                                 @NonNull TextView textViewHV01, @NonNull TextView textViewHV03,
                                 @NonNull TextView textViewHV04, @NonNull TextView textViewHV05,
                                 @NonNull TextView textViewHV203, @NonNull TextView textViewLastAdjT,
                                 @NonNull TextView textViewLastAdjV, @NonNull TextView textViewLastCheckT,
                                 @NonNull TextView textViewLastCheckV) {
        // Each final field is assigned exactly once; the order of these assignments has no effect.
        this.rootView = rootView;
        this.buttonHCalib = buttonHCalib;
        this.buttonHTare = buttonHTare;
        this.linLay4 = linLay4;
        this.tableRow1 = tableRow1;
        this.tableRow17 = tableRow17;
        this.tableRow18 = tableRow18;
        this.tableRow2 = tableRow2;
        this.tableRow3 = tableRow3;
        this.tableRow4 = tableRow4;
        this.tableRow5 = tableRow5;
        this.tableRow6 = tableRow6;
        this.tableRow7 = tableRow7;
        this.tableRow8 = tableRow8;
        this.textViewDummy5 = textViewDummy5;
        this.textViewDummy6 = textViewDummy6;
        this.textViewDummy7 = textViewDummy7;
        this.textViewDummy8 = textViewDummy8;
        this.textViewHT01 = textViewHT01;
        this.textViewHT03 = textViewHT03;
        this.textViewHT04 = textViewHT04;
        this.textViewHT05 = textViewHT05;
        this.textViewHU01 = textViewHU01;
        this.textViewHU04 = textViewHU04;
        this.textViewHU05 = textViewHU05;
        this.textViewHV01 = textViewHV01;
        this.textViewHV03 = textViewHV03;
        this.textViewHV04 = textViewHV04;
        this.textViewHV05 = textViewHV05;
        this.textViewHV203 = textViewHV203;
        this.textViewLastAdjT = textViewLastAdjT;
        this.textViewLastAdjV = textViewLastAdjV;
        this.textViewLastCheckT = textViewLastCheckT;
        this.textViewLastCheckV = textViewLastCheckV;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        // Returns the view bind received, after its cast to RelativeLayout.
        return rootView;
    }

    @NonNull
    public static ActivityCheckBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and attachToParent false, so the root is created detached and
        // without layout params derived from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCheckBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false here on purpose: with true, LayoutInflater would return the parent
        // rather than the layout root, and bind must receive the layout root. Passing the parent
        // still lets it build layout params for the root.
        View root = inflater.inflate(R.layout.activity_check, parent, false);
        if (attachToParent) {
            // The root is attached by hand. A true attachToParent together with a null parent
            // throws NullPointerException at this call.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on any inflated activity_check view, not only one created by inflate. Lookups search
     * the root's descendants; the root's own id is never matched.
     */
    @NonNull
    public static ActivityCheckBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            // id is assigned before each lookup, so after a break it still holds the id of the
            // first view that came back null.
            id = R.id.buttonHCalib;
            Button buttonHCalib = ViewBindings.findChildViewById(rootView, id);
            if (buttonHCalib == null) {
                break missingId;
            }

            id = R.id.buttonHTare;
            Button buttonHTare = ViewBindings.findChildViewById(rootView, id);
            if (buttonHTare == null) {
                break missingId;
            }

            id = R.id.linLay4;
            LinearLayout linLay4 = ViewBindings.findChildViewById(rootView, id);
            if (linLay4 == null) {
                break missingId;
            }

            // tableRow1 is followed by tableRow17 and tableRow18, not tableRow2, because the
            // numbers are compared as text. A layout missing both tableRow18 and tableRow2
            // therefore reports tableRow18.
            id = R.id.tableRow1;
            TableRow tableRow1 = ViewBindings.findChildViewById(rootView, id);
            if (tableRow1 == null) {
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

            id = R.id.tableRow8;
            TableRow tableRow8 = ViewBindings.findChildViewById(rootView, id);
            if (tableRow8 == null) {
                break missingId;
            }

            id = R.id.textViewDummy5;
            TextView textViewDummy5 = ViewBindings.findChildViewById(rootView, id);
            if (textViewDummy5 == null) {
                break missingId;
            }

            id = R.id.textViewDummy6;
            TextView textViewDummy6 = ViewBindings.findChildViewById(rootView, id);
            if (textViewDummy6 == null) {
                break missingId;
            }

            id = R.id.textViewDummy7;
            TextView textViewDummy7 = ViewBindings.findChildViewById(rootView, id);
            if (textViewDummy7 == null) {
                break missingId;
            }

            id = R.id.textViewDummy8;
            TextView textViewDummy8 = ViewBindings.findChildViewById(rootView, id);
            if (textViewDummy8 == null) {
                break missingId;
            }

            id = R.id.textViewHT01;
            TextView textViewHT01 = ViewBindings.findChildViewById(rootView, id);
            if (textViewHT01 == null) {
                break missingId;
            }

            id = R.id.textViewHT03;
            TextView textViewHT03 = ViewBindings.findChildViewById(rootView, id);
            if (textViewHT03 == null) {
                break missingId;
            }

            id = R.id.textViewHT04;
            TextView textViewHT04 = ViewBindings.findChildViewById(rootView, id);
            if (textViewHT04 == null) {
                break missingId;
            }

            id = R.id.textViewHT05;
            TextView textViewHT05 = ViewBindings.findChildViewById(rootView, id);
            if (textViewHT05 == null) {
                break missingId;
            }

            id = R.id.textViewHU01;
            TextView textViewHU01 = ViewBindings.findChildViewById(rootView, id);
            if (textViewHU01 == null) {
                break missingId;
            }

            id = R.id.textViewHU04;
            TextView textViewHU04 = ViewBindings.findChildViewById(rootView, id);
            if (textViewHU04 == null) {
                break missingId;
            }

            id = R.id.textViewHU05;
            TextView textViewHU05 = ViewBindings.findChildViewById(rootView, id);
            if (textViewHU05 == null) {
                break missingId;
            }

            id = R.id.textViewHV01;
            TextView textViewHV01 = ViewBindings.findChildViewById(rootView, id);
            if (textViewHV01 == null) {
                break missingId;
            }

            id = R.id.textViewHV03;
            TextView textViewHV03 = ViewBindings.findChildViewById(rootView, id);
            if (textViewHV03 == null) {
                break missingId;
            }

            id = R.id.textViewHV04;
            TextView textViewHV04 = ViewBindings.findChildViewById(rootView, id);
            if (textViewHV04 == null) {
                break missingId;
            }

            id = R.id.textViewHV05;
            TextView textViewHV05 = ViewBindings.findChildViewById(rootView, id);
            if (textViewHV05 == null) {
                break missingId;
            }

            id = R.id.textViewHV203;
            TextView textViewHV203 = ViewBindings.findChildViewById(rootView, id);
            if (textViewHV203 == null) {
                break missingId;
            }

            // The four textViewLast lookups come last in the chain, so a missing one is reported
            // only when every earlier view is present.
            id = R.id.textViewLastAdjT;
            TextView textViewLastAdjT = ViewBindings.findChildViewById(rootView, id);
            if (textViewLastAdjT == null) {
                break missingId;
            }

            id = R.id.textViewLastAdjV;
            TextView textViewLastAdjV = ViewBindings.findChildViewById(rootView, id);
            if (textViewLastAdjV == null) {
                break missingId;
            }

            id = R.id.textViewLastCheckT;
            TextView textViewLastCheckT = ViewBindings.findChildViewById(rootView, id);
            if (textViewLastCheckT == null) {
                break missingId;
            }

            id = R.id.textViewLastCheckV;
            TextView textViewLastCheckV = ViewBindings.findChildViewById(rootView, id);
            if (textViewLastCheckV == null) {
                break missingId;
            }

            // The cast runs only after all lookups succeed, so a root that is not a RelativeLayout
            // fails with ClassCastException rather than with the missing-view message.
            return new ActivityCheckBinding((RelativeLayout) rootView, buttonHCalib, buttonHTare,
                    linLay4, tableRow1, tableRow17, tableRow18, tableRow2, tableRow3, tableRow4,
                    tableRow5, tableRow6, tableRow7, tableRow8, textViewDummy5, textViewDummy6,
                    textViewDummy7, textViewDummy8, textViewHT01, textViewHT03, textViewHT04,
                    textViewHT05, textViewHU01, textViewHU04, textViewHU05, textViewHV01,
                    textViewHV03, textViewHV04, textViewHV05, textViewHV203, textViewLastAdjT,
                    textViewLastAdjV, textViewLastCheckT, textViewLastCheckV);
        }
        // Reached only by a break out of the block. getResourceName returns "package:type/entry",
        // so a missing tableRow17 reads "Missing required view with ID:
        // eu.pelnerix.smartloadcell:id/tableRow17".
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null guarantees callers never receive a binding with unset
        // fields.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
