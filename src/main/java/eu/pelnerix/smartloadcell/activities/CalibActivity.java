/*
 * Shows and edits the calibration setup of a one- or two-channel load cell, and displays live raw
 * readings while calibrating. Text lines from the sensor reach the static handler. Property
 * replies are parsed into the shared CellSettings channels, and raw samples are averaged into the
 * measured-value views. Taps change the calibration unit or nominal load, set needsSave and push
 * the change to the sensor, either as a batched BLEMessage or through plain sensorMessage lines;
 * save() resends both channels and persists the settings. onCreate must run before onResume, since
 * onResume uses mainSettings and spinnerAdapterService fetched from MainActivity.Instance.
 */
package eu.pelnerix.smartloadcell.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import eu.pelnerix.smartloadcell.R;
import eu.pelnerix.smartloadcell.connection.ble.BLEMessage;
import eu.pelnerix.smartloadcell.modemanager.ModeManager;
import eu.pelnerix.smartloadcell.service.SpinnerAdapterService;
import eu.pelnerix.smartloadcell.utils.CellSettings;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Queue;

/**
 * Listens to both unit spinners itself and provides showMeasuredValue through ICalibActivity;
 * onResume hands this activity to the BLE connection service.
 */
public class CalibActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, ICalibActivity {

    /**
     * Static so the static handler can reach it without an activity reference; it is set in
     * onCreate from MainActivity.Instance.getMainSettings(), and every edit here writes into it
     * directly.
     */
    private static CellSettings mainSettings;
    /**
     * Running sums and line count for averaging raw readings. They are reset in onResume and after
     * every completed average, and being static they outlive a single instance.
     */
    private static int avgSum1, avgSum2, avgCount;
    private Spinner  calibUnitSpinner1, calibUnitSpinner2;
    private SpinnerAdapterService spinnerAdapterService;
    /**
     * Last unit applied from each spinner, so selecting the same unit again sends nothing.
     */
    private String lastUnit = "", lastUnit2 = "N";
    /**
     * bRangeNative picks native or display range for the range views; needsSave marks edits that
     * save() must still send and persist; spinEnabled and spinEnabled2 let the first selection
     * after a spinner refresh pass without sending a change.
     */
    private boolean bRangeNative = true, needsSave = false, spinEnabled = false, spinEnabled2 = false, initCycle = true;
    /**
     * Set to MainActivity.q in onCreate; the handler polls one entry per incoming line, and a
     * non-property line is averaged only when that poll returned an entry.
     */
    private static Queue<String> messageQueue;
    /**
     * US locale keeps a dot as decimal mark and a comma for grouping on every device, e.g. 1234.5
     * is shown as 1,234.5.
     */
    NumberFormat formatter = NumberFormat.getInstance(Locale.US);

    /**
     * Handed to ctTh.passForward in onResume; handleMessage acts only on MESSAGE_READ messages
     * whose obj is a String.
     */
    private final MyHandler cHandler = new MyHandler(this);

