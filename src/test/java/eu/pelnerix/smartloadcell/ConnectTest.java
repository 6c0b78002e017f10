/*
 * Connects MainActivity to a LoadCell built by Host, once over classic SPP and once over BLE,
 * through one shared helper. The helper stores settings for the cell, sets a load and clicks the
 * Connect menu item. It then polls for up to 5 s each for the connected flag and for the shown
 * value, checks the state label, and checks that the cell received the expected greeting. Last, it
 * changes the load to prove the display follows it.
 */
package eu.pelnerix.smartloadcell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import eu.pelnerix.smartloadcell.activities.MainActivity;
import eu.pelnerix.smartloadcell.standin.LoadCell;

/** GUIDE jobs 2 and 3: connect to the stored cell over SPP and over BLE, live values shown. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    @Test
    public void connectsOverSpp() {
        connect(Host.classicCell(RuntimeEnvironment.getApplication()), "@T:");
    }

    @Test
    public void connectsOverBle() {
        connect(Host.bleCell(RuntimeEnvironment.getApplication()), "@!Rn:");
    }

    /**
     * The greeting differs per transport and is matched with contains, so it may sit anywhere in
     * what the cell received.
     */
    private void connect(LoadCell cell, String hello) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Host.store(controller, Host.settings(cell));
        // The load is set before connecting so that the first value read is already 250, shown as
        // "250.0".
        cell.load(0, 250);

        assertTrue(shadowOf(main).clickMenuItem(R.id.action1_connect));
        assertTrue("connected", Host.until(() -> main._isConnected, 5000));
        TextView value = main.findViewById(R.id.textViewMainV06);
        assertTrue("live value, shown " + value.getText(), Host.until(() -> "250.0".contentEquals(value.getText()), 5000));
        assertEquals(main.getString(R.string.state_connected), ((TextView) main.findViewById(R.id.tvID)).getText().toString());
        assertTrue(cell.received().contains(hello));

        // A negative load checks that the display follows changes and keeps the sign.
        cell.load(0, -100);
        assertTrue("follows the load, shown " + value.getText(), Host.until(() -> "-100.0".contentEquals(value.getText()), 5000));
    }
}
