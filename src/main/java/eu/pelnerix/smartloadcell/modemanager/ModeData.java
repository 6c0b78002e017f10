/*
 * Holds one mode's name, its recorded series of values capped in length, and two stored maxima.
 * The class is Serializable, so it can be saved or passed whole.
 */
package eu.pelnerix.smartloadcell.modemanager;

import java.io.Serializable;
import java.util.LinkedList;

public class ModeData implements Serializable {

    private String ModeName;
    private LinkedList<Float> MeasuredData;
    private float max1;
    private float max2;

    ModeData(String ModeName) {
        this.ModeName = ModeName;
        this.MeasuredData = new LinkedList<>();
    }


    /**
     * i is the caller's running position. Once it passes 10000, each add also drops the oldest
     * entry. When positions start at 1 and rise by one per call, the list therefore stays at 10000
     * entries.
     */
    void add(float DataPoint, long i) {
        MeasuredData.add(DataPoint);
        if (i > 10000) {
            MeasuredData.removeFirst();
        }

    }


    public String getModeName() {
        return ModeName;
    }

    public LinkedList<Float> getMeasuredData() {
        return MeasuredData;
    }

    public float getMax1() { return max1; }

    public float getMax2() { return max2; }


    public void setMax1(float max1) { this.max1 = max1; }

    public void setMax2(float max2) {
        this.max2 = max2;
    }
}
