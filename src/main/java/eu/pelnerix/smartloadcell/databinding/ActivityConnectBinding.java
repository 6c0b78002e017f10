/*
 * Gives typed access to the single ListView in the activity_connect layout. inflate creates the
 * layout and passes its root to bind, which returns a binding only when listView1 is present
 * beneath the root. Otherwise bind throws NullPointerException naming that id.
 */
package eu.pelnerix.smartloadcell.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eu.pelnerix.smartloadcell.R;

public final class ActivityConnectBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    /**
     * The only required child; bind cannot produce an instance without it.
     */
    @NonNull
    public final ListView listView1;

    private ActivityConnectBinding(@NonNull RelativeLayout rootView, @NonNull ListView listView1) {
        this.rootView = rootView;
        this.listView1 = listView1;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityConnectBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityConnectBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached so the layout root, not the parent, is returned and passed to bind; a
        // true attachToParent then needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_connect, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityConnectBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            // The lookup searches beneath the root, so the root's own id never satisfies it.
            id = R.id.listView1;
            ListView listView1 = ViewBindings.findChildViewById(rootView, id);
            if (listView1 == null) {
                break missingId;
            }

            // The cast runs after the lookup, so a non-RelativeLayout root throws
            // ClassCastException.
            return new ActivityConnectBinding((RelativeLayout) rootView, listView1);
        }
        // Only reached by a break. The message ends in "eu.pelnerix.smartloadcell:id/listView1".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