    /**
     * Static with a weak reference, so a handler kept by another object does not keep a finished
     * activity in memory; handleMessage returns early once the activity is gone.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<CalibActivity> activityRef;

        MyHandler(CalibActivity instance) {
            activityRef = new WeakReference<>(instance);
        }

        @Override
        public synchronized void handleMessage(Message msg) {
            // A sample line carries one channel only, so the value of the other channel stays 0
            // for that line.
            Short val1 = 0;
            Short val2 = 0;
            CalibActivity activity = activityRef.get();
            if (activity == null) return;
            try {
                if (msg.what == MainActivity.MESSAGE_READ) {
                    // Locks the object returned by MainActivity.getO(), so parsing does not
                    // interleave with other code holding the same lock.
                    synchronized (MainActivity.getO()) {
                        String s = (String)msg.obj;
                        String o = null;
                        try {
                            // One entry is removed per line, property or sample alike; if the
                            // queue was empty, o stays null and a sample line is not averaged.
                            o = messageQueue.poll();
                        } catch (Exception e) {
                            Log.d("cHandler", e.toString());
                        }
                        // Property replies have a four-character prefix such as @<0: where < marks
                        // the first channel and > the second, the next character names the field,
                        // and the rest is the value.
                        if (s.startsWith("@")) {
                            // PROPERTIES @
                            if (4 < s.length()) {
                                // Drops the prefix; a line of four characters or fewer sets no
                                // field, and only the @! check below can apply.
                                String sData = s.substring(4);
                                if (s.startsWith("@<" + "0" + ":")) {
                                    // Hex text is parsed as a long, then intValue keeps the low 32
                                    // bits as a signed int, so FFFFFFFF is stored as -1 while
                                    // 7FFFFFFF stays 2147483647.
                                    Long L = Long.parseLong(sData, 16);
                                    mainSettings.channels.get(0).rawZero = (long) L.intValue();
                                }
                                else if (s.startsWith("@<" + "1" + ":")) {
                                    Long L = Long.parseLong(sData, 16);
                                    mainSettings.channels.get(0).rawFull = (long) L.intValue();
                                }
                                // The prefixes exclude each other, so at most one branch across
                                // both chains matches a line.
                                if (s.startsWith("@<" + "2" + ":")) {
                                    Long L = Long.parseLong(sData, 16);
                                    mainSettings.channels.get(0).rawNZero = (long) L.intValue();
                                }
                                else if (s.startsWith("@<" + "3" + ":")) {
                                    Long L = Long.parseLong(sData, 16);
                                    mainSettings.channels.get(0).rawNFull = (long) L.intValue();
                                }
                                else if (s.startsWith("@<" + "C" + ":")) {
                                    mainSettings.channels.get(0).calUnit = sData;
                                    mainSettings.channels.get(0).convertCalib();
                                }
                                else if (s.startsWith("@<" + "N" + ":")) {
                                    // Stored divided by calConv because every display multiplies
                                    // calNominal by calConv again; e.g. 50 with calConv 1000
                                    // stores 0.05 and is shown as 50.
                                    Float L = Float.parseFloat(sData);
                                    mainSettings.channels.get(0).calNominal = L / mainSettings.channels.get(0).calConv;
                                }
                                //
                                if (s.startsWith("@>" + "0" + ":")) {
                                    Long L = Long.parseLong(sData, 16);
                                    mainSettings.channels.get(1).rawZero = (long) L.intValue();
                                }
                                else if (s.startsWith("@>" + "1" + ":")) {
                                    Long L = Long.parseLong(sData, 16);
                                    mainSettings.channels.get(1).rawFull = (long) L.intValue();
                                }
                                if (s.startsWith("@>" + "2" + ":")) {
                                    Long L = Long.parseLong(sData, 16);
                                    mainSettings.channels.get(1).rawNZero = (long) L.intValue();
                                }
                                else if (s.startsWith("@>" + "3" + ":")) {
                                    Long L = Long.parseLong(sData, 16);
                                    mainSettings.channels.get(1).rawNFull = (long) L.intValue();
                                }
                                else if (s.startsWith("@>" + "C" + ":")) {
                                    mainSettings.channels.get(1).calUnit = sData;
                                    mainSettings.channels.get(1).convertCalib();
                                }
                                else if (s.startsWith("@>" + "N" + ":")) {
                                    Float L = Float.parseFloat(sData);
                                    mainSettings.channels.get(1).calNominal = L / mainSettings.channels.get(1).calConv;
                                }
                            }
                            // An @! line reruns convertCheck and convertCalib on the first channel
                            // only, the same pair of calls onResume makes.
                            if (s.startsWith("@!")) {
                                mainSettings.channels.get(0).convertCheck();
                                mainSettings.channels.get(0).convertCalib();
                            }
                        }
                        // Sample lines: < followed by hex is a first-channel reading, > followed
                        // by hex a second-channel one.
                        if (null != o && !s.startsWith("@")) {
                            try {
                                String sData = s.substring(1);
                                if (s.startsWith("<")) {
                                    Long L = Long.parseLong(sData, 16);
                                    // shortValue keeps the low 16 bits as a signed value, so FFFF
                                    // reads as -1 and 8000 as -32768.
                                    val1 = L.shortValue(); // rawValue
                                } else if (s.startsWith(">")) {
                                    Long L = Long.parseLong(sData, 16);
                                    val2 = L.shortValue(); // rawValue
                                }
                                // Lines are summed until avgCount reaches MainActivity.avgCNT; the
                                // line that arrives then triggers the average and is itself not
                                // added.
                                if (avgCount < MainActivity.avgCNT) {
                                    // val1 is 0 on a > line, so only < lines change avgSum1, and
                                    // likewise only > lines change avgSum2.
                                    avgSum1 += val1;
                                    if (MainActivity.Instance._mainSettings.numberOfChannels == 2)
                                        avgSum2 += val2;
                                    avgCount++;
                                } else {
                                    // With two channels the count covers lines of both, so each
                                    // sum is divided by half the count in integer division: 10
                                    // counted lines divide each sum by 5, and 9 lines divide by 4.
                                    if (MainActivity.Instance._mainSettings.numberOfChannels == 2) {
                                        avgSum1 /= avgCount / 2;
                                        avgSum2 /= avgCount / 2;
                                        avgCount = 0;
                                    } else {
                                        // With one channel the sum is divided by the whole count,
                                        // e.g. a sum of 500 over 10 lines gives 50.
                                        avgSum1 /= avgCount;
                                        avgCount = 0;
                                    }
                                    if(mainSettings!=null){
                                        // no full-scale raw value stored yet: show the raw averages only
                                        if (0 == mainSettings.channels.get(0).rawFull)
                                            activity.showMeasuredValue(avgSum1, avgSum2);
                                        else {
                                            // Once a full-scale raw value is stored, the averages
                                            // are also passed to each ModeManager channel; the
                                            // view still shows the raw averages in both cases.
                                            ModeManager.Instance.mmChannel1.calculateValue(avgSum1);
                                            ModeManager.Instance.mmChannel2.calculateValue(avgSum2);
                                            activity.showMeasuredValue(avgSum1, avgSum2);
                                        }
                                    }
                                    // Clears the sums for the next window of samples.
                                    avgSum1 = 0;
                                    avgSum2 = 0;
                                    avgCount = 0;
                                }
                            } catch (Exception e) {
                                // A sample line with bad hex or no data is dropped, and the sums
                                // and count keep their current values.
                                activity.dummyCatch();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any other failure, such as a property value that is not a number, is logged and
                // the line is ignored.
                Log.d("cHandler", e.toString());
            }
        }
    };

    // --- LIFE CYCLE

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calib);

        spinEnabled = false;

        calibUnitSpinner1 = (Spinner) findViewById(R.id.spinnerCV03);
        // Listeners are set before any selection is made, so the first programmatic selection
        // reaches onItemSelected and only arms its flag.
        calibUnitSpinner1.setOnItemSelectedListener(this);
        calibUnitSpinner2 = (Spinner) findViewById(R.id.spinnerCV203);
        calibUnitSpinner2.setOnItemSelectedListener(this);

        // The static fields used by the handler are assigned here, so handleMessage depends on
        // onCreate having run.
        messageQueue = MainActivity.q;

        // onResume and layoutInit read numberOfChannels from this object, so they need it to be
        // set here.
        mainSettings = MainActivity.Instance.getMainSettings();

        spinnerAdapterService = MainActivity.Instance.getSpinnerAdapterService();

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Makes this activity the target of the BLE connection service each time it comes to the
        // front.
        MainActivity.Instance.getBleConnectionService().setActivity(this);

        // Starts a fresh average on every resume, so samples from before the pause are not mixed
        // in.
        avgSum1 = avgSum2 = avgCount = 0;
        spinEnabled = false;
        // Refreshes the first channel's derived values before they are drawn below.
        if (null != mainSettings) {
            mainSettings.channels.get(0).convertCheck();
            mainSettings.channels.get(0).convertCalib();
        }

        final TextView range = (TextView) findViewById(R.id.textViewCT01);
        final TextView vLoad1 = (TextView) findViewById(R.id.textViewCV05);
        final TextView vLoad2 = (TextView) findViewById(R.id.textViewCV205);

        final Button start1 = (Button) findViewById(R.id.buttonCStartCh1);
        final Button start2 = (Button) findViewById(R.id.buttonCStartCh2);

        final Button validate = (Button) findViewById(R.id.buttonCValidate);

        // Tapping the range toggles both channels between native and display range and unit;
        // showMainSettings draws the range views with the same flag.
        range.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                final TextView textViewCV01 = (TextView)findViewById(R.id.textViewCV01);
                final TextView textViewCU01 = (TextView)findViewById(R.id.textViewCU01);
                bRangeNative = !bRangeNative;
                if(mainSettings!=null){
                    if(bRangeNative){
                        textViewCV01.setText(formatter.format(mainSettings.channels.get(0).natRange) + " " + mainSettings.channels.get(0).natUnit);
                        textViewCU01.setText(formatter.format(mainSettings.channels.get(1).natRange) + " " + mainSettings.channels.get(1).natUnit);
                    }
                    else{
                        textViewCV01.setText(formatter.format(mainSettings.channels.get(0).dispRange) + " " + mainSettings.channels.get(0).dispUnit);
                        textViewCU01.setText(formatter.format(mainSettings.channels.get(1).dispRange) + " " + mainSettings.channels.get(1).dispUnit);
                    }
                }
            }
        });

        // Opens the value editor with request code 4, passing the nominal load in display form
        // (calNominal times calConv) and its unit. needsSave is set even if the edit is cancelled,
        // so the next save() resends both channels.
        vLoad1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                if (null != mainSettings) {
                    needsSave = true;
                    Intent updateIntent = new Intent(CalibActivity.this, itemcActivity.class); // EDITOR
                    updateIntent.putExtra("itemName", getResources().getString(R.string.calib_load));
                    updateIntent.putExtra("itemValue", mainSettings.channels.get(0).calNominal*mainSettings.channels.get(0).calConv);
                    updateIntent.putExtra("itemUnit", mainSettings.channels.get(0).calUnit);
                    startActivityForResult(updateIntent, 4);
                }
            }
        });

        // Same editor for the second channel; onActivityResult tells the two apart by the item
        // name.
        vLoad2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                if (null != mainSettings) {
                    needsSave = true;
                    Intent updateIntent = new Intent(CalibActivity.this, itemcActivity.class); // EDITOR
                    updateIntent.putExtra("itemName", getResources().getString(R.string.calib_load2));
                    updateIntent.putExtra("itemValue", mainSettings.channels.get(1).calNominal*mainSettings.channels.get(1).calConv);
                    updateIntent.putExtra("itemUnit", mainSettings.channels.get(1).calUnit);
                    startActivityForResult(updateIntent, 4);
                }
            }
        });

        // Sends pending edits first so the sensor holds the current unit and nominal load, then
        // starts calibration of the first channel with its direction flag and the @< prefix.
        start1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                save();
                Intent updateIntent = new Intent(CalibActivity.this, CalibrationActivity.class);
                updateIntent.putExtra("oneDir", mainSettings.channels.get(0).direction == 1);
                updateIntent.putExtra("channelId", 0);
                updateIntent.putExtra("dirSignal", "@<");
                startActivityForResult(updateIntent, MainActivity.START_CALIB);
            }
        });

        // A long press asks for a PIN through the text editor with request code 5;
        // onActivityResult opens Calibration1VActivity only when the entry matches.
        start1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                save();
                Intent updateIntent = new Intent(CalibActivity.this, itemsActivity.class);
                updateIntent.putExtra("itemName", getResources().getString(R.string.title_activity_vcalib1));
                updateIntent.putExtra("itemValue", "");
                startActivityForResult(updateIntent, 5);
                return true;
            }
        });

        // Sets the date from MainActivity.Instance.date() as calibration date of the first
        // channel, and copies it to the second when there are two. It then sends the date,
        // persists the settings and redraws the views.
        validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                mainSettings.channels.get(0).calDate = MainActivity.Instance.date();
                if(mainSettings.numberOfChannels == 2){
                    mainSettings.channels.get(1).calDate = mainSettings.channels.get(0).calDate;
                }

                // Over BLE each channel's date goes into one batched message with the @{ or @}
                // prefix; otherwise only the first channel's date is sent, as @|D.
                if (MainActivity.Instance.isBleConnected) {
                    BLEMessage message = new BLEMessage().add("@{" + "TC" + ":" + mainSettings.channels.get(0).calDate);
                    if(mainSettings.numberOfChannels == 2){
                        message.add("@}" + "TC" + ":" + mainSettings.channels.get(1).calDate);
                    }
                    MainActivity.Instance.sensorMessageBLE(message.get());
                } else {
                    MainActivity.Instance.sensorMessage("@|D" + ":" + mainSettings.channels.get(0).calDate);
                }
                mainSettings.SaveSettings(mainSettings.address);
                MainActivity.Instance.showCustomToast(R.string.msg_valid_calib);

                showMainSettings();
            }
        });

        // Second-channel calibration can only be started when two channels are configured.
        start2.setEnabled(mainSettings.numberOfChannels == 2);

        // Mirror of start1 for the second channel, using the @> prefix.
        start2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                save();
                Intent updateIntent = new Intent(CalibActivity.this, CalibrationActivity.class);
                updateIntent.putExtra("oneDir", mainSettings.channels.get(1).direction == 1);
                updateIntent.putExtra("channelId", 1);
                updateIntent.putExtra("dirSignal", "@>");
                startActivityForResult(updateIntent, MainActivity.START_CALIB);
            }
        });

        start2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                save();
                Intent updateIntent = new Intent(CalibActivity.this, itemsActivity.class);
                updateIntent.putExtra("itemName", getResources().getString(R.string.title_activity_vcalib2));
                updateIntent.putExtra("itemValue", "");
                startActivityForResult(updateIntent, 5);
                return true;
            }
        });

        // Registers cHandler with ctTh so that readings reach this screen; nothing is registered
        // when there is no ctTh.
        if (null != MainActivity.Instance) {
            if (null != MainActivity.Instance.ctTh)
                MainActivity.Instance.ctTh.passForward(cHandler);
        }

        // Filling the widgets also refreshes both spinners, and the selection this causes only
        // arms the listeners.
        if (null != mainSettings) {
            showMainSettings();
        }

        // Sizes the columns for one or two channels after the values are shown.
        layoutInit();
    }

    /**
     * Pending edits are sent and persisted whenever another screen covers this one or the app goes
     * to the background.
     */
    @Override
    public void onStop() {
        super.onStop();
        save();
    }

