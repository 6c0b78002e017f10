/*
 * Picks the processor from the interfaces the activity implements. They are checked in order, so a
 * screen implementing both gets the calibration processor, and a cleared reference or any other
 * activity gets the default one.
 */
package eu.pelnerix.smartloadcell.connection.ble;

import android.app.Activity;

import eu.pelnerix.smartloadcell.activities.ICalibActivity;
import eu.pelnerix.smartloadcell.activities.ICalibrationActivity;
import eu.pelnerix.smartloadcell.utils.CellSettings;

import java.lang.ref.WeakReference;

public class DataProcessorFactory {
    public static AbstractDataProcessor createDataProcessor(WeakReference<Activity> activityRef, CellSettings cellSettings) {
        if (activityRef.get() instanceof ICalibrationActivity) {
            return new CalibrationDataProcessor(activityRef, cellSettings);
        } else if (activityRef.get() instanceof ICalibActivity) {
            return new CalibDataProcessor(activityRef, cellSettings);
        }
        return new DefaultDataProcessor(activityRef, cellSettings);
    }
}
