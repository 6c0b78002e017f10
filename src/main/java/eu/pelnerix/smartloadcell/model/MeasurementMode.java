/*
 * Four measurement modes, each carrying a display label that uses spaces where the constant name
 * uses underscores.
 */
package eu.pelnerix.smartloadcell.model;

public enum MeasurementMode {
    CONTINUOUS("CONTINUOUS"),
    SINGLE_PEAK("SINGLE PEAK"),
    DOUBLE_PEAKS("DOUBLE PEAKS"),
    MULTIPLE_PEAKS("MULTIPLE PEAKS");

    private final String name;

    MeasurementMode(String name) {
        this.name = name;
    }

    /**
     * The comparison ignores case, so "single peak" matches SINGLE_PEAK but "SINGLE_PEAK" does
     * not.
     */
    public boolean equalsName(String otherName) {
        return name.equalsIgnoreCase(otherName);
    }

    @Override
    public String toString() {
        return this.name;
    }

}
