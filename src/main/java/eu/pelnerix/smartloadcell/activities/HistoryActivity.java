/*
 * Loads one saved measurement by row id from the MeasurementDbMapper singleton and fills the text
 * fields and a GraphView from it. The current id lives in the id field. onCreate sets it from the
 * intent, and step and delete move it. Each successful move ends in showRecord, which reads the
 * row again and calls drawGraph. Channel 2 values and the second graph scale appear only for
 * two-channel records, and the second max row only in Double Peaks mode.
 */
package eu.pelnerix.smartloadcell.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jjoe64.graphview.DefaultLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.Viewport;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import eu.pelnerix.smartloadcell.R;
import eu.pelnerix.smartloadcell.databinding.ActivityHistoryBinding;
import eu.pelnerix.smartloadcell.model.Measurement;
import eu.pelnerix.smartloadcell.model.MeasurementMode;
import eu.pelnerix.smartloadcell.model.SavedChannel;
import eu.pelnerix.smartloadcell.repository.MeasurementDbMapper;
import eu.pelnerix.smartloadcell.utils.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Shows one saved measurement, opened with its "_id". Previous and next step over deleted ids, and
 * delete moves on to a neighbour, or closes the screen when no record is left.
 */
public class HistoryActivity extends AppCompatActivity {

    /**
     * Set in onCreate before any other method runs. Every view is reached through it.
     */
    private ActivityHistoryBinding binding;
    private final MeasurementDbMapper measurementDbMapper = MeasurementDbMapper.getInstance();
    /**
     * Row id of the record on screen. step changes it only to an id for which rowExists returned
     * true.
     */
    private long id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityHistoryBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The starting intent must carry extras holding "_id". A missing key in present extras
        // reads as 0.
        id = getIntent().getExtras().getLong("_id");

