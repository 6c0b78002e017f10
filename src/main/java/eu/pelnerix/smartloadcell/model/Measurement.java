/*
 * Plain data holder for one saved measurement. A caller fills it through setters and addChannel,
 * then reads it back through the getters. Nothing ties numberOfChannels to the size of the channel
 * list, so whoever builds it must keep the two in step. HistoryActivity reads channel index 1
 * whenever the count is 2.
 */
package eu.pelnerix.smartloadcell.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A saved measurement as read back from the MEASURES table, with one SavedChannel per channel.
 */
public class Measurement {

    private int id;
    private int numberOfChannels;
    /**
     * Stored as given. HistoryActivity accepts both an ISO form containing "T" and an already
     * readable form.
     */
    private String date;
    private long timestamp;
    private String comment;
    private MeasurementMode mode;
    private String device;
    private float freq;
    private float dispScale;
    private boolean ch2Selected;
    private float upper;
    private float lower;
    private int lastX;

    /**
     * Final, and getChannels returns the list itself rather than a copy, so changes made through
     * the returned list change this object. List order is channel order, with index 0 being
     * channel 1.
     */
    private final List<SavedChannel> channels = new ArrayList<>();

    /**
     * Null until setMeasurementType runs, since no constructor or other setter fills it.
     */
    private MeasurementType measurementType;

    public Measurement() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNumberOfChannels() {
        return numberOfChannels;
    }

    public void setNumberOfChannels(int numberOfChannels) {
        this.numberOfChannels = numberOfChannels;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public MeasurementMode getMode() {
        return mode;
    }

    public void setMode(MeasurementMode mode) {
        this.mode = mode;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public float getFreq() {
        return freq;
    }

    public void setFreq(float freq) {
        this.freq = freq;
    }

    public void setDispScale(float dispScale) {
        this.dispScale = dispScale;
    }

    public boolean isCh2Selected() {
        return ch2Selected;
    }

    public void setCh2Selected(boolean ch2Selected) {
        this.ch2Selected = ch2Selected;
    }

    public float getUpper() {
        return upper;
    }

    public void setUpper(float upper) {
        this.upper = upper;
    }

    public float getLower() {
        return lower;
    }

    public void setLower(float lower) {
        this.lower = lower;
    }

    public void setLastX(int lastX) {
        this.lastX = lastX;
    }

    public List<SavedChannel> getChannels() {
        return channels;
    }

    public void addChannel(SavedChannel channel) {
        channels.add(channel);
    }

    public MeasurementType getMeasurementType() {
        return measurementType;
    }

    /**
     * Derives the type from the mode, so setMode must run first: Double Peaks gives
     * DOUBLE_ONE_CHANNEL, every other mode SINGLE_ONE_CHANNEL.
     */
    public void setMeasurementType() {
        if (mode == MeasurementMode.DOUBLE_PEAKS) {
            measurementType = MeasurementType.DOUBLE_ONE_CHANNEL;
        } else {
            measurementType = MeasurementType.SINGLE_ONE_CHANNEL;
        }
    }
}
