/*
 * Lets other code show or hide an activity's progress bar.
 */
package eu.pelnerix.smartloadcell.connection.ble;

public interface IActivityWithProgressBar {
    void toggleProgressBar(boolean show);
}
