/*
 * Categories a received cell text message is sorted into before it is processed.
 */
package eu.pelnerix.smartloadcell.connection.ble;

public enum BLEMessageCategory {
    BATTERY, FACTORY, SETTINGS,CALIBRATION,UTILS
}
