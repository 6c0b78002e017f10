/*
 * Gives typed, non-null access to the views of the activity_comment layout: one button, two check
 * boxes, an edit field and a text view. inflate creates the layout and hands its root to bind,
 * which looks up each id in turn. bind builds the binding only when all five are present and
 * otherwise throws NullPointerException naming the first missing id.
 */
package eu.pelnerix.smartloadcell.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eu.pelnerix.smartloadcell.R;

/**
 * Instances come only from bind, since the constructor is private.
 */
public final class ActivityCommentBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final Button buttonComOk;

    /**
     * The binding exposes the widgets themselves; checked state and entered text live in the views
     * and are not copied into it.
     */
    @NonNull
    public final CheckBox checkBoxComAutoI;

    @NonNull
    public final CheckBox checkBoxComCheck;

    @NonNull
    public final EditText editTextCom1;

    @NonNull
    public final TextView textViewCom1;

    /**
     * Only stores the references that bind has already checked for null.
     */
    private ActivityCommentBinding(@NonNull RelativeLayout rootView, @NonNull Button buttonComOk,
                                   @NonNull CheckBox checkBoxComAutoI, @NonNull CheckBox checkBoxComCheck,
                                   @NonNull EditText editTextCom1, @NonNull TextView textViewCom1) {
        this.rootView = rootView;
        this.buttonComOk = buttonComOk;
        this.checkBoxComAutoI = checkBoxComAutoI;
        this.checkBoxComCheck = checkBoxComCheck;
        this.editTextCom1 = editTextCom1;
        this.textViewCom1 = textViewCom1;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityCommentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCommentBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached so the call returns the layout root, which bind needs; with
        // attachToRoot true it would return the parent instead.
        View root = inflater.inflate(R.layout.activity_comment, parent, false);
        if (attachToParent) {
            // A true attachToParent requires a non-null parent; with null this call throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityCommentBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            // id is updated before each lookup so a break leaves the failing view's id behind.
            // Lookups run in string order of the names, so buttonComOk is reported before the
            // others.
            id = R.id.buttonComOk;
            Button buttonComOk = ViewBindings.findChildViewById(rootView, id);
            if (buttonComOk == null) {
                break missingId;
            }

            id = R.id.checkBoxComAutoI;
            CheckBox checkBoxComAutoI = ViewBindings.findChildViewById(rootView, id);
            if (checkBoxComAutoI == null) {
                break missingId;
            }

            id = R.id.checkBoxComCheck;
            CheckBox checkBoxComCheck = ViewBindings.findChildViewById(rootView, id);
            if (checkBoxComCheck == null) {
                break missingId;
            }

            id = R.id.editTextCom1;
            EditText editTextCom1 = ViewBindings.findChildViewById(rootView, id);
            if (editTextCom1 == null) {
                break missingId;
            }

            id = R.id.textViewCom1;
            TextView textViewCom1 = ViewBindings.findChildViewById(rootView, id);
            if (textViewCom1 == null) {
                break missingId;
            }

            // The cast follows every lookup, so a root of another class fails with
            // ClassCastException, not the missing-view message.
            return new ActivityCommentBinding((RelativeLayout) rootView, buttonComOk, checkBoxComAutoI,
                    checkBoxComCheck, editTextCom1, textViewCom1);
        }
        // Only reached by a break. The message ends in a name such as
        // "eu.pelnerix.smartloadcell:id/editTextCom1".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
