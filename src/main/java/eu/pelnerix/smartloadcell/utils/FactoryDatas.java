/*
 * Holds a load cell's factory data in public mutable fields: cellName, design, serial and maxRate
 * strings, a channel count chanelN, and for each of two channels a unit, range, type, calibration
 * mode, gain and HoldZ value. The no-argument constructor keeps the field defaults, and the other
 * constructor sets all seventeen fields from its arguments.
 */
package eu.pelnerix.smartloadcell.utils;

public class FactoryDatas {

    public String cellName = "";
    public String design = "";
    public String serial = "";
    public String maxRate = "";
    /**
     * Defaults to one channel, while the channel 2 fields still carry their own empty or zero
     * defaults.
     */
    public int chanelN = 1;
    public String ch1Unit = "";
    /**
     * Ranges and HoldZ values are boxed Float, so unlike the int fields they hold null if null is
     * passed in.
     */
    public Float ch1Range = 0f;
    public String ch1Type = "";
    public int ch1CalMode = 0;
    public String ch2Unit = "";
    public Float ch2Range = 0f;
    public String ch2Type = "";
    public int ch2CalMode = 0;
    public String ch1Gain = "";
    public String ch2Gain = "";
    /**
     * Both HoldZ values default to 0.05 rather than zero.
     */
    public Float ch1HoldZ = 0.05f;
    public Float ch2HoldZ = 0.05f;

    public FactoryDatas() {
    }

    /**
     * FactoryDatas constructor
     *
     * @param cellName
     * @param design
     * @param serial
     * @param maxRate
     * @param chanelN
     * @param ch1Unit
     * @param ch1Range
     * @param ch1Type
     * @param ch1CalMode
     * @param ch2Unit
     * @param ch2Range
     * @param ch2Type
     * @param ch2CalMode
     * @param ch1Gain
     * @param ch2Gain
     * @param ch1HoldZ
     * @param ch2HoldZ
     */
    public FactoryDatas(String cellName, String design, String serial, String maxRate, int chanelN,
                 String ch1Unit, Float ch1Range, String ch1Type, int ch1CalMode, String ch2Unit,
                 Float ch2Range, String ch2Type, int ch2CalMode, String ch1Gain, String ch2Gain,
                 Float ch1HoldZ, Float ch2HoldZ) {

        // Arguments are positional: both gains and both HoldZ values come after all the channel 2
        // fields, not beside their own channel.
        this.cellName = cellName;
        this.design = design;
        this.serial = serial;
        this.maxRate = maxRate;
        this.chanelN = chanelN;
        this.ch1Unit = ch1Unit;
        this.ch1Range = ch1Range;
        this.ch1Type = ch1Type;
        this.ch1CalMode = ch1CalMode;
        this.ch2Unit = ch2Unit;
        this.ch2Range = ch2Range;
        this.ch2Type = ch2Type;
        this.ch2CalMode = ch2CalMode;
        this.ch1Gain = ch1Gain;
        this.ch2Gain = ch2Gain;
        this.ch1HoldZ = ch1HoldZ;
        this.ch2HoldZ = ch2HoldZ;
    }
}
