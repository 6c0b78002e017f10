/*
 * Robolectric tests that connect MainActivity to a LoadCell, open the check screen from the drawer
 * and unlock the calibration screens by PIN. They compare the lines the app sends with what each
 * screen should send. Screens are driven as a user would drive them: type fills the editor an
 * activity started for a result and hands the result back, and pick selects a spinner entry. step
 * loads the cell and presses OK once the raw count shows. mark and sent bracket an action, so only
 * the lines it caused are compared. The expected counts follow from 40 counts per N on a 500 N
 * channel, so 250 N reads 10100 and 100 N reads 4100.
 */
package eu.pelnerix.smartloadcell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import eu.pelnerix.smartloadcell.activities.CalibActivity;
import eu.pelnerix.smartloadcell.activities.CalibManualActivity;
import eu.pelnerix.smartloadcell.activities.Calibration1VActivity;
import eu.pelnerix.smartloadcell.activities.CalibrationActivity;
import eu.pelnerix.smartloadcell.activities.CheckActivity;
import eu.pelnerix.smartloadcell.activities.FactoryActivity;
import eu.pelnerix.smartloadcell.activities.MainActivity;
import eu.pelnerix.smartloadcell.standin.LoadCell;
import eu.pelnerix.smartloadcell.utils.CellSettings;

/**
 * GUIDE jobs 21-27, from the drawer's Calibration item of the connected main screen: the check screen, PIN entry,
 * calibration unit / nominal / validation, two-point, mV/V and manual calibration, factory setup. The stand-in
 * cell (a 500 N force cell: raw 100 at no load, 20100 at 500 N) answers; the technician loads it for each step.
 */
