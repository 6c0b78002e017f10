/*
 * Counts repeated peaks on two channels, one peak at a time. A peak on channel 1 runs in
 * state_peak1 and one on channel 2 in state_peak2; each ends when its channel falls below its own
 * lower level. Only the peak's maximum is added, with zero for the other channel, and saved. After
 * either peak both channels' max values are zeroed and the shared counter advances. The finishing
 * state restores each channel's max from getfTMax before the single autosave.
 */
package eu.pelnerix.smartloadcell.modemanager;

import eu.pelnerix.smartloadcell.R;
import eu.pelnerix.smartloadcell.activities.MainActivity;
import eu.pelnerix.smartloadcell.utils.CellSettings;

class ModeManagerMultiple1 extends ModeManager {

    /**
     * One counter serves both channels, so peaks are numbered in the order they end, whichever
     * channel carried them.
     */
    private long peakNmb = 0;

    ModeManagerMultiple1(String modeSelected, float length, float dispRate, CellSettings cs) {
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
                // Channel 1 has priority: channel 2 is only tested when channel 1 is below fTriu.
                // If both reach their levels on the same sample, a channel 1 peak starts.
                if (fTriu <= mmChannel1.getfValAbs()) {
                    mState = states.state_peak1;
                    MainActivity.Instance.showState("Peak " + (peakNmb));
                    mmChannel1.calculateMax1();
                } else {
                    if (fTriu2 <= mmChannel2.getfValAbs()) {
                        // Here state_peak2 means a peak on channel 2, not a second peak.
                        mState = states.state_peak2;
                        MainActivity.Instance.showState("Peak " + (peakNmb));
                        mmChannel2.calculateMax1();
                    }
                }
                break;

            case state_peak1:
                dataCnt++;

                if (mmChannel1.getfValAbs() < fTril) {
                    mState = states.state_ready1;
                    MainActivity.Instance.showState("Peak " + (peakNmb));
                    MainActivity.Instance.addData(mmChannel1.getfMax1(), 0f, true);
                    saveItemMultiple(mmChannel1.getfMax1());

                    // Only channel 1's top max is updated, but both channels are zeroed so neither
                    // carries a value into the next peak.
                    mmChannel1.calculateTopMax();
                    mmChannel1.setfMax1(0.0f);
                    mmChannel1.setfMx1a(0.0f);
                    mmChannel2.setfMax1(0.0f);
                    mmChannel2.setfMx1a(0.0f);
                    peakNmb++;
                } else {
                    mmChannel1.calculateMax1();
                }

                break;

            case state_peak2:
                // Ends on fTril2, channel 2's own lower level; channel 1 is not checked while this
                // peak runs.
                if (mmChannel2.getfValAbs() < fTril2) {
                    mState = states.state_ready1;
                    MainActivity.Instance.showState("Peak " + (peakNmb));
                    MainActivity.Instance.addData(0.0f, mmChannel2.getfMax1(), true);
                    saveItemMultiple(mmChannel2.getfMax1());

                    mmChannel2.calculateTopMax();
                    mmChannel1.setfMax1(0.0f);
                    mmChannel1.setfMx1a(0.0f);
                    mmChannel2.setfMax1(0.0f);
                    mmChannel2.setfMx1a(0.0f);
                    peakNmb++;
                } else {
                    mmChannel2.calculateMax1();
                }
                break;

            case state_finished1:
                peakNmb = 0;
                // Both channels' maxima were zeroed after the last peak, so each is set back from
                // its own getfTMax.
                mmChannel1.setfMax1(mmChannel1.getfTMax());
                mmChannel2.setfMax1(mmChannel2.getfTMax());
                if (_cs.autoSave && MainActivity.Instance.run_f && (mmChannel1.getModeData().getMeasuredData().size() != 0)) {
                    MainActivity.Instance.save();
                }

                MainActivity.Instance.run_f = false;
                break;
        }
    }
}
