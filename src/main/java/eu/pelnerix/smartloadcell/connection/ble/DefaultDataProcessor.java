/*
 * Hands each queued sample pair, or single sample, straight to the main activity's mode manager
 * without averaging. It does nothing when the activity is gone or processing is stopped.
 */
package eu.pelnerix.smartloadcell.connection.ble;

import android.app.Activity;
import android.util.Log;

import eu.pelnerix.smartloadcell.activities.MainActivity;
import eu.pelnerix.smartloadcell.utils.CellSettings;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DefaultDataProcessor extends AbstractDataProcessor{
    private final WeakReference<Activity> activityRef;

    public DefaultDataProcessor(WeakReference<Activity> activityRef, CellSettings cellSettings) {
        super(cellSettings);
        this.activityRef = activityRef;
    }

    @Override
    public void processData(ConcurrentLinkedQueue<Short> queueCh1,
                            ConcurrentLinkedQueue<Short> queueCh2,
                            boolean processingShouldStop)
    {
        Activity activity = activityRef.get();
        if (activity == null || processingShouldStop)
        {
            return;
        }

        if (cellSettings.numberOfChannels == 2)
        {
            // Logged only in two-channel mode, where a gap between the two sizes shows how many
            // samples wait unpaired.
            Log.d("QueueSizes", "Ch1: " + queueCh1.size() + " Ch2: " + queueCh2.size());
        }

        int itemsToProcess = getProcessCount(queueCh1, queueCh2);

        for (int i = 0; i < itemsToProcess; i++)
        {
            Short s1 = queueCh1.poll();
            // A missing sample from either queue is forwarded as 0, so each mode manager call
            // receives two values.
            short iChannel1 = s1 != null ? s1 : 0;
            // second queue is only consumed in two-channel mode
            Short s2 = (cellSettings.numberOfChannels == 2) ? queueCh2.poll() : null;
            short iChannel2 = s2 != null ? s2 : 0;

            MainActivity.Instance._modeManager.processData(iChannel1, iChannel2);
        }
    }
}
