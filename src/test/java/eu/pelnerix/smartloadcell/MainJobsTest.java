/*
 * Drives MainActivity under Robolectric as a user would, with a LoadCell object answering its
 * commands and taking loads, and checks the screen, the commands the cell received and the rows
 * read back through MeasurementDbMapper. Every test begins with connect, which stores cell
 * settings through Host, connects from the menu and waits until a load of 1 and then 0 shows live,
 * so later steps start on a working link with the cell unloaded. The fields cell and main are set
 * by connect and used by every helper. Samples reach the screen asynchronously, so checks wait
 * through Host.until with a timeout, and click, pickMode and pressBack idle the looper briefly so
 * posted UI work runs before the next assertion.
 */
package eu.pelnerix.smartloadcell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.BaseSeries;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Consumer;

import eu.pelnerix.smartloadcell.activities.MainActivity;
import eu.pelnerix.smartloadcell.activities.itemComActivity;
import eu.pelnerix.smartloadcell.connection.ConnectedThread;
import eu.pelnerix.smartloadcell.model.Measurement;
import eu.pelnerix.smartloadcell.model.MeasurementMode;
import eu.pelnerix.smartloadcell.model.SavedChannel;
import eu.pelnerix.smartloadcell.repository.MeasurementDbMapper;
import eu.pelnerix.smartloadcell.standin.LoadCell;
import eu.pelnerix.smartloadcell.utils.CellSettings;

