/*
 * Robolectric tests that connect MainActivity to a LoadCell. They check the battery icon, toast
 * and low-battery alert, turning the cell off from the menu and the drawer, and the limit colours,
 * limit beep and overload sound. Each test builds a classic or BLE cell and connects through
 * connect, which waits for a first live value. It then drives loads with load, which waits until
 * the screen shows them. The cell answers asynchronously, so many checks poll with Host.until and
 * a timeout in milliseconds.
 */
package eu.pelnerix.smartloadcell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.AudioManager;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import eu.pelnerix.smartloadcell.activities.MainActivity;
import eu.pelnerix.smartloadcell.standin.LoadCell;
import eu.pelnerix.smartloadcell.utils.CellSettings;
import eu.pelnerix.smartloadcell.utils.Channel;

/** GUIDE jobs 12-14: battery icon, toast and low-battery alert; turning the cell off; limit colours, limit beep, overload sound. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
    private LoadCell cell;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * Filled by the create listener in setUp with the shadow of every media player the app
     * creates, so a test can ask whether any was started.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Host.freshStatics("timer0isRunning_f", "timer3isRunning_f", "isLowBatteryAlertTriggered", "isLowBatteryAlertAck");
        // turnOffOk is static on MainActivity, so it is reset to false before every test instead
        // of carrying over.
        MainActivity.turnOffOk = false;
    }

    // ---- job 12 ----

    @Test
    public void batteryIconToastAndLowBatteryAlert() {
        cell = Host.classicCell(RuntimeEnvironment.getApplication());
        cell.battery = 25;
        connect(s -> {});
        assertEquals(R.drawable.battery_low_48, shadowOf(batteryItem().getIcon()).getCreatedFromResId());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // 25 is below the 30% named in the alert text. The alert is dismissed before the menu
        // click so that the battery toast is the latest toast.
        assertEquals("Battery low (30% or less). Please charge the load cell.", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(main).clickMenuItem(R.id.action_battery);
        assertEquals("Battery: 25%", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bleBatteryAtThirtyPerCentWhileChargingAlertsWithTheChargingIcon() {
        cell = Host.bleCell(RuntimeEnvironment.getApplication());
        cell.battery = 30;
        cell.charge = 1;
        connect(s -> {});
        // 30 still counts as low, since the text says 30% or less, and charging does not stop the
        // alert. Only the icon changes, to the charging one.
        assertTrue("alert", Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000));
        assertTrue(Host.until(() -> shadowOf(batteryItem().getIcon()).getCreatedFromResId() == R.drawable.battery_charging_48, 2000));
        shadowOf(main).clickMenuItem(R.id.action_battery);
        assertEquals("Battery: 30%", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bleBatteryOnBatteryShowsTheIconOfItsBand() {
        cell = Host.bleCell(RuntimeEnvironment.getApplication());
        cell.battery = 24;
        connect(s -> {});
        assertTrue("alert", Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000));
        // On battery, 24% gives battery_low_48, the same icon the classic cell showed at 25%.
        assertTrue(Host.until(() -> shadowOf(batteryItem().getIcon()).getCreatedFromResId() == R.drawable.battery_low_48, 2000));
    }

    // ---- job 13 ----

    @Test
    public void turnOffFromTheMenuThenDisconnected() {
        cell = Host.classicCell(RuntimeEnvironment.getApplication());
        connect(s -> {});
        shadowOf(main).clickMenuItem(R.id.action6_off);
        confirm("Turn off SmartLoadCell?", AlertDialog.BUTTON_POSITIVE);
        // Polled for up to 3000 ms, because the app disconnects only after the cell has answered.
        assertTrue("disconnected", Host.until(() -> !main._isConnected, 3000));
        assertEquals("Disconnected", text(R.id.tvID));
        Host.idleFor(1500);
        assertEquals(1, sent("@|O"));       // answered: not asked again
    }

    @Test
    public void turnOffRepeatsUntilTheCellConfirms() {
        cell = Host.classicCell(RuntimeEnvironment.getApplication());
        connect(s -> {});
        // With ignoresOff the cell does not act on the request, so the app keeps sending "@|O". At
        // least three within 3500 ms shows the repeat. The link stays up until ignoresOff is
        // cleared.
        cell.ignoresOff = true;
        shadowOf(main).clickMenuItem(R.id.action6_off);
        confirm("Turn off SmartLoadCell?", AlertDialog.BUTTON_POSITIVE);
        assertTrue("asked again", Host.until(() -> sent("@|O") >= 3, 3500));
        assertTrue(main._isConnected);
        cell.ignoresOff = false;
        assertTrue("disconnected", Host.until(() -> !main._isConnected, 3000));
    }

    @Test
    public void turnOffFromTheDrawerOverBleAsksFirst() {
        cell = Host.bleCell(RuntimeEnvironment.getApplication());
        connect(s -> {});
        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().performIdentifierAction(R.id.action6_off, 0));
        // Answered NEGATIVE first: no "@!Of:" line reaches the cell and the link stays up. Over
        // BLE the request is "@!Of:1" rather than the classic "@|O".
        confirm("Turn off SmartLoadCell?", AlertDialog.BUTTON_NEGATIVE);
        Host.idleFor(300);
        assertNull(cell.last("@!Of:"));
        assertTrue(main._isConnected);
        assertTrue(drawer.getMenu().performIdentifierAction(R.id.action6_off, 0));
        confirm("Turn off SmartLoadCell?", AlertDialog.BUTTON_POSITIVE);
        assertTrue("disconnected", Host.until(() -> !main._isConnected, 3000));
        assertEquals("@!Of:1", cell.last("@!Of:"));
    }

    // ---- job 14 ----

    @Test
    public void limitColourBarAlarmBeepAndOverloadSound() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));    // every sound plays
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        cell = Host.classicCell(RuntimeEnvironment.getApplication());
        // Limits of 40 to 50 on channel 0 of the 500 N cell. 30 is below them and shows blue, and
        // 45 is between them and shows green with no tone. 55 is over and shows red, then a 500 ms
        // tone of type 93 within 1.5 s.
        connect(s -> limits(s, 0, 40, 50));
        main.findViewById(R.id.mainStartButton).performClick();
        load(0, 30);
        assertEquals(colour(R.color.MainBlue), bar());
        load(0, 45);
        assertEquals(colour(R.color.MainGreen), bar());
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
        load(0, 55);
        assertEquals(colour(R.color.Red), bar());
        assertTrue("beep", Host.until(() -> !ShadowToneGenerator.getPlayedTones().isEmpty(), 1500));
        assertEquals(93, ShadowToneGenerator.getPlayedTones().get(0).type());
        assertEquals(Duration.ofMillis(500), ShadowToneGenerator.getPlayedTones().get(0).duration());
        // No media player yet. Crossing a limit only beeps through the tone generator, and a
        // player appears only for the overload.
        assertTrue(players.isEmpty());
        load(0, 600);           // over the 500 N range: the phone's notification sound
        assertTrue("overload sound", Host.until(() -> players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED), 1500));
    }

    @Test
    public void limitsFollowTheSelectedChannelAndTheAlarmSetting() {
        cell = Host.classicCell(RuntimeEnvironment.getApplication()).set("H", 2);
        // limits() switches the alarm on, so switching it off has to come after that call in the
        // lambda. Channel 0's upper limit of 400 keeps its own 300 inside its limits.
        connect(s -> { s.ch2Selected = true; limits(s, 1, 40, 50); s.channels.get(0).upper = 400f; s.limitAlarm = false; });
        main.findViewById(R.id.mainStartButton).performClick();
        load(0, 300);           // channel 1 is over channel 2's limits, not over its own
        assertNotEquals(colour(R.color.Red), bar());
        load(1, 45);
        assertEquals(colour(R.color.MainGreen), bar());
        load(1, 55);
        assertEquals(colour(R.color.Red), bar());
        Host.idleFor(300);
        assertTrue("alarm off: no beep", ShadowToneGenerator.getPlayedTones().isEmpty());

        CellSettings s = Host.settings(cell);
        s.ch2Selected = true;
        limits(s, 1, 40, 50);
        s.channels.get(0).upper = 400f;
        // Storing the settings again with the alarm on, while channel 2 still reads 55 over its
        // upper limit, starts the tone without a new load.
        Host.store(controller, s);
        assertTrue("beep for channel 2", Host.until(() -> !ShadowToneGenerator.getPlayedTones().isEmpty(), 1500));
    }

    @Test
    public void overloadOnEitherChannelFallsBackToTheAppsSound() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName()
                + "/" + R.raw.tethys), new ShadowMediaPlayer.MediaInfo(60000, 0));     // no notification sound on this phone
        cell = Host.classicCell(RuntimeEnvironment.getApplication()).set("H", 2);
        connect(s -> {});
        // Only the app's raw resource has media info, so only it can play. A negative overload of
        // -600 on channel 2 starts it.
        load(1, -600);
        assertTrue("overload sound", Host.until(() -> players.stream().anyMatch(p ->
                p.getSourceResId() == R.raw.tethys && p.getState() == ShadowMediaPlayer.State.STARTED), 1500));
    }

    // ---- helpers ----

    private void connect(Consumer<CellSettings> set) {
        // Keeps the controller for Host.store. The load of 10 on channel 0 waits until live values
        // are on screen.
        main = (controller = Host.connect(set)).get();
        load(0, 10);
    }

    /** Limits on a channel with the limit alarm on, and the display limits as Settings' OK derives them. */
    private static void limits(CellSettings s, int c, float lower, float upper) {
        Channel ch = s.channels.get(c);
        ch.lower = lower;
        ch.upper = upper;
        s.disp_lower = ch.getInDisplay(ch.lower);
        s.disp_upper = ch.getInDisplay(ch.upper);
        s.limitAlarm = true;
    }

    private void load(int c, float value) {
        cell.load(c, value);
        // The expected text is the value with one decimal in US format: 45 becomes "45.0" and -600
        // becomes "-600.0". Channel 2 is read from its own field.
        String want = String.format(Locale.US, "%.1f", value);
        int id = c == 0 ? R.id.textViewMainV06 : R.id.textViewMainV206;
        assertTrue("shows " + want + ", not " + text(id), Host.until(() -> want.equals(text(id)), 3000));
    }

    private void confirm(String question, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        // 50 ms of idle lets the work of the click run before the caller checks.
        Host.idleFor(50);
    }

    private MenuItem batteryItem() {
        MenuItem item = ((Toolbar) main.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().findItem(R.id.action_battery);
        // The battery item must be visible before its icon is compared.
        assertTrue(item.isVisible());
        return item;
    }

    private int bar() {
        ColorDrawable background = (ColorDrawable) main.findViewById(R.id.mainMax1Row).getBackground();
        // 0 when the row has no background, which matches none of the colours it is compared with.
        return background == null ? 0 : background.getColor();
    }

    private int colour(int id) { return main.getResources().getColor(id); }

    /**
     * Counts exact matches among all lines the cell has received.
     */
    private long sent(String line) { return cell.received().stream().filter(line::equals).count(); }

    private String text(int id) { return ((TextView) main.findViewById(id)).getText().toString(); }
}
