/*
 * Lets the user view and edit the four stored calibration points of each load-cell channel
 * (positive full, positive zero, negative full, negative zero) in the calibration voltage unit,
 * along with the calibration unit and nominal load, and pushes them back to the sensor. onCreate
 * converts each channel's raw counts into static point fields. Click handlers open editor
 * activities whose results (request codes 4 and 14) overwrite those fields or the channel's
 * nominal value. The Start button converts the points back to raw counts, sends them with a date
 * as one batched BLE message or as separate sensor lines, and finishes. MyHandler, handed to the
 * receiving thread in onResume, applies '@' echoes to the channels and averages '<'/'>' hex
 * samples for display, while edits set bNeedSave so onStop saves the settings.
 */
package eu.pelnerix.smartloadcell.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import eu.pelnerix.smartloadcell.R;
import eu.pelnerix.smartloadcell.connection.ble.BLEMessage;
import eu.pelnerix.smartloadcell.modemanager.ModeManager;
import eu.pelnerix.smartloadcell.service.SpinnerAdapterService;
import eu.pelnerix.smartloadcell.utils.CellSettings;
import eu.pelnerix.smartloadcell.utils.Channel;
import eu.pelnerix.smartloadcell.utils.Utils;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Queue;

/**
 * Acts as listener for both unit spinners and implements ICalibActivity, whose showMeasuredValue
 * the handler calls with averaged samples.
 */
public class CalibManualActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, ICalibActivity {

    /**
     * Last unit text applied from the first spinner. A selection equal to it is ignored, so
     * reselecting the same unit sends nothing. It starts empty, so the first armed selection
     * always counts as a change.
     */
    private String _lastUnit = "";
    private String _lastUnit2 = "";
    private Spinner _calibUnitSpinner;
    private Spinner _calibUnitSpinner2;
    /**
     * True shows the native range and unit of each channel in the range fields, false shows the
     * display range and unit. Tapping the range label toggles it.
     */
    private boolean bRangeNative = true;
    /**
     * Set by any edit or by Start. onStop saves the settings only while it is true, then clears
     * it.
     */
    private boolean bNeedSave = false;
    /**
     * Guards the first spinner's listener. While false, the next selection callback only sets it
     * to true and is otherwise ignored. This swallows the callback a spinner fires when its
     * adapter or selection is set up. onResume and showMainSettings reset it.
     */
    private boolean bSpinEnabled = false;
    /**
     * Same guard for the second spinner. It is only armed when two channels are configured, so on
     * a one-channel device the second spinner never applies a unit.
     */
    private boolean bSpinEnabled2 = false;
    /**
     * Static, so the settings, the queue and the calibration points below outlive a single
     * instance of the activity. onCreate refreshes all of them from MainActivity each time.
     */
    private static CellSettings _mainSettings;
    private static Queue<String> q;
    /**
     * Channel 0 and channel 1 of the settings. Both are read even on one-channel devices.
     */
    Channel ch1;
    Channel ch2;
    /**
     * Formatter for the voltage points, rebuilt in showMainSettings before use.
     */
    private DecimalFormat df = null;
    /**
     * With default US settings, 1234.5678 formats as "1,234.568", whatever the device locale.
     */
    NumberFormat formatter = NumberFormat.getInstance(Locale.US); // for .

    /**
     * Channel 1 calibration points in the calibration voltage unit: pMax and pZero are positive
     * full and zero, nMax and nZero are negative full and zero. They are edited in place and only
     * turned back into raw counts when Start is pressed.
     */
    private static Float pMax = 0f;
    private static Float pZero = 0f;
    private static Float nMax = 0f;
    private static Float nZero = 0f;
    /**
     * Same four points for channel 2.
     */
    private static Float pMax2 = 0f;
    private static Float pZero2 = 0f;
    private static Float nMax2 = 0f;
    private static Float nZero2 = 0f;
    /**
     * Running sums of channel 1 and channel 2 samples for the current averaging window. They are
     * static but accessed through the activity instance.
     */
    private static int iAvg = 0;
    private static int iAvg2 = 0;
    /**
     * Number of measurement lines counted in the current window, across both channels.
     */
    private static int avgCnt = 0;
    private SpinnerAdapterService spinnerAdapterService;
    /**
     * Handed to the receiving thread in onResume so that received lines reach this activity.
     */
    private final MyHandler cmHandler = new MyHandler(this);

