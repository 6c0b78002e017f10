/*
 * Records a single-channel continuous run; process is called for each sample and moves between
 * waiting and recording. When channel 1's absolute value reaches fTriu, every sample is added to
 * the display and saved. Recording stops when the value falls below fTril, and the state returns
 * to waiting for the next crossing. With stopTriggerMode 2 it keeps recording regardless of level,
 * and a delayed runnable ends the run. The finishing state autosaves once and clears run_f.
 */
package eu.pelnerix.smartloadcell.modemanager;

import eu.pelnerix.smartloadcell.R;
import eu.pelnerix.smartloadcell.activities.MainActivity;
import eu.pelnerix.smartloadcell.utils.CellSettings;

class ModeManagerContinous0 extends ModeManager {

    ModeManagerContinous0(String modeSelected, float length, float dispRate, CellSettings cs) {
        super(modeSelected, length, dispRate, cs);
        MainActivity.Instance.showMode(MainActivity.Instance.getResources().getString(R.string.mode_continous));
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
                // The threshold is inclusive: with fTriu 10, a reading of exactly 10 starts
                // recording.
                if (fTriu <= mmChannel1.getfValAbs()) {
                    // stop trigger mode 2: stop after a period
                    if (_cs.stopTriggerMode == 2) {
                        // stopOn is in seconds and postDelayed takes milliseconds, so 2.5 becomes
                        // 2500; the cast drops fractions of a millisecond. Mode 2 never returns to
                        // state_ready1, so this is posted once per run.
                        MainActivity.Instance.timerHandlerStop.postDelayed(MainActivity.Instance.timerStopRunnable, (long) (_cs.stopOn.floatValue() * 1000));
                    }
                    mState = states.state_peak1;
                    MainActivity.Instance.addData(mmChannel1.getfValN(), 0f, false);
                    mmChannel1.calculateMax1();
                    saveItem();
                }
                break;

            case state_peak1:
                if (fTril <= mmChannel1.getfValAbs()) {
                    mmChannel1.calculateMax1();
                    MainActivity.Instance.addData(mmChannel1.getfValN(), 0f, false);
                    saveItem();
                } else {
                    if (_cs.stopTriggerMode == 2) {
                        mmChannel1.calculateMax1();
                        MainActivity.Instance.addData(mmChannel1.getfValN(), 0f, false);
                        saveItem();
                    } else {
                        mState = states.state_ready1;
                    }
                }
                break;

            case state_finished1:

                // Clearing run_f below means later calls in this state skip the save, and it only
                // runs when channel 1 holds measured data.
                if (_cs.autoSave && MainActivity.Instance.run_f && (mmChannel1.getModeData().getMeasuredData().size() != 0)) {
                    MainActivity.Instance.save();
                }

                MainActivity.Instance.run_f = false;
                break;
        }

    }
}
