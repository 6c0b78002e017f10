/*
 * Feeds queued raw samples from one or two channels to a calibration screen as averages over
 * MainActivity.avgCNT samples. Each processData call polls up to getProcessCount pairs and adds
 * them to the inherited sums iAvg1 and iAvg2 while counting with avgCnt. When the count is reached
 * it divides, shows the pair on the ICalibActivity, passes it to the main mode manager while
 * MainActivity.tare_f is set, and resets the sums.
 */
package eu.pelnerix.smartloadcell.connection.ble;

import android.app.Activity;

import eu.pelnerix.smartloadcell.activities.ICalibActivity;
import eu.pelnerix.smartloadcell.activities.MainActivity;
import eu.pelnerix.smartloadcell.utils.CellSettings;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CalibDataProcessor extends AbstractCalibDataProcessor {

    /**
     * Held weakly so this processor does not keep a closed activity alive; after the activity is
     * collected, processData returns without consuming any data.
     */
    private final WeakReference<Activity> activityRef;

    public CalibDataProcessor(WeakReference<Activity> activityRef, CellSettings cellSettings) {
        super(cellSettings);
        this.activityRef = activityRef;
    }

    @Override
    public void processData(ConcurrentLinkedQueue<Short> channel0DataQueue, ConcurrentLinkedQueue<Short> channel1DataQueue, boolean processingShouldStop) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        if (processingShouldStop) { //stop eating data
            return;
        }
        int numberToProcess = getProcessCount(channel0DataQueue, channel1DataQueue);
        for (int i = 0; i < numberToProcess; i++) {
            Short ch1Data = channel0DataQueue.poll();
            // With one channel the second value stays 0 and channel1DataQueue is never polled.
            Short ch2Data = 0;
            if (cellSettings.numberOfChannels == 2) {
                ch2Data = channel1DataQueue.poll();
            }
            // An empty channel 0 queue ends this call early, and the sums collected so far are
            // kept for the next call.
            if (ch1Data == null) {
                return;
            }
            if (ch2Data == null) {
                ch2Data = 0;
            }
            // average over 24 samples before showing a value
            if (avgCnt < MainActivity.avgCNT) {
                iAvg1 += ch1Data;
                iAvg2 += ch2Data;
                avgCnt++;
            } else {
                iAvg1 /= avgCnt;
                iAvg2 /= avgCnt;
                if (activity instanceof ICalibActivity) {
                    ((ICalibActivity) activity).showMeasuredValue(iAvg1, iAvg2);
                    if (MainActivity.tare_f) {
                        MainActivity.Instance._modeManager.processData(iAvg1, iAvg2);
                    }
                    resetAvgs();
                } else {
                    System.out.println("WTF");
                }
            }
        }
    }
}
