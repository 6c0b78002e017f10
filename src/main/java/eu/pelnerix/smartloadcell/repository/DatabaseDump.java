/*
 * Writes every row of the measurement table as a nested XML-like text stream, either to a file
 * path or to a descriptor the caller hands in. Each exportData overload only builds an Exporter
 * over a buffered stream and stores it in mExporter. export() then writes the database wrapper,
 * exportTable walks a fresh cursor from MeasurementDbMapper.getAllRows row by row, and the stream
 * is closed at the end. Exporter keeps no state beyond its stream, so the nesting of the output
 * depends only on the call order in export and exportTable.
 */
package eu.pelnerix.smartloadcell.repository;

import android.app.Activity;
import android.database.Cursor;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DatabaseDump extends Activity {
    /**
     * Set by each exportData overload before export() runs; export and exportTable write through
     * it and do not set it themselves.
     */
    private Exporter mExporter;
    private MeasurementDbMapper mDb;

    public DatabaseDump(MeasurementDbMapper mDb) {
        this.mDb = mDb;
    }

    /**
     * Any existing file at path is deleted and recreated before writing, so the export never
     * shares the file with older content. A file that cannot be made or written reaches the caller
     * as an IOException.
     */
    public void exportData(String path) throws IOException {
        // Cleared first so that, if every attempt below fails, the null check before export()
        // throws instead of writing through a stream left from an earlier call.
        mExporter = null;
        File outfile = new File(path);
        boolean deleted = false;
        boolean success = false;
        // An existing path goes through delete and then the second block below, while a new path
        // is created and opened in this branch. If the delete fails, neither block opens a stream
        // and the method ends with FileNotFoundException.
        if (outfile.exists()) {
            deleted = outfile.delete();
        } else {
            try {
                success = outfile.createNewFile();
                FileOutputStream fileos = null;
                fileos = new FileOutputStream(outfile);
                BufferedOutputStream bufferos = new BufferedOutputStream(fileos);
                mExporter = new Exporter(bufferos);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (deleted) {
            try {
                success = outfile.createNewFile();
                FileOutputStream fileos = null;
                fileos = new FileOutputStream(outfile);
                BufferedOutputStream bufferos = new BufferedOutputStream(fileos);
                mExporter = new Exporter(bufferos);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!deleted || !success) Log.d("FileCreate", "Fail ");
        // Creation or open failures above were only printed; this null check is what turns them
        // into an exception for the caller, carrying the path.
        if (mExporter == null) throw new FileNotFoundException(path);
        export();
    }

    public void exportData(ParcelFileDescriptor pfd) throws IOException {
        // The descriptor must already be open for writing; the Exporter reaches it through a
        // FileOutputStream over its FileDescriptor.
        FileOutputStream fileos = new FileOutputStream(pfd.getFileDescriptor());
        BufferedOutputStream bufferos = new BufferedOutputStream(fileos);
        mExporter = new Exporter(bufferos);
        // A failed export reaches the caller; the descriptor is closed either way. This method
        // closes the descriptor, not the caller.
        try {
            export();
        } finally {
            pfd.close();
        }
    }

    /**
     * Writes the wrapper named after the table plus ".db", so "MEASURES.db", then the one table,
     * then closes. The close also flushes the buffered stream, so without it the last buffered
     * bytes would never reach the file or descriptor.
     */
    private void export() throws IOException {
        try {
            String tbl = MeasurementDbMapper.DATABASE_TABLE;
            mExporter.startDbExport(tbl + ".db");
            Cursor rows = mDb.getAllRows();
            rows.moveToFirst();
            rows.close();
            exportTable(tbl);
            mExporter.endDbExport();
            mExporter.close();
        } catch (IOException e) {
            e.printStackTrace();
            // After a failed write the stream is closed too, and the failure goes to the caller.
            mExporter.close();
            throw e;
        }
    }

    /**
     * Emits one row element per cursor row, with one col element per column in cursor order. For
     * example, a row with _id 3 and channel 1 starts <row><col name='_id'>3</col><col
     * name='channel'>1</col>.
     */
    private void exportTable(String tableName) throws IOException {
        mExporter.startTable(tableName);
        Cursor csr = mDb.getAllRows();
        int columnCount = csr.getColumnCount();
        String[] columns = new String[columnCount];
        csr.moveToFirst();
        // The loop goes by position rather than by moveToNext's return. On an empty table the
        // position equals the count of 0, so only an empty table element is written.
        while (csr.getPosition() < csr.getCount()) {
            mExporter.startRow();
            String name;
            String val;
            for (int i = 0; i < columnCount; i++) {
                // Names are read again for every row; the array only serves this one comparison.
                columns[i] = csr.getColumnName(i);
                if (columns[i].equals("diagram")) {
                    // skips the "diagram" column together with the one after it
                    i++;
                } else {
                    name = columns[i];
                    // Every value is read as text, including the integer columns.
                    val = csr.getString(i);
                    mExporter.addColumn(name, val);
                }
            }
            mExporter.endRow();
            csr.moveToNext();
        }
        csr.close();
        mExporter.endTable();
    }

    /**
     * Writes fixed markup fragments straight to the stream, with names and values placed between
     * them as given and no line breaks, so the whole export is one continuous line.
     */
    class Exporter {
        private static final String START_DB = "<export-database name='";
        private static final String CLOSING_WITH_TICK = "'>";
        private static final String END_DB = "</export-database>";
        private static final String START_TABLE = "<table name='";
        private static final String END_TABLE = "</table>";
        private static final String START_ROW = "<row>";
        private static final String END_ROW = "</row>";
        private static final String START_COL = "<col name='";
        private static final String END_COL = "</col>";
        private BufferedOutputStream mbufferos;

        Exporter(BufferedOutputStream bufferos) {
            mbufferos = bufferos;
        }

        /**
         * The null check only covers a null stream passed to the constructor; closing the buffered
         * stream flushes it first.
         */
        void close() throws IOException {
            if (mbufferos != null) {
                this.mbufferos.close();
            }
        }

        void startDbExport(String dbName) throws IOException {
            String winput;
            winput = START_DB + dbName + CLOSING_WITH_TICK;
            // getBytes encodes with the platform default charset, as every writer below does.
            this.mbufferos.write(winput.getBytes());
        }

        void endDbExport() throws IOException {
            mbufferos.write(END_DB.getBytes());
        }

        void startTable(String tableName) throws IOException {
            String winput;
            winput = START_TABLE + tableName + CLOSING_WITH_TICK;
            mbufferos.write(winput.getBytes());
        }

        void endTable() throws IOException {
            mbufferos.write(END_TABLE.getBytes());
        }

        void startRow() throws IOException {
            mbufferos.write(START_ROW.getBytes());
        }

        void endRow() throws IOException {
            mbufferos.write(END_ROW.getBytes());
        }

        void addColumn(String colName, String colVal) throws IOException {
            String winput;
            // For example, addColumn("unit", "N") writes <col name='unit'>N</col>.
            winput = START_COL + colName + CLOSING_WITH_TICK + colVal + END_COL;
            mbufferos.write(winput.getBytes());
        }
    }
}
