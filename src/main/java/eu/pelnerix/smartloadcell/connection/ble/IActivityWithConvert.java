/*
 * Lets other code ask an activity to run its convert step.
 */
package eu.pelnerix.smartloadcell.connection.ble;

public interface IActivityWithConvert {
    void convert();
}
