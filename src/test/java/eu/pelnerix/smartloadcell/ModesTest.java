/*
 * Checks how MainActivity records in each measuring mode, with one and two channels, by loading
 * the LoadCell and reading the activity's mode data, value views, state text and saved rows. open
 * stores settings with a trigger of 50 on each used channel, connects, and sets channel 0 to 10,
 * below the trigger. load waits until the live view shows the new value, so each step has been
 * processed before the next one. start toggles the run without idling; the state is read from
 * tvID, the recorded samples come from _modeManager's channel data, and savedRow waits for
 * auto-saved rows to appear.
 */
package eu.pelnerix.smartloadcell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import eu.pelnerix.smartloadcell.activities.MainActivity;
import eu.pelnerix.smartloadcell.repository.MeasurementDbMapper;
import eu.pelnerix.smartloadcell.standin.LoadCell;
import eu.pelnerix.smartloadcell.utils.CellSettings;

/** GUIDE job 6: the four modes record by their rules, with one and two channels, and auto-save. Loads in N on a 500 N cell, trigger 50 N. */
@RunWith(RobolectricTestRunner.class)
public class ModesTest {
    private LoadCell cell;
    /**
     * Kept so that Host.store can give the running activity new settings in the middle of a test.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void freshDatabase() throws Exception {
        // Called with no extra names, only the defaults are reset, which includes a fresh database
        // since tests count rows from id 1.
        Host.freshStatics();
    }

    // ---- job 6: one test a mode and path ----

    @Test
    public void continuousRecordsEverySampleAboveTheTrigger() {
        open(1, "Continuous", s -> {});
        start();
        load(0, 30);            // below the trigger: not recorded
        load(0, 120);
        load(0, 0);             // below: recording pauses
        load(0, 80);            // the next crossing appends to the same list
        start();                // stop
        assertEquals("Stop", state());
        // Compared as sets: a held load gives several equal samples, so only the distinct values
        // are checked.
        assertEquals(new HashSet<>(Arrays.asList(120f, 80f)), new HashSet<>(data(0)));
        assertEquals("120.0", text(R.id.textViewMainV04));
    }

    @Test
    public void continuousWithTwoChannelsRecordsBothWhileEitherIsAbove() {
        open(2, "Continuous", s -> {});
        start();
        // open left channel 1 at 10, so channel 1's samples read 10 until it is loaded to 70.
        load(1, 120);           // channel 2 alone crosses its trigger (channel 1 at 10)
        load(0, 70);
        load(1, 0);             // channel 1 still above: goes on
        load(0, 0);
        start();
        // Channel 2's list holds 0 because recording went on while channel 1 stayed above its
        // trigger.
        assertEquals(new HashSet<>(Arrays.asList(10f, 70f)), new HashSet<>(data(0)));
        assertEquals(new HashSet<>(Arrays.asList(120f, 0f)), new HashSet<>(data(1)));
        // Both channels are recorded on the same samples, so their lists are the same length.
        assertEquals(data(0).size(), data(1).size());
        assertEquals("70.0", text(R.id.textViewMainV04));
        assertEquals("120.0", text(R.id.textViewMainV204));
    }

    @Test
    public void singlePeakStopsWhenTheLoadFallsAndAutoSaves() {
        // With autoSave, the end of the peak writes a row without a Save click.
        open(1, "Single Peak", s -> s.autoSave = true);
        start();
        load(0, 120);
        load(0, 200);
        load(0, 0);
        assertEquals("Stop", state());
        assertEquals("200.0", text(R.id.textViewMainV04));
        ContentValues row = lastRow();
        assertEquals("Measurement " + row.getAsString("_id") + " saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Single Peak", row.getAsString("mode"));
        assertEquals("200.0", row.getAsString("max1"));
        // data is stored as JSON text; json removes the spaces List.toString adds, so [120.0,
        // 200.0] becomes [120.0,200.0].
        assertEquals(json(data(0)), row.getAsString("data"));
        assertEquals(new HashSet<>(Arrays.asList(120f, 200f)), new HashSet<>(data(0)));
    }

    @Test
    public void singlePeakWithTwoChannelsFollowsTheSelectedChannel() {
        // With channel 2 selected, only its crossing starts and ends the run; channel 1 is
        // recorded alongside it.
        open(2, "Single Peak", s -> s.ch2Selected = true);
        start();
        load(0, 300);           // channel 1 is not the selected one
        assertTrue(data(0).isEmpty());
        load(1, 150);
        load(1, 0);
        assertEquals("Stop", state());
        // Channel 1's 300 is recorded only with channel 2's samples, once channel 2 has crossed.
        assertEquals(new HashSet<>(Arrays.asList(300f)), new HashSet<>(data(0)));
        assertEquals(new HashSet<>(Arrays.asList(150f)), new HashSet<>(data(1)));
        assertEquals("300.0", text(R.id.textViewMainV04));
        assertEquals("150.0", text(R.id.textViewMainV204));
    }

    @Test
    public void doublePeaksShowsTheSecondPeakInTheSecondMaxRow() {
        // tmo 5 gives the wait between peaks enough time for the second load to arrive.
        open(1, "Double Peaks", s -> s.tmo = 5f);
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainMax2Row).getVisibility());
        start();
        load(0, 150);
        load(0, 0);
        // Falling after the first peak puts the run into Wait; the second crossing returns it to
        // Run and the second fall ends it.
        assertEquals("Wait", state());
        load(0, 90);
        assertEquals("Run", state());
        load(0, 0);
        assertEquals("Stop", state());
        assertEquals("150.0", text(R.id.textViewMainV04));
        assertEquals("90.0", text(R.id.textViewMainV05));
        assertEquals(new HashSet<>(Arrays.asList(150f, 90f)), new HashSet<>(data(0)));
    }

    @Test
    public void doublePeaksWithTwoChannelsKeepsBothChannelsPeaks() {
        open(2, "Double Peaks", s -> s.tmo = 5f);
        start();
        load(1, 40);            // channel 2 follows, channel 1 drives
        load(0, 150);
        load(0, 0);
        assertEquals("Wait", state());
        load(1, 70);
        load(0, 90);
        load(0, 0);
        assertEquals("Stop", state());
        assertEquals("150.0", text(R.id.textViewMainV04));
        assertEquals("90.0", text(R.id.textViewMainV05));
        assertEquals("40.0", text(R.id.textViewMainV204));
        assertEquals("70.0", text(R.id.textViewMainV205));
    }

    @Test
    public void multiplePeaksCountsPeaksAndRecordsEachMaximum() {
        // In this mode each peak adds one sample, its maximum, and one graph point.
        open(1, "Multiple Peaks", s -> s.autoSave = true);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.mainMax2Row).getVisibility());
        start();
        for (float peak : new float[]{120, 200, 80}) {
            load(0, peak);
            load(0, 0);
        }
        assertEquals("Peak 2", state());           // numbered from 0
        assertEquals(Arrays.asList(120f, 200f, 80f), data(0));
        assertEquals("200.0", text(R.id.textViewMainV04));
        assertEquals(3, main.lastX);               // one graph point a peak
        start();                                   // it never stops on its own
        ContentValues row = savedRow();
        assertEquals("Multiple Peaks", row.getAsString("mode"));
        assertEquals("200.0", row.getAsString("max1"));
        assertEquals("[120.0,200.0,80.0]", row.getAsString("data"));
    }

    @Test
    public void multiplePeaksWithTwoChannelsCountsPeaksOnEither() {
        open(2, "Multiple Peaks", s -> {});
        start();
        load(0, 120);
        load(0, 0);
        load(1, 90);
        // A peak on either channel counts, so channel 2's 90 after channel 1's 120 is Peak 1.
        assertEquals("Peak 1", state());
        load(1, 0);
        load(0, 60);
        load(0, 0);
        assertEquals("Peak 2", state());
        // Three peaks give three samples on channel 0, one each.
        assertEquals(3, data(0).size());
        assertEquals("120.0", text(R.id.textViewMainV04));
        assertEquals("90.0", text(R.id.textViewMainV204));
    }

    // ---- the rules the modes rest on ----

    @Test
    public void triggerBandHasHysteresisAndTakesTheLoadsMagnitude() {
        open(1, "Continuous", s -> {});
        start();
        load(0, 49.5f);         // under the trigger: nothing
        load(0, -50);           // compression counts by its magnitude
        load(0, -49.5f);        // the band goes down to 50 - 0.2 % of 500 = 49
        load(0, 48.5f);
        load(0, 49.5f);         // has to reach the trigger again
        start();
        assertEquals(new HashSet<>(Arrays.asList(-50f, -49.5f)), new HashSet<>(data(0)));
        // The max view keeps the sign, -50.0, although the magnitude decided the trigger.
        assertEquals("-50.0", text(R.id.textViewMainV04));
    }

    @Test
    public void stopValueAndStopTimeEndTheRun() {
        // Stop mode 1 with stopOnTrigger 20: the run ends only when the load falls under 20, not
        // when it leaves the trigger band.
        open(1, "Single Peak", s -> { s.stopTriggerMode = 1; s.stopOnTrigger = 20f; });
        start();
        load(0, 120);
        load(0, 30);            // under the trigger band, above the stop value
        assertEquals("Run", state());
        load(0, 10);
        assertEquals("Stop", state());
        assertEquals(new HashSet<>(Arrays.asList(120f, 30f)), new HashSet<>(data(0)));

        // The same activity is switched to Continuous with stop mode 2 through Host.store, without
        // reconnecting.
        CellSettings s = settings(1, "Continuous");
        s.stopTriggerMode = 2;
        s.stopOn = 2f;          // s after the first crossing
        Host.store(controller, s);
        start();
        load(0, 120);
        load(0, 0);             // still recorded until the time is up
        assertEquals("Run", state());
        // Waits up to 4 s for a stop set 2 s after the first crossing.
        assertTrue("stops on its own", Host.until(() -> "Stop".equals(state()), 4000));
        assertEquals(new HashSet<>(Arrays.asList(120f, 0f)), new HashSet<>(data(0)));
    }

    @Test
    public void displacementStopEndsATwoChannelSinglePeak() {
        open(2, "Single Peak", s -> { s.stopTriggerMode = 3; s.stopOnDisplacement = 20f; });
        load(1, 5);
        start();
        // Stop mode 3 takes channel 2's value at the trigger, 5, plus stopOnDisplacement 20, so it
        // stops once channel 2 passes 25.
        load(0, 120);           // triggered with channel 2 at 5: stops past 25
        load(1, 20);
        load(0, 40);            // the lower trigger does not end it in this mode
        assertEquals("Run", state());
        // 30 is past 25 and ends the run, while 20 did not.
        load(1, 30);
        assertEquals("Stop", state());
        assertEquals(new HashSet<>(Arrays.asList(120f, 40f)), new HashSet<>(data(0)));
    }

    @Test
    public void doublePeaksTimeoutEndsTheRunAndEachRunSavesItsOwnPeaks() {
        // A short tmo of 1.5 lets the second run end by timeout within the test's waits.
        open(1, "Double Peaks", s -> { s.tmo = 1.5f; s.autoSave = true; });
        start();
        load(0, 150);
        load(0, 0);
        load(0, 90);
        load(0, 0);
        // The first run's second peak is saved as max2.
        assertEquals("90.0", savedRow().getAsString("max2"));
        start();                // a second run, with one peak
        load(0, 120);
        load(0, 0);
        assertTrue("times out", Host.until(() -> "Stop".equals(state()), 3000));
        // The id reaching 2 shows that the second run wrote its own row.
        assertTrue("saved", Host.until(() -> MeasurementDbMapper.getInstance().getLastId() == 2, 2000));
        ContentValues row = lastRow();
        assertEquals("Double Peaks", row.getAsString("mode"));
        assertEquals("120.0", row.getAsString("max1"));
        // The second run saves 0 as max2; the first run's 90 is not carried over.
        assertEquals("0.0", row.getAsString("max2"));
    }

    @Test
    public void autoSaveNeedsDataAndSavesOnceARun() {
        open(1, "Continuous", s -> s.autoSave = true);
        start();
        load(0, 10);
        start();                // a run with nothing recorded
        load(0, 20);
        // A run that never crossed the trigger auto-saves nothing.
        assertTrue(MeasurementDbMapper.getInstance().isTableEmpty());
        start();
        load(0, 120);
        start();
        savedRow();
        load(0, 0);
        load(0, 120);           // later samples save nothing more
        // Samples after the run ended add no row: the last id is still 1.
        assertEquals(1, MeasurementDbMapper.getInstance().getLastId());
        assertFalse(MeasurementDbMapper.getInstance().isTableEmpty());
    }

    @Test
    public void twoChannelSinglePeakOverBleAutoSaves() {
        cell = Host.bleCell(RuntimeEnvironment.getApplication()).set("H", 2);
        // Only channel 1 gets the trigger of 50; channel 2 is loaded to 40 before the start and
        // follows.
        connect(s -> { s.mode = "Single Peak"; s.channels.get(0).trigger = 50f; s.autoSave = true; });
        load(1, 40);
        start();
        load(0, 120);
        load(0, 0);
        assertEquals("Stop", state());
        ContentValues row = savedRow();
        assertEquals("120.0", row.getAsString("max1"));
        // Channel 2's max is stored in max1_2 and its samples in data2.
        assertEquals("40.0", row.getAsString("max1_2"));
        assertEquals(json(data(1)), row.getAsString("data2"));
        assertEquals(new HashSet<>(Arrays.asList(40f)), new HashSet<>(data(1)));
        // The date is stored as UTC in the form yyyy-MM-ddTHH:mm:ssZ.
        assertTrue(row.getAsString("date"), row.getAsString("date").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"));
    }

    // ---- helpers ----

    /** A classic cell with n channels, its settings stored as Settings' OK stores them, connected from the menu. */
    private void open(int channels, String mode, Consumer<CellSettings> more) {
        cell = Host.classicCell(RuntimeEnvironment.getApplication()).set("H", channels);
        connect(s -> {
            s.mode = mode;
            for (int c = 0; c < channels; c++) s.channels.get(c).trigger = 50f;
            // more runs last, so a test can override the mode or triggers set here.
            more.accept(s);
        });
    }