        binding.btnL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                step(-1);
            }
        });
        binding.btnR.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                step(1);
            }
        });
        binding.btnDel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                delete();
            }
        });

        showRecord();
    }

    /**
     * Moves to the nearest saved id in the given direction within the first and last id. Stays on
     * the current record when there is none.
     */
    private void step(int direction) {
        // The bounds are read on each call, so ids removed since the last step are not counted.
        // Example: id 5, first 1, last 9, with rows 6 and 7 deleted. step(1) tries 6 and 7, then
        // finds 8 and shows it.
        long first = measurementDbMapper.getFirstId();
        long last = measurementDbMapper.getLastId();
        // The direction decides which bound ends the loop. When id already equals that bound,
        // nothing is tried, so id and the screen stay as they are.
        for (long i = id + direction; direction > 0 ? i <= last : i >= first; i += direction) {
            if (measurementDbMapper.rowExists(i)) {
                id = i;
                showRecord();
                return;
            }
        }
    }

    private void delete() {
        // The row is removed before the checks below, so isTableEmpty, getLastId and rowExists no
        // longer see it.
        measurementDbMapper.deleteRow(id);
        if (measurementDbMapper.isTableEmpty()) {
            MainActivity.Instance.showCustomToast(R.string.msg_history_empty);
            finish();
            return;
        }
        // The next record, or the previous one when the last was deleted.
        long deletedId = id;
        step(1);
        // step leaves id unchanged when it finds nothing, so an unchanged id means step(1) failed.
        // Example: with ids 3 and 7 saved, deleting 7 finds nothing past it, so step(-1) moves to
        // 3.
        if (id == deletedId)
            step(-1);
    }

    private void showRecord() {
        // Channel index 0 is read unconditionally, so every saved measurement needs at least one
        // SavedChannel.
        Measurement measurement = measurementDbMapper.getSavedMeasurement(id);
        SavedChannel ch1 = measurement.getChannels().get(0);
        // numberOfChannels, not the size of the list, decides whether channel 2 is read. A count
        // of 2 requires a second list entry.
        boolean twoChannels = measurement.getNumberOfChannels() == 2;
        boolean doublePeaks = measurement.getMode() == MeasurementMode.DOUBLE_PEAKS;

        String dateTxt = measurement.getDate();
        // Dates in ISO form, recognised by a "T", go through isoDateToStandard. Other dates are
        // shown as stored.
        if (dateTxt.contains("T")) {
            dateTxt = MainActivity.Instance.isoDateToStandard(dateTxt);
        }
        binding.tvID.setText(String.valueOf(measurement.getId()));
        binding.tvDate.setText(dateTxt);
        binding.tvMODE.setText(measurement.getMode().toString());
        binding.tvDEVICE.setText(measurement.getDevice());
        binding.tvC.setText(measurement.getComment());

        // As on the main screen, the second max row is shown only in Double Peaks.
        binding.textViewMT04.setText(doublePeaks ? R.string.main_max1 : R.string.main_max);
        binding.historyMax2Row.setVisibility(doublePeaks ? View.VISIBLE : View.GONE);

        // One DecimalFormat per channel, built from its range, display conversion and unit, so
        // both max values of a channel share its digits.
        DecimalFormat df = Utils.displayFormat(ch1.getNativeRange(), ch1.getDispConv(), ch1.getUnit());
        binding.textViewMHU1.setText(ch1.getUnit());
        binding.textViewMV04.setText(df.format(ch1.getMax1()));
        binding.textViewMV05.setText(df.format(ch1.getMax2()));
        // GONE takes channel 2's cells out of the layout. While hidden, they may still hold text
        // from an earlier record.
        int ch2Visibility = twoChannels ? View.VISIBLE : View.GONE;
        binding.textViewMHU2.setVisibility(ch2Visibility);
        binding.textViewMV204.setVisibility(ch2Visibility);
        binding.textViewMV205.setVisibility(ch2Visibility);
        if (twoChannels) {
            SavedChannel ch2 = measurement.getChannels().get(1);
            DecimalFormat df2 = Utils.displayFormat(ch2.getNativeRange(), ch2.getDispConv(), ch2.getUnit());
            binding.textViewMHU2.setText(ch2.getUnit());
            binding.textViewMV204.setText(df2.format(ch2.getMax1()));
            binding.textViewMV205.setText(df2.format(ch2.getMax2()));
        }

        drawGraph(measurement);
    }

    /**
     * Draws the saved data as MainActivity.drawInit does: channel 1 on ±yMax, channel 2 in green on
     * the second scale, x in seconds, or in peaks for Multiple Peaks.
     */
    private void drawGraph(Measurement measurement) {
        GraphView graph = binding.imageView;
        SavedChannel ch1 = measurement.getChannels().get(0);
        boolean multiplePeaks = measurement.getMode() == MeasurementMode.MULTIPLE_PEAKS;
        float freq = measurement.getFreq();

        // The same GraphView is reused on every step. Old series and the second scale are cleared
        // first, or lines from earlier records would stay drawn.
        graph.removeAllSeries();
        graph.clearSecondScale();
        LineGraphSeries<DataPoint> series = new LineGraphSeries<>(dataPoints(ch1.getMeasuredData()));
        series.setThickness(3);
        graph.addSeries(series);

        Viewport viewport = graph.getViewport();
        viewport.setYAxisBoundsManual(true);
        viewport.setMinY(-ch1.getYMax());
        viewport.setMaxY(ch1.getYMax());
        viewport.setXAxisBoundsManual(true);
        viewport.setMinX(0.0D);
        // x runs over sample indices. The floor of 1 keeps a non-zero x range when there are zero
        // or one samples.
        viewport.setMaxX(Math.max(ch1.getMeasuredData().length - 1, 1));
        viewport.setScrollable(true);
        viewport.setScalable(true);

        binding.textViewGwHU1.setText(ch1.getUnit());
        binding.textViewGwHU1.setTextColor(Color.BLUE);
        if (measurement.getNumberOfChannels() == 2) {
            SavedChannel ch2 = measurement.getChannels().get(1);
            LineGraphSeries<DataPoint> series2 = new LineGraphSeries<>(dataPoints(ch2.getMeasuredData()));
            series2.setColor(Color.parseColor("#00D800"));
            series2.setThickness(3);
            graph.getSecondScale().addSeries(series2);
            graph.getSecondScale().setMinY(-ch2.getYMax());
            graph.getSecondScale().setMaxY(ch2.getYMax());
            binding.textViewGwHU2.setVisibility(View.VISIBLE);
            binding.textViewGwHU2.setText(ch2.getUnit());
            binding.textViewGwHU2.setTextColor(Color.parseColor("#00D800"));
        } else {
            binding.textViewGwHU2.setVisibility(View.INVISIBLE);
        }

        graph.getGridLabelRenderer().setNumHorizontalLabels(5);
        // In Multiple Peaks the raw index is labelled. Otherwise the formatter below turns it into
        // seconds.
        graph.getGridLabelRenderer().setHorizontalAxisTitle(getResources().getString(multiplePeaks ? R.string.multiple_x_unit : R.string.x_unit));
        graph.getGridLabelRenderer().setLabelFormatter(new DefaultLabelFormatter() {
            @Override
            public String formatLabel(double value, boolean isValueX) {
                if (isValueX && !multiplePeaks) {
                    try {
                        // The index is divided by freq and rounded half up to 2 decimals: with
                        // freq 10, index 25 gives 2.5 and index 3 gives 0.3. A freq of 0 makes the
                        // quotient infinite or NaN. BigDecimal rejects that with
                        // NumberFormatException, so the raw index is shown instead.
                        return new BigDecimal(value / freq).setScale(2, RoundingMode.HALF_UP).doubleValue() + "";
                    } catch (final NumberFormatException e) {
                        Log.d("HistoryActivity", e.getMessage());
                        return value + "";
                    }
                }
                return super.formatLabel(value, isValueX);
            }
        });
    }

    /**
     * x is the sample index, which matches the viewport's 0 to length-1 range and the seconds
     * conversion in the label formatter.
     */
    private DataPoint[] dataPoints(float[] data) {
        DataPoint[] points = new DataPoint[data.length];
        for (int i = 0; i < data.length; i++) {
            points[i] = new DataPoint(i, data[i]);
        }
        return points;
    }
}
