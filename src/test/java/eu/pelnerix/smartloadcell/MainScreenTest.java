/*
 * Builds MainActivity without a cell and checks that its layout comes up: the drawer, a mode
 * spinner with four entries, a visible start button, a value view, the first max row and a showing
 * action bar. It also checks layout order: the top of the graph must be at or below the bottom
 * edge of the action bar container, so the bar does not cover it.
 */
package eu.pelnerix.smartloadcell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import com.jjoe64.graphview.GraphView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import eu.pelnerix.smartloadcell.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void mainScreenOpensWithItsViews() {
        // setup takes the activity through create, start and resume, so its views are laid out.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.nav_view));
        Spinner mode = activity.findViewById(R.id.spMainMode);
        assertEquals(4, mode.getCount());
        assertTrue(activity.findViewById(R.id.mainStartButton).getVisibility() == View.VISIBLE);
        assertNotNull(activity.findViewById(R.id.textViewMainV04));
        assertNotNull(activity.findViewById(R.id.mainMax1Row));
        assertTrue(activity.getSupportActionBar().isShowing());
        // getLocationOnScreen fills x and y; index 1 is the top edge, compared with the bar's top
        // plus its height.
        int[] bar = new int[2], graph = new int[2];
        View actionBar = activity.findViewById(androidx.appcompat.R.id.action_bar_container);
        actionBar.getLocationOnScreen(bar);
        activity.findViewById(R.id.drawView1).getLocationOnScreen(graph);
        assertTrue(graph[1] >= bar[1] + actionBar.getHeight());
    }
}
