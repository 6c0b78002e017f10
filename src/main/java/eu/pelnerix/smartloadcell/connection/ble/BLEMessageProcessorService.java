/*
 * Turns text messages from the load cell into updates of a CellSettings object and of the main
 * screen. A message starts with '@', a scope character and a two-letter code, then a colon and the
 * value. '|' marks device-wide fields; '<' and '>' mark channel 0 and 1 of the live settings; '{'
 * and '}' mark channel 0 and 1 of the calibration data. The battery, factory, settings and
 * calibration methods take the text after the first colon as the value and choose the field by
 * prefix, and an unmatched prefix changes no setting. A factory X1 or a '*' message clears
 * MainActivity.isParametersFinished_f, and the next battery message reaching a converting activity
 * sets it again and runs that activity's conversion.
 */
package eu.pelnerix.smartloadcell.connection.ble;

import android.app.Activity;
import android.util.Log;

import eu.pelnerix.smartloadcell.R;
import eu.pelnerix.smartloadcell.activities.ICalibActivity;
import eu.pelnerix.smartloadcell.activities.ICalibrationActivity;
import eu.pelnerix.smartloadcell.activities.MainActivity;
import eu.pelnerix.smartloadcell.activities.SetupActivity;
import eu.pelnerix.smartloadcell.modemanager.ModeManagerFactory;
import eu.pelnerix.smartloadcell.utils.CellSettings;

public class BLEMessageProcessorService {
    //manages messages sent by the load cell device via BLE
    private static BLEMessageProcessorService INSTANCE;

    private BLEMessageProcessorService() {
    }

