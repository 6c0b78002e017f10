/*
 * Base for measurement modes, turning raw sample pairs into display values. The constructor
 * registers the object as the static Instance, wraps both channels (a placeholder for channel 2
 * when only one exists), and computes trigger thresholds. processData is the per-sample entry
 * point: it applies a pending tare, converts the samples, feeds the averaged display, then calls
 * the process hook that subclasses override. saveItem and saveItemMultiple record values up to
 * DataLimit, and start clears counts and peaks before a run.
 */
package eu.pelnerix.smartloadcell.modemanager;

import eu.pelnerix.smartloadcell.activities.MainActivity;
import eu.pelnerix.smartloadcell.connection.ble.BLEMessage;
import eu.pelnerix.smartloadcell.utils.CellSettings;
import eu.pelnerix.smartloadcell.utils.Channel;

import java.text.DecimalFormat;

public class ModeManager {


    private final MainActivity mainActivity;
    /**
     * Maximum number of saved items per run; 0 means no limit here, leaving only ModeData's own
     * cap.
     */
    private final long DataLimit;
    public ModeManagerChannel mmChannel1;
    public ModeManagerChannel mmChannel2;
    /**
     * Each new ModeManager overwrites this, so it refers to the most recently constructed one.
     */
    public static ModeManager Instance = null;
    public states mState;
    long tmoLimit;
    long dataCnt;
    long tmoCnt;
    CellSettings _cs;
    Channel ch1;
    Channel ch2;
    float x = 0;
    float hyster, hyster2;
    /**
     * Threshold pairs set by initTriggers: fTriu and fTril for channel 1 or the selected channel,
     * and fTriu2 and fTril2 for channel 2 in the two-channel modes.
     */
    float fTriu, fTril, fTriu2, fTril2;
    private int dispCntN;
    private float dispSum1, dispSum2;
    private final float dispDivN;

    protected ModeManager(String Name, float length, float dispRate, CellSettings cellSettings) {
        Instance = this;
        mainActivity = MainActivity.Instance;
        mState = states.state_null;

        // Worked example: length 10 and dispRate 50 give a limit of 500 data points.
        DataLimit = (long) (length * dispRate);     // Data point limit
        tmoLimit = 0;
        dataCnt = 0;
        tmoCnt = 0;

        _cs = cellSettings;
        ch1 = cellSettings.channels.get(0);
        // Reads index 1 even in single-channel mode, so the channels list must hold two entries.
        ch2 = _cs.channels.get(1);

        mmChannel1 = new ModeManagerChannel(Name, cellSettings.channels.get(0));
        if (_cs.numberOfChannels == 2)
            mmChannel2 = new ModeManagerChannel(Name, cellSettings.channels.get(1));
        else {
            // A placeholder keeps mmChannel2 non-null, because updateSums, isOverload and start
            // use it whatever the channel count.
            Channel ch_ = new Channel(100);
            mmChannel2 = new ModeManagerChannel(Name, ch_);
        }

        DecimalFormat df = new DecimalFormat("###0.000");
        // Change display format to allow locale decimal separator
        df.setDecimalFormatSymbols(MainActivity.Instance.sym);

        initTriggers();

        dispCntN = 0;
        // Samples averaged per display update; dispRate 50 gives 10, so only every tenth sample
        // refreshes the screen.
        dispDivN = cellSettings.dispRate / 5f;
    }

