/*
 * Drives the settings screens end to end under Robolectric: each test builds MainActivity, opens
 * SetupActivity from the drawer and walks the editor, device-list and Advanced screens by tapping
 * views. It then checks what the screens show, what MainActivity holds, what CellSettings stored
 * and which lines the LoadCell model received. A screen started for a result is built by hand from
 * the started intent with open(), and its result reaches the caller only through back(), which
 * pick() and type() call. The main field holds the current MainActivity controller, which every
 * start() replaces and which settings(), picked() and close() act on.
 */
package eu.pelnerix.smartloadcell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import eu.pelnerix.smartloadcell.activities.MainActivity;
import eu.pelnerix.smartloadcell.activities.SetupActivity;
import eu.pelnerix.smartloadcell.activities.itemcActivity;
import eu.pelnerix.smartloadcell.activities.itemeActivity;
import eu.pelnerix.smartloadcell.activities.itemfActivity;
import eu.pelnerix.smartloadcell.activities.itemiActivity;
import eu.pelnerix.smartloadcell.activities.itemlActivity;
import eu.pelnerix.smartloadcell.activities.itemsActivity;
import eu.pelnerix.smartloadcell.activities.itemtActivity;
import eu.pelnerix.smartloadcell.connection.BTDevice;
import eu.pelnerix.smartloadcell.standin.LoadCell;
import eu.pelnerix.smartloadcell.utils.CellSettings;

