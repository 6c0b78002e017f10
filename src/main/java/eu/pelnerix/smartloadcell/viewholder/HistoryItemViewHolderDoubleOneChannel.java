/*
 * Shows a history row with two maxima: the single-maximum row from the base class plus channel 0's
 * second maximum, formatted and limit-coloured the same way as the first.
 */
package eu.pelnerix.smartloadcell.viewholder;

import android.view.View;
import android.widget.TextView;

import eu.pelnerix.smartloadcell.R;
import eu.pelnerix.smartloadcell.model.Measurement;
import eu.pelnerix.smartloadcell.model.SavedChannel;
import eu.pelnerix.smartloadcell.utils.Utils;

import java.text.DecimalFormat;

public class HistoryItemViewHolderDoubleOneChannel extends HistoryItemViewHolderSingleOneChannel
        implements IHistoryItemViewHolder {

    private TextView max2;

    @Override
    public void initViewHolder(View view) {
        // The base views must be bound first; this only adds the second maximum's view.
        super.initViewHolder(view);
        max2 = view.findViewById(R.id.historyFr_Max2);
    }

    @Override
    public void showData(Measurement measurement) {
        super.showData(measurement);
        SavedChannel channel = measurement.getChannels().get(0);
        DecimalFormat df;

        // Built from the same inputs as the base class's format, so max1 and max2 show the same
        // number of decimals.
        df = Utils.displayFormat(channel.getNativeRange(), channel.getDispConv(), channel.getUnit());
        max2.setText(df.format(channel.getMax2()));
        // max2 is coloured by the same test as max1, applied to max2.
        showLimits(measurement, max2, channel.getMax2());
    }
}
