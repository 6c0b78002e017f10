/*
 * Captures two successive peaks on channel 1. The first crossing of fTriu records samples into max
 * 1 until the value falls below fTril. It then shows a wait status and counts calls in
 * state_ready2. If fTriu is reached again before tmoLimit calls pass, a second peak is recorded
 * into max 2. The run ends through stopMeasurement when the second peak falls below fTril or the
 * wait times out; the finishing state autosaves once and clears run_f.
 */
package eu.pelnerix.smartloadcell.modemanager;

import eu.pelnerix.smartloadcell.R;
import eu.pelnerix.smartloadcell.activities.MainActivity;
import eu.pelnerix.smartloadcell.utils.CellSettings;

class ModeManagerDouble0 extends ModeManager {

    ModeManagerDouble0(String modeSelected, float length, float dispRate, CellSettings cellSettings) {
        super(modeSelected, length, dispRate, cellSettings);
        // tmoLimit is counted in process calls: with tmo 3 and dispRate 10 the wait allows 30
        // calls; the cast truncates any fraction.
        tmoLimit = (long) (cellSettings.tmo * dispRate);
        MainActivity.Instance.showMode(MainActivity.Instance.getResources().getString(R.string.mode_double));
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
                if (fTriu <= mmChannel1.getfValAbs()) {
                    mState = states.state_peak1;
                    mmChannel1.calculateMax1();
                    MainActivity.Instance.addData(mmChannel1.getfValN(),0f, false);
                    saveItem();
                }
                break;

            case state_peak1:
                dataCnt++;

                // The peak ends on the first sample below fTril, and that sample is not recorded.
                if (mmChannel1.getfValAbs() < fTril) {
                    mState = states.state_ready2;
                    MainActivity.Instance.showState(MainActivity.Instance.getResources().getString(R.string.wait));
                } else {
                    mmChannel1.calculateMax1();
                    MainActivity.Instance.addData(mmChannel1.getfValN(),0f, false);
                    saveItem();
                }
                break;

            case state_ready2:
                tmoCnt++;

                // The break leaves the switch, so on the timeout call the trigger check below is
                // skipped.
                if (tmoCnt >= tmoLimit) {
                    MainActivity.Instance.stopMeasurement(states.state_finished2);
                    break;
                }

                // From here on max 2 is fed, keeping the second peak's maximum apart from the
                // first.
                if (fTriu <= mmChannel1.getfValAbs()) {
                    mState = states.state_peak2;
                    mmChannel1.calculateMax2();
                    MainActivity.Instance.addData(mmChannel1.getfValN(),0f, false);
                    saveItem();
                    MainActivity.Instance.showState(MainActivity.Instance.getResources().getString(R.string.run));
                }
                break;

            case state_peak2:
                dataCnt++;

                if (mmChannel1.getfValAbs() < fTril) {
                    MainActivity.Instance.stopMeasurement(states.state_finished2);
                } else {
                    mmChannel1.calculateMax2();
                    MainActivity.Instance.addData(mmChannel1.getfValN(),0f, false);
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
}
