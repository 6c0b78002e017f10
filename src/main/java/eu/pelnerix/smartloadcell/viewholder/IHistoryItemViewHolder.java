package eu.pelnerix.smartloadcell.viewholder;

import android.view.View;

import eu.pelnerix.smartloadcell.model.Measurement;

/**
 * Base interface for history item view holder.
 */
public interface IHistoryItemViewHolder {
    /**
     * Method used for initializing view holder.
     *
     * @param view - item layout view
     */
    void initViewHolder(View view);

    /**
     * Method used to show data and draw graph.
     *
     * @param measurement history item
     */
    void showData(Measurement measurement);
}
