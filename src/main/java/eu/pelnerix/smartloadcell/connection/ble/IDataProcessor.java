/*
 * Contract for consumers of the per-channel sample queues, with a shared way to decide how many
 * samples one pass may take.
 */
package eu.pelnerix.smartloadcell.connection.ble;

import eu.pelnerix.smartloadcell.activities.MainActivity;

import java.util.concurrent.ConcurrentLinkedQueue;

public interface IDataProcessor {
    void processData(ConcurrentLinkedQueue<Short> queueCh1, ConcurrentLinkedQueue<Short> queueCh2, boolean processingShouldStop);
    default int getProcessCount(ConcurrentLinkedQueue<Short> queueCh1, ConcurrentLinkedQueue<Short> queueCh2)
    {
        // if numberOfChannels == 2, then process Min(queue1 length, queue 2 length) elems
        // else, just queueCh1.length
        return Math.min(
                queueCh1.size(),
                MainActivity.Instance._mainSettings.numberOfChannels == 2 ?
                        queueCh2.size()
                        : Integer.MAX_VALUE
        );
    }
}