    /**
     * After onStop has run, this save() sends nothing unless needsSave was set again in between.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        save();
        finish();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Both spinners share this listener, and each is recognised by comparing the
            // AdapterView.
            if (adapterView.equals(calibUnitSpinner1)) {
                // The call caused by a refresh only sets spinEnabled; see showMainSettings.
                if (spinEnabled) {
                    final String stringValue = adapterView.getItemAtPosition(i).toString();
                    if (!stringValue.equals(lastUnit)) {
                        lastUnit = stringValue;
                        if (null != mainSettings) {
                            needsSave = true;
                            // The new unit goes into both calUnit and chkUnit before convertCalib;
                            // the nominal load sent next is the stored calNominal value.
                            mainSettings.channels.get(0).calUnit = stringValue;
                            mainSettings.channels.get(0).chkUnit = stringValue;
                            mainSettings.channels.get(0).convertCalib();
                            // send message
                            if (MainActivity.Instance.isBleConnected) {
                                BLEMessage message = new BLEMessage().add("@{" + "CU" + ":" + stringValue)
                                        .add("@{" + "CV" + ":" + mainSettings.channels.get(0).calNominal);
                                MainActivity.Instance.sensorMessageBLE(message.get());
                            } else {
                                MainActivity.Instance.sensorMessage("@<" + "C" + ":" + stringValue);
                                MainActivity.Instance.sensorMessage("@<" + "N" + ":" + mainSettings.channels.get(0).calNominal);
                            }
                            // Redrawing shows the nominal load as calNominal times the current
                            // calConv and clears both spinner flags again.
                            showMainSettings();
                        }
                        Button b1 = (Button) findViewById(R.id.buttonCStartCh1);
                        b1.requestFocus(); // remove last focus
                    }
                } else
                    spinEnabled = true;
            }

            // channel 2
            if (adapterView.equals(calibUnitSpinner2)) {
                // Channel 2 uses its own flag, spinEnabled2, cleared by showMainSettings like
                // spinEnabled.
                if (spinEnabled2) {
                    final String stringValue = adapterView.getItemAtPosition(i).toString();
                    if (!stringValue.equals(lastUnit2)) {
                        lastUnit2 = stringValue;
                        if (null != mainSettings) {
                            needsSave = true;
                            mainSettings.channels.get(1).calUnit = stringValue;
                            mainSettings.channels.get(1).chkUnit = stringValue;
                            mainSettings.channels.get(1).convertCalib();
                            // send message
                            if (MainActivity.Instance.isBleConnected) {
                                BLEMessage message = new BLEMessage().add("@}" + "CU" + ":" + stringValue)
                                        .add("@}" + "CV" + ":" + mainSettings.channels.get(1).calNominal);
                                MainActivity.Instance.sensorMessageBLE(message.get());
                            } else {
                                MainActivity.Instance.sensorMessage("@>" + "C" + ":" + stringValue);
                                MainActivity.Instance.sensorMessage("@>" + "N" + ":" + mainSettings.channels.get(1).calNominal);
                            }
                            showMainSettings();
                        }
                        Button b1 = (Button) findViewById(R.id.buttonCStartCh1);
                        b1.requestFocus(); // remove last focus
                    }
                } else
                    spinEnabled2 = true;
            }
        }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 5 is the PIN prompt from a long press and code 4 the nominal-load editor; results
        // for other request codes, such as 11 and START_CALIB, need nothing here.
        switch (requestCode) {
            case 5: {
                if (RESULT_OK == resultCode) {
                    final String itemName = data.getStringExtra("itemName");
                    final String itemValue2 = data.getStringExtra("itemValue");
                    if (itemName.equals(getResources().getString(R.string.title_activity_vcalib1))) {
                        // The entry must equal this fixed string exactly; the item name tells
                        // which channel's long press asked for it.
                        if (itemValue2.equals("10293856")) {
                            // Channel id and prefix match the ones start1 uses.
                            Intent updateIntent = new Intent(CalibActivity.this, Calibration1VActivity.class);
                            updateIntent.putExtra("channelId", 0);
                            updateIntent.putExtra("dirSignal", "@<");
                            startActivityForResult(updateIntent, 11);
                        } else {
                            Toast.makeText(this, "Wrong PIN", Toast.LENGTH_SHORT).show();
                        }
                    } else if (itemName.equals(getResources().getString(R.string.title_activity_vcalib2))) {
                        if (itemValue2.equals("10293856")) {
                            Intent updateIntent = new Intent(CalibActivity.this, Calibration1VActivity.class);
                            updateIntent.putExtra("channelId", 1);
                            updateIntent.putExtra("dirSignal", "@>");
                            startActivityForResult(updateIntent, 11);
                        } else {
                            Toast.makeText(this, "Wrong PIN", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            }
            case 4: {
                // Parsing runs inside try, so a value that is not a number is ignored and nothing
                // is sent.
                if (RESULT_OK == resultCode) {
                    try {
                        final String itemName = data.getStringExtra("itemName");
                        final String itemValue = data.getStringExtra("itemValue");
                        if (itemName.equals(getResources().getString(R.string.calib_load))) {
                            needsSave = true;
                            Float f = Float.parseFloat(itemValue);
                            // The entry is in display form, so it is divided by calConv like the N
                            // reply in the handler; e.g. 20 with calConv 10 stores 2.
                            mainSettings.channels.get(0).calNominal = f / mainSettings.channels.get(0).calConv;
                            // This goes over the plain sensorMessage path only; because needsSave
                            // is set, save() later resends the value over BLE when connected.
                            MainActivity.Instance.sensorMessage("@<" + "N" + ":" + mainSettings.channels.get(0).calNominal);
                        }
                        if (itemName.equals(getResources().getString(R.string.calib_load2))) {
                            needsSave = true;
                            Float f = Float.parseFloat(itemValue);
                            mainSettings.channels.get(1).calNominal = f / mainSettings.channels.get(1).calConv;
                            MainActivity.Instance.sensorMessage("@>" + "N" + ":" + mainSettings.channels.get(1).calNominal);
                        }
                        showMainSettings();
                    } catch (Exception e) {
                        dummyCatch();
                    }
                }
            }
        }
    }

    // --- FUNCTIONS

    private void showMainSettings() {
        // initTypeSpinner below selects an item, which calls onItemSelected. Clearing spinEnabled
        // and spinEnabled2 makes that call re-arm the listener instead of sending a unit change.
        spinEnabled = false;
        spinEnabled2 = false;

        // load basic settings into widgets
        if (null != mainSettings) {
            // Uses the same native or display choice as the range tap listener.
            if(bRangeNative){
                TextView textViewCV01 = (TextView)findViewById(R.id.textViewCV01);
                textViewCV01.setText(formatter.format(mainSettings.channels.get(0).natRange) + " " + mainSettings.channels.get(0).natUnit);
                TextView textViewCU01 = (TextView)findViewById(R.id.textViewCU01);
                textViewCU01.setText(formatter.format(mainSettings.channels.get(1).natRange) + " " + mainSettings.channels.get(1).natUnit);
            }
            else{
                TextView textViewCV01 = (TextView)findViewById(R.id.textViewCV01);
                textViewCV01.setText(formatter.format(mainSettings.channels.get(0).dispRange) + " " + mainSettings.channels.get(0).dispUnit);
                TextView textViewCU01 = (TextView)findViewById(R.id.textViewCU01);
                textViewCU01.setText(formatter.format(mainSettings.channels.get(1).dispRange) + " " + mainSettings.channels.get(1).dispUnit);
            }

            Spinner calibUnit = (Spinner) findViewById(R.id.spinnerCV03);
            // Refilling a spinner selects the stored unit, which calls onItemSelected while both
            // flags are cleared.
            spinnerAdapterService.initTypeSpinner(this, mainSettings.channels.get(0).cellType, mainSettings.channels.get(0).calUnit, calibUnit);

            Spinner calibUnit2 = (Spinner) findViewById(R.id.spinnerCV203);
            spinnerAdapterService.initTypeSpinner(this, mainSettings.channels.get(1).cellType, mainSettings.channels.get(1).calUnit, calibUnit2);


            TextView calibV = (TextView) findViewById(R.id.textViewCV05);
            // The shown value is calNominal times calConv, the inverse of how edits are stored.
            Float C = mainSettings.channels.get(0).calNominal*mainSettings.channels.get(0).calConv;
            calibV.setText(formatter.format(C));

            TextView calibV2 = (TextView) findViewById(R.id.textViewCV205);
            Float C2 = mainSettings.channels.get(1).calNominal*mainSettings.channels.get(1).calConv;
            calibV2.setText(formatter.format(C2));
        }
    }

    /**
     * Called before each calibration launch and from onStop and onDestroy; it does nothing unless
     * an edit has set needsSave.
     */
    private void save() {
        // send calibration value/unit to the sensor if they were changed
        if(needsSave){
            // Both channels are resent, not only the edited one, the second only when two channels
            // are configured.
            if (MainActivity.Instance.isBleConnected) {
                BLEMessage message = new BLEMessage().add( "@{" + "CU" + ":" + mainSettings.channels.get(0).calUnit)
                        .add("@{" + "CV" + ":" + mainSettings.channels.get(0).calNominal);
                if (mainSettings.numberOfChannels == 2) {
                    message.add("@}" + "CU" + ":" + mainSettings.channels.get(1).calUnit)
                            .add("@}" + "CV" + ":" + mainSettings.channels.get(1).calNominal);
                }
                MainActivity.Instance.sensorMessageBLE(message.get());
            } else {
                MainActivity.Instance.sensorMessage("@<" + "C" + ":" + mainSettings.channels.get(0).calUnit);
                MainActivity.Instance.sensorMessage("@<" + "N" + ":" + mainSettings.channels.get(0).calNominal);
                if (mainSettings.numberOfChannels == 2) {
                    MainActivity.Instance.sensorMessage("@>" + "C" + ":" + mainSettings.channels.get(1).calUnit);
                    MainActivity.Instance.sensorMessage("@>" + "N" + ":" + mainSettings.channels.get(1).calNominal);
                }
            }
            // Persists the settings under their own address, then clears the flag so repeated
            // calls send nothing.
            mainSettings.SaveSettings(mainSettings.address);
            needsSave = false;
        }
    }

