/*
 * Two measurement kinds, as plain constants with no data or behaviour.
 */
package eu.pelnerix.smartloadcell.model;

public enum MeasurementType {
    SINGLE_ONE_CHANNEL,
    DOUBLE_ONE_CHANNEL
}