@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {
    /**
     * Each PIN opens one screen from the check screen's calibration button. FACTORY also opens the
     * mV/V screen on a long press of a channel's start button.
     */
    private static final String CALIBRATION = "10562348", MANUAL = "84326501", FACTORY = "10293856";

    /**
     * Kept so tests can read the settings the app holds, including the dates it made, and restart
     * the main screen in back.
     */
    private ActivityController<MainActivity> main;
    private LoadCell cell;

    // Robolectric's spinner calls its listener at once on every setSelection, which a phone never does;
    // the real spinner tells it after layout, as on the phone.
    @Before public void realSpinners() { System.setProperty("robolectric.useRealSpinnerSelection", "true"); }
    /**
     * Cleared after each test so the property does not reach other test classes.
     */
    @After public void robolectricSpinners() { System.clearProperty("robolectric.useRealSpinnerSelection"); }

    // ---- one test a job ----

    @Test
    public void checkScreenShowsRangesDatesLiveValuesAndTares() {
        cell = Host.classicCell(app());
        // The values stored under "D" and "K" come back as the last check and last adjustment
        // dates. Channel 0's "C" of kg is the unit the header tap switches to.
        cell.set("D", "2024.01.02. 10:00:00").set("K", "2023.05.06. 07:08:09").set(0, "C", "kg");
        connect();
        CheckActivity check = openCheck().get();
        assertEquals("500 N", text(check, R.id.textViewHV01));
        assertEquals("2023.05.06. 07:08:09", text(check, R.id.textViewLastAdjV));
        assertEquals("2024.01.02. 10:00:00", text(check, R.id.textViewLastCheckV));
        check.findViewById(R.id.textViewHT01).performClick();
        // The kg figures fit 0.10197 kg per N: 500 N gives 50.985 kg, and 1000 N gives 101.97 kg
        // in another test.
        assertEquals("50.985 kg", text(check, R.id.textViewHV01));

        cell.load(0, 500);
        assertTrue(Host.until(() -> text(check, R.id.textViewHV03).equals("20100"), 5000));
        assertEquals("9.5844", text(check, R.id.textViewHV05));         // 20100 counts / 2097.152 counts per mV/V
        cell.load(0, 0);
        assertTrue(Host.until(() -> text(check, R.id.textViewHV03).equals("100"), 5000));
        // Tare is pressed with no load, while the raw count reads 100.
        check.findViewById(R.id.buttonHTare).performClick();
        assertTrue(Host.until(() -> "@<E:100.0".equals(cell.last("@<E:")), 5000));   // 100 - (100 + -100) / 2
        // The same value also reaches the cell as a "#<E:" line.
        assertEquals("#<E:100.0", cell.last("#<E:"));
    }

    @Test
    public void pinEntryOpensEachScreenAndRefusesAWrongPin() {
        cell = Host.classicCell(app());
        connect();
        CheckActivity check = openCheck().get();
        Class<?>[] opened = {CalibActivity.class, CalibManualActivity.class, FactoryActivity.class};
        String[] pins = {CALIBRATION, MANUAL, FACTORY};
        for (int i = 0; i < pins.length; i++) {
            // getNextStartedActivity removes the intent it returns, so each round sees only the
            // screen its own PIN started.
            check.findViewById(R.id.buttonHCalib).performClick();
            type(check, pins[i]);
            assertEquals(opened[i].getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
        }
        check.findViewById(R.id.buttonHCalib).performClick();
        // A PIN that matches none of the three starts nothing and shows msg_wrong_pin as a toast.
        type(check, "10562384");
        assertNull(shadowOf(check).getNextStartedActivity());
        assertEquals(check.getString(R.string.msg_wrong_pin), toast());
    }

    @Test
    public void calibrationSetsUnitNominalAndCheckDate() {
        cell = Host.classicCell(app());
        connect();
        ActivityController<CheckActivity> check = openCheck();
        ActivityController<CalibActivity> calib = pin(check.get(), CALIBRATION, CalibActivity.class);
        // mark records how many lines the cell holds so far, so sent returns only the lines the
        // spinner change caused.
        int from = mark();
        pick(calib.get(), R.id.spinnerCV03, "kg");
        assertEquals(List.of("@<C:kg", "@<N:500.0"), sent(from, 2));       // the nominal is kept in N: 500 N
        assertEquals("50.985", text(calib.get(), R.id.textViewCV05));

        calib.get().findViewById(R.id.textViewCV05).performClick();
        from = mark();
        type(calib.get(), "40");
        assertEquals(List.of("@<N:392.27222"), sent(from, 1));             // 40 kg in N
        // The field shows the typed 40 in kg, while 40 / 0.10197 = 392.27222 N is what was sent.
        assertEquals("40", text(calib.get(), R.id.textViewCV05));

        from = mark();
        calib.get().findViewById(R.id.buttonCValidate).performClick();
        // The app makes the date at the click, so the test reads it from the main screen's
        // settings rather than predicting it.
        String date = main.get().getMainSettings().channels.get(0).calDate;
        assertEquals(List.of("@|D:" + date), sent(from, 1));
        assertEquals(calib.get().getString(R.string.msg_valid_calib), toast());

        // After both screens close and the main screen restarts, a freshly opened check screen
        // still shows that date.
        back(calib, check);
        assertEquals(date, text(openCheck().get(), R.id.textViewLastCheckV));
    }

    @Test
    public void twoPointCalibrationOfAPlusMinusCellSendsRawPointsAndTare() {
        cell = Host.classicCell(app());
        // An "I" of 2 makes channel 0 a +/- cell, so the two-point screen asks for four readings.
        cell.set(0, "I", 2);
        connect();
        cell.set(0, "1", 21000).set(0, "3", -21000);   // the cell has drifted since its last calibration
        CalibActivity calib = pin(openCheck().get(), CALIBRATION, CalibActivity.class).get();
        calib.findViewById(R.id.buttonCStartCh1).performClick();
        CalibrationActivity two = next(CalibrationActivity.class).get();
        assertEquals("Calibration channel 1", two.getActionBar().getTitle().toString());
        assertEquals(two.getString(R.string.pmaxLoad), text(two, R.id.textViewInst));
        // The readings come in this order: maximum, zero, negative maximum, then zero again. Each
        // step waits for the raw count before pressing OK.
        step(two, () -> cell.load(0, 500), "21000");
        step(two, () -> cell.load(0, 0), "100");
        step(two, () -> cell.load(0, -500), "-21000");
        step(two, () -> cell.raw(0, 80), "80");         // back from the negative side the zero reads 80
        // After the fourth reading the instruction asks to save.
        assertEquals(two.getString(R.string.save_calibration), text(two, R.id.textViewInst));

        int from = mark();
        two.findViewById(R.id.buttonSave).performClick();
        String date = main.get().getMainSettings().channels.get(0).setDate;
        // Nine lines in this order: the points "@<0" to "@<3" holding the two zero readings, unit,
        // nominal, the two date lines and the tare.
        assertEquals(List.of("@<0:100", "@<1:21000", "@<2:80", "@<3:-21000", "@<C:N", "@<N:500.0", "@|D:" + date, "@|L:" + date,
                "@<E:10.0"), sent(from, 9));            // tare: 100 - (100 + 80) / 2
        assertEquals(two.getString(R.string.msg_calib_finished), toast());
        assertTrue(two.isFinishing());
    }

    @Test
    public void mvCalibrationSendsZeroMaximumAndGradient() {
        cell = Host.bleCell(app());
        connect();
        CalibActivity calib = pin(openCheck().get(), CALIBRATION, CalibActivity.class).get();
        // A long press asks for a PIN. FACTORY opens Calibration1VActivity here, while other PINs
        // are refused in pinsOfOtherScreensAreRefusedOnTheLongPress.
        assertTrue(calib.findViewById(R.id.buttonCStartCh1).performLongClick());
        type(calib, FACTORY);
        Calibration1VActivity mv = next(Calibration1VActivity.class).get();
        assertEquals("mV/V calibration channel 1", mv.getActionBar().getTitle().toString());
        // tVCV10 opens the editor for the mV/V value at full load, which is set to 2.
        mv.findViewById(R.id.tVCV10).performClick();
        type(mv, "2");
        step(mv, () -> cell.load(0, 500), "20100");
        assertEquals(mv.getString(R.string.removeLoad), text(mv, R.id.textViewInst));
        int from = mark();
        mv.findViewById(R.id.buttonOk).performClick();              // before a reading without load: ignored
        assertFalse(mv.isFinishing());
        // The five BLE lines are sent and the screen finishes only after this zero reading.
        step(mv, () -> cell.load(0, 0), "100");
        String date = main.get().getMainSettings().channels.get(0).calDate;
        assertEquals(List.of("@{M0:100", "@{MV:2.0", "@{MG:1.0E-4", "@{TC:" + date, "@{TA:" + date), sent(from, 5));  // 2 / (20100 - 100)
        assertEquals("Calibration finished!", toast());
        assertTrue(mv.isFinishing());
    }

    @Test
    public void manualCalibrationSendsPointsUnitAndNominal() {
        cell = Host.classicCell(app());
        cell.set(0, "I", 2);
        connect();
        CalibManualActivity manual = pin(openCheck().get(), MANUAL, CalibManualActivity.class).get();
        // 20100 / 2097.152 = 9.5844, and -0.0477 corresponds to a stored point of -100 counts.
        assertEquals("9.5844", text(manual, R.id.textViewCMV1));         // the stored points in mV/V
        assertEquals("-0.0477", text(manual, R.id.textViewCMV4));
        int[] points = {R.id.textViewCMV1, R.id.textViewCMV2, R.id.textViewCMV3, R.id.textViewCMV4};
        String[] mvPerV = {"2.5", "0.01", "-2.5", "-0.01"};
        for (int i = 0; i < points.length; i++) {
            manual.findViewById(points[i]).performClick();
            type(manual, mvPerV[i]);
        }
        // Typed values are shown with four decimals.
        assertEquals("2.5000", text(manual, R.id.textViewCMV1));
        int from = mark();
        pick(manual, R.id.spinnerCV03, "kg");
        manual.findViewById(R.id.textViewCV05).performClick();
        type(manual, "100");
        // Picking kg sends the unit and the unchanged 500 N nominal. Typing 100 kg then sends 100
        // / 0.10197 = 980.6806 N.
        assertEquals(List.of("@<C:kg", "@<N:500.0", "@<N:980.6806"), sent(from, 3));

        from = mark();
        // Counts are cut toward zero, not rounded: 2.5 × 2097.152 = 5242.88 goes out as 5242, and
        // 0.01 gives 20.97, sent as 20. The date lines come first and the tare is 0.
        manual.findViewById(R.id.buttonCStart).performClick();
        String date = main.get().getMainSettings().channels.get(0).calDate;
        assertEquals(List.of("@|D:" + date, "@|L:" + date, "@<0:20", "@<1:5242", "@<2:-20", "@<3:-5242", "@<C:kg", "@<N:980.6806",
                "@<E:0.0"), sent(from, 9));              // mV/V x 2097.152 counts
        assertTrue(manual.isFinishing());
    }

    @Test
    public void factorySetupSendsTheCellDataRefusesAZeroRangeAndClears() {
        cell = Host.bleCell(app());
        cell.set(0, "I", 2).set(0, "V", 128);                          // shown as they are stored: +/- and 128
        connect();
        CheckActivity check = openCheck().get();
        FactoryActivity factory = pin(check, FACTORY, FactoryActivity.class).get();
        int[] fields = {R.id.textViewSV01, R.id.textViewSV32, R.id.textViewSV05, R.id.textViewSV36, R.id.textViewSV37};
        // The range field gets 0 first so that OK is refused. The other fields keep their typed
        // values for the second attempt.
        String[] values = {"SLC", "F500", "1234", "0", "0.1"};
        for (int i = 0; i < fields.length; i++) {
            factory.findViewById(fields[i]).performClick();
            type(factory, values[i]);
        }
        pick(factory, R.id.spinnerSV34, "kg");
        pick(factory, R.id.spinnerSV12, "100");
        int from = mark();
        factory.findViewById(R.id.buttonSOK).performClick();
        // A range of 0 is refused with msg_check_range and the screen stays open.
        assertEquals(factory.getString(R.string.msg_check_range), toast());
        assertFalse(factory.isFinishing());

        factory.findViewById(R.id.textViewSV05).performClick();
        type(factory, null);                                            // the serial editor again, kept as it opens
        factory.findViewById(R.id.textViewSV36).performClick();
        type(factory, "1000");
        // The range is shown with a thousands separator.
        assertEquals("1,000", text(factory, R.id.textViewSV36));
        factory.findViewById(R.id.buttonSOK).performClick();
        // Ten lines. The name joins the first three fields with hyphens, the range goes out as
        // 1000.0, and the stored 128 and the +/- type 2 are sent back unchanged.
        assertEquals(List.of("@|N0:SLC-F500-1234", "@|Sn:1234", "@|SM:100", "@|CN:1", "@<CT:F", "@<R0:1000.0", "@<U0:kg", "@<PG:128",
                "@<ZR:0.1", "@{CM:2"), sent(from, 10));
        assertTrue(factory.isFinishing());

        FactoryActivity again = pin(check, FACTORY, FactoryActivity.class).get();
        // Clearing finishes the screen, leaves nothing stored for Host.ADDRESS and empties the
        // last address in the setup preferences.
        again.findViewById(R.id.buttonSClr).performClick();
        assertTrue(again.isFinishing());
        assertFalse(new CellSettings().ReadStored(Host.ADDRESS));
        assertEquals("", app().getSharedPreferences(check.getString(R.string.file_setup), Context.MODE_PRIVATE)
                .getString(check.getString(R.string.settings_last_addr), ""));
    }

    // ---- the rules these jobs rest on ----

    @Test
    public void overBleTheGainGivesTheSameMvV() {
        cell = Host.bleCell(app());
        connect();
        CheckActivity check = openCheck().get();
        // Over BLE the same 500 N load must give the same raw count and mV/V as on the classic
        // cell.
        cell.load(0, 500);
        assertTrue(Host.until(() -> text(check, R.id.textViewHV03).equals("20100"), 5000));
        assertEquals("9.5844", text(check, R.id.textViewHV05));         // gain 64: 2097.152 counts per mV/V
    }

    @Test
    public void pinsOfOtherScreensAreRefusedOnTheLongPress() {
        cell = Host.classicCell(app());
        connect();
        CalibActivity calib = pin(openCheck().get(), CALIBRATION, CalibActivity.class).get();
        // The calibration PIN, the manual PIN and an empty entry are each refused. shadowOf(app())
        // sees starts from any activity.
        for (String other : new String[]{CALIBRATION, MANUAL, ""}) {
            calib.findViewById(R.id.buttonCStartCh1).performLongClick();
            type(calib, other);
            assertNull(shadowOf(app()).getNextStartedActivity());
            assertEquals("Wrong PIN", toast());
        }
    }

    @Test
    public void aLoneValidationOrUnitIsKeptWhenTheMainScreenReloads() {
        cell = Host.classicCell(app());
        cell.set("D", "2024.01.02. 10:00:00");
        connect();
        ActivityController<CheckActivity> check = openCheck();
        ActivityController<CalibActivity> calib = pin(check.get(), CALIBRATION, CalibActivity.class);
        int from = mark();
        calib.get().findViewById(R.id.buttonCValidate).performClick();
        String date = main.get().getMainSettings().channels.get(0).calDate;
        // The calibration screen is destroyed without going back through the main screen before
        // the manual screen opens.
        calib.pause().stop().destroy();
        ActivityController<CalibManualActivity> manual = pin(check.get(), MANUAL, CalibManualActivity.class);
        pick(manual.get(), R.id.spinnerCV03, "kg");
        back(manual, check);
        // All three changes reach the cell, in this order.
        assertEquals(List.of("@|D:" + date, "@<C:kg", "@<N:500.0"), sent(from, 3));
        CheckActivity again = openCheck().get();
        // Reloading the main screen overwrites neither lone change: the date and the kg unit are
        // both still shown.
        assertEquals(date, text(again, R.id.textViewLastCheckV));
        again.findViewById(R.id.textViewHT01).performClick();
        assertEquals("50.985 kg", text(again, R.id.textViewHV01));
    }

    @Test
    public void secondChannelIsShownCheckedAndCalibratedOnItsOwn() {
        cell = Host.classicCell(app());
        // Channel 2 gets kg, a range and nominal of 1000, and an "I" of 1, as the one-direction
        // cell in another test has.
        cell.set("H", 2).set(1, "C", "kg").set(1, "M", 1000).set(1, "N", 1000).set(1, "I", 1);
        connect();
        cell.load(1, 600);                              // raw 12100: 600 N on channel 2, 300 N on channel 1's points
        ActivityController<CheckActivity> check = openCheck();
        assertTrue(Host.until(() -> text(check.get(), R.id.textViewHV203).equals("12100"), 5000));
        // 12100 / 2097.152 = 5.7697.
        assertEquals("5.7697", text(check.get(), R.id.textViewHV04));
        // 1000 N is shown with a separator, and 1000 × 0.10197 = 101.97 kg.
        assertEquals("1,000 N", text(check.get(), R.id.textViewHU01));
        check.get().findViewById(R.id.textViewHT01).performClick();
        assertEquals("101.97 kg", text(check.get(), R.id.textViewHU01));
        check.pause().resume();                                     // shown again: still the check unit
        assertEquals("101.97 kg", text(check.get(), R.id.textViewHU01));

        CalibActivity calib = pin(check.get(), CALIBRATION, CalibActivity.class).get();
        int from = mark();
        calib.findViewById(R.id.buttonCValidate).performClick();
        // Validation sends one line, the channel 1 check date, which opens the list compared
        // below.
        assertEquals(1, sent(from, 1).size());
        calib.findViewById(R.id.buttonCStartCh2).performClick();
        CalibrationActivity two = next(CalibrationActivity.class).get();
        assertEquals("Calibration channel 2", two.getTitle().toString());
        assertTrue(Host.until(() -> text(two, R.id.tVCV08).equals("12100"), 5000));
        assertEquals("600.00", text(two, R.id.tVCV09));
        assertEquals(View.INVISIBLE, two.findViewById(R.id.tVNMax).getVisibility());
        // OK takes the 12100 already shown as the maximum, and the zero reading follows.
        two.findViewById(R.id.buttonOk).performClick();
        step(two, () -> cell.load(1, 0), "100");
        two.findViewById(R.id.buttonSave).performClick();
        String date = main.get().getMainSettings().channels.get(1).setDate;
        // Channel 2's lines use "@>" where channel 1's use "@<". Only two readings were taken, so
        // the negative side is mirrored: 100 for the second zero and 100 - (12100 - 100) = -11900.
        assertEquals(List.of("@|D:" + main.get().getMainSettings().channels.get(0).calDate, "@>0:100", "@>1:12100", "@>2:100", "@>3:-11900",
                "@>C:kg", "@>N:1000.0", "@|D:" + date, "@|L:" + date, "@>E:0.0"), sent(from, 10));

        calib.findViewById(R.id.buttonCStartCh2).performLongClick();
        type(calib, FACTORY);
        Calibration1VActivity mv = next(Calibration1VActivity.class).get();
        assertEquals("mV/V calibration channel 2", mv.getTitle().toString());
        cell.raw(1, 12100);
        assertTrue(Host.until(() -> text(mv, R.id.tVCV08).equals("12100"), 5000));
        // The mV/V screen shows one decimal for the same raw 12100, where the two-point screen
        // showed two.
        assertEquals("600.0", text(mv, R.id.tVCV09));
    }

    @Test
    public void twoChannelsAtOneHertzShowBothOnTheMainAndCheckScreens() {
        cell = Host.classicCell(app());
        cell.set("H", 2).set("F", 0);                   // display rate 1: every sixth line is shown
        cell.load(1, 100);
        connect();                                      // the main screen shows channel 1's 250.0
        CheckActivity check = openCheck().get();
        // The longer wait allows for the slower display rate. 10100 is channel 1's 250 N and 4100
        // is channel 2's 100 N.
        assertTrue(Host.until(() -> text(check, R.id.textViewHV03).equals("10100") && text(check, R.id.textViewHV203).equals("4100"), 10000));
    }

    @Test
    public void oneDirectionCellMirrorsItsNegativePointsOverBle() {
        cell = Host.bleCell(app());
        cell.set(0, "I", 1).set(0, "4", 100).set(0, "5", 2).set(0, "6", "1.0E-4");    // mV/V calibrated: 2 mV/V at 20100
        connect();
        CheckActivity check = openCheck().get();
        CalibActivity calib = pin(check, CALIBRATION, CalibActivity.class).get();
        int from = mark();
        pick(calib, R.id.spinnerCV03, "lbf");
        assertEquals(List.of("@{CU:lbf", "@{CV:500.0"), sent(from, 2));
        calib.findViewById(R.id.buttonCStartCh1).performClick();
        CalibrationActivity two = next(CalibrationActivity.class).get();
        // The zero-side label is hidden, and two steps, maximum then zero, lead to the save
        // instruction.
        assertEquals(View.INVISIBLE, two.findViewById(R.id.tVNZero).getVisibility());
        step(two, () -> cell.load(0, 500), "20100");
        step(two, () -> cell.raw(0, 130), "130");
        assertEquals(two.getString(R.string.save_calibration), text(two, R.id.textViewInst));
        from = mark();
        two.findViewById(R.id.buttonSave).performClick();
        String date = main.get().getMainSettings().channels.get(0).setDate;
        assertEquals(List.of("@<Ta:0.0", "@{P0:130", "@{P1:20100", "@{N0:130", "@{N1:-19840", "@{CU:lbf", "@{CV:500.0", "@{TC:" + date,
                "@{TA:" + date), sent(from, 9).subList(0, 9));   // one batch: 130 - (20100 - 130)

        CalibManualActivity manual = pin(check, MANUAL, CalibManualActivity.class).get();
        // For this one-direction cell, the manual screen's third point cannot be edited.
        assertFalse(manual.findViewById(R.id.textViewCMV3).isEnabled());
        assertEquals("2.0000", text(manual, R.id.textViewCMV1));        // 1.0E-4 mV/V a count from 100
        assertEquals("0.0030", text(manual, R.id.textViewCMV2));
        manual.findViewById(R.id.textViewCMV1).performClick();
        // Both typed values land on half a count and are cut toward zero: 2.50005 / 1.0E-4 + 100 =
        // 25100.5 goes out as 25100, and 0.00505 gives 150.5, sent as 150. The negative point
        // -24799.5 becomes -24799.
        type(manual, "2.50005");
        manual.findViewById(R.id.textViewCMV2).performClick();
        type(manual, "0.00505");
        from = mark();
        manual.findViewById(R.id.buttonCStart).performClick();
        date = main.get().getMainSettings().channels.get(0).setDate;
        assertEquals(List.of("@{TC:" + date, "@{TA:" + date, "@<Ta:0.0", "@{P0:150", "@{P1:25100", "@{N0:150", "@{N1:-24799", "@{CU:lbf",
                "@{CV:500.0"), sent(from, 9));          // mV/V / 1.0E-4 + 100; (0.00505 - (2.50005 - 0.00505)) mV/V
    }

    @Test
    public void factoryOfATwoChannelCellNeedsBothRangesAndSendsBoth() {
        cell = Host.classicCell(app());
        cell.set("H", 2);
        connect();
        FactoryActivity factory = pin(openCheck().get(), FACTORY, FactoryActivity.class).get();
        Host.idleFor(20);
        assertEquals("2", ((Spinner) factory.findViewById(R.id.spinnerSV33)).getSelectedItem());     // the stored count
        // Channel 2 is set to +/- and given a range of 0, which OK refuses. 750 is then accepted.
        pick(factory, R.id.spinnerSV49, "+/-");
        factory.findViewById(R.id.textViewSV46).performClick();
        type(factory, "0");
        int from = mark();
        factory.findViewById(R.id.buttonSOK).performClick();
        assertEquals(factory.getString(R.string.msg_check_range), toast());
        factory.findViewById(R.id.textViewSV46).performClick();
        type(factory, "750");
        factory.findViewById(R.id.buttonSOK).performClick();
        // The first of the fifteen lines is left out of the comparison. The rest are two cell-wide
        // lines, then seven per channel, with ranges 500.0 and 750.0.
        assertEquals(List.of("@|X0M:1200", "@|X0C:2", "@|X1T:F", "@|X1R:500.0", "@|X1U:N", "@|X1C:1", "@|X1G:64", "@|X1L:0.0",
                "@|X2T:F", "@|X2R:750.0", "@|X2U:N", "@|X2C:2", "@|X2G:64", "@|X2L:0.0"), sent(from, 15).subList(1, 15));
        assertTrue(factory.isFinishing());
    }

    @Test
    public void factoryOfSettingsWithoutACellCannotBeEdited() {
        cell = Host.classicCell(app());
        connect();
        main.get().getMainSettings().address = "";                      // linked, its settings never saved
        FactoryActivity factory = pin(openCheck().get(), FACTORY, FactoryActivity.class).get();
        Host.idleFor(20);
        // Each control must be disabled, and its resource name serves as the failure message.
        for (int id : new int[]{R.id.buttonSOK, R.id.textViewSV32, R.id.textViewSV36, R.id.spinnerSV33, R.id.spinnerSV44})
            assertFalse(factory.getResources().getResourceEntryName(id), factory.findViewById(id).isEnabled());
    }

    // ---- helpers ----

    private static Application app() { return RuntimeEnvironment.getApplication(); }

    /** The main screen with the cell stored, connected over its transport, live values shown. */
    private void connect() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The cell's settings are stored before connecting. The 250 N load lets the wait at the
        // end see a live "250.0".
        Host.store(main, Host.settings(cell));
        cell.load(0, 250);
        assertTrue(shadowOf(main.get()).clickMenuItem(R.id.action1_connect));
        TextView value = main.get().findViewById(R.id.textViewMainV06);
        assertTrue("live value", Host.until(() -> "250.0".contentEquals(value.getText()), 8000));
    }

    /** The drawer's Calibration item: the check screen comes to the front, the main screen stops. */
    private ActivityController<CheckActivity> openCheck() {
        NavigationView nav = main.get().findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().performIdentifierAction(R.id.action5_calibration, 0));
        ActivityController<CheckActivity> check = next(CheckActivity.class);
        // The main screen is paused and stopped, as when another activity covers it.
        main.pause().stop();
        return check;
    }

    /** The calibration button, the PIN typed as a technician does, and the screen it opens. */
    private <T extends Activity> ActivityController<T> pin(CheckActivity check, String pin, Class<T> type) {
        check.findViewById(R.id.buttonHCalib).performClick();
        type(check, pin);
        return next(type);
    }

    private <T extends Activity> ActivityController<T> next(Class<T> type) {
        // Taken from the application's queue, which receives every started activity. The call
        // removes the intent, so each started screen is returned once.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The editor that from just opened: the value typed into its field (null: kept as it opens), OK, its result handed back. */
    private void type(Activity from, String value) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("no editor", started);
        // The editor's start is also queued on the application. It is removed here so that a later
        // next does not take the editor for the screen it expects.
        shadowOf(app()).getNextStartedActivity();
        Activity editor;
        try {
            editor = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                    .asSubclass(Activity.class), started.intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        View root = editor.findViewById(android.R.id.content);
        // The first EditText and Button found depth-first serve as the editor's field and OK
        // button.
        if (value != null) find(root, EditText.class).setText(value);
        find(root, Button.class).performClick();
        assertTrue(editor.isFinishing());
        // The editor's result code and intent go back to from as a result of that intent. 20 ms of
        // idle then lets from act on them.
        shadowOf(from).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        Host.idleFor(20);
    }

    private static <V extends View> V find(View v, Class<V> type) {
        // Depth-first, parent before children. Returns null when nothing in the tree has the type.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The technician picks item in the spinner's list. */
    private static void pick(Activity a, int spinner, String item) {
        Spinner s = a.findViewById(spinner);
        // Every matching entry is selected in turn, so the last match wins. The 20 ms idle lets
        // the real spinner call its listener after layout.
        for (int i = 0; i < s.getCount(); i++) if (item.equals(s.getItemAtPosition(i).toString())) s.setSelection(i);
        Host.idleFor(20);
        assertEquals(item, s.getSelectedItem().toString());
    }

    /** One calibration step: the cell loaded, its averaged raw count shown, OK. */
    private static void step(Activity screen, Runnable load, String raw) {
        load.run();
        assertTrue("raw " + raw, Host.until(() -> text(screen, R.id.tVCV08).equals(raw), 5000));
        screen.findViewById(R.id.buttonOk).performClick();
    }

    /** Back to the main screen from the screens given, top first. */
    private void back(ActivityController<?>... screens) {
        // The screens are torn down in the order given, top first, before the main screen
        // restarts.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        main.restart().resume();
        Host.idleFor(20);
    }

    private int mark() { return cell.received().size(); }

    /** The n lines the app sent from mark on (keepalives left out), once they are there. */
    private List<String> sent(int from, int n) {
        // The result of the wait is ignored. After 3000 ms whatever has arrived is returned, and
        // the caller's assertEquals reports missing or extra lines.
        Host.until(() -> lines(from).size() >= n, 3000);
        return lines(from);
    }

    private List<String> lines(int from) {
        List<String> all = cell.received();
        // from indexes the unfiltered list, as mark counted it. "$" lines are dropped only
        // afterwards.
        return all.subList(from, all.size()).stream().filter(s -> !s.equals("$")).collect(Collectors.toList());
    }

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        // Toasts with a custom view carry their text in textViewT1. Plain toasts are read through
        // ShadowToast.
        if (t.getView() != null) return ((TextView) t.getView().findViewById(R.id.textViewT1)).getText().toString();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
}
