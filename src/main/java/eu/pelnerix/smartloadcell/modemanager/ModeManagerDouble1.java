/*
 * Two-channel version of the double-peak capture: first peak, timed wait, then second peak. The
 * thresholds are tested against one channel, picked by ch2Selected through getfValAbs. Both
 * channels' maxima are updated, and both values are added and saved, for each recorded sample. Max
 * 1 collects the first peak and max 2 the second, and tmoLimit bounds the wait in calls. The
 * finishing state autosaves once when channel 1 holds data, then clears run_f.
 */
package eu.pelnerix.smartloadcell.modemanager;

import eu.pelnerix.smartloadcell.R;
import eu.pelnerix.smartloadcell.activities.MainActivity;
import eu.pelnerix.smartloadcell.utils.CellSettings;

class ModeManagerDouble1 extends ModeManager {

    ModeManagerDouble1(String mode, float length, float dispRate, CellSettings cs) {
        super(mode, length, dispRate, cs);
        // Truncated to a whole count of process calls; for example, tmo 2.5 with dispRate 4 gives
        // 10.
        tmoLimit = (long) (cs.tmo * dispRate);
        MainActivity.Instance.showMode(MainActivity.Instance.getResources().getString(R.string.mode_double));
        // Set at construction, so it is already true before start is called.
        MainActivity.Instance.stop_f = true;
    }

    @Override
    public void start() {
        super.start();
        mState = states.state_ready1;
        MainActivity.Instance.run_f = true;
    }

    @Override
    protected void process(int val1, int val2) {
        switch (mState) {
            case state_ready1:
                // Only the selected channel is tested; the other channel may be far above fTriu
                // without starting a peak.
                if (fTriu <= getfValAbs()) {
                    mState = states.state_peak1;
                    mmChannel1.calculateMax1();
                    mmChannel2.calculateMax1();
                    MainActivity.Instance.addData(mmChannel1.getfValN(), mmChannel2.getfValN(), true);
                    saveItem();
                }
                break;

            case state_peak1:
                // Samples in a peak are counted, but the one that ends the peak is not recorded.
                dataCnt++;

                if (getfValAbs() < fTril) {
                    mState = states.state_ready2;
                    MainActivity.Instance.showState(MainActivity.Instance.getResources().getString(R.string.wait));
                } else {
                    mmChannel1.calculateMax1();
                    mmChannel2.calculateMax1();
                    MainActivity.Instance.addData(mmChannel1.getfValN(), mmChannel2.getfValN(), true);
                    saveItem();
                }
                break;

            case state_ready2:
                tmoCnt++;

                // Breaks out of the switch on timeout, so no second peak can start in the same
                // call.
                if (tmoCnt >= tmoLimit) {
                    MainActivity.Instance.stopMeasurement(states.state_finished2);
                    break;
                }

                if (fTriu <= getfValAbs()) {
                    mState = states.state_peak2;
                    mmChannel1.calculateMax2();
                    mmChannel2.calculateMax2();
                    MainActivity.Instance.addData(mmChannel1.getfValN(), mmChannel2.getfValN(), true);
                    saveItem();
                    MainActivity.Instance.showState(MainActivity.Instance.getResources().getString(R.string.run));
                }
                break;

            case state_peak2:
                dataCnt++;

                if (getfValAbs() < fTril) {
                    MainActivity.Instance.stopMeasurement(states.state_finished2);
                } else {
                    mmChannel1.calculateMax2();
                    mmChannel2.calculateMax2();
                    MainActivity.Instance.addData(mmChannel1.getfValN(), mmChannel2.getfValN(), true);
                    saveItem();
                }
                break;

            case state_finished2:

                if (_cs.autoSave && MainActivity.Instance.run_f && (mmChannel1.getModeData().getMeasuredData().size() != 0)) {
                    MainActivity.Instance.save();
                }

                MainActivity.Instance.run_f = false;
                break;
        }
    }

    /**
     * Returns channel 2's absolute value when ch2Selected is set, otherwise channel 1's. The
     * setting is read on every call, so changing it mid-run switches the channel that drives the
     * states.
     */
    private float getfValAbs() {
        float fVal;

        if (_cs.ch2Selected) {
            fVal = mmChannel2.getfValAbs();
        } else {
            fVal = mmChannel1.getfValAbs();
        }

        return fVal;
    }
}
