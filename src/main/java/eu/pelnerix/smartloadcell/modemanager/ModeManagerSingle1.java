/*
 * Two-channel single-peak capture. The start level is tested on the channel picked by ch2Selected.
 * Through calculate, each recorded sample updates both channels' max 1, adds both values and saves
 * an item. The peak ends through end when the selected channel drops below fTril. With
 * stopTriggerMode 3, it ends instead once channel 2 has risen past its trigger value by the offset
 * from stopOnDisplacement.
 */
package eu.pelnerix.smartloadcell.modemanager;

import eu.pelnerix.smartloadcell.R;
import eu.pelnerix.smartloadcell.activities.MainActivity;
import eu.pelnerix.smartloadcell.utils.CellSettings;

class ModeManagerSingle1 extends ModeManager {

    ModeManagerSingle1(String modeSelected, float length, float dispRate, CellSettings cs) {
        super(modeSelected, length, dispRate, cs);
        MainActivity.Instance.showMode(MainActivity.Instance.getResources().getString(R.string.mode_single));
        // Set at construction, so it is already true before start.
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
                if (fTriu <= getfValAbs()) {
                    mState = states.state_peak1;
                    calculate();
                    // x keeps channel 2's value at the trigger sample, the reference for the mode
                    // 3 stop.
                    x = mmChannel2.getfValN();
                }
                break;

            case state_peak1:
                // stop trigger mode 3: stop once channel 2 has moved past the configured displacement
                if (_cs.stopTriggerMode == 3) {
                    // The test is one-sided and strict. With x at 5 and a converted displacement
                    // of 2, the run ends on the first channel 2 value above 7; a value of exactly
                    // 7, or a fall, is still recorded.
                    if ((x + ch2.getInDisplay(_cs.stopOnDisplacement)) < mmChannel2.getfValN()) {
                        end();
                    } else {
                        calculate();
                    }

                } else {
                    // Outside mode 3 the lower level is tested on the selected channel only.
                    if (getfValAbs() < fTril) {
                        end();
                    } else {
                        calculate();
                    }
                }
                break;

            case state_finished1:
                if (_cs.autoSave && MainActivity.Instance.run_f && (mmChannel1.getModeData().getMeasuredData().size() != 0)) {
                    MainActivity.Instance.save();
                }
                MainActivity.Instance.run_f = false;
                break;
        }
    }

    /**
     * Reads ch2Selected on each call, so the channel that drives the thresholds follows the
     * current setting.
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

    private void calculate() {
        mmChannel1.calculateMax1();
        mmChannel2.calculateMax1();
        MainActivity.Instance.addData(mmChannel1.getfValN(), mmChannel2.getfValN(), true);
        saveItem();
    }

    /**
     * Hands state_finished1 to stopMeasurement; the sample that triggered the end is not recorded.
     */
    private void end() {
        MainActivity.Instance.stopMeasurement(states.state_finished1);
    }
}
