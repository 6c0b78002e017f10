/*
 * Counts and records repeated peaks on channel 1. Each peak begins when the absolute value reaches
 * fTriu and is tracked by calculateMax1. When the value falls below fTril, only that peak's
 * maximum is added and saved, calculateTopMax is updated and max 1 is zeroed for the next peak.
 * The finishing state sets fMax1 from getfTMax, resets the counter and autosaves once.
 */
package eu.pelnerix.smartloadcell.modemanager;

import eu.pelnerix.smartloadcell.R;
import eu.pelnerix.smartloadcell.activities.MainActivity;
import eu.pelnerix.smartloadcell.utils.CellSettings;

class ModeManagerMultiple0 extends ModeManager {

    private long peakNmb = 0;

    ModeManagerMultiple0(String modeSelected, float length, float dispRate, CellSettings cs) {
        super(modeSelected, length, dispRate, cs);
        MainActivity.Instance.showMode(MainActivity.Instance.getResources().getString(R.string.mode_multiple));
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
                    // peakNmb is shown before it is incremented at the end of the peak, so the
                    // first peak shows Peak 0.
                    MainActivity.Instance.showState("Peak " + (peakNmb));
                    mmChannel1.calculateMax1();
                }
                break;
            case state_peak1:
                dataCnt++;

                if (mmChannel1.getfValAbs() < fTril) {
                    mState = states.state_ready1;
                    MainActivity.Instance.showState("Peak " + (peakNmb));

                    // Only the peak's maximum is added, one point per peak, not the samples inside
                    // it.
                    MainActivity.Instance.addData(mmChannel1.getfMax1(), 0f, false);
                    saveItemMultiple(mmChannel1.getfMax1());

                    mmChannel1.calculateTopMax();
                    // Zeroing both values makes the next peak's maximum start fresh instead of
                    // carrying this peak's value.
                    mmChannel1.setfMax1(0.0f);
                    mmChannel1.setfMx1a(0.0f);
                    peakNmb++;
                } else {
                    mmChannel1.calculateMax1();
                }

                break;

            case state_finished1:
                peakNmb = 0;
                // fMax1 was zeroed after each peak, so it is set back from getfTMax; a peak still
                // above fTril at this point is never added.
                mmChannel1.setfMax1(mmChannel1.getfTMax());
                if (_cs.autoSave && MainActivity.Instance.run_f && (mmChannel1.getModeData().getMeasuredData().size() != 0)) {
                    MainActivity.Instance.save();
                }
                MainActivity.Instance.run_f = false;
                break;
        }
    }
}
