package eu.pelnerix.smartloadcell.viewholder;

import eu.pelnerix.smartloadcell.model.MeasurementType;

/**
 * Factory that based on measurement type creates correspond history item view holder.
 */
public class HistoryItemViewHolderFactory implements AbstractFactory<IHistoryItemViewHolder> {

    /**
     * Creates history item view holder classes based on measurement type.
     *
     * @param type - type of history item
     * @return exact history item view holder
     */
    @Override
    public IHistoryItemViewHolder create(MeasurementType type) {
        // A null type makes the enum switch throw NullPointerException. Any type other than these
        // two gives null, which callers must check.
        switch(type) {
            case SINGLE_ONE_CHANNEL:
                return new HistoryItemViewHolderSingleOneChannel();
            case DOUBLE_ONE_CHANNEL:
                return new HistoryItemViewHolderDoubleOneChannel();
            default:
                return null;
        }
    }

}