    /**
     * Creates the single instance on the first call and returns that same object afterwards. The
     * class keeps no other state, so all per-device data travels in the CellSettings argument of
     * each call.
     */
    public static BLEMessageProcessorService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BLEMessageProcessorService();
        }
        return INSTANCE;
    }

    /**
     * Battery percentage and charge status reach the static MainActivity hooks only when the
     * activity is MainActivity, e.g. "@|CS:1" calls handleChargeStatus(1). A non-numeric value
     * makes Integer.parseInt throw NumberFormatException to the caller.
     */
    public void processBatteryMessage(String message, Activity activity) {
        if (activity instanceof MainActivity) {
            String value = message.substring(message.indexOf(":") + 1);
            if (message.startsWith("@|BP:")) {  //battery %
                MainActivity.setBatteryPercentage(Integer.parseInt(value));
            } else if (message.startsWith("@|CS:")) {
                MainActivity.handleChargeStatus(Integer.parseInt(value));
            }
        }
        // This block runs for any battery message, whatever its prefix, while the flag is clear: a
        // converting activity sets the flag and converts once, and an activity with a progress bar
        // hides it. After the flag is set, later battery messages skip the block until X1 or '*'
        // clears it again.
        if (!MainActivity.isParametersFinished_f) {
            if (activity instanceof IActivityWithConvert)
            {
                MainActivity.isParametersFinished_f = true;
                ((IActivityWithConvert)activity).convert();
            }
            if (activity instanceof IActivityWithProgressBar)
                ((IActivityWithProgressBar) activity).toggleProgressBar(false);
        }
    }

    /**
     * Stores the device description and per-channel hardware values. Channel messages go through
     * getChannelNumber, so "@>CT:F" sets channels.get(1).cellType to "F". Numeric values go
     * through parseInt or parseFloat and throw on malformed text.
     */
    public void processFactoryMessage(String message, Activity activity, CellSettings cellSettings) {
        String value = message.substring(message.indexOf(":") + 1);
        if (message.startsWith("@|X1:")) {  //Firmware Name
            // Clearing the flag here makes the next battery message run the conversion and hide
            // the progress bar again.
            MainActivity.isParametersFinished_f = false;
            cellSettings.firmware = value;
        } else if (message.startsWith("@|X2:")) {
            cellSettings.laird_version = value;
        } else if (message.startsWith("@|Sn:")) {  //Serial no.
            cellSettings.serial = value;
            // The serial number is sent straight back to the device in an "@!Au:" message through
            // MainActivity.Instance, so that instance has to exist whenever a serial message
            // arrives.
            MainActivity.Instance.sensorMessageBLE("@!Au:" + value);
        } else if (message.startsWith("@|CN:")) {  //No of channels
            cellSettings.numberOfChannels = Integer.parseInt(value);
        } else if (message.startsWith("@|SM:")) {  //max rate
            cellSettings.maxRate = Integer.parseInt(value);
        } else if (message.startsWith("@<CT:") || message.startsWith("@>CT:")) {
            int channel = getChannelNumber(message);
            cellSettings.channels.get(channel).cellType = value;
        } else if (message.startsWith("@<U0:") || message.startsWith("@>U0:")) {
            int channel = getChannelNumber(message);
            cellSettings.channels.get(channel).natUnit = value;
            cellSettings.channels.get(channel).chkUnit = value;
            // The display unit takes the native unit only while it is still empty, so a display
            // unit already set, for example by a U1 settings message, is kept.
            if (cellSettings.channels.get(channel).dispUnit.equals(""))
                cellSettings.channels.get(channel).dispUnit = value;
        } else if (message.startsWith("@<R0:") || message.startsWith("@>R0:")) {  //Range
            int channel = getChannelNumber(message);
            float range = Float.parseFloat(value);
            cellSettings.channels.get(channel).natRange = range;
            // In SetupActivity with a new setting, the received range also becomes the display
            // range, check range and display scale; on any other activity only natRange changes.
            if (isSetupActivity(activity) && SetupActivity.isNewSetting_f()) {
                cellSettings.channels.get(channel).natRange = range;
                cellSettings.channels.get(channel).dispRange = range;
                cellSettings.channels.get(channel).checkRange = range;
                cellSettings.channels.get(channel).dispScale = range;
            }
            // convertRange is called after all the assignments above, so it runs on the newly
            // received range in both cases.
            cellSettings.channels.get(channel).convertRange();
        } else if (message.startsWith("@<PG:") || message.startsWith("@>PG:")) {
            int channel = getChannelNumber(message);
            // Gain 64 sets volt1 to MainActivity.volt and gain 128 sets it to twice that; any
            // other gain leaves volt1 unchanged. The values are compared as strings, so "064"
            // matches neither.
            if (value.equals("64")) {
                cellSettings.channels.get(channel).volt1 = MainActivity.volt;
            } else if (value.equals("128")) {
                cellSettings.channels.get(channel).volt1 = 2*MainActivity.volt;
            }
        } else if (message.startsWith("@<ZR:") || message.startsWith("@>ZR:")) {
            int channel = getChannelNumber(message);
            cellSettings.channels.get(channel).holdZ1 = Float.parseFloat(value);
        }
    }

    /**
     * Applies the user-adjustable settings; channel prefixes follow the same '<'/'>' rule as the
     * factory messages. N2, RC, Al and ND are only logged and change nothing.
     */
    public void processSettingsMessage(String message, Activity activity, CellSettings cellSettings) {
        String value = message.substring(message.indexOf(":") + 1);
        if (message.startsWith("@|N1:")) {
            cellSettings.design = value;
        } else if (message.startsWith("@|N2:")) {
            Log.i("BLEMessageProcessor", "Custom name is not supported yet");
        } else if (message.startsWith("@|SR:")) {  //acq. rate
            // The acquisition rate arrives as an index that mapDispRate turns into a rate, e.g.
            // "@|SR:3" stores 25.0.
            cellSettings.dispRate = mapDispRate(Integer.parseInt(value));
        } else if (message.startsWith("@<Tr:") || message.startsWith("@>Tr:")) {  //trigger level
            int channel = getChannelNumber(message);
            cellSettings.channels.get(channel).trigger = Float.parseFloat(value);
        } else if (message.startsWith("@<RC:") || message.startsWith("@>RC:")) {
            //range check
            Log.i("BLEMessageProcessor", "RangeCheck");
        } else if (message.startsWith("@<Hi:") || message.startsWith("@>Hi:")) {
            int channel = getChannelNumber(message);
            cellSettings.channels.get(channel).upper = Float.parseFloat(value);
        } else if (message.startsWith("@<Lo:") || message.startsWith("@>Lo:")) {
            int channel = getChannelNumber(message);
            cellSettings.channels.get(channel).lower = Float.parseFloat(value);
        } else if (message.startsWith("@<Al:") || message.startsWith("@>Al:")) {
            Log.i("BLEMessageProcessor", "AlarmLimit");
        } else if (message.startsWith("@<Sc:") || message.startsWith("@>Sc:") || message.startsWith("@<YS:") || message.startsWith("@>YS:")) {  //full scale
            // Sc and YS both set the display scale of the channel.
            int channel = getChannelNumber(message);
            cellSettings.channels.get(channel).dispScale = Float.parseFloat(value);
        } else if (message.startsWith("@<U1:") || message.startsWith("@>U1:")) {
            int channel = getChannelNumber(message);
            cellSettings.channels.get(channel).dispUnit = value;
        } else if (message.startsWith("@<Ta:") || message.startsWith("@>Ta:")) {
            int channel = getChannelNumber(message);
            cellSettings.channels.get(channel).tareZero = Float.parseFloat(value);
        } else if (message.startsWith("@|TM:")) {  //trigger mode
            // On MainActivity a mode change saves the settings under the device address, rebuilds
            // the mode manager from the activity's _mainSettings fields and then runs layoutInit.
            // On any other activity only the mode string changes.
            cellSettings.mode = mapMode(Integer.parseInt(value));
            if (isMainActivity(activity)) {
                cellSettings.SaveSettings(cellSettings.address);
                ((MainActivity) activity)._modeManager = ModeManagerFactory.MMFactory(((MainActivity) activity)._mainSettings.mode,
                        ((MainActivity) activity)._mainSettings.length,
                        ((MainActivity) activity)._mainSettings.dispRate,
                        ((MainActivity) activity)._mainSettings.numberOfChannels,
                        ((MainActivity) activity)._mainSettings);
                ((MainActivity) activity).layoutInit();
            }
        } else if (message.startsWith("@|TO:")) {  // timeOut
            cellSettings.tmo = Float.parseFloat(value);
        } else if (message.startsWith("@|OT:")) {  //autoOff time in s
            // The device sends seconds and the field holds milliseconds, so "@|OT:300" stores
            // 300000.
            cellSettings.offTime = Integer.parseInt(value) * 1000;
        } else if (message.startsWith("@|AS:")) {  //auto save
            // Only the value 1 turns auto save on; any other integer turns it off.
            cellSettings.autoSave = Integer.parseInt(value) == 1;
        } else if (message.startsWith("@|Sp:")) {
            // The device-wide Sp sets an integer stop-trigger mode, while the channel-prefixed Sp
            // below sets a float level; the two differ only in the scope character.
            cellSettings.stopTriggerMode = Integer.parseInt(value);
        } else if (message.startsWith("@<Sp:") || message.startsWith("@>Sp:")) {
            cellSettings.stopOnTrigger = Float.parseFloat(value);
        } else if (message.startsWith("@|AT:")) {
            cellSettings.stopOn = Float.parseFloat(value);
        } else if (message.startsWith("@|ND:")) {
            //calibration overdue
            Log.i("BLEMessageProcessor", "Calibration overdue notification");
        }
    }

    /**
     * Stores the calibration data sent with '{' or '}' prefixes, where '}' addresses channel 1.
     * Raw counts are parsed as long, and nominal, mV and gradient values as float.
     */
    public void processCalibrationData(String message, Activity activity, CellSettings cellSettings) {
        String value = message.substring(message.indexOf(":") + 1);
        if (message.startsWith("@{CM:") || message.startsWith("@}CM:")) {
            int channel = getChannelNumber(message);
            cellSettings.channels.get(channel).direction = Integer.parseInt(value);
        } else if (message.startsWith("@{CV:") || message.startsWith("@}CV:")) {
            int channel = getChannelNumber(message);
            cellSettings.channels.get(channel).calNominal = Float.parseFloat(value);
        } else if (message.startsWith("@{CU:") || message.startsWith("@}CU:")) {
            // A calibration unit also becomes the check unit, and convertCalib and convertCheck
            // are called on the channel only after both units are set.
            int channel = getChannelNumber(message);
            cellSettings.channels.get(channel).calUnit = value;
            cellSettings.channels.get(channel).chkUnit = value;
            cellSettings.channels.get(channel).convertCalib();
            cellSettings.channels.get(channel).convertCheck();
        } else if (message.startsWith("@{TC:") || message.startsWith("@}TC:")) {
            // The calibration and set dates are kept as the raw text after the colon, without
            // parsing.
            cellSettings.calDate = value;
        } else if (message.startsWith("@{TA:") || message.startsWith("@}TA:")) {
            cellSettings.setDate = value;
        } else if (message.startsWith("@{P0:") || message.startsWith("@}P0:")) { //Raw Factory Nominal Zero
            int channel = getChannelNumber(message);
            cellSettings.channels.get(channel).rawZero = Long.parseLong(value);
        } else if (message.startsWith("@{P1:") || message.startsWith("@}P1:")) { //Raw Factory NominalFull
            int channel = getChannelNumber(message);
            cellSettings.channels.get(channel).rawFull = Long.parseLong(value);
        } else if (message.startsWith("@{N0:") || message.startsWith("@}N0:")) { //Raw spec Nominal Zero
            int channel = getChannelNumber(message);
            cellSettings.channels.get(channel).rawNZero = Long.parseLong(value);
        } else if (message.startsWith("@{N1:") || message.startsWith("@}N1:")) { //Raw spec Nominal Full
            int channel = getChannelNumber(message);
            cellSettings.channels.get(channel).rawNFull = Long.parseLong(value);
        } else if (message.startsWith("@{M0:") || message.startsWith("@}M0:")) {  //Raw minimum mV (measured zero)
            int channel = getChannelNumber(message);
            cellSettings.channels.get(channel).raw0mv1 = Long.parseLong(value);
        } else if (message.startsWith("@{MV:") || message.startsWith("@}MV:")) {  //max mV
            int channel = getChannelNumber(message);
            cellSettings.channels.get(channel).maxmv1 = Float.parseFloat(value);
        } else if (message.startsWith("@{MG:") || message.startsWith("@}MG:")) {  //gradient
            int channel = getChannelNumber(message);
            cellSettings.channels.get(channel).grad1 = Float.parseFloat(value);
        }
    }

    /**
     * Handles control messages. Any text starting with '*' clears the parameter-finished flag, and
     * Rn and Sp start or stop measurement through MainActivity.Instance.
     */
    public void processUtilMessages(String message, Activity activity, CellSettings cellSettings) {
        if (message.startsWith("*")) {
            MainActivity.isParametersFinished_f = false;
        } else if (message.startsWith("@!Of:")) {

            // substring(5) drops the five-character prefix "@!Of:", so "@!Of:1" switches on "1".
            // Codes 0, 1 and 4 close the connection, 1 also sets turnOffOk first, 2 only shows the
            // low-battery toast, and any other code is ignored.
            switch (message.substring(5)) {
                case "0":   //TURN OFF
                    MainActivity.Instance.cancelConnection();
                    break;
                case "1":
                    MainActivity.turnOffOk = true;
                    MainActivity.Instance.cancelConnection();
                    break;
                case "2":       //low battery
                    MainActivity.Instance.showCustomToast(R.string.msg_low_battery);
                    break;
                case "4":
                    MainActivity.Instance.cancelConnection();
                    break;
            }
        } else if (message.startsWith("@!Rn:")) {
            MainActivity.Instance.startMeasurement();
        } else if (message.startsWith("@!Sp:")) {
            MainActivity.Instance.stopMeasurement();
        }
    }

    /**
     * Reads the scope character at index 1: '>' or '}' gives 1 and anything else gives 0. For a
     * channel 1 message, channels.get(1) therefore has to exist.
     */
    private int getChannelNumber(String message) {
        char channelSign = message.charAt(1);
        return (channelSign == '>' || channelSign == '}') ? 1 : 0;
    }

    /**
     * Codes 1 to 3 name the peak modes; 0, negative numbers and anything above 3 all fall back to
     * "Continuous".
     */
    private String mapMode(int mode) {
        switch (mode) {
            case 1:
                return "Single Peak";
            case 2:
                return "Double Peaks";
            case 3:
                return "Multiple Peaks";
            default:
                return "Continuous";
        }
    }

    private boolean isSetupActivity(Activity activity) {
        return (activity instanceof SetupActivity);
    }

    private boolean isCalibActivity(Activity activity) {
        return (activity instanceof ICalibActivity);
    }

    private boolean isCalibrationActivity(Activity activity) {
        return (activity instanceof ICalibrationActivity);
    }

    private boolean isMainActivity(Activity activity) {
        return (activity instanceof MainActivity);
    }

    /**
     * For SetupActivity in parameter mode 2 this converts both channels and marks a displacement
     * cell when channel 0 is type "F" and channel 1 is "H", which forces "Single Peak". It then
     * shows the temporary settings. For MainActivity it converts and saves under the device
     * address.
     */
    private void convert(Activity activity, CellSettings cellSettings) {
        if (isSetupActivity(activity) && SetupActivity.getParMode() == 2) {
            doConvert(cellSettings);
            cellSettings.displacementCell = cellSettings.channels.get(0).cellType.equals("F") && cellSettings.channels.get(1).cellType.equals("H");
            if (cellSettings.displacementCell)
                cellSettings.mode = "Single Peak";
            ((SetupActivity) activity).showTmpSettings();
        }
        if (isMainActivity(activity)) {
            doConvert(cellSettings);
            cellSettings.SaveSettings(cellSettings.address);
        }
    }

    /**
     * Calls convertCheck and then convertCalib on channel 0 and on channel 1, and only afterwards
     * setFloats on both, so setFloats always follows both conversions.
     */
    private void doConvert(CellSettings cellSettings) {
        cellSettings.channels.get(0).convertCheck();
        cellSettings.channels.get(0).convertCalib();

        cellSettings.channels.get(1).convertCheck();
        cellSettings.channels.get(1).convertCalib();

        cellSettings.channels.get(0).setFloats();
        cellSettings.channels.get(1).setFloats();
    }

    /**
     * Maps rate indexes 1 to 8 to rates that double from 6.25 up to 800, and index 9 to 1200; any
     * other index, including 0, yields 0.
     */
    private float mapDispRate(int num) {
        switch (num) {
            case 1:
                return 6.25f;
            case 2:
                return 12.5f;
            case 3:
                return 25.0f;
            case 4:
                return 50.0f;
            case 5:
                return 100.0f;
            case 6:
                return 200.0f;
            case 7:
                return 400.0f;
            case 8:
                return 800.0f;
            case 9:
                return 1200.0f;
            default:
                return 0.0f;
        }
    }
}
