package eu.pelnerix.smartloadcell.connection.ble;

import eu.pelnerix.smartloadcell.activities.MainActivity;

import java.util.concurrent.ConcurrentLinkedQueue;

public interface IDataProcessor {
    void processData(ConcurrentLinkedQueue<Short> queueShortArray1, ConcurrentLinkedQueue<Short> queueShortArray2, boolean isNewLoadCell);
    /**
     * Size is read once per call, so samples added while processing wait for the next call. The
     * channel count comes from the main settings, not from a processor's own CellSettings. With
     * one channel, Integer.MAX_VALUE makes the minimum equal the first queue's size.
     */
    default int getProcessCount(ConcurrentLinkedQueue<Short> queueShortArray1, ConcurrentLinkedQueue<Short> queueShortArray2)
    {
        // if numberOfChannels == 2, then process Min(queue1 length, queue 2 length) elems
        // else, just queueShortArray1.length
        return Math.min(
                queueShortArray1.size(),
                MainActivity.Instance._mainSettings.numberOfChannels == 2 ?
                        queueShortArray2.size()
                        : Integer.MAX_VALUE
        );
    }
}