/** GUIDE jobs 16-20: pick a cell, edit the settings, Advanced settings, the send-to device, the value editors. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    /**
     * Set by start(); settings() and close() pause, stop and restart this controller, so start()
     * must run first in each test.
     */
    private ActivityController<MainActivity> main;

    /**
     * Set before each test and cleared after it, so the switch does not carry over into other test
     * classes run in the same JVM.
     */
    @Before public void realSpinners() { System.setProperty("robolectric.useRealSpinnerSelection", "true"); }   // as on a phone
    @After public void shadowSpinners() { System.clearProperty("robolectric.useRealSpinnerSelection"); }

    // ---- the jobs ----

    @Test
    public void picksACellFromTheListAndLoadsItsParameters() {
        Host.classicCell(app());
        start();
        // These devices are made nearby after the main screen is up. Headset must not show in the
        // list, while both SLC names show whatever their case.
        Host.nearby("00:80:25:53:4C:02", "SLC-0002", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        Host.nearby("00:80:25:53:4C:03", "slc-0003", BluetoothDevice.DEVICE_TYPE_LE);
        Host.nearby("00:11:22:33:44:55", "Headset", BluetoothDevice.DEVICE_TYPE_DUAL);
        ActivityController<SetupActivity> s = settings();
        // With no cell picked, the cell field reads None and OK stays disabled.
        assertEquals("None", text(s, R.id.textViewSV01));
        assertFalse(s.get().findViewById(R.id.buttonSOK).isEnabled());

        ActivityController<Activity> list = open(s, R.id.textViewSV01);
        // Gives the list 200 ms to fill before its rows are read; they are sorted below because
        // only their set is checked.
        Host.idleFor(200);
        assertEquals("Bluetooth Devices", list.get().getActionBar().getTitle().toString());
        assertEquals(List.of(Host.NAME, "SLC-0002", "slc-0003"), rows(list).stream().sorted().toList());
        pick(s, list, Host.ADDRESS);
        View bar = s.get().findViewById(R.id.indeterminateBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Picking starts the load: the bar shows, and with the default single channel the channel
        // 1 limit field stays disabled until the dump arrives.
        assertFalse("one channel: its limits wait for the load too", s.get().findViewById(R.id.textViewSV07).isEnabled());
        assertTrue("dump read", Host.until(() -> bar.getVisibility() == View.GONE, 10000));

        assertTrue(main.get()._isConnected);
        assertEquals(Host.NAME, text(s, R.id.textViewSV01));
        // These values come from the LoadCell defaults: range M 500 with unit N gives 500 N, rate
        // code F 4 picks RATES[4] = 50, and auto-off S 1800000 ms is 30 minutes.
        assertEquals("500 N", text(s, R.id.textViewSV02));
        assertEquals("50", ((Spinner) s.get().findViewById(R.id.spinnerSV12)).getSelectedItem());
        assertEquals("30", text(s, R.id.textViewSV15));
        // OK is enabled only after the dump has been read.
        assertTrue(s.get().findViewById(R.id.buttonSOK).isEnabled());
    }

    @Test
    public void editedSettingsAreSavedSentAndFollowedByTheMainScreen() {
        // Setting H to 2 gives the cell a second channel, so the channel 2 controls can be edited.
        LoadCell cell = Host.classicCell(app()).set("H", 2);
        ActivityController<SetupActivity> s = picked();

        select(s, R.id.spinnerSV04, "kg");
        type(s, R.id.textViewSV05, "5");           // trigger ch 1, kg
        select(s, R.id.spinnerSV03, "Double Peaks");
        select(s, R.id.spinnerSV12, "100");
        type(s, R.id.textViewSV06, "3");           // time out, s
        type(s, R.id.textViewSV07, "40");          // limits ch 1, kg
        type(s, R.id.textViewSV08, "-10");
        // Channel 2's limits are typed while its unit is still N, and only then is the unit
        // switched to lbf. So 60 N and 1 N read back later as 13.488 and 0.225 lbf (60 / 4.448 ≈
        // 13.488).
        tap(s, R.id.radioButtonSV217);             // edit the limits of ch 2
        type(s, R.id.textViewSV207, "60");
        type(s, R.id.textViewSV208, "1");
        select(s, R.id.spinnerSV204, "lbf");
        tap(s, R.id.tvAlarm);
        type(s, R.id.textViewSV14, "50");          // Y scale ch 1, kg
        type(s, R.id.textViewSV15, "45");          // auto-off, min
        tap(s, R.id.checkBoxSV16);
        tap(s, R.id.textViewST02);
        // The 500 N range, shown in kg after the unit change.
        assertEquals("50.985 kg", text(s, R.id.textViewSV02));
        tap(s, R.id.buttonSOK);
        // Waits for the last line of the batch that is asserted next.
        assertTrue(Host.until(() -> cell.received().contains("#|I:0"), 10000));
        // Compares, in order, the lines from #|H:60.0 to #|I:0. Rate 100 is code 5 in the cell's
        // RATES table, and 45 minutes of auto-off go out as 45 × 60000 = 2700000 ms.
        assertEquals(List.of("#|H:60.0", "#|L:1.0", "#|T:5.0", "@|F:5", "@|S:2700000", "#<U:kg", "#>U:lbf", "#|M:2", "#|I:0"),
                cell.received().subList(cell.received().indexOf("#|H:60.0"), cell.received().indexOf("#|I:0") + 1));
        close(s);
        assertEquals("Double Peaks", ((Spinner) main.get().findViewById(R.id.spMainMode)).getSelectedItem());
        assertEquals("kg", text(main, R.id.textViewMU1));

        // Destroying MainActivity and starting a new one makes the settings come back from
        // storage, not from the open screens.
        main.pause().stop().destroy();                       // the app starts again: read back
        start();
        ActivityController<SetupActivity> again = settings();
        assertEquals("Double Peaks", ((Spinner) again.get().findViewById(R.id.spinnerSV03)).getSelectedItem());
        assertEquals("kg", ((Spinner) again.get().findViewById(R.id.spinnerSV04)).getSelectedItem());
        assertEquals("lbf", ((Spinner) again.get().findViewById(R.id.spinnerSV204)).getSelectedItem());
        assertEquals("100", ((Spinner) again.get().findViewById(R.id.spinnerSV12)).getSelectedItem());
        String[] shown = {"5", "3", "40", "-10", "13.488", "0.225", "50", "45"};
        int[] ids = {R.id.textViewSV05, R.id.textViewSV06, R.id.textViewSV07, R.id.textViewSV08, R.id.textViewSV207,
                R.id.textViewSV208, R.id.textViewSV14, R.id.textViewSV15};
        for (int i = 0; i < ids.length; i++) assertEquals(shown[i], text(again, ids[i]));
        assertTrue(((CheckBox) again.get().findViewById(R.id.checkBoxSV16)).isChecked());
        assertTrue(((RadioButton) again.get().findViewById(R.id.radioButtonSV217)).isChecked());
        // The tap on tvAlarm turned on the limit alarm in the main settings.
        assertTrue(main.get().getMainSettings().limitAlarm);
    }

    @Test
    public void advancedSettingsSetTheStopTriggerAndSendTo() {
        // Stores settings for the classic cell under the new main screen, so Settings opens on a
        // stored cell and OK saves without a new pick.
        Host.store(start(), Host.settings(Host.classicCell(app())));
        ActivityController<SetupActivity> s = settings();
        ActivityController<Activity> a = open(s, R.id.textViewSV19);
        // Run once to check that Clear undoes it, then again for the values that are saved.
        Runnable edit = () -> {
            select(a, R.id.spinnerAV01, "Different level");
            type(a, R.id.textViewAV02, "20");
            tap(a, R.id.tvSendto);
        };
        edit.run();
        assertEquals("20", text(a, R.id.textViewAV02));
        tap(a, R.id.buttonAClr);
        assertEquals("Same as trigger", ((Spinner) a.get().findViewById(R.id.spinnerAV01)).getSelectedItem());
        assertEquals("0", text(a, R.id.textViewAV02));
        // Back on Same as trigger, the stop level is reset to 0 and can no longer be edited.
        assertFalse(a.get().findViewById(R.id.textViewAV02).isEnabled());
        edit.run();
        tap(a, R.id.buttonAOK);
        back(s, a);
        tap(s, R.id.buttonSOK);
        close(s);
        CellSettings saved = main.get().getMainSettings();
        // Different level is saved as mode 1 with its level of 20, and the tvSendto tap switched
        // sendTo on.
        assertEquals(1, saved.stopTriggerMode);
        assertEquals(20f, saved.stopOnTrigger, 0);
        assertTrue(saved.sendTo);
    }

    @Test
    public void measuredValuesGoToTheSendToDevice() {
        // Channel 0 carries 250 in its calibration unit, N; the display is a second LoadCell, made
        // by Host.peer, which receives what the app forwards.
        LoadCell cell = Host.classicCell(app()).load(0, 250);
        LoadCell display = Host.peer("00:80:25:00:00:09", "Display");
        Host.store(start(), Host.settings(cell));
        // Connects from the menu so the cell is linked before the send-to device is picked.
        assertTrue(shadowOf(main.get()).clickMenuItem(R.id.action1_connect));
        assertTrue("connected", Host.until(() -> main.get()._isConnected, 10000));
        ActivityController<SetupActivity> s = settings();
        ActivityController<Activity> a = open(s, R.id.textViewSV19);
        pick(a, open(a, R.id.textViewAV00), display.address);
        // The display counts as linked once the app has sent it @Connected.
        assertTrue("send-to linked", Host.until(() -> display.received().contains("@Connected"), 10000));
        assertEquals("Display", text(a, R.id.textViewAV00));
        tap(a, R.id.tvSendto);
        tap(a, R.id.buttonAOK);
        back(s, a);
        tap(s, R.id.buttonSOK);
        close(s);

        tap(main, R.id.mainStartButton);
        // Starting a measurement forwards the value, 250 read back as 250.0, together with setup
        // lines for the rate (50, code 4) and the unit N.
        assertTrue("values sent, got " + display.received(), Host.until(() -> display.received().contains("<250.0"), 10000));
        assertTrue(display.received().containsAll(List.of("@|F:50.0", "@<U:N")));
    }

    @Test
    public void editorsShowTheValueAndReturnWhatWasTyped() {
        start();
        // Each editor gets a value of its own type (float, float, int, long, String) and must show
        // it as plain text: 0.00012 without an exponent, and 5000000000 beyond the int range.
        Intent[] editors = {
                new Intent(app(), itemfActivity.class).putExtra("itemValue", 12.3456f).putExtra("itemUnit", "N"),
                new Intent(app(), itemcActivity.class).putExtra("itemValue", 0.00012f).putExtra("itemUnit", "kg"),
                new Intent(app(), itemiActivity.class).putExtra("itemValue", 30),
                new Intent(app(), itemlActivity.class).putExtra("itemValue", 5000000000L),
                new Intent(app(), itemtActivity.class).putExtra("itemValue", "SLC-0001"),
                new Intent(app(), itemeActivity.class).putExtra("itemValue", "lab@example.org"),
                new Intent(app(), itemsActivity.class).putExtra("itemValue", "")};
        String[] shown = {"12.3456", "0.00012", "30", "5000000000", "SLC-0001", "lab@example.org", ""};
        for (int i = 0; i < editors.length; i++) {
            Activity editor = build(editors[i].putExtra("itemName", "Item " + i)).get();
            View root = editor.findViewById(android.R.id.content);
            EditText field = (EditText) find(root, EditText.class);
            assertEquals(shown[i], field.getText().toString());
            field.setText("typed " + i);
            // The first Button found depth-first is taken as the editor's OK.
            find(root, Button.class).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
            // The item name goes in with the intent and must come back unchanged, next to the
            // typed text as a String.
            assertEquals("Item " + i, shadowOf(editor).getResultIntent().getStringExtra("itemName"));
            assertEquals("typed " + i, shadowOf(editor).getResultIntent().getStringExtra("itemValue"));
        }

        // The comment screen's text and check box come back when it is reopened, so MainActivity
        // keeps what the first visit returned and passes it on.
        ActivityController<Activity> comment = open(main, R.id.btnCom);      // its caller keeps what was typed
        ((EditText) comment.get().findViewById(R.id.editTextCom1)).setText("Sample A");
        tap(comment, R.id.checkBoxComCheck);
        tap(comment, R.id.buttonComOk);
        back(main, comment);
        comment = open(main, R.id.btnCom);
        assertEquals("Sample A", ((EditText) comment.get().findViewById(R.id.editTextCom1)).getText().toString());
        assertTrue(((CheckBox) comment.get().findViewById(R.id.checkBoxComCheck)).isChecked());
    }

    // ---- the rules they rest on ----

    @Test
    public void aCellThatDoesNotAnswerTimesOutAndOkSavesNothing() {
        // The cell is stored first, so a working cell can still be picked later in the same
        // screen.
        Host.store(start(), Host.settings(Host.classicCell(app())));
        // No cell answers at this address, so its load can only end by timing out.
        BluetoothDevice silent = Host.nearby("00:80:25:53:4C:03", "SLC-0003", BluetoothDevice.DEVICE_TYPE_LE);
        ActivityController<SetupActivity> s = settings();
        pick(s, open(s, R.id.textViewSV01), silent.getAddress());
        View bar = s.get().findViewById(R.id.indeterminateBar);
        // At 9.9 s the bar still shows and at 10.1 s it is gone, which pins the timeout between
        // the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(app().getString(R.string.msg_couldnt_load_data), toast());

        // With nothing loaded, OK only warns: the screen stays open and no settings are stored for
        // the silent address.
        tap(s, R.id.buttonSOK);
        assertEquals(app().getString(R.string.msg_datas_not_yet_loaded), toast());
        assertFalse(s.get().isFinishing());
        assertFalse(new CellSettings().ReadStored(silent.getAddress()));

        pick(s, open(s, R.id.textViewSV01), Host.ADDRESS);             // then the stored cell: found
        assertTrue("dump read", Host.until(() -> bar.getVisibility() == View.GONE, 10000));
        // The stored cell's load must not end with the not-found message.
        assertTrue(toast(), !app().getString(R.string.msg_not_found).equals(toast()));

        // Destroys the screen mid-load and idles past 10 s, which checks that the pending timeout
        // no longer reaches it. Any exception it threw would fail the test.
        pick(s, open(s, R.id.textViewSV01), silent.getAddress());      // left while it loads: the timeout goes too
        s.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10100));
    }

    @Test
    public void autoOffIsCappedAt120Minutes() {
        Host.store(start(), Host.settings(Host.classicCell(app())));
        ActivityController<SetupActivity> s = settings();
        // 120 minutes is accepted without a toast; toast() gives null because none has been shown
        // in this test.
        type(s, R.id.textViewSV15, "120");
        assertEquals("120", text(s, R.id.textViewSV15));
        assertEquals(null, toast());
        // 121 is refused: the field keeps 120 and the too-big message shows.
        type(s, R.id.textViewSV15, "121");
        assertEquals("120", text(s, R.id.textViewSV15));
        assertEquals(app().getString(R.string.msg_value_too_big), toast());
        tap(s, R.id.buttonSOK);
        close(s);
        // 120 minutes are saved as 120 × 60000 = 7200000 ms.
        assertEquals(7200000, (int) main.get().getMainSettings().offTime);
    }

    @Test
    public void theBackKeySavesAndClearWipesTheCellsSettings() {
        LoadCell cell = Host.classicCell(app());
        ActivityController<SetupActivity> s = picked();
        type(s, R.id.textViewSV15, "10");
        // The back key alone finishes the screen and sends the settings: 10 minutes of auto-off
        // arrive as @|S:600000 (10 × 60000 ms).
        s.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(s.get().isFinishing());
        assertTrue(Host.until(() -> "@|S:600000".equals(cell.last("@|S:")), 10000));
        close(s);
        // After back, the settings are stored under the cell's address.
        assertTrue(new CellSettings().ReadStored(Host.ADDRESS));

        ActivityController<SetupActivity> again = settings();
        assertEquals("10", text(again, R.id.textViewSV15));
        // Clear resets the cell field to None, removes the stored settings and drops the
        // connection.
        tap(again, R.id.buttonSClr);
        assertEquals("None", text(again, R.id.textViewSV01));
        assertFalse(new CellSettings().ReadStored(Host.ADDRESS));
        assertTrue("disconnected", Host.until(() -> !main.get()._isConnected, 10000));
    }

    @Test
    public void overBleTheSettingsGoInOneBatch() {
        // Over BLE the same edits go out as one run of lines, checked in order from @|OT:1800 (30
        // minutes of auto-off in seconds) to the closing @<RC:1.
        LoadCell cell = Host.bleCell(app());
        ActivityController<SetupActivity> s = picked();
        assertEquals("500 N", text(s, R.id.textViewSV02));
        select(s, R.id.spinnerSV03, "Multiple Peaks");
        type(s, R.id.textViewSV07, "400");
        tap(s, R.id.buttonSOK);
        assertTrue(Host.until(() -> cell.last("@<RC:") != null, 10000));
        List<String> got = cell.received();
        // Only Hi carries the typed 400. The other values come from the LoadCell defaults, such as
        // rate code 4 and the 500 Y scale.
        assertEquals(List.of("@|OT:1800", "@|TO:0.0", "@|TM:3", "@|Sp:0", "@|SR:4", "@<Sp:0.0", "@>Sp:0.0", "@<Tr:0.0",
                "@<Hi:400.0", "@<Lo:0.0", "@<YS:500.0", "@<U1:N", "@|AT:0", "@<RC:1"), got.subList(got.indexOf("@|OT:1800"), got.indexOf("@<RC:1") + 1));
    }

    @Test
    public void emptyPicksNoSendToDevice() {
        // The stored settings already name a send-to device, so the Advanced screen opens showing
        // Display.
        CellSettings stored = Host.settings(Host.classicCell(app()));
        stored.sendto_address = "00:80:25:00:00:09";
        stored.sendto_name = "Display";
        Host.store(start(), stored);
        ActivityController<SetupActivity> s = settings();
        ActivityController<Activity> a = open(s, R.id.textViewSV19);
        assertEquals("Display", text(a, R.id.textViewAV00));
        ActivityController<Activity> list = open(a, R.id.textViewAV00);
        // The Empty row comes first; pick() matches it by name, since it compares both address and
        // name.
        assertEquals("Empty", rows(list).get(0));
        pick(a, list, "Empty");
        assertEquals("None", text(a, R.id.textViewAV00));
        tap(a, R.id.buttonAOK);
        back(s, a);
        tap(s, R.id.buttonSOK);
        close(s);
        // Picking Empty saves the send-to address as an empty string.
        assertEquals("", main.get().getMainSettings().sendto_address);
    }

    @Test
    public void theSendToListDropsItsPlaceholderOnceACellIsFound() {
        // With a BLE cell and nothing bonded, the list after 200 ms holds exactly Empty and the
        // found cell, in that order.
        Host.bleCell(app());                                       // nothing bonded
        start();
        ActivityController<Activity> list = open(open(settings(), R.id.textViewSV19), R.id.textViewAV00);
        Host.idleFor(200);
        assertEquals(List.of("Empty", Host.NAME), rows(list));
    }

    // ---- helpers ----

    private static Application app() { return RuntimeEnvironment.getApplication(); }

    private ActivityController<MainActivity> start() {
        // Also replaces main, which the other helpers act on.
        return main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Settings from the drawer; the main screen goes behind it. */
    private ActivityController<SetupActivity> settings() {
        NavigationView nav = main.get().findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().performIdentifierAction(R.id.action2_settings, 0));
        // The drawer action only records the intent, and the test builds Settings from it; main is
        // first paused and stopped, as it would be behind a full-screen activity.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        return Robolectric.buildActivity(SetupActivity.class, intent).setup();
    }

    /** The main screen, then Settings with the cell picked and its dump read. */
    private ActivityController<SetupActivity> picked() {
        start();
        ActivityController<SetupActivity> s = settings();
        pick(s, open(s, R.id.textViewSV01), Host.ADDRESS);
        // OK is enabled only once the dump has been read, so its state marks the end of the load.
        assertTrue("dump read", Host.until(() -> s.get().findViewById(R.id.buttonSOK).isEnabled(), 10000));
        return s;
    }

    /** Settings has finished: it goes, and the main screen comes to the front again. */
    private void close(ActivityController<SetupActivity> s) {
        assertTrue(s.get().isFinishing());
        s.pause().stop().destroy();
        // Restart then resume brings the stopped main screen back, so later taps and reads on main
        // act on a resumed activity.
        main.restart().resume();
    }

    /** Taps a field of from: the screen it starts for a result, built, with from paused behind it. */
    private static <T extends Activity> ActivityController<T> open(ActivityController<? extends Activity> from, int id) {
        from.get().findViewById(id).performClick();
        // Throws a NullPointerException if the tap started no activity for a result.
        Intent intent = shadowOf(from.get()).getNextStartedActivityForResult().intent;
        // The caller is only paused; back() resumes it once the result has been delivered.
        from.pause();
        return build(intent);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> build(Intent intent) {
        try {
            // Loads the activity class by name from the intent's component; a missing class fails
            // the test as an AssertionError.
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen to has finished: its result goes back to from, which comes to the front again. */
    private static void back(ActivityController<? extends Activity> from, ActivityController<? extends Activity> to) {
        assertTrue(to.get().isFinishing());
        // Hands the callee's result code and intent to the caller's onActivityResult, matched to
        // the intent the callee was started with.
        shadowOf(from.get()).receiveResult(to.getIntent(), shadowOf(to.get()).getResultCode(), shadowOf(to.get()).getResultIntent());
        to.pause().stop().destroy();
        from.resume();
    }

    private static List<String> rows(ActivityController<Activity> list) {
        ListView view = list.get().findViewById(R.id.listView1);
        List<String> names = new ArrayList<>();
        // Each row item is a BTDevice, and only its name is collected.
        for (int i = 0; i < view.getCount(); i++) names.add(((BTDevice) view.getItemAtPosition(i)).getName());
        return names;
    }

    /** Taps the row of the device list showing address (or this name); the pick goes back to from. */
    private static void pick(ActivityController<? extends Activity> from, ActivityController<Activity> list, String address) {
        // Lets the list fill for 100 ms before it is searched.
        Host.idleFor(100);
        ListView view = list.get().findViewById(R.id.listView1);
        for (int i = 0; i < view.getCount(); i++)
            if (address.equals(((BTDevice) view.getItemAtPosition(i)).getAddress()) || address.equals(((BTDevice) view.getItemAtPosition(i)).getName())) {
                // Clicks with a freshly made row view, passing the index as both position and id,
                // then returns the pick to from. An address or name that is not listed fails the
                // test.
                view.performItemClick(view.getAdapter().getView(i, null, view), i, i);
                back(from, list);
                return;
            }
        fail(address + " not listed");
    }

    /** Taps a field, types text into the editor it opens and presses the editor's OK. */
    private static void type(ActivityController<? extends Activity> from, int id, String text) {
        ActivityController<Activity> editor = open(from, id);
        View root = editor.get().findViewById(android.R.id.content);
        ((EditText) find(root, EditText.class)).setText(text);
        find(root, Button.class).performClick();
        back(from, editor);
        // The 30 ms idle lets the caller handle the result before the next step.
        Host.idleFor(30);
    }

    private static View find(View v, Class<?> type) {
        // Only an exact class match counts, so a subclass of type is never found. The first match
        // in child order wins, and null comes back when there is none.
        if (v.getClass() == type) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** A tap, then a frame passes before the next. */
    private static void tap(ActivityController<? extends Activity> a, int id) {
        a.get().findViewById(id).performClick();
        // Idles 30 ms so the tap's posted work runs before the next step.
        Host.idleFor(30);
    }

    private static void select(ActivityController<? extends Activity> a, int id, String item) {
        Spinner spinner = a.get().findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++)
            if (item.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
                Host.idleFor(30);
                return;
            }
        fail(item + " not offered");
    }

    private static String text(ActivityController<? extends Activity> a, int id) {
        return ((TextView) a.get().findViewById(id)).getText().toString();
    }

    /** The text of the latest custom toast (MainActivity.showCustomToast). */
    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Gives null before any toast; otherwise the text is read from textViewT1 in the toast's
        // custom view.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.textViewT1)).getText().toString();
    }
}
