/*
 * Lists the SQLite tables in a spinner and shows the rows of the chosen table as a grid of
 * TextViews. Both steps go through MeasurementDbMapper.getData. Its list holds a result cursor at
 * index 0, which is null when there are no rows. At index 1 is a status cursor whose last row
 * carries a message. onCreate builds the view tree and fills the spinner, and each selection calls
 * showTable, which rebuilds the grid.
 */
package eu.pelnerix.smartloadcell.repository;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Database viewer: a spinner of the tables and the rows of the picked one, read through
 * MeasurementDbMapper.getData. The views are built in code.
 */
public class AndroidDatabaseManager extends Activity {

    /**
     * Shared between onCreate, which creates them, and showTable, which refills them on each
     * selection.
     */
    private TextView message;
    private TableLayout table;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Spinner tables = new Spinner(this);
        message = new TextView(this);
        table = new TableLayout(this);
        ScrollView scrollView = new ScrollView(this);
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
        // The table sits in a horizontal scroller inside a vertical one, so both wide and long
        // tables can be scrolled.
        horizontalScrollView.addView(table);
        scrollView.addView(horizontalScrollView);
        root.addView(tables);
        root.addView(message);
        root.addView(scrollView);
        setContentView(root);

        ArrayList<String> tableNames = new ArrayList<>();
        // sqlite_master holds one row per schema object, and the type filter keeps only tables.
        Cursor c = MeasurementDbMapper.getInstance().getData("SELECT name FROM sqlite_master WHERE type='table'").get(0);
        // getData leaves the cursor on its first row, or gives null when there is none.
        if (c != null) {
            do {
                tableNames.add(c.getString(0));
            } while (c.moveToNext());
            c.close();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, tableNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tables.setAdapter(adapter);
        tables.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showTable(tableNames.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Shows the status of the query, then a header row of the column names and one row per record.
     */
    private void showTable(String tableName) {
        ArrayList<Cursor> cursors = MeasurementDbMapper.getInstance().getData("SELECT * FROM " + tableName);
        Cursor status = cursors.get(1);
        // The message sits in the status cursor's last row. That cursor is closed before the
        // result cursor is handled.
        status.moveToLast();
        message.setText(status.getString(0));
        status.close();

        // Cleared before the null check. A table without rows therefore shows an empty grid under
        // its status text, not the previous table.
        table.removeAllViews();
        Cursor c = cursors.get(0);
        if (c == null) {
            return;
        }
        TableRow header = new TableRow(this);
        for (String column : c.getColumnNames()) {
            header.addView(cell(column));
        }
        table.addView(header);
        // A do-while loop, as in onCreate, because the cursor from getData already stands on its
        // first row.
        do {
            TableRow row = new TableRow(this);
            for (int i = 0; i < c.getColumnCount(); i++) {
                row.addView(cell(c.getString(i)));
            }
            table.addView(row);
        } while (c.moveToNext());
        c.close();
    }

    private TextView cell(String text) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setPadding(8, 4, 8, 4);
        return tv;
    }
}
