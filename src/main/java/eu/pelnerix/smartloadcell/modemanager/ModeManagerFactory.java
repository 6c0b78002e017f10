/*
 * Builds the mode manager for a mode name and a channel count. A ch of 2 picks one of four
 * two-channel classes. Any other ch value picks the single-channel class for the same name. A name
 * that matches none of the four cases falls back to a plain ModeManager.
 */
package eu.pelnerix.smartloadcell.modemanager;

import eu.pelnerix.smartloadcell.utils.CellSettings;

public class ModeManagerFactory {

    /**
     * Names are matched exactly and case-sensitively by String.equals, and a null modeSelected
     * makes the switch throw NullPointerException. The eight named constructors all call showMode,
     * so choosing a mode also updates the shown mode.
     */
    public static ModeManager MMFactory(String modeSelected, float length, float dispRate, int ch, CellSettings cellSettings) {
        switch (ch) {
            case 2:
                switch (modeSelected) {
                    case "Single Peak":
                        return new ModeManagerSingle1(modeSelected, length, dispRate, cellSettings);

                    case "Multiple Peaks":
                        return new ModeManagerMultiple1(modeSelected, length, dispRate, cellSettings);

                    case "Double Peaks":
                        return new ModeManagerDouble1(modeSelected, length, dispRate, cellSettings);

                    case "Continuous":
                        return new ModeManagerContinous1(modeSelected, length, dispRate, cellSettings);

                    default:
                        // An unrecognised name still yields a usable object rather than null.
                        return new ModeManager(modeSelected, length, dispRate, cellSettings);
                }

            default:
                switch (modeSelected) {
                    case "Single Peak":
                        return new ModeManagerSingle0(modeSelected, length, dispRate, cellSettings);

                    case "Multiple Peaks":
                        return new ModeManagerMultiple0(modeSelected, length, dispRate, cellSettings);

                    case "Double Peaks":
                        return new ModeManagerDouble0(modeSelected, length, dispRate, cellSettings);

                    case "Continuous":
                        return new ModeManagerContinous0(modeSelected, length, dispRate, cellSettings);

                    default:
                        return new ModeManager(modeSelected, length, dispRate, cellSettings);
                }
        }
    }
}
