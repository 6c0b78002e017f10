/*
 * Base class for processors that drain left and right sample queues using the stored cell
 * settings; getProcessCount() gives how many samples can be taken per call.
 */
package eu.pelnerix.smartloadcell.connection.ble;

import eu.pelnerix.smartloadcell.utils.CellSettings;

import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class AbstractDataProcessor {
    protected CellSettings cellSettings;
    public AbstractDataProcessor(final CellSettings cellSettings) {
        this.cellSettings = cellSettings;
    }
    public abstract void processData(final ConcurrentLinkedQueue<Short> left, final ConcurrentLinkedQueue<Short> right, final boolean processingShouldStop);

    /**
     * With two channels this returns the shorter queue's size (left 5, right 3 gives 3). Otherwise
     * right is ignored (left 5 gives 5). Null settings give 0.
     */
    protected int getProcessCount(final ConcurrentLinkedQueue<Short> left, final ConcurrentLinkedQueue<Short> right) {
        if (this.cellSettings == null) {
            return 0;
        }
        int channelsUsed = this.cellSettings.numberOfChannels;
        int rightQueueSize = (channelsUsed == 2) ? right.size() : Integer.MAX_VALUE;
        return Math.min(left.size(), rightQueueSize);
    }
}
