/*
 * Declares a direction string and mode getter plus display callbacks for readings and calibration
 * points.
 */
package eu.pelnerix.smartloadcell.activities;

public interface ICalibrationActivity {

    String getDirSignal();

    int getMode();

    void showMeasuredValue(int rawValue, float measuredValue);

    void showCalibPoints();
}