    @Override
    public void showMeasuredValue(final int iVal1, final int iVal2) {
        // Called from the handler; runOnUiThread posts the update, or runs it at once when already
        // on the UI thread.
        runOnUiThread(new Runnable() {
            // show only the number with full device resolution, no units showed here!
            @Override
            public void run() {
                final TextView measuredView1 = (TextView) findViewById(R.id.textViewCV08);
                final TextView measuredView2 = (TextView) findViewById(R.id.textViewCV208);
                measuredView1.setText(getString(R.string.intFormat, iVal1));
                // With one channel the second reading is blanked instead of showing 0.
                if (mainSettings.numberOfChannels == 2)
                    measuredView2.setText(getString(R.string.intFormat, iVal2));
                else
                    measuredView2.setText("");
            }
        });
    }

    /**
     * Needs mainSettings to be set; onResume calls it after showMainSettings.
     */
    private void layoutInit(){
        TextView calibVH = (TextView) findViewById(R.id.textViewCV08);
        TextView calibVH2 = (TextView) findViewById(R.id.textViewCV208);

        Spinner calibUnit = (Spinner) findViewById(R.id.spinnerCV03);
        Spinner calibUnit2 = (Spinner) findViewById(R.id.spinnerCV203);
        TextView calibV = (TextView) findViewById(R.id.textViewCV05);
        TextView calibV2 = (TextView) findViewById(R.id.textViewCV205);

        TextView calibRange = (TextView) findViewById(R.id.textViewCV01);
        TextView calibRange2 = (TextView) findViewById(R.id.textViewCU01);

        // Two channels: every widget in a pair takes half its row at weight 0.5, and the first
        // column is aligned to the start.
        if(mainSettings.numberOfChannels == 2){
            calibUnit.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f));
            calibV2.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f));
            calibVH.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f));

            calibUnit2.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f));
            calibVH2.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f));
            calibV.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f));

            calibRange.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f));
            calibRange2.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f));

            calibUnit.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
            calibVH.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
            calibV.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
            calibRange.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);

            calibUnit2.setVisibility(View.VISIBLE);
            calibVH2.setVisibility(View.VISIBLE);
            calibV2.setVisibility(View.VISIBLE);
            calibRange2.setVisibility(View.VISIBLE);

        }
        else{

            // One channel: the first column takes the whole row at weight 1 and aligns to the end,
            // while the second column gets zero size and is made invisible.
            calibUnit.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            calibUnit2.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 0f));
            calibV.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            calibV2.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 0f));
            calibVH.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            calibVH2.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 0f));
            calibRange.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            calibRange2.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 0f));

            calibUnit.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
            calibVH.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
            calibV.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
            calibRange.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);

            calibUnit2.setVisibility(View.INVISIBLE);
            calibVH2.setVisibility(View.INVISIBLE);
            calibV2.setVisibility(View.INVISIBLE);
            calibRange2.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_calib, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    /**
     * Empty body, so catch blocks that call it drop the exception without logging.
     */
    void dummyCatch() {
    }

    /**
     * Nothing changes when a spinner loses its selection.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