    /**
     * Hysteresis is 0.004 for mV/V, otherwise 0.2% of the channel's natural range in display
     * units, e.g. a range shown as 500 gives 1.0. When the hysteresis is below the trigger, the
     * pair is the trigger and trigger minus hysteresis. Otherwise it becomes hysteresis and twice
     * the hysteresis; e.g. hysteresis 1.0 with trigger 0.5 gives 1.0 and 2.0. Run again after
     * trigger settings change.
     */
    public void initTriggers() {
        // Separate thresholds for both channels apply only with two channels in Continuous or
        // Multiple Peaks mode. Every other case fills just fTriu and fTril for the selected
        // channel.
        if ((_cs.numberOfChannels == 2) && (_cs.mode.equals("Continuous") || _cs.mode.equals("Multiple Peaks"))) {
            if (_cs.channels.get(0).dispUnit.equals("mV/V")) {
                hyster = 0.004f;
            } else {
                hyster = ch1.getInDisplay(ch1.natRange) * 0.002f;
            }

            if (_cs.channels.get(1).dispUnit.equals("mV/V")) {
                hyster2 = 0.004f;
            } else {
                hyster2 = ch2.getInDisplay(ch2.natRange) * 0.002f;
            }
            // one channel is stop triggered
            if (_cs.stopTriggerMode == 1) {
                // In stop-trigger mode only the selected channel takes stopOnTrigger as its lower
                // threshold; the other channel keeps the hysteresis rule.
                if (_cs.ch2Selected) {
                    // channel 2 is selected
                    // hysteresis
                    if (hyster < ch1.getInDisplay(ch1.trigger)) {
                        fTriu = ch1.getInDisplay(ch1.trigger);
                        fTril = ch1.getInDisplay(ch1.trigger) - hyster;
                    } else {
                        fTril = hyster;
                        fTriu = hyster + hyster;
                    }
                    fTril2 = ch2.getInDisplay(_cs.stopOnTrigger);
                    fTriu2 = ch2.getInDisplay(ch2.trigger);

                } else {
                    // channel 1 is selected
                    fTril = ch1.getInDisplay(_cs.stopOnTrigger);
                    fTriu = ch1.getInDisplay(ch1.trigger);

                    if (hyster2 < ch2.getInDisplay(ch2.trigger)) {
                        fTriu2 = ch2.getInDisplay(ch2.trigger);
                        fTril2 = ch2.getInDisplay(ch2.trigger) - hyster2;
                    } else {
                        fTril2 = hyster2;
                        fTriu2 = hyster2 + hyster2;
                    }
                }
            } else {
                if (hyster < ch1.getInDisplay(ch1.trigger)) {
                    fTriu = ch1.getInDisplay(ch1.trigger);
                    fTril = ch1.getInDisplay(ch1.trigger) - hyster;
                } else {
                    fTril = hyster;
                    fTriu = hyster + hyster;
                }

                if (hyster2 < ch2.getInDisplay(ch2.trigger)) {
                    fTriu2 = ch2.getInDisplay(ch2.trigger);
                    fTril2 = ch2.getInDisplay(ch2.trigger) - hyster2;
                } else {
                    fTril2 = hyster2;
                    fTriu2 = hyster2 + hyster2;
                }
            }


        } else {

            // The hysteresis here comes from whichever channel is selected, since only one
            // threshold pair is used.
            if (_cs.ch2Selected) {
                if (_cs.channels.get(1).dispUnit.equals("mV/V")) {
                    hyster = 0.004f;
                } else {
                    hyster = ch2.getInDisplay(ch2.natRange) * 0.002f;
                }
            } else {
                if (_cs.channels.get(0).dispUnit.equals("mV/V")) {
                    hyster = 0.004f;
                } else {
                    hyster = ch1.getInDisplay(ch1.natRange) * 0.002f;
                }
            }

            if (_cs.ch2Selected) {
                if (_cs.stopTriggerMode == 1) {
                    fTril = ch2.getInDisplay(_cs.stopOnTrigger);
                    fTriu = ch2.getInDisplay(ch2.trigger);
                } else {
                    // hysteresis
                    if (hyster < ch2.getInDisplay(ch2.trigger)) {
                        fTriu = ch2.getInDisplay(ch2.trigger);
                        fTril = ch2.getInDisplay(ch2.trigger) - hyster;
                    } else {
                        fTril = hyster;
                        fTriu = hyster + hyster;
                    }
                }
            } else {
                if (_cs.stopTriggerMode == 1) {
                    fTril = ch1.getInDisplay(_cs.stopOnTrigger);
                    fTriu = ch1.getInDisplay(ch1.trigger);
                } else {
                    if (hyster < ch1.getInDisplay(ch1.trigger)) {
                        fTriu = ch1.getInDisplay(ch1.trigger);
                        fTril = ch1.getInDisplay(ch1.trigger) - hyster;
                    } else {
                        fTril = hyster;
                        fTriu = hyster + hyster;
                    }
                }
            }
        }
    }

    /**
     * Clears the saved-item count and both channels' peaks; DataLimit and the trigger thresholds
     * are kept.
     */
    public void start() {
        dataCnt = 0;
        tmoCnt = 0;
        mmChannel1.start();
        mmChannel2.start();
    }

