/*
 * Lists saved measurements taken within a chosen range of days and opens one in MainActivity when
 * it is tapped. onResume loads the last 30 days up to the end of today from MeasurementDbMapper,
 * fills the list through HistoryItemAdapter and labels the range. Tapping the label opens a
 * MaterialDatePicker, and a confirmed selection reloads the same adapter and label. Both the
 * default range and picked ranges run from a local midnight to the midnight after the last
 * included day.
 */
package eu.pelnerix.smartloadcell.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import eu.pelnerix.smartloadcell.R;
import eu.pelnerix.smartloadcell.databinding.ActivityHistoryWithFiltersBinding;
import eu.pelnerix.smartloadcell.model.Measurement;
import eu.pelnerix.smartloadcell.repository.MeasurementDbMapper;
import eu.pelnerix.smartloadcell.service.HistoryItemAdapter;
import eu.pelnerix.smartloadcell.utils.Utils;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public class HistoryWithFiltersActivity extends AppCompatActivity {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms; this fits in an int, but products with it must be
     * computed as long (see startTime).
     */
    private static final int MILISECS_IN_A_DAY = 86400000;
    private static final int NUMBER_OF_DEFAULT_HISTORY_DAYS = 30; //30 days
    private List<Measurement> measurements;
    private ActivityHistoryWithFiltersBinding binding;
    private MeasurementDbMapper measurementDbMapper = MeasurementDbMapper.getInstance();

    private MaterialDatePicker<Pair<Long, Long>> datePicker;

    private TextView dateRange;
    private ListView savedMeasurementList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityHistoryWithFiltersBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // requireNonNull throws at once if the theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Built in onResume, so each return to the screen gets a fresh picker and the default
        // 30-day list again, dropping any earlier pick.
        datePicker =
                MaterialDatePicker.Builder
                        .dateRangePicker()
                        .setTitleText(R.string.title_date_picker)
                        .setTheme(R.style.materialCalendarFullscreenTheme)
                        .build();

        dateRange = findViewById(R.id.filterHistory_dateRange);
        savedMeasurementList = findViewById(R.id.filterHistory_measurementList);

        long todayStart = new Timestamp(Utils.getDateWithoutTimeUsingCalendar().getTime()).getTime();
        long endTime = todayStart + MILISECS_IN_A_DAY;
        // today plus the 29 days before it
        long startTime = todayStart + (-1L)*MILISECS_IN_A_DAY*(NUMBER_OF_DEFAULT_HISTORY_DAYS - 1);

        measurements = measurementDbMapper.getSavedMeasurementsBetweenTimeStampsDesc(startTime, endTime);
        showSelectedDates(startTime, endTime);

        HistoryItemAdapter itemAdapter = new HistoryItemAdapter(this, R.layout.history_item_single_one_channel, measurements);
        savedMeasurementList.setAdapter(itemAdapter);
        savedMeasurementList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the measurements field, which each pick replaces, so positions index the
                // latest query.
                MainActivity.Instance.openHistory(measurements.get(position).getId());
            }
        });

        dateRange.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                datePicker.show(getSupportFragmentManager(), "DATE_RANGE_PICKER");
            }
        });
        datePicker.addOnPositiveButtonClickListener(
                new MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>>() {
                    @Override
                    public void onPositiveButtonClick(Pair<Long, Long> selection) {
                        // The picker gives UTC midnights; these are moved to the same days' local
                        // midnights, which the list and the label use.
                        long start = selection.first - TimeZone.getDefault().getOffset(selection.first);
                        // For example, in UTC+1 a UTC midnight minus 3,600,000 ms is the local
                        // midnight; end adds one day so the last chosen day is included.
                        long end = selection.second - TimeZone.getDefault().getOffset(selection.second) + MILISECS_IN_A_DAY;
                        // A single-day pick covers exactly one day from start.
                        if(selection.first.equals(selection.second)) {
                            end = start + MILISECS_IN_A_DAY;
                        }

                        // The adapter is emptied and refilled rather than replaced, so the list
                        // view keeps the same adapter.
                        itemAdapter.clear();
                        measurements = measurementDbMapper.getSavedMeasurementsBetweenTimeStampsDesc(start, end);
                        itemAdapter.addAll(measurements);
                        itemAdapter.notifyDataSetChanged();

                        showSelectedDates(start, end);
                    }
                });
    }

    private void showSelectedDates(long start, long end) {
        // The second date shown is the midnight after the range, so it is one day past the last
        // included day.
        dateRange.setText(String.format(getResources().getString(R.string.show_date_filter), convertTimeStamp(start), convertTimeStamp(end)));
    }

    public String convertTimeStamp(long timeStamp){
        Date date = new Date(timeStamp);
        // Formats in the default time zone, matching the local midnights; Locale.US keeps the
        // digits ASCII.
        SimpleDateFormat jdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return jdf.format(date);
    }
}
