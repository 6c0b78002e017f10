/*
 * Binds a saved measurement to a history row: the date, id, unit and first maximum of the first
 * saved channel, a line chart with one line per saved channel, and a background colour for the
 * maximum against the measurement's lower and upper limits. initViewHolder must run on the row
 * view before showData, since showData writes into the views it binds. The chart is rebuilt from
 * scratch on each showData call, and subclasses reuse showLimits to colour further values.
 */
package eu.pelnerix.smartloadcell.viewholder;

import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import eu.pelnerix.smartloadcell.R;
import eu.pelnerix.smartloadcell.activities.MainActivity;
import eu.pelnerix.smartloadcell.model.Measurement;
import eu.pelnerix.smartloadcell.model.SavedChannel;
import eu.pelnerix.smartloadcell.service.chart.ChartAdapterWrapper;
import eu.pelnerix.smartloadcell.service.chart.LineChartAdapter;
import eu.pelnerix.smartloadcell.service.chart.LineChartView;
import eu.pelnerix.smartloadcell.service.chart.ScaleHelper;
import eu.pelnerix.smartloadcell.utils.Utils;

import java.text.DecimalFormat;

public class HistoryItemViewHolderSingleOneChannel implements IHistoryItemViewHolder {
    /**
     * Each view stays null until initViewHolder binds it from the row layout.
     */
    private TextView date;
    private TextView id;
    private TextView unit;
    private TextView max1;
    private LineChartView graph;

    @Override
    public void initViewHolder(View view) {
        date = view.findViewById(R.id.historyFr_Date);
        id = view.findViewById(R.id.historyFr_Id);
        unit = view.findViewById(R.id.historyFr_Unit);
        max1 = view.findViewById(R.id.historyFr_Max1);
        graph = view.findViewById(R.id.historyFr_DrawView);
    }

    @Override
    public void showData(Measurement measurement) {
        // Text and number format come from the first saved channel, so the channel list must hold
        // at least one entry.
        SavedChannel channel = measurement.getChannels().get(0);
        DecimalFormat df;
        df = Utils.displayFormat(channel.getNativeRange(), channel.getDispConv(), channel.getUnit());
        String dateTxt = measurement.getDate();
        // Dates containing "T" are treated as ISO and converted by isoDateToStandard; other dates
        // are shown as stored.
        if (dateTxt.contains("T")) {
            dateTxt = MainActivity.Instance.isoDateToStandard(dateTxt);
        }
        this.date.setText(dateTxt);
        this.id.setText(String.valueOf(measurement.getId()));
        this.unit.setText(channel.getUnit());
        this.max1.setText(df.format(channel.getMax1()));
        showGraph(measurement);
        showLimits(measurement, max1, channel.getMax1());
    }

    private void showGraph(Measurement measurement) {
        // Clearing the old wrappers first stops a reused row from keeping lines of an earlier
        // measurement, and the redraw comes only after all new wrappers are added.
        graph.resetChartAdapterWrappers();
        setChartAdapters(measurement);
        graph.reDraw();
    }

    private void setChartAdapters(Measurement measurement) {
        // Draws one line per saved channel, each with its own yMax and colour. The same line width
        // goes to both ScaleHelper and the wrapper.
        for (SavedChannel channel : measurement.getChannels()) {
            LineChartAdapter adapter = new LineChartAdapter(channel.getMeasuredData());
            RectF clientSpace = graph.getContentRect();
            ScaleHelper scaleHelper = new ScaleHelper(adapter, clientSpace, LineChartView.DEFAULT_LINE_WIDTH, channel.getYMax(), false);
            ChartAdapterWrapper adapterWrapper = new ChartAdapterWrapper(adapter, scaleHelper, channel.getYMax(), channel.getColor(), LineChartView.DEFAULT_LINE_WIDTH);
            graph.addChartAdapterWrapper(adapterWrapper);
            // The adapter is notified after its wrapper is added to the chart.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Colours the given view by |max|, the value it shows, against the limits. When both limits
     * are 0 or channel 2 is selected, the background is transparent, so a reused row shows no
     * old colour.
     */
    protected void showLimits(Measurement measurement, TextView valueView, float max) {
        float lowerL, upperL;

        lowerL = measurement.getLower();
        upperL = measurement.getUpper();

        if ((upperL != 0 || lowerL != 0) && !measurement.isCh2Selected()) {
            // Example with lower 10 and upper 20: a max of -15 gives green, 5 the low-limit colour
            // and 25 red, while 0 matches no coloured case and ends transparent.
            if (Math.abs(max) < lowerL && Math.abs(max) > 0) {
                valueView.setBackgroundColor(MainActivity.lowLimitColor);
            } else if (Math.abs(max) >= lowerL && Math.abs(max) <= upperL) {
                // Both bounds are inclusive, so a max of exactly 10 or 20 shows green.
                valueView.setBackgroundColor(Color.parseColor("#00D800"));
            } else if (Math.abs(max) > upperL) {
                valueView.setBackgroundColor(Color.RED);
            } else {
                valueView.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            valueView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