    /**
     * Every call adds to the running sums, but the screen is updated only once dispCntN reaches
     * dispDivN. If dispDivN is below 1, every call updates.
     */
    void displayDataN() {

        updateSums();

        if (dispCntN < dispDivN) {
            return;
        }

        float avg1 = calculateAverage(dispSum1);
        float avg2 = calculateAverage(dispSum2);

        resetCounters();

        DisplayData displayData;

        // Right after a reset, plain first maxima are shown even in Multiple Peaks mode. The flag
        // is then cleared so the next update is normal.
        if (!MainActivity.reset_f) {
            displayData = createNormalDisplayData(avg1, avg2);
        } else {
            displayData = createResetDisplayData(avg1, avg2);
            MainActivity.reset_f = false;
        }

        mainActivity.showMeasuredValue(
                displayData.val1,
                displayData.max1,
                displayData.max2,
                displayData.val2,
                displayData.max3,
                displayData.max4,
                displayData.isTwoChannel,
                mmChannel1.isbValid(),
                isOverload());

        // Uses the same averages as the screen, so the external connection receives one value per
        // display update.
        sendSensorDataIfNeeded(avg1, avg2);
    }

    /**
     * iCh is zero-based here: 1 returns channel 2, and any other value returns channel 1.
     */
    public ModeManagerChannel getMMChannel(int iCh) {
        if (iCh == 1) {
            return mmChannel2;
        } else {
            return mmChannel1;
        }
    }

    /**
     * dataCnt is raised before saving, so positions start at 1, matching ModeData's trim above
     * 10000. With a nonzero limit, saving stops after DataLimit items until start resets the
     * count.
     */
    void saveItem() {
        if (DataLimit == 0) {
            dataCnt++;
            mmChannel1.save(dataCnt);
            if (_cs.numberOfChannels == 2)
                mmChannel2.save(dataCnt);
        } else if (dataCnt < DataLimit) {
            dataCnt++;
            mmChannel1.save(dataCnt);
            if (_cs.numberOfChannels == 2)
                mmChannel2.save(dataCnt);
        }
    }


    /**
     * Like saveItem, but both channels store the given value instead of their own last converted
     * value.
     */
    void saveItemMultiple(float fVal) {
        if (DataLimit == 0) {
            dataCnt++;
            mmChannel1.save(fVal, dataCnt);
            if (_cs.numberOfChannels == 2)
                mmChannel2.save(fVal, dataCnt);
        } else if (dataCnt < DataLimit) {
            dataCnt++;
            mmChannel1.save(fVal, dataCnt);
            if (_cs.numberOfChannels == 2)
                mmChannel2.save(fVal, dataCnt);
        }
    }

    /**
     * Tare runs first, so a zero it stores is set on the channel before this sample is converted.
     */
    public void processData(int val1, int val2) {

        if (MainActivity.tare_f) tare(val1, val2);

        mmChannel1.calculateValue(val1);

        if (_cs.numberOfChannels == 2) {
            // In single-channel mode mmChannel2 is never updated, so its value stays 0 in the
            // display sums.
            mmChannel2.calculateValue(val2);
        }

        // The display is fed before the subclass hook, so any peaks that process updates reach the
        // screen on a later call.
        displayDataN();
        process(val1, val2);
    }

    /**
     * Does nothing here; subclasses put their mode-specific logic in this per-sample hook.
     */
    protected void process(int val1, int val2) {
    }

    /**
     * Computes the zero offset from the current raw samples. For mV/V with maxmv1 of 0 the raw
     * value itself is the zero; otherwise the zero is the raw value minus the midpoint of fValA
     * and fValNA. E.g. raw 1000 with 200 and 100 gives 850. The settings are then saved and the
     * zeros sent out.
     */
    void tare(int val1, int val2) {

        BLEMessage bleMessage = MainActivity.Instance.getMainBLEMessage();
        bleMessage.buildNewMessage();

        MainActivity.Instance.stopMeasurement();

        float fTareZ1, fTareZ2;
        if (_cs.channels.get(0).dispUnit.equals("mV/V") && (_cs.channels.get(0).maxmv1 == 0)) {
            fTareZ1 = (float) val1;
        } else {
            fTareZ1 = (float) val1 - (_cs.channels.get(0).fValA + _cs.channels.get(0).fValNA) / 2;
        }
        _cs.channels.get(0).tareZero = fTareZ1;

        mmChannel1.setTareZero(_cs.channels.get(0).tareZero);

        if (_cs.numberOfChannels == 2) {
            if (_cs.channels.get(1).dispUnit.equals("mV/V") && (_cs.channels.get(1).maxmv1 == 0)) {
                fTareZ2 = (float) val2;
            } else {
                fTareZ2 = (float) val2 - (_cs.channels.get(1).fValA + _cs.channels.get(1).fValNA) / 2;
            }
            _cs.channels.get(1).tareZero = fTareZ2;
            mmChannel2.setTareZero(_cs.channels.get(1).tareZero);
        }

        _cs.SaveSettings(_cs.address);

        // Clearing the flag makes the tare run once per request rather than on every following
        // sample.
        MainActivity.tare_f = false;

        // Over BLE, both zeros go out in one built message; otherwise each is sent as a separate
        // text message.
        if (MainActivity.Instance.isBleConnected) {
            bleMessage.add("@<Ta:" + _cs.channels.get(0).tareZero);

            if (_cs.numberOfChannels == 2)
                bleMessage.add("@>Ta:" + _cs.channels.get(1).tareZero);

            if (MainActivity.checkActivitytare_f) MainActivity.checkActivitytare_f = false;
            MainActivity.Instance.sensorMessageBLE(bleMessage.finishMessage());
        } else {
            MainActivity.Instance.sensorMessage("#<E:" + _cs.channels.get(0).tareZero);
            MainActivity.Instance.sensorMessage("#>E:" + _cs.channels.get(1).tareZero);

            if (MainActivity.checkActivitytare_f) {
                MainActivity.checkActivitytare_f = false;
                MainActivity.Instance.sensorMessage("@<E:" + _cs.channels.get(0).tareZero);
                MainActivity.Instance.sensorMessage("@>E:" + _cs.channels.get(1).tareZero);
            }
        }
    }

