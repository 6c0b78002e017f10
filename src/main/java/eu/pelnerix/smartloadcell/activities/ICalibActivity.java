package eu.pelnerix.smartloadcell.activities;

/**
 * Callback used to show a measured value for a point and reference index.
 */
public interface ICalibActivity {
    void showMeasuredValue(int pointIndex, int referenceIndex);
}
