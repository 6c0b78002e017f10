/*
 * Two-channel version of the continuous run. Recording starts when either channel reaches its own
 * start level: fTriu for channel 1, fTriu2 for channel 2. It continues while either channel stays
 * at or above its lower level, fTril or fTril2, and each recorded sample adds both channels'
 * values and saves an item. When both channels drop below, it returns to waiting, unless
 * stopTriggerMode is 2; then a timer posted at the start ends the run. The finishing state
 * autosaves once and clears run_f.
 */
package eu.pelnerix.smartloadcell.modemanager;

import eu.pelnerix.smartloadcell.R;
import eu.pelnerix.smartloadcell.activities.MainActivity;
import eu.pelnerix.smartloadcell.utils.CellSettings;

class ModeManagerContinous1 extends ModeManager {

    ModeManagerContinous1(String mode, float length, float dispRate, CellSettings cs) {
        super(mode, length, dispRate, cs);
        MainActivity.Instance.showMode(MainActivity.Instance.getResources().getString(R.string.mode_continous));
        // Set at construction rather than in start, so it is already true before the first run
        // begins.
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
                // Either channel alone is enough, so a load on channel 2 with channel 1 idle still
                // starts recording.
                if ((fTriu <= mmChannel1.getfValAbs())
                        || (fTriu2 <= mmChannel2.getfValAbs())) {
                    // stop trigger mode 2: stop after a period
                    if (_cs.stopTriggerMode == 2) {
                        MainActivity.Instance.timerHandlerStop.postDelayed(MainActivity.Instance.timerStopRunnable, (long) (_cs.stopOn.floatValue() * 1000));
                    }

                    mState = states.state_peak1;
                    MainActivity.Instance.addData(mmChannel1.getfValN(), mmChannel2.getfValN(), true);
                    mmChannel1.calculateMax1();
                    mmChannel2.calculateMax1();
                    saveItem();
                }
                break;

            case state_peak1:
                // Recording continues while either channel is at or above its lower level; for
                // example, channel 1 below fTril with channel 2 at fTril2 stays in state_peak1.
                if ((fTril <= mmChannel1.getfValAbs())
                        || (fTril2 <= mmChannel2.getfValAbs())) {
                    mmChannel1.calculateMax1();
                    mmChannel2.calculateMax1();
                    MainActivity.Instance.addData(mmChannel1.getfValN(), mmChannel2.getfValN(), true);
                    saveItem();
                } else {
                    // In mode 2, samples below both lower levels are still recorded, because only
                    // the timer ends the run.
                    if (_cs.stopTriggerMode == 2) {
                        mmChannel1.calculateMax1();
                        mmChannel2.calculateMax1();
                        MainActivity.Instance.addData(mmChannel1.getfValN(), mmChannel2.getfValN(), true);
                        saveItem();
                    } else {
                        mState = states.state_ready1;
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
}