    private void connect(Consumer<CellSettings> set) {
        main = (controller = Host.connect(set)).get();
        // Waiting for 10.0 on channel 0 means the link is live; 10 is below the trigger, so
        // nothing is recorded.
        load(0, 10);
    }

    private CellSettings settings(int channels, String mode) {
        // Builds settings for the cell, for tests that store new settings through Host.store
        // mid-test.
        CellSettings s = Host.settings(cell);
        s.mode = mode;
        for (int c = 0; c < channels; c++) s.channels.get(c).trigger = 50f;
        return s;
    }

    /** Loads the cell and waits until the main screen shows that load (some ten samples of it processed). */
    private void load(int c, float value) {
        cell.load(c, value);
        // Locale.US keeps the decimal point as a dot, as on screen: 49.5f gives 49.5 and -50 gives
        // -50.0.
        String want = String.format(Locale.US, "%.1f", value);
        // Channel 0's live value is in textViewMainV06 and channel 1's in textViewMainV206.
        int id = c == 0 ? R.id.textViewMainV06 : R.id.textViewMainV206;
        assertTrue("shows " + want + ", not " + text(id), Host.until(() -> want.equals(text(id)), 3000));
    }

    /**
     * No idle here: tests read the state straight after the click, so the run state must change on
     * the click itself.
     */
    private void start() { main.findViewById(R.id.mainStartButton).performClick(); }

    private String state() { return text(R.id.tvID); }

    private String text(int id) { return ((TextView) main.findViewById(id)).getText().toString(); }

    /**
     * The list of samples recorded so far for channel c in the current mode.
     */
    private List<Float> data(int c) { return main._modeManager.getMMChannel(c).getModeData().getMeasuredData(); }

    private static String json(List<Float> data) { return data.toString().replace(" ", ""); }

    private ContentValues savedRow() {
        // Auto-saved rows are written asynchronously, so this waits up to 2 s for the table to
        // have a row.
        assertTrue("saved", Host.until(() -> !MeasurementDbMapper.getInstance().isTableEmpty(), 2000));
        return lastRow();
    }

    private ContentValues lastRow() {
        MeasurementDbMapper db = MeasurementDbMapper.getInstance();
        // Reads the row with the highest id, the most recent save.
        return db.getRow(db.getLastId());
    }
}
