/*
 * Keeps one channel's latest converted sample and its running peaks, mirroring the peaks into a
 * ModeData record. calculateValue delegates conversion to the Channel and caches the value,
 * absolute value, overload and validity flags. The calculateMax methods and calculateTopMax build
 * on that cached value, and save records it. start clears the peaks for a new run.
 */
package eu.pelnerix.smartloadcell.modemanager;

import eu.pelnerix.smartloadcell.utils.Channel;

public class ModeManagerChannel {

    private final Channel channel;

    private float fValN, fValAbs;
    private float fNO = 0;
    private float fMax1, fMax2, fValB;
    /**
     * Magnitudes of fMax1 and fMax2, used for comparisons so negative loads count as peaks too.
     */
    private float fMx1a, fMx2a;
    private boolean overload_f;
    private boolean bValid;
    private final ModeData modeData;

    /**
     * fTMax is the largest first maximum seen so far, and fTMx is its magnitude.
     */
    private float fTMax, fTMx;

    public ModeManagerChannel(String Name, Channel ch) {
        modeData = new ModeData(Name);
        fMax1 = 0;
        fMax2 = 0;
        fMx1a = 0;
        fMx2a = 0;
        fTMax = 0;
        fTMx = 0;
        this.channel = ch;
    }

    /**
     * Clears the peaks and ModeData's maxima but keeps the recorded data list.
     */
    public void start() {
        fMax1 = 0;
        fMax2 = 0;
        fMx1a = 0;
        fMx2a = 0;
        fTMax = 0;
        fTMx = 0;
        modeData.setMax1(0);
        modeData.setMax2(0);
    }

    public void calculateValue(int inputValue) {
        // Delegate the calculation to the channel
        Channel.CalculationResult result = channel.calculateValue(inputValue);
        this.fValN = result.fValN;
        this.fValAbs = result.fValAbs;
        this.overload_f = result.overload;
        this.bValid = result.valid;
    }

    /**
     * Compares magnitudes but keeps the sign: after a 3, a reading of -5 replaces it and fMax1
     * becomes -5.
     */
    public void calculateMax1() {

        fValB = Math.abs(fValN);

        if (fMx1a < fValB) {
            fMax1 = fValN;
            fMx1a = fValB;
            modeData.setMax1(fMax1);
        }
    }

    public void calculateMax2() {

        fValB = Math.abs(fValN);

        if (fMx2a < fValB) {
            fMax2 = fValN;
            fMx2a = fValB;
            modeData.setMax2(fMax2);
        }
    }

    /**
     * Promotes the current first maximum to the top peak when its magnitude beats the previous
     * top. This is the value shown in Multiple Peaks mode.
     */
    public void calculateTopMax() {

        if (fTMx < fMx1a) {
            fTMax = fMax1;
            fTMx = fMx1a;
            modeData.setMax1(fTMax);
        }
    }

    /**
     * Records the value from the latest calculateValue, so it must follow that call for the
     * current sample.
     */
    public void save(long position) {
        modeData.add(fValN, position);
    }

    public void save(float value, long position) {
        modeData.add(value, position);
    }

    public float getfNO() {
        return fNO;
    }

    public float getfMax1() {
        return fMax1;
    }

    public float getfMax2() {
        return fMax2;
    }

    public float getfTMax() {
        return fTMax;
    }

    public boolean isOverload_f() {
        return overload_f;
    }

    public float getfValN() { return fValN; }

    public float getfValAbs() {
        return fValAbs;
    }

    public boolean isbValid() {
        return bValid;
    }

    public ModeData getModeData() {
        return modeData;
    }

    public void setfNO(float v) {
        fNO = v;
    }

    public void setfMax1(float v) {
        fMax1 = v;
    }

    public void setfMx1a(float v) {
        fMx1a = v;
    }

    /**
     * Writes straight into the shared Channel, so the new zero also changes that Channel's own
     * settings.
     */
    public void setTareZero(float fZ) { channel.tareZero = fZ; }
}
