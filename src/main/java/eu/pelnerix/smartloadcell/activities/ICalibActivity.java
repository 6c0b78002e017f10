package eu.pelnerix.smartloadcell.activities;

/**
 * Callback used to show the raw values measured on channel 1 and channel 2.
 */
public interface ICalibActivity {
    void showMeasuredValue(int rawValue1, int rawValue2);
}
