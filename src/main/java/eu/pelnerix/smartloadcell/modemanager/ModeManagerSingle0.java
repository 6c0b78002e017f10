/*
 * Captures one peak on channel 1. From the first sample at or above fTriu, each sample updates max
 * 1, is added to the display and saved. The first sample below fTril hands state_finished1 to
 * stopMeasurement. The finishing state autosaves once when channel 1 holds data, then clears
 * run_f.
 */
package eu.pelnerix.smartloadcell.modemanager;

import eu.pelnerix.smartloadcell.R;
import eu.pelnerix.smartloadcell.activities.MainActivity;
import eu.pelnerix.smartloadcell.utils.CellSettings;

class ModeManagerSingle0 extends ModeManager {

    ModeManagerSingle0(String modeSelected, float length, float dispRate, CellSettings cellSettings) {
        super(modeSelected, length, dispRate, cellSettings);
        MainActivity.Instance.showMode(MainActivity.Instance.getResources().getString(R.string.mode_single));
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
                // Inclusive: a reading equal to fTriu starts the peak and is itself recorded.
                if (fTriu <= mmChannel1.getfValAbs()) {
                    mState = states.state_peak1;
                    MainActivity.Instance.addData(mmChannel1.getfValN(),0f, false);
                    mmChannel1.calculateMax1();
                    saveItem();
                }
                break;

            case state_peak1:
                if (mmChannel1.getfValAbs() < fTril) {
                    // The closing sample is not recorded, and there is no return to waiting, so a
                    // run captures at most one peak.
                    MainActivity.Instance.stopMeasurement(states.state_finished1);
                } else {
                    mmChannel1.calculateMax1();
                    MainActivity.Instance.addData(mmChannel1.getfValN(),0f, false);
                    saveItem();
                }
                break;

            case state_finished1:

                if (_cs.autoSave && MainActivity.Instance.run_f && (mmChannel1.getModeData().getMeasuredData().size() != 0)) {
                    MainActivity.Instance.save();
                }

                // Clearing run_f makes later calls in this state skip the save.
                MainActivity.Instance.run_f = false;
                break;
        }
    }
}
