/*
 * Turns raw load-cell samples queued per channel into block averages and feeds each finished
 * average to the open calibration screen. Samples build up in the averaging fields inherited from
 * the base class, across calls. When the count reaches MainActivity.avgCNT, the screen's direction
 * signal picks one channel's average. That average is stored as a calibration point for the
 * current mode, converted by the matching ModeManager channel, and shown together with the stored
 * points. Two screen kinds are served: one with four calibration modes and one with two.
 */
package eu.pelnerix.smartloadcell.connection.ble;

import android.app.Activity;

import eu.pelnerix.smartloadcell.activities.Calibration1VActivity;
import eu.pelnerix.smartloadcell.activities.CalibrationActivity;
import eu.pelnerix.smartloadcell.activities.ICalibrationActivity;
import eu.pelnerix.smartloadcell.activities.MainActivity;
import eu.pelnerix.smartloadcell.modemanager.ModeManager;
import eu.pelnerix.smartloadcell.utils.CellSettings;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CalibrationDataProcessor extends AbstractCalibDataProcessor {
    /**
     * Held weakly so this processor does not keep a closed screen alive; processData returns early
     * once the reference is cleared.
     */
    private final WeakReference<Activity> activityRef;

    public CalibrationDataProcessor(WeakReference<Activity> activityRef, CellSettings cellSettings) {
        super(cellSettings);
        this.activityRef = activityRef;
    }

    @Override
    public void processData(ConcurrentLinkedQueue<Short> queueCh1,
                            ConcurrentLinkedQueue<Short> queueCh2,
                            boolean processingShouldStop)
    {
        Activity activity = activityRef.get();
        // Without a live activity, or while processing is stopped, nothing is polled, so the
        // queued samples stay for a later call.
        if (activity == null || processingShouldStop)
        {
            return;
        }

        // With one channel this is the size of queue one; with two it is the smaller of the two
        // sizes, so each pass can take a sample from each queue.
        int itemsToProcess = getProcessCount(queueCh1, queueCh2);

        // go through elements in queue with data
        // calculate average
        for (int i = 0; i < itemsToProcess; i++) {
            Short iChannel1 = queueCh1.poll();
            // In single-channel mode queue two is left untouched and channel two counts as 0.
            Short iChannel2 = (cellSettings.numberOfChannels == 2) ? queueCh2.poll() : 0;

            if (iChannel1 != null) {
                // A null from queue two, when it has run empty, is also taken as 0.
                if (iChannel2 == null)
                    iChannel2 = 0;

                // Sums and count are fields, so a window can span several calls; for example with
                // avgCNT 4, samples 100, 102, 98 and 101 sum to 401 and integer division gives
                // 100.
                if (avgCnt < MainActivity.avgCNT) {
                    iAvg1 += iChannel1;
                    iAvg2 += iChannel2;
                    avgCnt++;
                } else {
                    //calculate average
                    iAvg1 = iAvg1 / avgCnt;
                    iAvg2 = iAvg2 / avgCnt;
                    // The factory builds this processor only for ICalibrationActivity screens, so
                    // this cast holds for the activities it creates.
                    ICalibrationActivity currActivity = (ICalibrationActivity) activity;

                    // Direction signal "@<" selects channel one's average; any other value selects
                    // channel two.
                    int iMomAvg = currActivity.getDirSignal().equals("@<") ? iAvg1 : iAvg2;

                    // calibControl
                    if (activity instanceof CalibrationActivity) {
                        // handle calib points
                        switch (currActivity.getMode()) {
                            // Each mode stores the average through its own setter; a mode outside
                            // 0 to 3 stores nothing, but the value is still converted and shown.
                            case 3:
                                ((CalibrationActivity) activity).setnZero(iMomAvg);
                                break;
                            case 2:
                                ((CalibrationActivity) activity).setnMax(iMomAvg);
                                break;
                            case 1:
                                ((CalibrationActivity) activity).setpZero(iMomAvg);
                                break;
                            case 0:
                                ((CalibrationActivity) activity).setpMax(iMomAvg);
                                break;
                        }
                        float fValN;
                        if (currActivity.getDirSignal().equals("@<")) {
                            // The same direction test picks which ModeManager channel converts the
                            // raw average, and its converted value is read back right after.
                            ModeManager.Instance.mmChannel1.calculateValue(iMomAvg);
                            fValN = ModeManager.Instance.mmChannel1.getfValN();
                        } else {
                            ModeManager.Instance.mmChannel2.calculateValue(iMomAvg);
                            fValN = ModeManager.Instance.mmChannel2.getfValN();
                        }

                        // Small negatives between -0.05 and 0, such as -0.03, are shown as 0.
                        if (fValN < 0 && fValN > -0.05)
                            fValN = 0;

                        currActivity.showMeasuredValue(iMomAvg, fValN);
                        currActivity.showCalibPoints();
                    } else if (activity instanceof Calibration1VActivity) {
                        switch (currActivity.getMode()) {
                            case 1:
                                ((Calibration1VActivity) activity).setvZero(iMomAvg);
                                break;
                            case 0:
                                ((Calibration1VActivity) activity).setvMax(iMomAvg);
                                break;
                        }
                        float fValN;
                        if (currActivity.getDirSignal().equals("@<")) {
                            ModeManager.Instance.mmChannel1.calculateValue(iMomAvg);
                            fValN = ModeManager.Instance.mmChannel1.getfValN();
                        } else {
                            ModeManager.Instance.mmChannel2.calculateValue(iMomAvg);
                            fValN = ModeManager.Instance.mmChannel2.getfValN();
                        }

                        // fix for minus values displayed slightly lower than 0
                        if (fValN < 0 && fValN > -0.05)
                            fValN = 0;

                        currActivity.showMeasuredValue(iMomAvg, fValN);
                        currActivity.showCalibPoints();
                    }

                    // Runs only after a completed window has been shown, so the next samples start
                    // a new average.
                    resetAvgs();
                }
            }
            else {
                //nothing to process, return processing thread
                return;
            }
        }
    }
}
