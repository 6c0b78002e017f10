/*
 * Binds a list of Measurement rows to list item views, choosing one of two layouts by each row's
 * MeasurementType. For a new row view, a factory makes a view holder for that type and the holder
 * is stored in the view's tag, so a recycled view reuses it. Either way the holder then fills the
 * view from the row's measurement.
 */
package eu.pelnerix.smartloadcell.service;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import eu.pelnerix.smartloadcell.R;
import eu.pelnerix.smartloadcell.model.Measurement;
import eu.pelnerix.smartloadcell.model.MeasurementType;
import eu.pelnerix.smartloadcell.viewholder.AbstractFactories;
import eu.pelnerix.smartloadcell.viewholder.FactoryProvider;
import eu.pelnerix.smartloadcell.viewholder.IHistoryItemViewHolder;

import java.util.List;
import java.util.Objects;

public class HistoryItemAdapter extends ArrayAdapter<Measurement> {

    private final List<Measurement> measurements;

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the ordinal of the row's MeasurementType, and getView turns it back
        // into the enum, so the two must stay in step.
        return measurements.get(position).getMeasurementType().ordinal();
    }

    public HistoryItemAdapter(Context context, int resource, List<Measurement> measurements) {
        super(context, resource, measurements);
        this.measurements = measurements;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        Measurement listItem = measurements.get(position);
        if (listItem.getId() == 12) {
            Log.d("HistoryItemAdapter", "getView: ");
        }

        MeasurementType measurementType = MeasurementType.values()[getItemViewType(position)];

        IHistoryItemViewHolder viewHolder;
        // The list only hands back a convertView made for the same view type, so its tag holds a
        // holder that matches this layout.
        if (view == null) {
            switch (measurementType) {
                case DOUBLE_ONE_CHANNEL: {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.history_item_double_one_channel, null);
                }
                break;
                default: {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.history_item_single_one_channel, null);
                }
                break;
            }

            // requireNonNull makes a missing factory fail here with a NullPointerException rather
            // than at the create call.
            viewHolder = (IHistoryItemViewHolder) Objects.requireNonNull(FactoryProvider.getFactory(AbstractFactories.HISTORY_ITEM_VIEW_HOLDER_FACTORY)).create(measurementType);
            viewHolder.initViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (IHistoryItemViewHolder) view.getTag();
        }

        viewHolder.showData(listItem);
        return view;
    }

}
