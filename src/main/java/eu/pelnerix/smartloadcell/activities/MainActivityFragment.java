/*
 * Fragment that only inflates fragment_main_2023 into its container without attaching it, since
 * the fragment manager adds the returned view itself.
 */
package eu.pelnerix.smartloadcell.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import eu.pelnerix.smartloadcell.R;

public class MainActivityFragment extends Fragment {
    public MainActivityFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_2023, container, false);

    }
}
