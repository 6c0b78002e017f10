/*
 * Robolectric tests of the history features reached from MainActivity: the filtered history list,
 * single-record browsing and deletion, export to a chosen file, clearing history, the About screen
 * and the database viewer. Each test starts from a fresh main screen with reset statics and a BLE
 * cell. Most tests insert rows straight through MeasurementDbMapper with the save helpers. They
 * then open screens by clicking, or by firing drawer items, and build each started activity from
 * its intent. Looper idling after each step lets posted UI work run before the assertions read
 * views, toasts or dialogs.
 */
package eu.pelnerix.smartloadcell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.jjoe64.graphview.GraphView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyPath;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import eu.pelnerix.smartloadcell.activities.AboutActivity;
import eu.pelnerix.smartloadcell.activities.HistoryActivity;
import eu.pelnerix.smartloadcell.activities.HistoryWithFiltersActivity;
import eu.pelnerix.smartloadcell.activities.MainActivity;
import eu.pelnerix.smartloadcell.repository.AndroidDatabaseManager;
import eu.pelnerix.smartloadcell.repository.MeasurementDbMapper;
import eu.pelnerix.smartloadcell.standin.LoadCell;

/** GUIDE jobs 28-33: history list with its date filter, one record, export, clear, About, the database viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")     // room for every row of a list
public class HistoryTest {
    /**
     * One day in milliseconds; whole-day offsets and UTC day numbers (today / DAY) are computed
     * with it.
     */
    private static final long DAY = 86400000L;
    /**
     * Captured once, so that zoneBack restores the default zone after a test changes it.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    private LoadCell cell;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void openMainScreen() throws Exception {
        // Statics outlive a single test. isParametersFinished_f is cleared because connect() waits
        // for it to turn true, and a value left over from an earlier test would end that wait too
        // early.
        Host.freshStatics();
        MainActivity.isParametersFinished_f = false;
        cell = Host.bleCell(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The reason for this clear is that later getNextStartedActivity calls must return only
        // the activities the test itself opens.
        shadowOf(main).clearNextStartedActivities();                          // its permission request
    }

    @After
    public void zoneBack() { TimeZone.setDefault(ZONE); }

    @Test
    public void historyListShowsTheLast30DaysNewestFirstAndThePickedRange() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));   // west of UTC, where the picker's days start later
        // Flooring to whole days gives midnight UTC, and adding half a day gives noon. Noon UTC is
        // early morning of the same date in Los Angeles (UTC-7 or -8), so each offset row keeps
        // one date in either zone.
        long today = System.currentTimeMillis() / DAY * DAY + DAY / 2;     // noon UTC today
        // At 40 days back this row lies outside the default 30-day window, so only 4 of the 5 rows
        // are listed.
        save(today - 40 * DAY, "Single Peak", "100", "");
        long id2 = save(today - 10 * DAY, "Single Peak", "450", "");
        long id3 = save(today - 5 * DAY, "Double Peaks", "250", "50");
        long id4 = save(today - 3 * DAY, "Continuous", "150", "", false, false);     // a cell without limits
        long id5 = save(System.currentTimeMillis(), "Multiple Peaks", "50", "");

        HistoryWithFiltersActivity history = openHistoryList();
        TextView range = history.findViewById(R.id.filterHistory_dateRange);
        // The default range runs from 29 days before today to tomorrow, in ISO date form.
        assertEquals(LocalDate.now().minusDays(29) + " to " + LocalDate.now().plusDays(1), range.getText().toString());
        ListView list = history.findViewById(R.id.filterHistory_measurementList);
        assertEquals(4, list.getAdapter().getCount());
        // Rows are listed newest first: id5, id4, id3, id2, so id2 from 10 days ago is the last
        // row.
        assertEquals(id5 + "", rowText(list, 0, R.id.historyFr_Id));
        assertEquals(id2 + "", rowText(list, 3, R.id.historyFr_Id));
        assertEquals("450.0", rowText(list, 3, R.id.historyFr_Max1));
        assertEquals(Color.RED, background(list.getChildAt(3).findViewById(R.id.historyFr_Max1)));     // over the upper limit 400
        // Row 2 is id3, whose 250 lies within the limits 100..400, so its max is green.
        assertEquals(Color.parseColor("#00D800"), background(list.getChildAt(2).findViewById(R.id.historyFr_Max1)));
        assertEquals("50.0", rowText(list, 2, R.id.historyFr_Max2));
        assertEquals(MainActivity.lowLimitColor, background(list.getChildAt(2).findViewById(R.id.historyFr_Max2)));   // under 100
        // id2 was saved with samples "[0.0,450,20.0]", three values, so its blue path has 3
        // points.
        assertEquals("mini chart: the 3 samples in blue", 3, chartPoints(list.getChildAt(3).findViewById(R.id.historyFr_DrawView),
                main.getResources().getColor(R.color.MainBlue)));
        Canvas chart = new Canvas();
        list.getChildAt(3).findViewById(R.id.historyFr_DrawView).draw(chart);
        assertEquals("its line and one base line", 2, shadowOf(chart).getPathPaintHistoryCount());

        // the picker: from 5 days ago to 3 days ago, typed in its text input
        range.performClick();
        idle();
        // The idle after the click lets the picker fragment be added, so it can be found by its
        // tag.
        DialogFragment picker = (DialogFragment) history.getSupportFragmentManager().findFragmentByTag("DATE_RANGE_PICKER");
        View dialog = picker.getDialog().getWindow().getDecorView();
        // The header toggle switches the picker from its calendar to text input, which the type
        // helper fills.
        dialog.findViewById(com.google.android.material.R.id.mtrl_picker_header_toggle).performClick();
        idle();
        type(dialog, com.google.android.material.R.id.mtrl_picker_text_input_range_start, today - 5 * DAY);
        type(dialog, com.google.android.material.R.id.mtrl_picker_text_input_range_end, today - 3 * DAY);
        dialog.findViewById(com.google.android.material.R.id.confirm_button).performClick();
        idle();
        // The range from 5 to 3 days ago keeps id4 (3 days ago) and id3 (5 days ago), newest
        // first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(id4 + "", rowText(list, 0, R.id.historyFr_Id));
        // id4 was saved with both limits 0, so its max must carry no colour even in a row view
        // that held one before.
        assertEquals("a reused row keeps no colour", Color.TRANSPARENT, background(list.getChildAt(0).findViewById(R.id.historyFr_Max1)));
        assertEquals(id3 + "", rowText(list, 1, R.id.historyFr_Id));
        // The label ends one day after the picked end: today-5 to today-3 is shown as today-5 to
        // today-2, like the default range that ends tomorrow.
        assertEquals(LocalDate.ofEpochDay(today / DAY - 5) + " to " + LocalDate.ofEpochDay(today / DAY - 2), range.getText().toString());
    }

    @Test
    public void oneRecordStepsToItsNeighboursAndDeletes() {
        // Start, a 250 load, stop, then save: the toast reports this first record as id 1.
        connect();                                                       // record 1: measured and saved on the main screen
        main.findViewById(R.id.mainStartButton).performClick();
        cell.load(0, 250);
        TextView max = main.findViewById(R.id.textViewMainV04);
        assertTrue("recorded, max shown " + max.getText(), Host.until(() -> "250.0".contentEquals(max.getText()), 5000));
        main.findViewById(R.id.mainStartButton).performClick();
        main.findViewById(R.id.btnSv).performClick();
        assertEquals(String.format(main.getString(R.string.msg_measure_saved), 1), ShadowToast.getTextOfLatestToast());
        long now = System.currentTimeMillis();
        // Two more rows with ids 2 and 3. Their older timestamps put record 1 first in the
        // newest-first list, while the ids follow insertion order.
        save(now - DAY, "Single Peak", "450", "");
        save(now - 2 * DAY, "Double Peaks", "250", "50", true, true);

        main.findViewById(R.id.btMainHistory).performClick();      // the main screen's history button
        Intent intent = shadowOf(main).getNextStartedActivity();
        HistoryWithFiltersActivity list = Robolectric.buildActivity(HistoryWithFiltersActivity.class, intent).setup().get();
        idle();
        ListView rows = list.findViewById(R.id.filterHistory_measurementList);
        assertTrue(shadowOf(rows).performItemClick(0));                 // the newest, record 1
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
        HistoryActivity record = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        // Record 1 came from the connected cell, so its mode, device name and unit come from that
        // measurement and not from the save helper.
        assertEquals("1", text(record, R.id.tvID));
        assertEquals("CONTINUOUS", text(record, R.id.tvMODE));
        assertEquals(Host.NAME, text(record, R.id.tvDEVICE));
        assertEquals("250.0", text(record, R.id.textViewMV04));
        assertEquals("N", text(record, R.id.textViewMHU1));
        assertTrue(((GraphView) record.findViewById(R.id.imageView)).getSeries().get(0).getHighestValueY() >= 250);
        // A one-channel record hides both the second max row and the second channel's value.
        assertEquals(View.GONE, record.findViewById(R.id.historyMax2Row).getVisibility());
        assertEquals(View.GONE, record.findViewById(R.id.textViewMV204).getVisibility());

        // btnR steps to the next id: 1, then 2, then 3.
        record.findViewById(R.id.btnR).performClick();
        assertEquals("2", text(record, R.id.tvID));
        assertEquals("450.0", text(record, R.id.textViewMV04));
        record.findViewById(R.id.btnR).performClick();
        assertEquals("3", text(record, R.id.tvID));
        assertEquals(View.VISIBLE, record.findViewById(R.id.historyMax2Row).getVisibility());
        assertEquals("50.0", text(record, R.id.textViewMV05));
        // Record 3 was saved with two channels, so channel 2 shows max 120 and, in Double Peaks,
        // 30.
        assertEquals("120.0", text(record, R.id.textViewMV204));          // its second channel
        assertEquals("30.0", text(record, R.id.textViewMV205));
        // The second channel's series sits on the graph's second scale, and its highest sample is
        // 120.
        assertEquals(120, ((GraphView) record.findViewById(R.id.imageView)).getSecondScale().getSeries().get(0).getHighestValueY(), 0);
        // Back to record 2, then delete it. The next id, 3, is shown.
        record.findViewById(R.id.btnL).performClick();
        record.findViewById(R.id.btnDel).performClick();                 // record 2 goes, its next neighbour shows
        assertEquals("3", text(record, R.id.tvID));
        record.findViewById(R.id.btnL).performClick();                   // steps over the deleted id
        assertEquals("1", text(record, R.id.tvID));
        record.findViewById(R.id.btnL).performClick();                   // the first stays
        assertEquals("1", text(record, R.id.tvID));
        // With 2 gone, deleting record 1 moves to record 3.
        record.findViewById(R.id.btnDel).performClick();
        assertEquals("3", text(record, R.id.tvID));
        record.findViewById(R.id.btnDel).performClick();                 // the last one: the screen closes
        // The idle lets the finish and the empty-history toast take place before they are checked.
        idle();
        assertTrue(record.isFinishing());
        // All three rows were deleted one by one, so the table is empty.
        assertTrue(MeasurementDbMapper.getInstance().isTableEmpty());
        assertEquals(main.getString(R.string.msg_history_empty), toast());
    }

    @Test
    public void exportWritesTheHistoryToTheChosenFile() throws Exception {
        drawer(R.id.action4_export);                                     // empty: only the message
        assertEquals(main.getString(R.string.msg_history_empty), toast());
        // With an empty history no document picker is started.
        assertNull(shadowOf(main).getNextStartedActivity());

        save(System.currentTimeMillis() - DAY, "Single Peak", "450", "");
        save(System.currentTimeMillis(), "Continuous", "150", "");
        drawer(R.id.action4_export);
        // Export asks for a file through ACTION_CREATE_DOCUMENT and suggests a name of the form
        // export_ plus 8 digits, underscore, 6 digits, then .STSLC.
        Intent create = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertTrue(create.getStringExtra(Intent.EXTRA_TITLE).matches("export_\\d{8}_\\d{6}\\.STSLC"));
        // The test picks a file in the app's files directory and returns its Uri as the picker's
        // result.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), create.getStringExtra(Intent.EXTRA_TITLE));
        shadowOf(main).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        assertEquals(main.getString(R.string.msg_history_exported), toast());
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The export is XML with one row element per record. Columns go in table order, starting
        // with _id 1.
        assertTrue(xml, xml.startsWith("<export-database name='MEASURES.db'><table name='MEASURES'><row><col name='_id'>1</col><col name='channel'>1</col>"));
        assertTrue(xml, xml.contains("<col name='mode'>Continuous</col>"));
        assertTrue(xml, xml.endsWith("</row></table></export-database>"));
        // Splitting on "<row>" gives one more piece than there are rows, so 3 pieces mean 2 rows.
        assertEquals(2, xml.split("<row>").length - 1);

        drawer(R.id.action4_export);                                     // a file that cannot be opened: said so
        create = shadowOf(main).getNextStartedActivityForResult().intent;
        // A path below a regular file cannot be opened, so the error toast must name that path.
        shadowOf(main).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(file, "no/such.STSLC"))));
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("no/such.STSLC"));
    }

    @Test
    public void clearHistoryAsksThenDeletesEveryRecord() {
        save(System.currentTimeMillis() - DAY, "Single Peak", "450", "");
        save(System.currentTimeMillis(), "Continuous", "150", "");
        drawer(R.id.action9_clear_history);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Clearing asks first, and only the positive button deletes.
        assertEquals(main.getString(R.string.msg_sure_clear_history), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The toast reports the number deleted, here the 2 saved rows.
        assertEquals(String.format(main.getString(R.string.msg_deleted_n_records), 2), ShadowToast.getTextOfLatestToast());

        drawer(R.id.action3_history);                                    // the list is empty now
        // With the table empty, the history item starts no activity and only shows the message.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.msg_history_empty), toast());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheManual() throws Exception {
        drawer(R.id.action7_about);
        Intent intent = shadowOf(main).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("2.3.6", text(about, R.id.textViewAB11));
        // Not connected: the first version field shows the not-connected message and the second is
        // hidden.
        assertEquals(main.getString(R.string.msg_not_con), text(about, R.id.textViewAB13));
        assertEquals(View.INVISIBLE, about.findViewById(R.id.textViewAB14).getVisibility());

        about.findViewById(R.id.buttonABhelp).performClick();
        // This intent is read from the application's shadow and not from the About activity's.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags());
        assertEquals("content", view.getData().getScheme());                 // the viewer reads it through the provider
        byte[] pdf = new byte[5];
        // The first five bytes read through the content Uri must be the PDF header, which proves
        // the provider serves the manual.
        try (InputStream in = main.getContentResolver().openInputStream(view.getData())) { assertEquals(5, in.read(pdf)); }
        assertEquals("%PDF-", new String(pdf, StandardCharsets.US_ASCII));

        about.findViewById(R.id.buttonABback).performClick();
        assertTrue(about.isFinishing());

        connect();                                                       // connected: the cell's versions
        drawer(R.id.action7_about);
        about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Once connected, both version fields show the values the cell holds under "X" and "W".
        assertEquals(cell.get("X"), text(about, R.id.textViewAB13));
        assertEquals(View.VISIBLE, about.findViewById(R.id.textViewAB14).getVisibility());
        assertEquals(cell.get("W"), text(about, R.id.textViewAB14));
    }

    @Test
    public void secondMaxTitleOpensTheDatabaseViewer() {
        save(System.currentTimeMillis() - DAY, "Single Peak", "450", "");
        save(System.currentTimeMillis(), "Double Peaks", "250", "50");
        Spinner mode = main.findViewById(R.id.spMainMode);
        // Selecting Double Peaks makes the second max title visible, and clicking that title opens
        // the database viewer.
        mode.setSelection(2);                                             // Double Peaks
        idle();
        TextView max2Title = main.findViewById(R.id.textViewMT05);
        assertEquals(View.VISIBLE, max2Title.getVisibility());
        max2Title.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AndroidDatabaseManager.class.getName(), intent.getComponent().getClassName());
        AndroidDatabaseManager viewer = Robolectric.buildActivity(AndroidDatabaseManager.class, intent).setup().get();
        idle();
        // The viewer's root holds a spinner of table names first and a status text second.
        ViewGroup root = (ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        Spinner tables = (Spinner) root.getChildAt(0);
        int measures = -1;
        // The MEASURES table is found by name, because its position in the spinner is not fixed.
        for (int i = 0; i < tables.getCount(); i++)
            if ("MEASURES".equals(tables.getItemAtPosition(i))) measures = i;
        assertTrue("MEASURES listed", measures >= 0);
        tables.setSelection(measures);
        idle();
        assertEquals("Success", ((TextView) root.getChildAt(1)).getText().toString());
        TableLayout table = findTable(root);
        // The table has one header row plus one row per record.
        assertEquals(3, table.getChildCount());                          // the column names and two rows
        assertEquals("_id", ((TextView) ((ViewGroup) table.getChildAt(0)).getChildAt(0)).getText().toString());
        // The second data row is the Double Peaks record saved last, and its seventh cell holds
        // the mode.
        assertEquals("Double Peaks", ((TextView) ((ViewGroup) table.getChildAt(2)).getChildAt(6)).getText().toString());
    }

    // ---- helpers ----

    /** A row as MainActivity.save() writes it for a one-channel 500 N cell, limits 100..400, 3 samples. */
    private long save(long timestamp, String mode, String max1, String max2) {
        // Defaults to one channel with limits, as the Javadoc describes.
        return save(timestamp, mode, max1, max2, false, true);
    }

    /** The same; with two, channel 2 holds 3 samples too, max 120 (and 30 in Double Peaks); without limits, both 0. */
    private long save(long timestamp, String mode, String max1, String max2, boolean two, boolean limits) {
        // The date text uses this pattern in the default zone, while the raw timestamp is passed
        // separately as the last argument.
        String date = new SimpleDateFormat("yyyy.MM.dd. HH:mm:ss", Locale.US).format(new Date(timestamp));
        // Channel 1's samples are "[0.0,max1,20.0]", so their peak equals max1. Channel 2 gets
        // "[0.0,120.0,5.0]" only with two channels, and "[]" otherwise. Limits are "400" and
        // "100", or both "0".
        long id = MeasurementDbMapper.getInstance().createRow(two ? "2" : "1", "", "", date, "test", mode, Host.NAME, "500", "500",
                "50.0", "3", two ? "3" : "0", max1, max2, "N", two ? "120" : "0", max2.isEmpty() ? "" : "30", "N", "500.0", false,
                limits ? "400" : "0", limits ? "100" : "0", "10", "10", "3", "500.0", "500.0", "1.0", "1.0", "[0.0," + max1 + ",20.0]",
                two ? "[0.0,120.0,5.0]" : "[]", "", "", timestamp);
        // A positive id means the insert succeeded.
        assertTrue(id > 0);
        return id;
    }

    /** The cell stored as Settings leaves it, then menu Connect: connected, its parameters read. */
    private void connect() {
        Host.store(controller, Host.settings(cell));
        assertTrue(shadowOf(main).clickMenuItem(R.id.action1_connect));
        // Both flags are needed: the connected flag alone can turn true before the cell's
        // parameters are read.
        assertTrue("connected", Host.until(() -> main._isConnected && MainActivity.isParametersFinished_f, 5000));
    }

    private void drawer(int id) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // performIdentifierAction runs the item's action as if it were chosen from the drawer, and
        // returns false if nothing handled it.
        assertTrue(nav.getMenu().performIdentifierAction(id, 0));
        idle();
    }

    private HistoryWithFiltersActivity openHistoryList() {
        // Opening the list goes through the drawer, checks that the started intent targets the
        // filtered list, and builds that screen from it.
        drawer(R.id.action3_history);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryWithFiltersActivity.class.getName(), intent.getComponent().getClassName());
        HistoryWithFiltersActivity history = Robolectric.buildActivity(HistoryWithFiltersActivity.class, intent).setup().get();
        idle();
        return history;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first TableLayout it finds, or null when there is none.
     */
    private static TableLayout findTable(View v) {
        if (v instanceof TableLayout) return (TableLayout) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TableLayout t = findTable(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        return null;
    }

    private static String rowText(ListView list, int row, int id) {
        // getChildAt counts only laid-out rows, so this relies on the tall h1200dp screen laying
        // out every row.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static int background(View v) {
        // The cast fails unless the background is a plain ColorDrawable.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /** The points of the line the view draws in that colour (legacy graphics record each path drawn). */
    private static int chartPoints(View v, int colour) {
        // A new Canvas records the paths drawn on it. The point count of the first path painted in
        // the given colour is returned, or 0 if none matches.
        Canvas canvas = new Canvas();
        v.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        for (int i = 0; i < drawn.getPathPaintHistoryCount(); i++)
            if (drawn.getDrawnPathPaint(i).getColor() == colour)
                return ((ShadowLegacyPath) Shadow.extract(drawn.getDrawnPath(i))).getPoints().size();
        return 0;
    }

    /** Types a day (UTC, as the picker reads it) in the picker's text field, in the picker's date format. */
    private static void type(View dialog, int field, long day) {
        // Uses the locale's short date pattern with all whitespace removed, so a pattern such as
        // "d. M. yy" becomes "d.M.yy". Formatting in UTC makes a noon-UTC day print as its UTC
        // date.
        SimpleDateFormat f = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        f.applyPattern(f.toPattern().replaceAll("\\s+", ""));
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        EditText text = ((TextInputLayout) dialog.findViewById(field)).getEditText();
        text.setText(f.format(new Date(day)));
        // The idle lets the picker parse the typed text before the next field or button is used.
        idle();
    }

    private static String toast() {
        // Returns null when no toast was shown. A toast with a custom view is read from its
        // textViewT1 text, and otherwise the plain toast text is used.
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        View v = t.getView();
        TextView custom = v == null ? null : v.findViewById(R.id.textViewT1);
        return custom != null ? custom.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted UI work finishes before the test
        // reads views.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