/** GUIDE jobs 4, 5, 7-11 and 15 on the main screen, driven as a user does, the stand-in cell answering. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    /**
     * Set by connect; tests load it to change the readings and check what reached it through
     * measuring, last, received and raw.
     */
    private LoadCell cell;
    /**
     * Returned by Host.connect; assertions read its public fields such as lastX, rowid,
     * _isConnected and stop_f directly.
     */
    private MainActivity main;

    /**
     * Static state such as MainActivity.tare_f outlives an activity, so it is reset before each
     * test, with the two comment flags named as well because these tests use the comment screen.
     */
    @Before
    public void freshStatics() throws Exception {
        Host.freshStatics("saveComment_f", "autoIndexing_f");
    }

    // ---- the jobs ----

    @Test
    public void disconnectFromTheMenu() throws Exception {
        // Asks to disconnect and confirms, then reconnects to check that the first GATT client was
        // closed and that closing the socket's input ends the reader thread.
        connect(Host.classicCell(RuntimeEnvironment.getApplication()), s -> {});
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action1_disconnect));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Disconnect?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Disconnecting completes asynchronously, so the test waits up to 5 s before checking the
        // state text and that the drawer no longer has the action6_off item.
        assertTrue("disconnected", Host.until(() -> !main._isConnected, 5000));
        assertEquals(main.getString(R.string.state_disconnected), text(R.id.tvID));
        assertNull(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.action6_off));

        BluetoothGatt first = main.mBluetoothGatt1;                 // connected again: the first link's GATT client is closed
        assertTrue(shadowOf(main).clickMenuItem(R.id.action1_connect));
        assertTrue("connected again", Host.until(() -> main._isConnected, 5000));
        assertTrue(shadowOf(first).isClosed());
        ConnectedThread reader = main.ctTh;                         // the cell closes its end: the reader ends
        // Closing the input feeder of the RFCOMM socket for SPP_UUID gives the reader end of
        // stream, after which its thread must return within 2 s.
        shadowOf(Host.device().createRfcommSocketToServiceRecord(MainActivity.SPP_UUID)).getInputStreamFeeder().close();
        assertTrue("reader ended", Host.until(() -> !reader.isAlive(), 2000));
    }

    @Test
    public void startAndStopAMeasurement() {
        connect(Host.classicCell(RuntimeEnvironment.getApplication()), s -> {});
        // The state text shows run as soon as the click is handled, but the cell reports measuring
        // only once the start command has reached it, hence the wait.
        click(R.id.mainStartButton);
        assertEquals(main.getString(R.string.run), text(R.id.tvID));
        assertTrue("@T:1 sent", Host.until(() -> cell.measuring, 2000));
        // The spinner stays disabled for the whole run, so the mode cannot change while data is
        // being recorded.
        assertFalse("mode locked while running", main.findViewById(R.id.spMainMode).isEnabled());

        // With a steady 250 on channel 0, lastX above 10 means more than ten graph points, and the
        // first series' highest Y must equal the load.
        cell.load(0, 250);
        assertTrue("the graph records", Host.until(() -> main.lastX > 10, 5000));
        assertEquals(250, graph().getSeries().get(0).getHighestValueY(), 0.01);

        click(R.id.mainStartButton);
        assertEquals(main.getString(R.string.stop), text(R.id.tvID));
        assertTrue(main.findViewById(R.id.spMainMode).isEnabled());
        // The point count is taken before idling 300 ms; an unchanged lastX shows that Stop ended
        // recording.
        int recorded = main.lastX;
        Host.idleFor(300);
        assertEquals("nothing recorded after Stop", recorded, main.lastX);
    }

    @Test
    public void changeTheModeOverBle() {
        connect(Host.bleCell(RuntimeEnvironment.getApplication()), s -> {});
        View max2Row = main.findViewById(R.id.mainMax2Row);
        // Only Double Peaks shows the second max row, so it is hidden in the mode set at connect.
        assertEquals(View.INVISIBLE, max2Row.getVisibility());

        // Over BLE the mode goes out as @|TM: and the number; picking 2 must also show the second
        // max row and relabel the first as main_max1.
        pickMode(2);        // Double Peaks
        assertTrue("@|TM:2 sent", Host.until(() -> "@|TM:2".equals(cell.last("@|TM:")), 3000));
        assertEquals("Double Peaks", main.getMainSettings().mode);
        assertEquals(View.VISIBLE, max2Row.getVisibility());
        assertEquals(main.getString(R.string.main_max1), text(R.id.textViewMT04));

        // Back to Single Peak hides the row again and restores the main_max label.
        pickMode(1);        // Single Peak
        assertTrue("@|TM:1 sent", Host.until(() -> "@|TM:1".equals(cell.last("@|TM:")), 3000));
        assertEquals(View.INVISIBLE, max2Row.getVisibility());
        assertEquals(main.getString(R.string.main_max), text(R.id.textViewMT04));
    }

    @Test
    public void tareZeroesTheValues() {
        connect(Host.classicCell(RuntimeEnvironment.getApplication()), s -> {});
        cell.load(0, 40);
        // Waiting for 40.0 makes sure the tare works on a nonzero reading.
        assertTrue(Host.until(() -> "40.0".equals(text(R.id.textViewMainV06)), 5000));

        click(R.id.btnTare);
        // Over the classic link the new zero goes out as #<E: and the value; substring(4) strips
        // that prefix, and the value must match the cell's raw reading within 0.5.
        assertTrue("averaged zero sent", Host.until(() -> cell.last("#<E:") != null, 5000));
        assertEquals(cell.raw(0), Float.parseFloat(cell.last("#<E:").substring(4)), 0.5);     // raw minus the zeros' midpoint (100, -100)
        // The static tare_f must be cleared once the zero has been sent.
        assertFalse(MainActivity.tare_f);
        assertTrue("starts from zero, shown " + text(R.id.textViewMainV06),
                Host.until(() -> "0.0".equals(text(R.id.textViewMainV06)), 5000));
        cell.load(0, 140);      // 100 N more; the tared zero sits mid dead band (raw -100..100 = 2.5 N)
        // After 100 N more, the display must read within 2.5 N of 100, the width of the dead band
        // the tared zero sits in.
        assertTrue("shown " + text(R.id.textViewMainV06), Host.until(() -> Math.abs(value(R.id.textViewMainV06) - 100) <= 2.5, 5000));
    }

    @Test
    public void saveAMeasurement() {
        // The values set under D and K before connecting come back from the saved channel as
        // getCalDate and getSetDate.
        Host.classicCell(RuntimeEnvironment.getApplication()).set("D", "2024.05.06").set("K", "2024.01.02");
        connect(Host.cell(), s -> {});
        record(250);
        click(R.id.btnSv);

        // rowid holds the id of the row just written, and the toast quotes it.
        long id = main.rowid;
        assertTrue(id > 0);
        assertEquals("Measurement " + id + " saved", ShadowToast.getTextOfLatestToast());
        Measurement m = MeasurementDbMapper.getInstance().getSavedMeasurement(id);
        assertEquals(MeasurementMode.CONTINUOUS, m.getMode());
        assertEquals(Host.NAME, m.getDevice());
        SavedChannel ch = m.getChannels().get(0);
        assertEquals("N", ch.getUnit());
        assertEquals("2024.05.06", ch.getCalDate());
        assertEquals("2024.01.02", ch.getSetDate());
        assertEquals(250, ch.getMax1(), 0.01);
        // More than ten samples were stored, the array length equals getDataNumber, and the last
        // sample is the held load.
        assertTrue(ch.getDataNumber() > 10);
        assertEquals(ch.getDataNumber(), ch.getMeasuredData().length);
        assertEquals(250, ch.getMeasuredData()[ch.getDataNumber() - 1], 0.01);
    }

    @Test
    public void commentIsKeptAndIndexed() {
        connect(Host.classicCell(RuntimeEnvironment.getApplication()), s -> {});
        // The comment button starts itemComActivity by intent; Robolectric does not launch it, so
        // the test builds it from the captured intent and hands its result back to main itself.
        click(R.id.btnCom);
        Intent asked = shadowOf(main).getNextStartedActivity();
        assertEquals(itemComActivity.class.getName(), asked.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(itemComActivity.class, asked).setup().get();
        assertEquals(main.getString(R.string.main_com), ((TextView) editor.findViewById(R.id.textViewCom1)).getText().toString());
        ((EditText) editor.findViewById(R.id.editTextCom1)).setText("Bolt");
        // Ticking keep and auto-index makes the text outlive a measurement and adds a running
        // number to each save.
        editor.findViewById(R.id.checkBoxComCheck).performClick();
        editor.findViewById(R.id.checkBoxComAutoI).performClick();
        editor.findViewById(R.id.buttonComOk).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(main).receiveResult(asked, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        record(100);
        click(R.id.btnSv);
        long first = main.rowid;
        record(120);        // a new measurement: the comment stays
        click(R.id.btnSv);
        // The index counts the saves made under the same text: Bolt 1, then Bolt 2.
        assertEquals("Bolt 1", MeasurementDbMapper.getInstance().getSavedMeasurement(first).getComment());
        assertEquals("Bolt 2", MeasurementDbMapper.getInstance().getSavedMeasurement(main.rowid).getComment());
    }

    @Test
    public void clearResetsValuesAndGraph() {
        connect(Host.classicCell(RuntimeEnvironment.getApplication()), s -> {});
        record(250);
        assertEquals("250.0", text(R.id.textViewMainV04));
        // Unloading brings the live value to 0.0 while the max still shows 250, so the clear is
        // seen to reset the max as well.
        cell.load(0, 0);
        assertTrue(Host.until(() -> "0.0".equals(text(R.id.textViewMainV06)), 5000));

        // Clear zeroes the max and live values and lastX, and empties the first graph series.
        click(R.id.btnClr);
        Host.idleFor(200);
        assertEquals("0.0", text(R.id.textViewMainV04));
        assertEquals("0.0", text(R.id.textViewMainV06));
        assertEquals(0, main.lastX);
        assertTrue(((BaseSeries<?>) graph().getSeries().get(0)).isEmpty());
    }

    @Test
    public void backIsRefusedWhileConnected() {
        connect(Host.classicCell(RuntimeEnvironment.getApplication()), s -> {});
        // Back is refused with a custom toast whose text lives in textViewT1 of the toast's view,
        // so it is read from there.
        pressBack();
        assertFalse(main.isFinishing());
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals(main.getString(R.string.msg_disconnect_first), ((TextView) toast.findViewById(R.id.textViewT1)).getText().toString());
    }

    // ---- the rules these jobs rest on ----

    @Test
    public void bleCarriesStartStopAndTareInItsOwnForm() {
        connect(Host.bleCell(RuntimeEnvironment.getApplication()), s -> {});
        // Over BLE, start and stop go out as @!Rn:1 and @!Sp:1; the test sees them through the
        // cell's measuring flag.
        click(R.id.mainStartButton);
        assertTrue("@!Rn:1", Host.until(() -> cell.measuring, 3000));
        click(R.id.mainStartButton);
        assertTrue("@!Sp:1", Host.until(() -> !cell.measuring, 3000));

        cell.load(0, 40);
        assertTrue(Host.until(() -> "40.0".equals(text(R.id.textViewMainV06)), 5000));
        click(R.id.btnTare);
        // The BLE zero prefix @<Ta: is five characters long, hence substring(5).
        assertTrue("zero sent", Host.until(() -> cell.last("@<Ta:") != null, 5000));
        assertEquals(cell.raw(0), Float.parseFloat(cell.last("@<Ta:").substring(5)), 0.5);
        List<String> sent = cell.received();
        // In the received list, the command just before the last zero must be the stop, so taring
        // halts the cell before it writes the zero.
        assertEquals("tare stops the cell first", "@!Sp:1", sent.get(sent.indexOf(cell.last("@<Ta:")) - 1));
        assertTrue(Host.until(() -> "0.0".equals(text(R.id.textViewMainV06)), 5000));
    }

    @Test
    public void sppModeNumbersRowAndStoredMode() {
        connect(Host.classicCell(RuntimeEnvironment.getApplication()), s -> {});
        View max2Row = main.findViewById(R.id.mainMax2Row);
        String[] modes = {"Continuous", "Single Peak", "Double Peaks", "Multiple Peaks"};
        // Each pick changes the spinner position and ends on Multiple Peaks; each must reach the
        // cell as #|M: and the number, and only position 2 shows the second max row.
        for (int n : new int[]{3, 1, 2, 0, 3}) {
            pickMode(n);
            int sent = n;
            assertTrue(modes[n], Host.until(() -> ("#|M:" + sent).equals(cell.last("#|M:")), 3000));
            assertEquals(modes[n], n == 2 ? View.VISIBLE : View.INVISIBLE, max2Row.getVisibility());
        }
        // In Multiple Peaks the x axis takes the multiple_x_unit title.
        assertEquals(main.getString(R.string.multiple_x_unit), graph().getGridLabelRenderer().getHorizontalAxisTitle());
        click(R.id.btnClr);     // reloads the stored settings
        assertEquals("Multiple Peaks", main.getMainSettings().mode);
        assertEquals(3, ((Spinner) main.findViewById(R.id.spMainMode)).getSelectedItemPosition());
    }

    @Test
    public void tareAveragesBothChannelsStopsTheRunAndIsKept() {
        // The value set under H is the channel count, as ModesTest.open passes it, so this cell
        // has two channels.
        Host.classicCell(RuntimeEnvironment.getApplication()).set("H", 2);
        connect(Host.cell(), s -> {});
        // Channel 2's live value shows in textViewMainV206; waiting for its -20.0 means both
        // channels are live.
        cell.load(0, 40).load(1, -20);
        assertTrue(Host.until(() -> "-20.0".equals(text(R.id.textViewMainV206)), 5000));
        // A run is started before the tare so that the tare can be seen to stop it.
        click(R.id.mainStartButton);

        click(R.id.btnTare);
        // After waiting for channel 2's zero, #>E:, both zeros are checked against each channel's
        // raw reading.
        assertTrue("zeros sent", Host.until(() -> cell.last("#>E:") != null, 5000));
        assertEquals(cell.raw(0), Float.parseFloat(cell.last("#<E:").substring(4)), 0.5);
        assertEquals(cell.raw(1), Float.parseFloat(cell.last("#>E:").substring(4)), 0.5);
        assertEquals("tare stops the run", main.getString(R.string.stop), text(R.id.tvID));
        assertTrue(Host.until(() -> "0.0".equals(text(R.id.textViewMainV06)) && "0.0".equals(text(R.id.textViewMainV206)), 5000));

        click(R.id.btnClr);     // reloads the stored settings: the zeros were kept
        Host.idleFor(500);
        assertEquals("0.0", text(R.id.textViewMainV06));
        assertEquals("0.0", text(R.id.textViewMainV206));
    }

    @Test
    public void saveStoresBothChannelsAndThePeaksOfItsMode() {
        Host.classicCell(RuntimeEnvironment.getApplication()).set("H", 2);
        // Double Peaks with tmo at 10, so the wait for the second peak does not end the run during
        // this test.
        connect(Host.cell(), s -> { s.mode = "Double Peaks"; s.tmo = 10f; });
        click(R.id.mainStartButton);
        peak(100, 50);
        // After the first peak the run waits; the second peak ends it without a click.
        assertTrue(Host.until(() -> main.getString(R.string.wait).equals(text(R.id.tvID)), 3000));
        peak(200, 80);
        assertTrue("ends after the second peak", Host.until(() -> main.getString(R.string.stop).equals(text(R.id.tvID)), 3000));
        click(R.id.btnSv);
        Measurement m = MeasurementDbMapper.getInstance().getSavedMeasurement(main.rowid);
        assertEquals(MeasurementMode.DOUBLE_PEAKS, m.getMode());
        assertEquals(2, m.getNumberOfChannels());
        SavedChannel ch1 = m.getChannels().get(0), ch2 = m.getChannels().get(1);
        assertEquals(100, ch1.getMax1(), 0.01);
        assertEquals(200, ch1.getMax2(), 0.01);
        assertEquals(50, ch2.getMax1(), 0.01);
        assertEquals(80, ch2.getMax2(), 0.01);
        assertEquals("N", ch2.getUnit());
        assertEquals(ch1.getDataNumber(), ch2.getDataNumber());
        assertEquals(ch2.getDataNumber(), ch2.getMeasuredData().length);

        click(R.id.mainStartButton);        // a new run with one peak, stopped by hand: no second peak of the last run
        peak(150, 60);
        click(R.id.mainStartButton);
        click(R.id.btnSv);
        ch1 = MeasurementDbMapper.getInstance().getSavedMeasurement(main.rowid).getChannels().get(0);
        assertEquals(150, ch1.getMax1(), 0.01);
        // max2 is 0: the second peak of the previous run is not carried into this save.
        assertEquals(0, ch1.getMax2(), 0.01);

        pickMode(3);        // Multiple Peaks: the largest peak is stored, not the last
        click(R.id.mainStartButton);
        peak(150, 0);
        peak(100, 0);
        click(R.id.mainStartButton);
        click(R.id.btnSv);
        assertEquals(150, MeasurementDbMapper.getInstance().getSavedMeasurement(main.rowid).getChannels().get(0).getMax1(), 0.01);
    }

    @Test
    public void commentRulesWithoutKeepAndOnNewText() {
        connect(Host.classicCell(RuntimeEnvironment.getApplication()), s -> {});
        record(100);
        // Text A with neither box ticked is used for the next save only.
        comment("A", false, false);
        click(R.id.btnSv);
        assertEquals("A", MeasurementDbMapper.getInstance().getSavedMeasurement(main.rowid).getComment());
        record(100);        // not kept: a new measurement drops it
        click(R.id.btnSv);
        assertEquals("", MeasurementDbMapper.getInstance().getSavedMeasurement(main.rowid).getComment());

        comment("B", true, true);
        record(100);
        click(R.id.btnSv);
        comment("C", true, true);       // new text: the index starts again
        click(R.id.btnSv);
        // New text restarts the index, so the first save under C is C 1 although B had already
        // been numbered.
        assertEquals("C 1", MeasurementDbMapper.getInstance().getSavedMeasurement(main.rowid).getComment());
    }

    @Test
    public void runsEndOnClearAndOnLinkLossThenBackIsAllowed() {
        // With isDisplayedDevice set, Clear during a run sends @P:1, which stops the cell.
        connect(Host.classicCell(RuntimeEnvironment.getApplication()), s -> s.isDisplayedDevice = true);
        click(R.id.mainStartButton);
        assertTrue(Host.until(() -> cell.measuring, 2000));
        click(R.id.btnClr);
        assertEquals(main.getString(R.string.stop), text(R.id.tvID));
        assertTrue("@P:1 to a displayed device", Host.until(() -> !cell.measuring, 2000));

        click(R.id.mainStartButton);
        assertEquals(main.getString(R.string.run), text(R.id.tvID));
        assertTrue(shadowOf(main).clickMenuItem(R.id.action1_disconnect));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.until(() -> !main._isConnected, 5000));
        // Losing the link mid-run sets stop_f and enables the mode spinner again.
        assertTrue("link loss stops the run", main.stop_f);
        assertTrue(main.findViewById(R.id.spMainMode).isEnabled());
        // Once disconnected, back is accepted and the activity finishes.
        pressBack();
        assertTrue(main.isFinishing());
    }

    // ---- helpers ----

    /** Two channels: holds a peak on them until it is shown live, then unloads. */
    private void peak(float ch1, float ch2) {
        // Loads both channels and waits until both live views show the peak (100f + "" gives
        // 100.0), then unloads and waits for 0.0 on both so the peak has ended before the next
        // step.
        cell.load(0, ch1).load(1, ch2);
        assertTrue("peak " + ch1, Host.until(() -> (ch1 + "").equals(text(R.id.textViewMainV06)) && (ch2 + "").equals(text(R.id.textViewMainV206)), 5000));
        cell.load(0, 0).load(1, 0);
        assertTrue(Host.until(() -> "0.0".equals(text(R.id.textViewMainV06)) && "0.0".equals(text(R.id.textViewMainV206)), 5000));
    }

    /** The comment screen: types text, sets its two boxes, OK; the result goes back to the main screen. */
    private void comment(String text, boolean keep, boolean autoIndex) {
        click(R.id.btnCom);
        Intent asked = shadowOf(main).getNextStartedActivity();
        Activity editor = Robolectric.buildActivity(itemComActivity.class, asked).setup().get();
        ((EditText) editor.findViewById(R.id.editTextCom1)).setText(text);
        CheckBox keepBox = editor.findViewById(R.id.checkBoxComCheck), indexBox = editor.findViewById(R.id.checkBoxComAutoI);
        // A box is clicked only when its state differs, since a choice made on an earlier visit
        // may already be ticked.
        if (keepBox.isChecked() != keep) keepBox.performClick();
        if (indexBox.isChecked() != autoIndex) indexBox.performClick();
        editor.findViewById(R.id.buttonComOk).performClick();
        // The editor's result code and intent are passed back as if Android had delivered them.
        shadowOf(main).receiveResult(asked, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** Stores the cell as Settings' OK does (settings changed by edit), connects from the menu, waits for live values. */
    private void connect(LoadCell c, Consumer<CellSettings> edit) {
        cell = c;
        // Host.connect applies edit to the settings before storing them and connecting.
        main = Host.connect(edit).get();
        // Loading 1 and then 0 and waiting for each means a value already on screen cannot pass
        // the check, and the cell starts the test unloaded.
        cell.load(0, 1);
        assertTrue("live values", Host.until(() -> "1.0".equals(text(R.id.textViewMainV06)), 5000));
        cell.load(0, 0);
        assertTrue("live values", Host.until(() -> "0.0".equals(text(R.id.textViewMainV06)), 5000));
    }

    /** Start, hold the load until it is recorded, stop. */
    private void record(float load) {
        click(R.id.mainStartButton);
        cell.load(0, load);
        // Waits for more than ten points and for the max display to equal the load (250 gives
        // 250.0) before stopping.
        assertTrue("recorded", Host.until(() -> main.lastX > 10 && (load + "").equals(text(R.id.textViewMainV04)), 5000));
        click(R.id.mainStartButton);
        Host.idleFor(50);
    }

    private void pressBack() {
        // Down and then up, as a real key press produces them.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.idleFor(50);
    }

    private void pickMode(int position) {
        Spinner mode = main.findViewById(R.id.spMainMode);
        // The selection listener runs through the looper, so the 100 ms idle lets the mode change
        // take effect and its command be queued.
        mode.setSelection(position);
        Host.idleFor(100);
    }

    private void click(int id) {
        // Each click idles 50 ms so the work it posted runs before the next assertion.
        main.findViewById(id).performClick();
        Host.idleFor(50);
    }

    private String text(int id) { return ((TextView) main.findViewById(id)).getText().toString(); }

    private float value(int id) { return Float.parseFloat(text(id)); }

    /**
     * The main screen's graph is the drawView1 view.
     */
    private GraphView graph() { return main.findViewById(R.id.drawView1); }
}