    public enum states {state_null, state_ready1, state_peak1, state_finished1, state_ready2, state_peak2, state_finished2}

    /**
     * Values for one screen update: val1, max1 and max2 belong to channel 1, and val2, max3 and
     * max4 to channel 2.
     */
    private static class DisplayData {
        float val1;
        float val2;
        float max1;
        float max2;
        float max3;
        float max4;
        boolean isTwoChannel;
    }

    private void updateSums() {
        dispCntN++;
        dispSum1 += mmChannel1.getfValN();
        dispSum2 += mmChannel2.getfValN();
    }

    /**
     * Only called before resetCounters, and updateSums has already raised dispCntN to at least 1,
     * so the count is never 0 here.
     */
    private float calculateAverage(float sum) {
        return sum / dispCntN;
    }

    private void resetCounters() {
        dispCntN = 0;
        dispSum1 = 0;
        dispSum2 = 0;
    }

    private boolean isOverload() {
        return mmChannel1.isOverload_f() || mmChannel2.isOverload_f();
    }

    /**
     * In Multiple Peaks mode the first maximum shown is the top peak rather than the current first
     * maximum. With one channel, the channel 2 fields stay 0.
     */
    private DisplayData createNormalDisplayData(float avg1, float avg2) {
        DisplayData data = new DisplayData();
        data.isTwoChannel = _cs.numberOfChannels == 2;
        data.val1 = avg1;

        if (data.isTwoChannel) {
            data.val2 = avg2;
            if (_cs.isMultiplePeaks()) {
                data.max1 = mmChannel1.getfTMax();
                data.max3 = mmChannel2.getfTMax();
            } else {
                data.max1 = mmChannel1.getfMax1();
                data.max3 = mmChannel2.getfMax1();
            }
            data.max2 = mmChannel1.getfMax2();
            data.max4 = mmChannel2.getfMax2();
        } else {
            if (_cs.isMultiplePeaks()) {
                data.max1 = mmChannel1.getfTMax();
            } else {
                data.max1 = mmChannel1.getfMax1();
            }
            data.max2 = mmChannel1.getfMax2();
        }

        return data;
    }

    private DisplayData createResetDisplayData(float avg1, float avg2) {
        DisplayData data = new DisplayData();
        data.isTwoChannel = _cs.numberOfChannels == 2;
        data.val1 = avg1;
        data.max1 = mmChannel1.getfMax1();
        data.max2 = mmChannel1.getfMax2();

        if (data.isTwoChannel) {
            data.val2 = avg2;
            data.max3 = mmChannel2.getfMax1();
            data.max4 = mmChannel2.getfMax2();
        }

        return data;
    }

    /**
     * Sends only when the second connection is up, sending is enabled and measurement isn't
     * stopped; < prefixes channel 1 and > channel 2.
     */
    private void sendSensorDataIfNeeded(float avg1, float avg2) {
        if (MainActivity._isConnected2 && _cs.sendTo && !mainActivity.stop_f) {
            mainActivity.sensorMessage2("<" + avg1);
            if (_cs.numberOfChannels == 2) {
                mainActivity.sensorMessage2(">" + avg2);
            }
        }
    }
}