    /**
     * Receives lines from the sensor connection as MESSAGE_READ messages. Only a weak reference to
     * the activity is kept, so a destroyed activity can be collected and later messages are
     * dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<CalibManualActivity> mActivity;

        MyHandler(CalibManualActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        /**
         * Processes one received line in three steps. It first consumes one entry of the shared
         * queue, then applies '@'-prefixed echoes to the channel fields. If a queue entry was
         * taken, it then treats lines without '@' as measurement samples. The method is
         * synchronized and also holds MainActivity's shared lock object, so it never overlaps
         * other code holding that lock.
         */
        @Override
        public synchronized void handleMessage(Message msg){
            // Each line carries one channel's sample and the other stays 0. A '<' line therefore
            // adds 0 to the channel 2 sum, and a '>' line adds 0 to the channel 1 sum.
            short sample1 = 0;
            short sample2 = 0;
            int iVal = 0;
            int iVal2 = 0;
            CalibManualActivity activity = mActivity.get();
            if (activity != null) {
                // Other message kinds are ignored.
                if (msg.what == MainActivity.MESSAGE_READ) {
                    try {
                        synchronized (MainActivity.getO()) {
                            // The payload must be a String. Any other type throws
                            // ClassCastException, which the outer catch logs.
                            String receivedString = (String) msg.obj;
                            String queued = null;
                            // check the received lines queue
                            try {
                                // One queued string is consumed for every received line.
                                // poll() returns null when the queue is empty, and then the
                                // measurement branch below is skipped. A null q throws here; the
                                // exception is logged and the line is still processed with
                                // queued null.
                                queued = q.poll();
                            } catch (Exception e) {
                                Log.d("cHandler", e.toString());
                            }
                            // '@' lines are settings echoes of the form '@<k:value' for channel 1
                            // or '@>k:value' for channel 2, with the value starting at index 4.
                            if (receivedString.startsWith("@")) {
                                // Requires at least one character after the four-character prefix.
                                if (4 < receivedString.length()) {
                                    String payload = receivedString.substring(4);
                                    if (receivedString.startsWith("@<0:")) {
                                        // Raw values are hex. Parsing into a long and taking
                                        // intValue reads them as signed 32-bit, so "FFFFFFFF"
                                        // becomes -1 rather than 4294967295. Non-hex text throws
                                        // NumberFormatException, which the outer catch logs.
                                        activity.ch1.rawZero = (long) Long.valueOf(Long.parseLong(payload, 16)).intValue();
                                    } else if (receivedString.startsWith("@<1:")) {
                                        activity.ch1.rawFull = (long) Long.valueOf(Long.parseLong(payload, 16)).intValue();
                                    }
                                    // A second, independent if-chain. Since every prefix is
                                    // distinct, a line still matches at most one branch.
                                    if (receivedString.startsWith("@<2:")) {
                                        activity.ch1.rawNZero = (long) Long.valueOf(Long.parseLong(payload, 16)).intValue();
                                    } else if (receivedString.startsWith("@<3:")) {
                                        activity.ch1.rawNFull = (long) Long.valueOf(Long.parseLong(payload, 16)).intValue();
                                    } else if (receivedString.startsWith("@<C:")) {
                                        // A new unit is followed by convertCalib so the channel's
                                        // calibration fields are recomputed for it.
                                        activity.ch1.calUnit = payload;
                                        activity.ch1.convertCalib();
                                    } else if (receivedString.startsWith("@<N:")) {
                                        // The nominal load arrives in the calibration unit and is
                                        // stored divided by calConv; display multiplies it back.
                                        // For example, payload 50 with calConv 10 is stored as 5.
                                        Float newCalNominal = Float.parseFloat(payload);
                                        activity.ch1.calNominal = newCalNominal / activity.ch1.calConv;
                                    }
                                    // Same handling for channel 2 under the '@>' prefix.
                                    if (receivedString.startsWith("@>0:")) {
                                        activity.ch2.rawZero = (long) Long.valueOf(Long.parseLong(payload, 16)).intValue();
                                    } else if (receivedString.startsWith("@>1:")) {
                                        activity.ch2.rawFull = (long) Long.valueOf(Long.parseLong(payload, 16)).intValue();
                                    }
                                    if (receivedString.startsWith("@>2:")) {
                                        activity.ch2.rawNZero = (long) Long.valueOf(Long.parseLong(payload, 16)).intValue();
                                    } else if (receivedString.startsWith("@>3:")) {
                                        activity.ch2.rawNFull = (long) Long.valueOf(Long.parseLong(payload, 16)).intValue();
                                    } else if (receivedString.startsWith("@>C:")) {
                                        activity.ch2.calUnit = payload;
                                        activity.ch2.convertCalib();
                                    } else if (receivedString.startsWith("@>N:")) {
                                        Float newCalNominal = Float.parseFloat(payload);
                                        activity.ch2.calNominal = newCalNominal / activity.ch2.calConv;
                                    }
                                }

                                // '@!' matches even with nothing after it, and only channel 1 is
                                // re-converted here.
                                if (receivedString.startsWith("@!")) {
                                    // new settings, translate
                                    activity.ch1.convertCheck();
                                    activity.ch1.convertCalib();
                                }
                            }
                            // self process the received measurement values
                            if (null != queued && !receivedString.startsWith("@")) {
                                // Any parse or arithmetic failure in this block drops the line
                                // silently via dummyCatch.
                                try {
                                    // Measurement lines are '<' plus hex for channel 1 or '>' plus
                                    // hex for channel 2. Any other leading character leaves both
                                    // samples at 0, but the line still counts toward the window.
                                    String payload = receivedString.substring(1);
                                    if (receivedString.startsWith("<")) {
                                        // shortValue keeps the low 16 bits as a signed value, so
                                        // "FFFF" gives -1 and "7FFF" gives 32767.
                                        sample1 = Long.valueOf(Long.parseLong(payload, 16)).shortValue();
                                    } else if (receivedString.startsWith(">")) {
                                        sample2 = Long.valueOf(Long.parseLong(payload, 16)).shortValue();
                                    }
                                    // Collects lines until avgCnt reaches MainActivity.avgCNT. The
                                    // line that reaches the limit only triggers the average; its
                                    // own sample is not added.
                                    if(activity.avgCnt < MainActivity.avgCNT) {
                                        activity.iAvg += sample1;
                                        if(MainActivity.Instance._mainSettings.numberOfChannels == 2) {
                                            activity.iAvg2 += sample2;
                                        }
                                        activity.avgCnt++;
                                    } else {
                                        // With two channels the lines are split between them, so
                                        // each sum is divided by half the count. For example,
                                        // avgCNT 10 with alternating lines gives five samples per
                                        // channel, and a channel 1 sum of 500 becomes 500 / 5 =
                                        // 100. Integer division truncates.
                                        if (MainActivity.Instance._mainSettings.numberOfChannels == 2) {
                                            activity.iAvg /= activity.avgCnt / 2;
                                            activity.iAvg2 /= activity.avgCnt / 2;
                                            activity.avgCnt = 0;
                                        } else {
                                                // With one channel, every counted line belongs to
                                                // channel 1, so the sum is divided by the full
                                                // count.
                                                activity.iAvg /= activity.avgCnt;
                                                activity.avgCnt = 0;
                                        }
                                        // The value is shown only when settings are loaded; the
                                        // window is reset either way.
                                        if (null != _mainSettings) {
                                            // A zero rawFull on channel 1 means the averages are
                                            // shown as they are. Otherwise both mode manager
                                            // channels are also given the averages, and the same
                                            // raw averages are displayed.
                                            if (activity.ch1.rawFull == 0) {
                                                iVal = activity.iAvg;
                                                iVal2 = activity.iAvg2;
                                            } else {
                                                ModeManager.Instance.mmChannel1.calculateValue(activity.iAvg);
                                                ModeManager.Instance.mmChannel2.calculateValue(activity.iAvg2);
                                                iVal = activity.iAvg;
                                                iVal2 = activity.iAvg2;
                                            }
                                            // Shows the averaged raw values, not a converted load.
                                            activity.showMeasuredValue(iVal, iVal2);
                                       }
                                        // Starts the next averaging window.
                                        activity.iAvg = 0;
                                        activity.iAvg2 = 0;
                                        activity.avgCnt = 0;
                                    }
                                } catch (Exception e) {
                                    activity.dummyCatch();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Logs and discards failures from the '@' echoes or a bad message object.
                        // The queue entry has already been consumed by then.
                        Log.d("cHandler", e.toString());
                    }
                }
            }
        }
    }

    /**
     * Writes the two averaged raw values into the measurement fields through runOnUiThread, so it
     * may be called from a thread other than the UI thread. The channel 2 field is cleared unless
     * two channels are configured.
     */
    @Override
    public void showMeasuredValue(final int rawValue1, final int rawValue2) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView rView = findViewById(R.id.textViewCV08);
                TextView rView2 = findViewById(R.id.textViewCV208);

                rView.setText(getString(R.string.intFormat, rawValue1));
                if(_mainSettings.numberOfChannels == 2) {
                    rView2.setText(getString(R.string.intFormat,rawValue2));
                } else
                    rView2.setText("");
            }
        });
    }

    /**
     * Empty body used by catch blocks that discard the failure.
     */
    void dummyCatch() {}

    /**
     * Builds both unit spinners and takes the settings, queue and channels from MainActivity. It
     * then converts each channel's stored raw counts into the static voltage points the UI edits.
     * MainActivity.Instance must already be set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calib_manual);

        // Both guards start off, so the selection callbacks caused by setting the adapters are
        // swallowed.
        bSpinEnabled = false;
        bSpinEnabled2 = false;
        df = Utils.displayFormat(0f, 0f, getResources().getString(R.string.calib_voltage_unit));
        _calibUnitSpinner = (Spinner)findViewById(R.id.spinnerCV03);
        // Both spinners start from the same force unit array. showMainSettings later reinitializes
        // them per channel through the spinner adapter service.
        ArrayAdapter<CharSequence> adapterVV = ArrayAdapter.createFromResource(this, R.array.force_array, android.R.layout.simple_spinner_item);
        adapterVV.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _calibUnitSpinner.setAdapter(adapterVV);
        _calibUnitSpinner.setOnItemSelectedListener(this);
        _calibUnitSpinner2 = (Spinner)findViewById(R.id.spinnerCV203);
        ArrayAdapter<CharSequence> adapterVV2 = ArrayAdapter.createFromResource(this, R.array.force_array, android.R.layout.simple_spinner_item);
        adapterVV2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _calibUnitSpinner2.setAdapter(adapterVV2);
        _calibUnitSpinner2.setOnItemSelectedListener(this);

        // The queue is shared with MainActivity, and the handler polls one entry per received
        // line.
        q = MainActivity.q;
        _mainSettings = MainActivity.Instance.getMainSettings();
        // get(1) needs a second channel entry in the settings, even on one-channel devices.
        ch1 = _mainSettings.channels.get(0);
        ch2 = _mainSettings.channels.get(1);
        // Calc max points
        if(ch1.maxmv1 == 0) {
            // With maxmv1 zero, a point is the raw count divided by volt1. For example, rawFull
            // 2500 and volt1 1000 give pMax 2.5. Start multiplies by volt1 to go back.
            pMax = (float)ch1.rawFull / ch1.volt1;
            pZero = (float)ch1.rawZero / ch1.volt1;
            nMax = (float)ch1.rawNFull / ch1.volt1;
            nZero = (float)ch1.rawNZero / ch1.volt1;
        } else {
            // Otherwise a point is grad1 times the counts above raw0mv1. For example, grad1 0.001,
            // raw0mv1 100 and rawFull 2600 give pMax 2.5. Start inverts this as point / grad1 +
            // raw0mv1.
            pMax = ch1.grad1 * (ch1.rawFull - ch1.raw0mv1);
            pZero = ch1.grad1 * (ch1.rawZero - ch1.raw0mv1);
            nMax = ch1.grad1 * (ch1.rawNFull - ch1.raw0mv1);
            nZero = ch1.grad1 * (ch1.rawNZero - ch1.raw0mv1);
        }
        // Channel 2 uses the same two conversions with its own volt1, grad1 and raw0mv1.
        if(ch2.maxmv1 == 0) {
            pMax2 = (float)ch2.rawFull / ch2.volt1;
            pZero2 = (float)ch2.rawZero / ch2.volt1;
            nMax2 = (float)ch2.rawNFull / ch2.volt1;
            nZero2 = (float)ch2.rawNZero / ch2.volt1;
        } else {
            pMax2 = ch2.grad1 * (ch2.rawFull - ch2.raw0mv1);
            pZero2 = ch2.grad1 * (ch2.rawZero - ch2.raw0mv1);
            nMax2 = ch2.grad1 * (ch2.rawNFull - ch2.raw0mv1);
            nZero2 = ch2.grad1 * (ch2.rawNZero - ch2.raw0mv1);
        }

        spinnerAdapterService = MainActivity.Instance.getSpinnerAdapterService();
    }

    /**
     * Runs each time the activity comes to the front. It registers with the BLE connection
     * service, resets averaging and the spinner guards, and re-converts channel 1. It then wires
     * every click listener, hands cmHandler to the receiving thread and redraws the settings.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MainActivity.Instance.getBleConnectionService().setActivity(this);
        // Restarts the averaging window so samples from before the pause are not mixed in.
        iAvg = 0;
        iAvg2 = 0;
        avgCnt = 0;
        // showMainSettings below reinitializes the spinners, so their next callbacks must be
        // ignored.
        bSpinEnabled = false;
        bSpinEnabled2 = false;

        // Only channel 1 is re-converted here; channel 2 keeps its fields as loaded.
        if(null != _mainSettings) {
            ch1.convertCheck();
            ch1.convertCalib();
        }

        // Range label, the two nominal load fields and the eight point fields. Each point field
        // opens an editor for one static point.
        TextView revValue = findViewById(R.id.textViewCT01);
        TextView sValue = findViewById(R.id.textViewCV05);
        TextView sValue2 = findViewById(R.id.textViewCV205);
        TextView mtValV = findViewById(R.id.textViewCMV1);
        TextView mtValZ = findViewById(R.id.textViewCMV2);
        TextView mtValV3 = findViewById(R.id.textViewCMV3);
        TextView mtValZ4 = findViewById(R.id.textViewCMV4);
        TextView mtValV21 = findViewById(R.id.textViewCMV21);
        TextView mtValZ22 = findViewById(R.id.textViewCMV22);
        TextView mtValV23 = findViewById(R.id.textViewCMV23);
        TextView mtValZ24 = findViewById(R.id.textViewCMV24);

        Button button = (Button)findViewById(R.id.buttonCStart);
        // Tapping the range label flips both channels between native and display range at once.
        revValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView rValue = findViewById(R.id.textViewCV01);
                TextView rValue2 = findViewById(R.id.textViewCU01);
                bRangeNative = !bRangeNative; // toggle native/custom range
                if(null != _mainSettings) {
                    if (bRangeNative) {
                        rValue.setText(formatter.format(ch1.natRange) + " " + ch1.natUnit);
                        rValue2.setText(formatter.format(ch2.natRange) + " " + ch2.natUnit);
                    } else {
                        rValue.setText(formatter.format(ch1.dispRange) + " " + ch1.dispUnit);
                        rValue2.setText(formatter.format(ch2.dispRange) + " " + ch2.dispUnit);
                    }
                }
            }
        });
        // Opens the number editor with request code 4, passing the nominal load in the calibration
        // unit. The result is matched back by its item name.
        sValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != _mainSettings) {
                    // bNeedSave is set before the editor opens, so even a cancelled edit leads to
                    // a save in onStop.
                    bNeedSave = true;
                    // show number activity
                    Intent intent = new Intent(CalibManualActivity.this, itemcActivity.class);
                    intent.putExtra("itemName", getResources().getString(R.string.calib_load));
                    // calNominal is kept divided by calConv, so it is multiplied back before
                    // editing.
                    intent.putExtra("itemValue", ch1.calNominal * ch1.calConv);
                    intent.putExtra("itemUnit", ch1.calUnit);
                    startActivityForResult(intent, 4);  // Activity is started with requestCode 4, same call in onActivityResult to get results
                }
            }
        });
        // Same for channel 2; onActivityResult tells it apart by the calib_load2 name.
        sValue2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != _mainSettings) {
                    bNeedSave = true;
                    // show number activity
                    Intent intent = new Intent(CalibManualActivity.this, itemcActivity.class);
                    intent.putExtra("itemName", getResources().getString(R.string.calib_load2));
                    intent.putExtra("itemValue", ch2.calNominal * ch2.calConv);
                    intent.putExtra("itemUnit", ch2.calUnit);
                    startActivityForResult(intent, 4);  // Activity is started with requestCode 4, same call in onActivityResult to get results
                }
            }
        });

        // Each point field opens the float editor with request code 14 and the current point
        // value. onActivityResult matches the returned item name to pick which static point to
        // overwrite. The new point reaches the channel only when Start is pressed.
        mtValV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != _mainSettings) {
                    bNeedSave = true;
                    Intent intent = new Intent(CalibManualActivity.this, itemfActivity.class);
                    intent.putExtra("itemName", getResources().getString(R.string.stored_rawFull));
                    intent.putExtra("itemValue", pMax);
                    intent.putExtra("itemUnit", getResources().getString(R.string.calib_voltage_unit));
                    startActivityForResult(intent, 14);  // Activity is started with requestCode 14, same call in onActivityResult to get results
                }
            }
        });
        mtValV21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != _mainSettings) {
                    bNeedSave = true;
                    Intent intent = new Intent(CalibManualActivity.this, itemfActivity.class);
                    intent.putExtra("itemName", getResources().getString(R.string.stored_rawFull2));
                    intent.putExtra("itemValue", pMax2);
                    intent.putExtra("itemUnit", getResources().getString(R.string.calib_voltage_unit));
                    startActivityForResult(intent, 14);  // Activity is started with requestCode 14, same call in onActivityResult to get results
                }
            }
        });
        mtValZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != _mainSettings) {
                    bNeedSave = true;
                    Intent intent = new Intent(CalibManualActivity.this, itemfActivity.class);
                    intent.putExtra("itemName", getResources().getString(R.string.stored_rawZero));
                    intent.putExtra("itemValue", pZero);
                    intent.putExtra("itemUnit", getResources().getString(R.string.calib_voltage_unit));
                    startActivityForResult(intent, 14);  // Activity is started with requestCode 14, same call in onActivityResult to get results
                }
            }
        });
        mtValZ22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != _mainSettings) {
                    bNeedSave = true;
                    Intent intent = new Intent(CalibManualActivity.this, itemfActivity.class);
                    intent.putExtra("itemName", getResources().getString(R.string.stored_rawZero2));
                    intent.putExtra("itemValue", pZero2);
                    intent.putExtra("itemUnit", getResources().getString(R.string.calib_voltage_unit));
                    startActivityForResult(intent, 14);  // Activity is started with requestCode 14, same call in onActivityResult to get results
                }
            }
        });
        // For a channel with direction 1, Start ignores nMax and nZero and derives the negative
        // points from the positive ones.
        mtValV3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != _mainSettings) {
                    bNeedSave = true;
                    Intent intent = new Intent(CalibManualActivity.this, itemfActivity.class);
                    intent.putExtra("itemName", getResources().getString(R.string.stored_rawNFull));
                    intent.putExtra("itemValue", nMax);
                    intent.putExtra("itemUnit", getResources().getString(R.string.calib_voltage_unit));
                    startActivityForResult(intent, 14);  // Activity is started with requestCode 14, same call in onActivityResult to get results
                }
            }
        });
        mtValV23.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != _mainSettings) {
                    bNeedSave = true;
                    Intent intent = new Intent(CalibManualActivity.this, itemfActivity.class);
                    intent.putExtra("itemName", getResources().getString(R.string.stored_rawNFull2));
                    intent.putExtra("itemValue", nMax2);
                    intent.putExtra("itemUnit", getResources().getString(R.string.calib_voltage_unit));
                    startActivityForResult(intent, 14);  // Activity is started with requestCode 14, same call in onActivityResult to get results
                }
            }
        });
        mtValZ4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != _mainSettings) {
                    bNeedSave = true;
                    Intent intent = new Intent(CalibManualActivity.this, itemfActivity.class);
                    intent.putExtra("itemName", getResources().getString(R.string.stored_rawNZero));
                    intent.putExtra("itemValue", nZero);
                    intent.putExtra("itemUnit", getResources().getString(R.string.calib_voltage_unit));
                    startActivityForResult(intent, 14);  // Activity is started with requestCode 14, same call in onActivityResult to get results
                }
            }
        });
        mtValZ24.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != _mainSettings) {
                    bNeedSave = true;
                    Intent intent = new Intent(CalibManualActivity.this, itemfActivity.class);
                    intent.putExtra("itemName", getResources().getString(R.string.stored_rawNZero2));
                    intent.putExtra("itemValue", nZero2);
                    intent.putExtra("itemUnit", getResources().getString(R.string.calib_voltage_unit));
                    startActivityForResult(intent, 14);  // Activity is started with requestCode 14, same call in onActivityResult to get results
                }
            }
        });

        // Start stamps the calibration and set dates, converts the edited points back to raw
        // counts and sends them to the sensor. It then adjusts the display unit of mV/V cells and
        // closes with RESULT_OK.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bNeedSave = true;
                // One date string is used for both channels and for every message.
                String dt = MainActivity.Instance.date();
                ch1.calDate = dt;
                ch1.setDate = dt;
                if (_mainSettings.numberOfChannels == 2) {
                    ch2.calDate = dt;
                    ch2.setDate = dt;
                }

                // Built even without BLE, but only sent when BLE is connected.
                BLEMessage bleMessage = new BLEMessage();

                // Over BLE, the dates are queued into one message together with the values
                // sendValues adds. Otherwise two '@|' lines are sent immediately.
                if (MainActivity.Instance.isBleConnected) {
                    bleMessage = new BLEMessage().add("@{TC:" + dt).add("@{TA:" + dt);
                    if (_mainSettings.numberOfChannels == 2) {
                        bleMessage.add("@}TC:" + dt).add("@}TA:" + dt);
                    }
                } else {
                    MainActivity.Instance.sensorMessage("@|D:" + dt);
                    MainActivity.Instance.sensorMessage("@|L:" + dt);
                }
                // With direction 1, the negative points are mirrored around zero instead of read
                // from nMax and nZero. For example, pZero 0.1 and pMax 2.1 give a negative full of
                // 0.1 - 2.0 = -1.9, and the negative zero equals pZero. Each value is converted
                // back like the positive ones.
                if(ch1.direction == 1) {
                    if(ch1.maxmv1 == 0) {
                        // The long cast truncates toward zero, so pMax 2.5004 with volt1 1000
                        // gives 2500.
                        ch1.rawFull = (long)(pMax * ch1.volt1);
                        ch1.rawZero = (long)(pZero * ch1.volt1);
                        ch1.rawNFull = (long)((pZero - (pMax - pZero)) * ch1.volt1);
                        ch1.rawNZero = (long)(pZero * ch1.volt1);
                    } else {
                        // Inverse of the grad1 conversion in onCreate. grad1 must be nonzero:
                        // division by zero yields infinity or NaN, which the long cast turns into
                        // Long.MAX_VALUE, Long.MIN_VALUE or 0.
                        ch1.rawFull = (long)(pMax / ch1.grad1 + ch1.raw0mv1);
                        ch1.rawZero = (long)(pZero / ch1.grad1 + ch1.raw0mv1);
                        ch1.rawNFull = (long)((pZero - (pMax - pZero)) / ch1.grad1 + ch1.raw0mv1);
                        ch1.rawNZero = (long)(pZero / ch1.grad1 + ch1.raw0mv1);
                    }
                } else {
                    // For other directions, all four edited points are converted back
                    // independently.
                    if(ch1.maxmv1 == 0) {
                        ch1.rawFull = (long)(pMax * ch1.volt1);
                        ch1.rawZero = (long)(pZero * ch1.volt1);
                        ch1.rawNFull = (long)(nMax * ch1.volt1);
                        ch1.rawNZero = (long)(nZero * ch1.volt1);
                    } else {
                        ch1.rawFull = (long)(pMax / ch1.grad1 + ch1.raw0mv1);
                        ch1.rawZero = (long)(pZero / ch1.grad1 + ch1.raw0mv1);
                        ch1.rawNFull = (long)(nMax / ch1.grad1 + ch1.raw0mv1);
                        ch1.rawNZero = (long)(nZero / ch1.grad1 + ch1.raw0mv1);
                    }
                }
                // Adds channel 1's values to bleMessage, or sends them as separate lines when BLE
                // is not connected.
                sendValues(0, ch1, bleMessage);
                // Channel 2 is converted and sent only on two-channel devices; otherwise its
                // static points go unused.
                if(_mainSettings.numberOfChannels == 2) {
                    if(ch2.direction == 1) {
                        if(ch2.maxmv1 == 0) {
                            ch2.rawFull = (long)(pMax2 * ch2.volt1);
                            ch2.rawZero = (long)(pZero2 * ch2.volt1);
                            ch2.rawNFull = (long)((pZero2 - (pMax2 - pZero2)) * ch2.volt1);
                            ch2.rawNZero = (long)(pZero2 * ch2.volt1);
                        } else {
                            ch2.rawFull = (long)(pMax2 / ch2.grad1 + ch2.raw0mv1);
                            ch2.rawZero = (long)(pZero2 / ch2.grad1 + ch2.raw0mv1);
                            ch2.rawNFull = (long)((pZero2 - (pMax2 - pZero2)) / ch2.grad1 + ch2.raw0mv1);
                            ch2.rawNZero = (long)(pZero2 / ch2.grad1 + ch2.raw0mv1);
                        }
                    } else {
                        if(ch2.maxmv1 == 0) {
                            ch2.rawFull = (long)(pMax2 * ch2.volt1);
                            ch2.rawZero = (long)(pZero2 * ch2.volt1);
                            ch2.rawNFull = (long)(nMax2 * ch2.volt1);
                            ch2.rawNZero = (long)(nZero2 * ch2.volt1);
                        } else {
                            ch2.rawFull = (long)(pMax2 / ch2.grad1 + ch2.raw0mv1);
                            ch2.rawZero = (long)(pZero2 / ch2.grad1 + ch2.raw0mv1);
                            ch2.rawNFull = (long)(nMax2 / ch2.grad1 + ch2.raw0mv1);
                            ch2.rawNZero = (long)(nZero2 / ch2.grad1 + ch2.raw0mv1);
                        }
                    }
                    sendValues(1, ch2, bleMessage);
                }
                // The whole batch, with the dates and both channels' values, goes out in a single
                // BLE call after both channels are added.
                if(MainActivity.Instance.isBleConnected) {
                    MainActivity.Instance.sensorMessageBLE(bleMessage.get());
                }

                // For an mV/V cell whose display unit is not mV/V and differs from the calibration
                // unit, the display unit takes the calibration unit. Range, check and calibration
                // values are then re-converted in that order.
                if(ch1.isTypeMvV()) {
                    if(!ch1.dispUnit.equals("mV/V")) {
                        if(!ch1.calUnit.equals(ch1.dispUnit)) {
                            ch1.dispUnit = ch1.calUnit;
                            ch1.convertRange();
                            ch1.convertCheck();
                            ch1.convertCalib();
                        }
                    }
                }
                if(ch2.isTypeMvV()) {
                    if(!ch2.dispUnit.equals("mV/V")) {
                        if(!ch2.calUnit.equals(ch2.dispUnit)) {
                            ch2.dispUnit = ch2.calUnit;
                            ch2.convertRange();
                            ch2.convertCheck();
                            ch2.convertCalib();
                        }
                    }
                }
                // The caller receives RESULT_OK with an empty intent; the settings themselves are
                // saved in onStop.
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        // Routes received lines to this activity's handler. This is skipped when MainActivity or
        // its thread is not available.
        if(null != MainActivity.Instance && null != MainActivity.Instance.ctTh)
            MainActivity.Instance.ctTh.passForward(cmHandler);
        // show current settings
        if(null != _mainSettings)
            showMainSettings();
    }

    /**
     * Persists the settings only when something changed, so a visit without edits writes nothing.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (bNeedSave) {
            _mainSettings.SaveSettings(_mainSettings.address);
            bNeedSave = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        finish();
    }

    /**
     * Handles both unit spinners. For an armed spinner with a changed unit, the unit is sent
     * ('@<C:' or '@>C:') and stored as both calibration and check unit, and convertCalib runs. The
     * nominal value is then sent ('@<N:' or '@>N:'). showMainSettings then disarms both spinners,
     * so each spinner's next callback is swallowed.
     */
    @Override public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        if (parent.equals(_calibUnitSpinner)) {
            if (bSpinEnabled) {
                String newUnit = parent.getItemAtPosition(pos).toString();
                if (!newUnit.equals(_lastUnit)) {
                    _lastUnit = newUnit;
                    if (null != _mainSettings) {
                        bNeedSave = true;
                        // The unit is sent first, and calNominal is read only after convertCalib
                        // has run for the new unit.
                        MainActivity.Instance.sensorMessage("@<C:" + newUnit);
                        ch1.calUnit = newUnit;
                        ch1.chkUnit = newUnit;
                        ch1.convertCalib();
                        MainActivity.Instance.sensorMessage("@<N:" + ch1.calNominal);
                        showMainSettings();
                    }
                    ((Button)findViewById(R.id.buttonCStart)).requestFocus();
                }
            } else bSpinEnabled = true;
        }
        // Same flow for channel 2, except focus is not moved to the Start button.
        if (parent.equals(_calibUnitSpinner2)) {
            if (bSpinEnabled2) {
                String newUnit = parent.getItemAtPosition(pos).toString();
                if (!newUnit.equals(_lastUnit2)) {
                    _lastUnit2 = newUnit;
                    if (null != _mainSettings) {
                        bNeedSave = true;
                        MainActivity.Instance.sensorMessage("@>C:" + newUnit);
                        ch2.calUnit = newUnit;
                        ch2.chkUnit = newUnit;
                        ch2.convertCalib();
                        MainActivity.Instance.sensorMessage("@>N:" + ch2.calNominal);
                        showMainSettings();
                    }
                }
            } else if(_mainSettings.numberOfChannels == 2) bSpinEnabled2 = true;
        }
    }

    @Override public void onNothingSelected(AdapterView<?> parent) {
        // Another interface callback
    }

    /**
     * Applies editor results. Code 4 updates a channel's nominal load and sends it to the sensor
     * immediately. Code 14 overwrites one static point, which reaches the sensor only on Start.
     * Results other than RESULT_OK, or unknown item names, change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 4:  // result from the number input activity (request code 4 set at activity start)
                if (RESULT_OK == resultCode) {
                    try {
                        // get itemName and return id for output UI control (at the end of this).
                        String itemName = data.getStringExtra("itemName");
                        // A missing extra or non-numeric text throws, and dummyCatch discards it.
                        String itemValue = data.getStringExtra("itemValue");
                        if(itemName.equals(getResources().getString(R.string.calib_load))) {
                            Float newCalNominal = Float.parseFloat(itemValue);
                            // Dividing by calConv inverts the multiplication applied when the
                            // editor was opened.
                            ch1.calNominal = newCalNominal / ch1.calConv;
                            MainActivity.Instance.sensorMessage("@<N:" + ch1.calNominal);
                        }
                        if(itemName.equals(getResources().getString(R.string.calib_load2))) {
                            bNeedSave = true;
                            Float newCalNominal = Float.parseFloat(itemValue);
                            ch2.calNominal = newCalNominal / ch2.calConv;
                            MainActivity.Instance.sensorMessage("@>N:" + ch2.calNominal);
                        }
                        // Redraws the fields, which also disarms both spinners.
                        showMainSettings();
                    } catch (Exception e) {
                        dummyCatch();
                    }
                }
                break;
            case 14:        // catch result from the xy-number input activity (request code 14 set at activity start)
                if (RESULT_OK == resultCode) {
                    try {
                        // get itemName and return id for output UI control (at the end of this).
                        String itemName = data.getStringExtra("itemName");
                        String itemValue = data.getStringExtra("itemValue");
                        // Both if-chains run, but since names are distinct, at most one point
                        // changes.
                        if (null != _mainSettings) {
                            if(itemName.equals(getResources().getString(R.string.stored_rawFull))) {
                                pMax = Float.parseFloat(itemValue);
                            } else if(itemName.equals(getResources().getString(R.string.stored_rawZero))) {
                                pZero = Float.parseFloat(itemValue);
                            } else if(itemName.equals(getResources().getString(R.string.stored_rawNFull))) {
                                nMax = Float.parseFloat(itemValue);
                            } else if(itemName.equals(getResources().getString(R.string.stored_rawNZero))) {
                                nZero = Float.parseFloat(itemValue);
                            }
                            if(itemName.equals(getResources().getString(R.string.stored_rawFull2))) {
                                pMax2 = Float.parseFloat(itemValue);
                            } else if(itemName.equals(getResources().getString(R.string.stored_rawZero2))) {
                                pZero2 = Float.parseFloat(itemValue);
                            } else if(itemName.equals(getResources().getString(R.string.stored_rawNFull2))) {
                                nMax2 = Float.parseFloat(itemValue);
                            } else if(itemName.equals(getResources().getString(R.string.stored_rawNZero2))) {
                                nZero2 = Float.parseFloat(itemValue);
                            }
                            showMainSettings();
                        }
                    } catch (Exception e) {
                        dummyCatch();
                    }
                }
                break;
        }
    }

    /**
     * Sends one channel's calibration: tare zero is reset to 0, followed by the four raw points,
     * the unit and the nominal value. Channel index 0 uses '<' prefixes and any other index uses
     * '>'. With BLE, everything is added to bleMessage for the caller to send. Without BLE, each
     * value goes out at once as its own line, with the tare last.
     */
    public void sendValues(int iCell, Channel ch, BLEMessage bleMessage) {
        String cellSplit = "@<";
        if (0 != iCell)
            cellSplit = "@>";

        // Tare is cleared on the channel object as well as on the sensor.
        ch.tareZero = 0f;

        if (MainActivity.Instance.isBleConnected) {
            bleMessage.add(cellSplit + "Ta:" + ch.tareZero);
            // BLE raw keys use '{' for channel 1 and '}' for channel 2, with the names P0, P1, N0,
            // N1, CU and CV in place of digits.
            String rawPrefix = cellSplit.equals("@<") ? "@{" : "@}";
            bleMessage
                    .add(rawPrefix + "P0:" + ch.rawZero)
                    .add(rawPrefix + "P1:" + ch.rawFull)
                    .add(rawPrefix + "N0:" + ch.rawNZero)
                    .add(rawPrefix + "N1:" + ch.rawNFull)
                    .add(rawPrefix + "CU:" + ch.calUnit)
                    .add(rawPrefix + "CV:" + ch.calNominal);
        } else {
            // Keys 0 to 3 carry positive zero, positive full, negative zero and negative full; C,
            // N and E carry unit, nominal and tare.
            MainActivity.Instance.sensorMessage(cellSplit + "0:" + ch.rawZero);
            MainActivity.Instance.sensorMessage(cellSplit + "1:" + ch.rawFull);
            MainActivity.Instance.sensorMessage(cellSplit + "2:" + ch.rawNZero);
            MainActivity.Instance.sensorMessage(cellSplit + "3:" + ch.rawNFull);
            MainActivity.Instance.sensorMessage(cellSplit + "C:" + ch.calUnit);
            MainActivity.Instance.sensorMessage(cellSplit + "N:" + ch.calNominal);
            MainActivity.Instance.sensorMessage(cellSplit + "E:" + ch.tareZero);
        }
    }

    /**
     * Redraws every calibration field from the channels and the static points, and reinitializes
     * both unit spinners. Both guards are cleared first, so the selection callbacks that follow
     * are ignored.
     */
    private void showMainSettings() {
        bSpinEnabled = false;
        bSpinEnabled2 = false;
        if (null != _mainSettings) {
            // The range fields follow bRangeNative, as in the range-label toggle.
            if(bRangeNative) {
                ((TextView) findViewById(R.id.textViewCV01)).setText(formatter.format(ch1.natRange) + " " + ch1.natUnit);
                ((TextView) findViewById(R.id.textViewCU01)).setText(formatter.format(ch2.natRange) + " " + ch2.natUnit);
            } else {
                ((TextView) findViewById(R.id.textViewCV01)).setText(formatter.format(ch1.dispRange) + " " + ch1.dispUnit);
                ((TextView) findViewById(R.id.textViewCU01)).setText(formatter.format(ch2.dispRange) + " " + ch2.dispUnit);
            }
            // Points are formatted for the calibration voltage unit, while range and nominal
            // fields use the US formatter.
            df = Utils.displayFormat(0f, 0f, getResources().getString(R.string.calib_voltage_unit));
            ((TextView) findViewById(R.id.textViewCMV1)).setText(df.format(pMax));
            ((TextView) findViewById(R.id.textViewCMV2)).setText(df.format(pZero));
            // Direction 1 greys out and disables the negative point fields, since Start derives
            // those points; their existing text is left untouched.
            if (ch1.direction == 1) {
                TextView nFull = (TextView) findViewById(R.id.textViewCMV3);
                nFull.setEnabled(false);
                nFull.setBackgroundColor(Color.GRAY);
                TextView nZeroView = (TextView) findViewById(R.id.textViewCMV4);
                nZeroView.setEnabled(false);
                nZeroView.setBackgroundColor(Color.GRAY);
            } else {
                // Other directions show the editable negative points, in blue for channel 1 and
                // green for channel 2.
                TextView nFull = (TextView) findViewById(R.id.textViewCMV3);
                nFull.setText(df.format(nMax));
                nFull.setBackgroundColor(ContextCompat.getColor(CalibManualActivity.this, android.R.color.holo_blue_light));
                TextView nZeroView = (TextView) findViewById(R.id.textViewCMV4);
                nZeroView.setText(df.format(nZero));
                nZeroView.setBackgroundColor(ContextCompat.getColor(CalibManualActivity.this, android.R.color.holo_blue_light));
            }
            if(_mainSettings.numberOfChannels == 2) {
                ((TextView) findViewById(R.id.textViewCMV21)).setText(df.format(pMax2));
                ((TextView) findViewById(R.id.textViewCMV22)).setText(df.format(pZero2));
                if (ch2.direction == 1) {
                    TextView nFull = (TextView) findViewById(R.id.textViewCMV23);
                    nFull.setEnabled(false);
                    nFull.setBackgroundColor(Color.GRAY);
                    TextView nZeroView = (TextView) findViewById(R.id.textViewCMV24);
                    nZeroView.setEnabled(false);
                    nZeroView.setBackgroundColor(Color.GRAY);
                } else {
                    TextView nFull = (TextView) findViewById(R.id.textViewCMV23);
                    nFull.setText(df.format(nMax2));
                    nFull.setBackgroundColor(ContextCompat.getColor(CalibManualActivity.this, android.R.color.holo_green_light));
                    TextView nZeroView = (TextView) findViewById(R.id.textViewCMV24);
                    nZeroView.setText(df.format(nZero2));
                    nZeroView.setBackgroundColor(ContextCompat.getColor(CalibManualActivity.this, android.R.color.holo_green_light));
                }
            } else {
                // With one channel, the channel 2 positive point fields, its nominal field and its
                // unit spinner are disabled; its negative point fields are not touched here.
                TextView mtValV = findViewById(R.id.textViewCMV21);
                mtValV.setEnabled(false);
                mtValV.setBackgroundColor(Color.GRAY);
                TextView mtValZ = findViewById(R.id.textViewCMV22);
                mtValZ.setEnabled(false);
                mtValZ.setBackgroundColor(Color.GRAY);
                _calibUnitSpinner2.setEnabled(false);
                TextView nomValue2 = findViewById(R.id.textViewCV205);
                nomValue2.setEnabled(false);
                nomValue2.setBackgroundColor(Color.GRAY);

            }
            Spinner spinner1 = findViewById(R.id.spinnerCV03);
            // Each spinner is set for its channel's cell type and calibration unit, even on
            // one-channel devices.
            spinnerAdapterService.initTypeSpinner(this, ch1.cellType, ch1.calUnit, spinner1);
            Spinner spinner2 = findViewById(R.id.spinnerCV203);
            spinnerAdapterService.initTypeSpinner(this, ch2.cellType, ch2.calUnit, spinner2);
            TextView nomValue = findViewById(R.id.textViewCV05);
            // Nominal loads are shown multiplied by calConv, the inverse of the division applied
            // when they are stored.
            Float newNomValue = ch1.calNominal * ch1.calConv;
            nomValue.setText(formatter.format(newNomValue));
            TextView nomValue2 = findViewById(R.id.textViewCV205);
            Float newNomValue2 = ch2.calNominal * ch2.calConv;
            nomValue2.setText(formatter.format(newNomValue2));
        }
    }

    /**
     * Inflates the calibration menu; returning true makes it visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_calib, menu);
        return true;
    }
}
