/*
 * Classifies a cell text message by looking up the text before its first colon in fixed sets of
 * known prefixes. getMessageCategory tests battery, factory, settings and calibration in that
 * order. It returns UTILS for everything else, including every message without a colon. Each set
 * is built once from its array when the single, lazily created instance is constructed.
 */
package eu.pelnerix.smartloadcell.connection.ble;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class BLEMessagePrefixService {

    private static BLEMessagePrefixService INSTANCE;
    private final String[] battery = {"@|BV", "@|BP","@|CS"};
    private final HashSet<String> batterySet = new HashSet<>(Arrays.asList(battery));

    /**
     * Includes the prefixes produced by the factory table of the mapper service, such as "@<ZR"
     * and "@>U0".
     */
    private final String[] factory = {"@|X1", "@|X2", "@|Sn", "@|CN", "@|SM", "@<CT", "@<U0","@<R0","@<PG","@<ZR","@>CT", "@>U0","@>R0","@>PG","@>ZR"};
    private final HashSet<String> factorySet = new HashSet<>(Arrays.asList(factory));

    /**
     * Holds the "@|SR", "@|OT" and "@|TM" forms that the mapper produces for settings prefixes and
     * for "@#|M" prefixes.
     */
    private final String[] settings = {"@|N1","@|N2","@|SR","@<Tr","@<RC","@>Tr","@>RC","@<Hi","@<Lo","@<Al","@<YS","@<Sc","@<U1","@<Ta","@>Hi","@>Lo","@>Al","@>YS","@>Sc","@>U1","@>Ta","@|TM","@|TO","@|OT","@|AS","@|Sp","@<Sp","@>Sp","@|AT","@|ND"};
    private final HashSet<String> settingsSet = new HashSet<>(Arrays.asList(settings));

    /**
     * Each code appears once with "{" and once with "}", matching the two bracket forms built by
     * mapCalibPrefix.
     */
    private final String[] calibration = {"@{CM","@{CV","@{CU","@{TC","@{TA","@{P0","@{P1","@{N0","@{N1","@{M0","@{MV","@{MG","@}CM","@}CV","@}CU","@}TC","@}TA","@}P0","@}P1","@}N0","@}N1","@}M0","@}MV","@}MG"};
    private final HashSet<String> calibrationSet = new HashSet<>(Arrays.asList(calibration));

    /**
     * Read through isUtilMessage; getMessageCategory does not check this set.
     */
    private final String[] util = {"@!","@!Rn","@!Sp","@!Of","@","*"};
    private final HashSet<String> utilSet = new HashSet<>(Arrays.asList(util));

    /**
     * Maps the direction character to a bracket and single-character codes to two-letter
     * calibration codes. These are a subset of the pairs that mapCalibPrefix spells out in its
     * switch.
     */
    public static Map<String, String> calibChannelMap = new HashMap<>();
    static
    {
        calibChannelMap.put("<", "{");
        calibChannelMap.put(">", "}");
        calibChannelMap.put("0", "P0");
        calibChannelMap.put("1", "P1");
        calibChannelMap.put("2", "N0");
        calibChannelMap.put("3", "N1");
        calibChannelMap.put("C", "CU");
        calibChannelMap.put("N", "CV");
    }



    private BLEMessagePrefixService() {
    }

    public static BLEMessagePrefixService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BLEMessagePrefixService();
        }
        return INSTANCE;
    }

    /**
     * The first set containing the prefix wins. For example, "@|BV:3.9" returns BATTERY and
     * "@{P0:120" returns CALIBRATION.
     */
    public BLEMessageCategory getMessageCategory(final String msg){
        if(isBatteryMessage(msg)){
            return BLEMessageCategory.BATTERY;
        } else if(isFactoryMessage(msg)){
            return BLEMessageCategory.FACTORY;
        } else if(isSettingsMessage(msg)) {
            return BLEMessageCategory.SETTINGS;
        } else if(isCalibrationMessage(msg)){
            return BLEMessageCategory.CALIBRATION;
        } else {
            return BLEMessageCategory.UTILS;
        }
    }


    public boolean isBatteryMessage(final String msg){
        boolean result = false;
        // Without a colon there is no prefix, so the answer is false.
        if(msg.contains(":")) {
            String prefix = msg.substring(0, msg.indexOf(":"));
            result = batterySet.contains(prefix);
        }

        return result;
    }

    public boolean isUtilMessage(final String msg){
        boolean result = false;
        if(msg.contains(":")) {
            String prefix = msg.substring(0, msg.indexOf(":"));
            result = utilSet.contains(prefix);
        } else {
            // Unlike the other checks, a message without a colon is looked up whole, so "@" or "*"
            // on its own counts as a util message.
            result = utilSet.contains(msg);
        }

        return result;
    }

    public boolean isFactoryMessage(final String msg){
        boolean result = false;
        if(msg.contains(":")) {
            String prefix = msg.substring(0, msg.indexOf(":"));
            result = factorySet.contains(prefix);
        }

        return result;
    }

    public boolean isSettingsMessage(final String msg){
        boolean result = false;
        if(msg.contains(":")){
            String prefix = msg.substring(0, msg.indexOf(":"));
            result = settingsSet.contains(prefix);
        }

        return result;
    }

    public boolean isCalibrationMessage(final String msg){
        boolean result = false;
        if(msg.contains(":")){
            String prefix = msg.substring(0, msg.indexOf(":"));
            result = calibrationSet.contains(prefix);
        }

        return result;
    }
}
