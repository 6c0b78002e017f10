/*
 * Mutable record of one saved channel: dates as strings, numeric settings, two maxima, a unit, a
 * display colour and the measured samples. The no-argument constructor leaves strings and the
 * sample array null and numbers zero, and callers fill each field through its setter. Samples can
 * be given directly as an array or parsed from text with enclosing delimiters.
 */
package eu.pelnerix.smartloadcell.model;

import java.util.StringTokenizer;

public class SavedChannel {

    private String setDate;

    private String calDate;
    private int id;
    private float yMax;
    private int dataNumber;
    private float max1;
    private float max2;
    private String unit;
    private float trigger;
    private float nativeRange;
    private float dispConv;

    /**
     * Stays null until one of the setMeasuredData overloads runs.
     */
    private float[] measuredData;

    private int color;


    public SavedChannel() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCalDate() {
        return calDate;
    }

    public void setCalDate(String calDate) {
        this.calDate = calDate;
    }

    public String getSetDate() {
        return setDate;
    }

    public void setSetDate(String setDate) {
        this.setDate = setDate;
    }

    public float getYMax() {
        return yMax;
    }

    public void setYMax(float yMax) {
        this.yMax = yMax;
    }

    public int getDataNumber() {
        return dataNumber;
    }

    public void setDataNumber(int dataNumber) {
        this.dataNumber = dataNumber;
    }

    public float getMax1() {
        return max1;
    }

    public void setMax1(float max1) {
        this.max1 = max1;
    }

    public float getMax2() {
        return max2;
    }

    public void setMax2(float max2) {
        this.max2 = max2;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public float getTrigger() {
        return trigger;
    }

    public void setTrigger(float trigger) {
        this.trigger = trigger;
    }

    public float getNativeRange() {
        return nativeRange;
    }

    public void setNativeRange(float nativeRange) {
        this.nativeRange = nativeRange;
    }

    public float getDispConv() {
        return dispConv;
    }

    public void setDispConv(float dispConv) {
        this.dispConv = dispConv;
    }

    public float[] getMeasuredData() {
        return measuredData;
    }

    /**
     * Parse the measured data
     *
     * @param measuredData comma-separated values, enclosed by one character on each side
     * @param dataSize     number of values to read
     */
    public void setMeasuredData(String measuredData, int dataSize) {
        // Drops the first and last characters, so "[1.5,2,3]" becomes "1.5,2,3". Input shorter
        // than two characters makes substring throw.
        final String measuredDataSub = measuredData.substring(1, measuredData.length() - 1);
        final StringTokenizer st = new StringTokenizer(measuredDataSub, ",");

        final String[] data = new String[dataSize];
        final float[] ret = new float[dataSize];

        // With dataSize 3 and "1.5,2,3", the inner loop reads all three tokens into {1.5, 2.0,
        // 3.0}, and the outer loop then ends because no tokens remain. Fewer tokens than dataSize
        // throw NoSuchElementException, and a token that is not a number throws
        // NumberFormatException.
        while (st.hasMoreElements()) {
            for (int j = 0; j < dataSize; j++) {
                data[j] = st.nextToken();
                ret[j] = Float.parseFloat(data[j]);
            }
        }
        this.measuredData = ret;
    }

    /**
     * Keeps the caller's array reference rather than a copy, so later changes to that array show
     * through getMeasuredData.
     */
    public void setMeasuredData(float[] array) {
        measuredData = array;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }



}
