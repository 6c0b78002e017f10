/*
 * Stores each saved load-cell measurement as one row of text columns in a SQLite table, and
 * rebuilds Measurement objects with one or two SavedChannel entries from those rows. One lazily
 * created instance, built on MainActivity's application context, is shared. Many methods open the
 * database into the shared db field, run one statement and close it again, but the
 * cursor-returning queries leave it open for their caller to close. Reads go from cursor to
 * getRow(Cursor) by column position, then to ContentValues, then to
 * getSavedMeasurementFromContentValues, which parses numbers with a US-locale format. A version
 * change drops the measurement table and recreates it, so stored rows do not survive it.
 */
package eu.pelnerix.smartloadcell.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import eu.pelnerix.smartloadcell.R;
import eu.pelnerix.smartloadcell.activities.MainActivity;
import eu.pelnerix.smartloadcell.model.Measurement;
import eu.pelnerix.smartloadcell.model.MeasurementMode;
import eu.pelnerix.smartloadcell.model.SavedChannel;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class MeasurementDbMapper extends SQLiteOpenHelper {
    static final String DATABASE_TABLE = "MEASURES";
    private static final String DATABASE_TABLE_GRAPHS = "GRAPHS";
    /**
     * Gives the file name "MEASURES.db".
     */
    static final String DATABASE_NAME = DATABASE_TABLE + ".db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which deletes
     * every stored measurement.
     */
    private static final int DATABASE_VERSION = 20;
    private static final String TABLE_DROP_IF_EXISTS = "DROP TABLE IF EXISTS " + DATABASE_TABLE;
    private static final String TABLE_GRAPHS_DROP_IF_EXISTS = "DROP TABLE IF EXISTS " + DATABASE_TABLE_GRAPHS;
    /**
     * Column order fixes the positions getRow(Cursor) reads under SELECT *: 0 for _id through 34
     * for timestamp. A column inserted anywhere but the end would shift every later index. Every
     * column is NOT NULL, so a null argument to createRow makes its insert fail. The square
     * brackets quote trigger, a SQLite keyword, while the ContentValues keys use the bare name.
     */
    private static final String TABLE_CREATE =
            "create table " + DATABASE_TABLE + " (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "channel TEXT NOT NULL, " +
                    "cal_date TEXT NOT NULL, " +
                    "set_date TEXT NOT NULL, " +
                    "date TEXT NOT NULL, " +
                    "comment TEXT NOT NULL, " +
                    "mode TEXT NOT NULL, " +
                    "device TEXT NOT NULL, " +
                    "ymax TEXT NOT NULL, " +
                    "ymax2 TEXT NOT NULL, " +
                    "freq TEXT NOT NULL, " +
                    "data_number TEXT NOT NULL, " +
                    "data_number2 TEXT NOT NULL, " +
                    "max1 TEXT NOT NULL, " +
                    "max2 TEXT NOT NULL, " +
                    "unit TEXT NOT NULL, " +
                    "max1_2 TEXT NOT NULL, " +
                    "max2_2 TEXT NOT NULL, " +
                    "unit2 TEXT NOT NULL, " +
                    "dispScale TEXT NOT NULL, " +
                    "ch2selected INTEGER NOT NULL, " +
                    "upper TEXT NOT NULL, " +
                    "lower TEXT NOT NULL, " +
                    "[trigger] TEXT NOT NULL, " +
                    "trigger2 TEXT NOT NULL, " +
                    "lastX TEXT NOT NULL, " +
                    "natR1 TEXT NOT NULL, " +
                    "natR2 TEXT NOT NULL, " +
                    "dispConv TEXT NOT NULL, " +
                    "dispConv2 TEXT NOT NULL, " +
                    "data TEXT NOT NULL, " +
                    "data2 TEXT NOT NULL, " +
                    "cal_date2 TEXT NOT NULL, " +
                    "set_date2 TEXT NOT NULL, " +
                    "timestamp INTEGER NOT NULL " +
                    ");";

    private static final String TABLE_GRAPHS_CREATE =
            "create table " + DATABASE_TABLE_GRAPHS + " (" +
                    "id INTEGER PRIMARY KEY, " +
                    "image BLOB" +
                    ")";
    /**
     * Holds whichever object the latest getReadableDatabase or getWritableDatabase call returned;
     * each close in this class goes through this field.
     */
    private SQLiteDatabase db;
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static MeasurementDbMapper INSTANCE = null;
    /**
     * With the US locale, '.' is the decimal separator and ',' the grouping separator, so
     * "1,234.5" parses to 1234.5.
     */
    private static final NumberFormat FORMAT = NumberFormat.getInstance(Locale.US);

    /**
     * MainActivity.Instance must be set before the first call, because the context comes from it.
     */
    public static MeasurementDbMapper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MeasurementDbMapper(MainActivity.Instance.getApplication());
        }

        return INSTANCE;
    }

    private MeasurementDbMapper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        try {
            // Only the measurement table is created here. An error in the statement is printed and
            // not rethrown.
            database.execSQL(TABLE_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Neither version number is consulted, so any upgrade, from whatever old version, discards
        // all rows.
        db.execSQL(TABLE_DROP_IF_EXISTS);
        onCreate(db);
    }

    @Override
    public void close() {
        // Closes the connection last stored in db.
        db.close();
    }

    /**
     * Returns the new row id from insert, or 0 when no database could be opened. _id is not
     * supplied, so SQLite assigns it as the INTEGER PRIMARY KEY.
     */
    public long createRow(String channel, String cal_date, String set_date, String date, String comment, String mode, String device, String ymax, String ymax2, String freq, String data_number, String data_number2, String max1, String max2, String unit, String max1_2, String max2_2, String unit2, String dispScale, Boolean ch2selected, String upper, String lower, String trigger, String trigger2, String lastX, String natR1, String natR2, String dispConv, String dispConv2, String data, String data2, String cal_date2, String set_date2, long timestamp) {
        db = getWritableDatabase();

        if (db == null) {
            return 0;
        }

        ContentValues values = new ContentValues();
        values.put("channel", channel);
        values.put("cal_date", cal_date);
        values.put("set_date", set_date);
        values.put("cal_date2", cal_date2);
        values.put("set_date2", set_date2);
        values.put("date", date);
        values.put("comment", comment);
        values.put("mode", mode);
        values.put("device", device);
        values.put("ymax", ymax);
        values.put("ymax2", ymax2);
        values.put("freq", freq);
        values.put("data_number", data_number);
        values.put("data_number2", data_number2);
        values.put("max1", max1);
        values.put("max2", max2);
        values.put("unit", unit);
        values.put("max1_2", max1_2);
        values.put("max2_2", max2_2);
        values.put("unit2", unit2);
        values.put("dispScale", dispScale);
        // The Boolean is stored as 1 or 0; getSavedMeasurementFromContentValues reads it back as
        // true only for 1.
        values.put("ch2selected", ch2selected);
        values.put("upper", upper);
        values.put("lower", lower);
        values.put("trigger", trigger);
        values.put("trigger2", trigger2);
        values.put("lastX", lastX);
        values.put("natR1", natR1);
        values.put("natR2", natR2);
        values.put("dispConv", dispConv);
        values.put("dispConv2", dispConv2);
        values.put("data", data);
        values.put("data2", data2);
        values.put("timestamp", timestamp);

        // insert reports a failed insert, such as a NOT NULL violation, by returning -1 rather
        // than throwing.
        long response = db.insert(DATABASE_TABLE, null, values);

        // Closed after every insert, so the next call opens the database again.
        db.close();

        return response;
    }

    /**
     * Leaves the database open and returns a cursor before its first row; the caller must close
     * both, as getRow(long) does. The id is bound as a ? argument, not spliced into the SQL.
     */
    public Cursor getRowCursor(long rowID) {
        db = getReadableDatabase();

        if (db == null) {
            return null;
        }

        String where = "_id = ?";
        String rawSqlQuery = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + where;
        String[] whereArgs = new String[]{String.valueOf(rowID)};

        return db.rawQuery(rawSqlQuery, whereArgs);
    }

    /**
     * An id with no matching row gives an empty ContentValues, not null.
     */
    public ContentValues getRow(long rowID) {
        Cursor c = getRowCursor(rowID);
        ContentValues row = new ContentValues();

        // From the start position, moveToNext lands on the single row; _id is the primary key, so
        // at most one row matches.
        if (c.moveToNext()) {
            row = getRow(c);
        }

        c.close();
        db.close();

        return row;
    }

    /**
     * The cursor must already be on a row. Most values are kept as strings; ch2selected is kept as
     * an int and timestamp as a long.
     */
    private ContentValues getRow(Cursor c) {
        ContentValues result = new ContentValues();

        result.put("_id", c.getString(0));
        result.put("channel", c.getString(1));
        result.put("cal_date", c.getString(2));
        result.put("set_date", c.getString(3));
        result.put("date", c.getString(4));
        result.put("comment", c.getString(5));
        result.put("mode", c.getString(6));
        result.put("device", c.getString(7));
        result.put("ymax", c.getString(8));
        result.put("ymax2", c.getString(9));
        result.put("freq", c.getString(10));
        result.put("data_number", c.getString(11));
        result.put("data_number2", c.getString(12));
        result.put("max1", c.getString(13));
        result.put("max2", c.getString(14));
        result.put("unit", c.getString(15));
        result.put("max1_2", c.getString(16));
        result.put("max2_2", c.getString(17));
        result.put("unit2", c.getString(18));
        result.put("dispScale", c.getString(19));
        result.put("ch2selected", c.getInt(20));
        result.put("upper", c.getString(21));
        result.put("lower", c.getString(22));
        result.put("trigger", c.getString(23));
        result.put("trigger2", c.getString(24));
        result.put("lastX", c.getString(25));
        result.put("natR1", c.getString(26));
        result.put("natR2", c.getString(27));
        result.put("dispConv", c.getString(28));
        result.put("dispConv2", c.getString(29));
        result.put("data", c.getString(30));
        result.put("data2", c.getString(31));
        result.put("cal_date2", c.getString(32));
        result.put("set_date2", c.getString(33));
        result.put("timestamp", c.getLong(34));

        return result;
    }

    /**
     * Ids, counts and lastX go through Integer.parseInt, freq through Float.parseFloat, and other
     * numbers through the lenient parseFloat below, which yields 0 on bad text. Channel 1 is
     * always added. Channel 2 is added only when the stored channel count is exactly 2. The max2
     * values are read only in DOUBLE_PEAKS mode.
     */
    private Measurement getSavedMeasurementFromContentValues(ContentValues temp) {
        Measurement measurement = new Measurement();
        measurement.setId(Integer.parseInt(temp.get("_id").toString()));
        measurement.setNumberOfChannels(Integer.parseInt(temp.get("channel").toString()));
        measurement.setDate(temp.get("date").toString());
        measurement.setTimestamp(Long.parseLong(temp.get("timestamp").toString()));
        measurement.setComment(temp.get("comment").toString());

        // Normalises stored text to a constant name, so "double peaks" becomes DOUBLE_PEAKS. Text
        // matching no constant makes valueOf throw IllegalArgumentException.
        MeasurementMode mode = MeasurementMode.valueOf(temp.get("mode").toString().toUpperCase().replace(' ', '_'));

        measurement.setMode(mode);
        measurement.setDevice(temp.get("device").toString());
        // Unlike parseFloat below, Float.parseFloat throws on bad text and rejects grouping commas
        // such as "1,5".
        measurement.setFreq(Float.parseFloat(temp.get("freq").toString()));
        measurement.setDispScale(parseFloat(temp.get("dispScale").toString()));
        measurement.setCh2Selected((Integer.parseInt(temp.get("ch2selected").toString()) == 1));
        measurement.setUpper(parseFloat(temp.get("upper").toString()));
        measurement.setLower(parseFloat(temp.get("lower").toString()));
        measurement.setLastX(Integer.parseInt(temp.get("lastX").toString()));

        SavedChannel ch1 = new SavedChannel();
        ch1.setId(0);
        ch1.setCalDate(temp.get("cal_date").toString());
        ch1.setSetDate(temp.get("set_date").toString());

        ch1.setYMax(parseFloat(temp.get("ymax").toString()));
        ch1.setDataNumber(Integer.parseInt(temp.get("data_number").toString()));
        ch1.setMax1(parseFloat(temp.get("max1").toString()));
        if (measurement.getMode() == MeasurementMode.DOUBLE_PEAKS) {
            ch1.setMax2(parseFloat(temp.get("max2").toString()));
        }
        ch1.setUnit(temp.get("unit").toString());
        ch1.setTrigger(parseFloat(temp.get("trigger").toString()));
        ch1.setNativeRange(parseFloat(temp.get("natR1").toString()));
        ch1.setDispConv(parseFloat(temp.get("dispConv").toString()));

        // setDataNumber must run before this line, because the stored count is passed in here
        // together with the data text.
        ch1.setMeasuredData(temp.get("data").toString(), ch1.getDataNumber());
        // Colors come from resources, one per channel slot, and are not stored in the row:
        // MainBlue for the first and MainGreen for the second.
        ch1.setColor(MainActivity.Instance.getResources().getColor(R.color.MainBlue));

        measurement.addChannel(ch1);
        if (measurement.getNumberOfChannels() == 2) {
            SavedChannel ch2 = new SavedChannel();
            ch2.setId(1);
            ch2.setCalDate(temp.get("cal_date2").toString());
            ch2.setSetDate(temp.get("set_date2").toString());
            ch2.setYMax(parseFloat(temp.get("ymax2").toString()));
            ch2.setDataNumber(Integer.parseInt((temp.get("data_number2").toString())));
            ch2.setMax1(parseFloat(temp.get("max1_2").toString()));
            if (measurement.getMode() == MeasurementMode.DOUBLE_PEAKS) {
                ch2.setMax2(parseFloat(temp.get("max2_2").toString()));
            }
            ch2.setUnit(temp.get("unit2").toString());
            ch2.setTrigger(parseFloat(temp.get("trigger2").toString()));
            ch2.setNativeRange(parseFloat(temp.get("natR2").toString()));
            ch2.setDispConv(parseFloat(temp.get("dispConv2").toString()));

            ch2.setMeasuredData(temp.get("data2").toString(), ch2.getDataNumber());
            ch2.setColor(MainActivity.Instance.getResources().getColor(R.color.MainGreen));

            measurement.addChannel(ch2);
        }

        // Runs only after the mode and every channel have been set on the measurement.
        measurement.setMeasurementType();

        return measurement;
    }

    public Measurement getSavedMeasurement(long rowID) {
        // getRow(long) has closed the cursor and the database before parsing starts.
        ContentValues val = getRow(rowID);
        return getSavedMeasurementFromContentValues(val);
    }

    public List<Measurement> getAllSavedMeasurements() {
        // The query has no ORDER BY, so rows come in whatever order SQLite returns them.
        Cursor c = getAllRowsWithBitmapGraph();

        return getSavedMeasurementsWithCursor(c);
    }

    public List<Measurement> getSavedMeasurementsBetweenTimeStampsDesc(long startTimestamp, long endTimestamp) {
        // BETWEEN includes both bounds, and the rows come newest first. For example, start 1000
        // and end 2000 include rows stamped exactly 1000 or 2000. A start above the end yields an
        // empty list.
        Cursor c = getRowsWithDateFilterWithBitmapGraph(String.valueOf(startTimestamp), String.valueOf(endTimestamp));

        return getSavedMeasurementsWithCursor(c);
    }

    /**
     * A null cursor from a failed query yields an empty list. On an empty result the position
     * equals the count of 0, so nothing is added. The cursor is closed, then the database.
     */
    private List<Measurement> getSavedMeasurementsWithCursor(Cursor c) {
        List<Measurement> results = new ArrayList<>();

        if (c != null) {
            c.moveToFirst();

            while (c.getPosition() < c.getCount()) {
                ContentValues val = getRow(c);
                results.add(getSavedMeasurementFromContentValues(val));
                c.moveToNext();
            }

            c.close();
        }

        db.close();

        return results;
    }

    /**
     * Returns the requested id whether or not a row was removed; it returns 0 only when no
     * database could be opened.
     */
    public long deleteRow(long rowID) {
        db = getWritableDatabase();

        if (db == null) {
            return 0;
        }

        String where = "_id=?";
        String[] whereargs = new String[]{String.valueOf(rowID)};

        db.delete(DATABASE_TABLE, where, whereargs);

        db.close();

        return rowID;
    }

    public int deleteAll() {
        db = getWritableDatabase();

        if (db == null) {
            return 0;
        }

        // The where clause "1" matches every row, and passing a non-null clause makes delete
        // return the number of rows removed, for example 5 for a table of 5 rows.
        int count = db.delete(DATABASE_TABLE, "1", null);

        db.close();

        return count;
    }

    public boolean rowExists(long rowID) {
        db = getReadableDatabase();
        String where = "_id = ?";

        String sql = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + where;
        String[] whereArgs = new String[]{String.valueOf(rowID)};
        Cursor cursor = db.rawQuery(sql, whereArgs);

        // Any count above zero means the id is present.
        if (cursor.getCount() <= 0) {
            db.close();
            cursor.close();

            return false;
        }

        db.close();
        cursor.close();
        return true;
    }

    public boolean isTableEmpty() {
        db = getReadableDatabase();
        String sql = "SELECT count(*) FROM " + DATABASE_TABLE;
        Cursor mcursor = db.rawQuery(sql, null);
        // count(*) always yields exactly one row, so moveToFirst succeeds even on an empty table.
        mcursor.moveToFirst();

        if (mcursor.getInt(0) > 0) {
            db.close();
            mcursor.close();

            return false;
        }

        db.close();
        mcursor.close();

        return true;
    }

    public int getLastId() {
        int result = 0;
        db = getReadableDatabase();

        if (db == null) {
            return result;
        }

        // For stored ids 3, 7 and 9 this yields 9. Over an empty table MAX still yields one row,
        // whose NULL value is what getInt reads.
        String sql = "SELECT MAX(_id) AS _id FROM " + DATABASE_TABLE;
        Cursor mcursor = db.rawQuery(sql, null);

        try {
            if (mcursor.getCount() > 0) {
                mcursor.moveToFirst();
                result = mcursor.getInt(0);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());//prints exception
        }

        mcursor.close();
        db.close();

        return result;
    }

    public int getFirstId() {
        int result = 0;
        db = getReadableDatabase();

        if (db == null) {
            return result;
        }

        // For stored ids 3, 7 and 9 this yields 3, and deleted rows below the lowest remaining id
        // do not count.
        String sql = "SELECT MIN(_id) AS _id FROM " + DATABASE_TABLE;
        Cursor mcursor = db.rawQuery(sql, null);

        try {
            if (mcursor.getCount() > 0) {
                mcursor.moveToFirst();
                result = mcursor.getInt(0);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());//prints exception
        }

        mcursor.close();
        db.close();

        return result;
    }

    /**
     * Leaves db open and returns the cursor for getSavedMeasurementsWithCursor to close. A failed
     * query is logged and yields null.
     */
    private Cursor getRowsWithDateFilterWithBitmapGraph(String startTimestamp, String endTimestamp) {
        db = getReadableDatabase();
        String rawSqlQuery = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + "timestamp BETWEEN ? AND ?" + " ORDER BY " + "timestamp" + " DESC";
        String[] whereArgs = new String[]{startTimestamp, endTimestamp};

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(rawSqlQuery, whereArgs);
        } catch (SQLException ex) {
            Log.e("Exception on query", ex.toString());
            return null;
        }

        return cursor;
    }

    /**
     * Leaves db open; a failed query is logged and yields null.
     */
    private Cursor getAllRowsWithBitmapGraph() {
        db = getReadableDatabase();
        String rawSqlQuery = "SELECT * FROM " + DATABASE_TABLE;

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(rawSqlQuery, new String[]{});
        } catch (SQLException ex) {
            Log.e("Exception on query", ex.toString());
            return null;
        }

        return cursor;
    }

    /**
     * Package-private so DatabaseDump can walk the table; the database stays open after this call,
     * and the caller closes the cursor.
     */
    Cursor getAllRows() {
        db = getReadableDatabase();
        String rawSqlQuery = "SELECT * FROM " + DATABASE_TABLE;

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(rawSqlQuery, new String[]{});
        } catch (SQLException ex) {
            Log.e("Exception on query", ex.toString());
            return null;
        }

        return cursor;
    }

    /**
     * Runs any SQL text the caller passes and always returns a list of two cursors. Index 0 holds
     * the result only when it has at least one row, otherwise null. Index 1 is a one-column cursor
     * named "mesage" holding "Success" or the exception message.
     */
    ArrayList<Cursor> getData(String Query) {

        //get writable database
        SQLiteDatabase sqlDB = this.getWritableDatabase();
        String[] columns = new String[]{"mesage"};
        //an array list of cursor to save two cursors one has results from the query
        //other cursor stores error message if any errors are triggered
        ArrayList<Cursor> alc = new ArrayList<>(2);
        MatrixCursor Cursor2 = new MatrixCursor(columns);
        alc.add(null);
        alc.add(null);

        try {
            //execute the query results will be save in Cursor c
            Cursor c = sqlDB.rawQuery(Query, null);


            //add value to cursor2
            Cursor2.addRow(new Object[]{"Success"});

            alc.set(1, Cursor2);
            // A returned result cursor is already on its first row; an empty result is closed here
            // and left null in the list.
            if (null != c && c.getCount() > 0) {


                alc.set(0, c);
                c.moveToFirst();

                return alc;
            }
            if (c != null) c.close();
            return alc;
        }
        catch(SQLException sqlEx){
            Log.d("printing exception", sqlEx.getMessage());
            //if any exceptions are triggered save the error message to cursor an return the arraylist
            Cursor2.addRow(new Object[]{""+sqlEx.getMessage()});
            alc.set(1,Cursor2);
            return alc;
        }
        catch(Exception ex){
            Log.d("printing exception", ex.getMessage());

            //if any exceptions are triggered save the error message to cursor an return the arraylist
            Cursor2.addRow(new Object[]{""+ex.getMessage()});
            alc.set(1,Cursor2);
            return alc;
        }
    }


    /**
     * Strips spaces, then parses with the US format, so "1 234.5" and "1,234.5" both give 1234.5.
     * parse reads the longest leading number, so "12.5N" gives 12.5. Text with no leading number
     * throws ParseException, which is logged and becomes 0.0f.
     */
    private float parseFloat(String str) {
        try {
            // Remove spaces from the string
            str = str.replace(" ", "");

            // Parse the float using the specified format
            return Objects.requireNonNull(FORMAT.parse(str)).floatValue();
        } catch (NumberFormatException | ParseException e) {
            // Handle the exception if the string is not a valid float
            Log.e("MeasurementDbMapper", "Error parsing float: " + str, e);
            return 0.0f;
        }
    }
}
