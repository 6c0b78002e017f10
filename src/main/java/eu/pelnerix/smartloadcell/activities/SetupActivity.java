/*
 * Lets the user edit the settings of a connected load-cell device through spinners and tappable
 * value labels, then writes them to local storage, hands them to MainActivity and sends them to
 * the sensor as text commands. The working state sits in static fields: _tmpSettings with its two
 * channels ch1 and ch2, _parMode and newSetting_f. Both the activity and its static MyHandler read
 * and write them. Picking a device passes location, Bluetooth and permission checks before
 * ConnectActivity opens. Its result connects the device with sHandler as the line target, and
 * ReadSettings loads stored values. MyHandler parses the device's parameter lines into the
 * channels until the first '<' or '>' line triggers convert and hides the progress bar. Single
 * values are edited in itemfActivity or itemiActivity and come back through onActivityResult, and
 * ok_save sends everything in either the BLE form or the older command form.
 */
package eu.pelnerix.smartloadcell.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import eu.pelnerix.smartloadcell.R;
import eu.pelnerix.smartloadcell.connection.ble.BLEConnectionService;
import eu.pelnerix.smartloadcell.connection.ble.BLEMessage;
import eu.pelnerix.smartloadcell.connection.ble.IActivityWithConvert;
import eu.pelnerix.smartloadcell.connection.ble.IActivityWithProgressBar;
import eu.pelnerix.smartloadcell.service.SpinnerAdapterService;
import eu.pelnerix.smartloadcell.utils.CellSettings;
import eu.pelnerix.smartloadcell.utils.Channel;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the selection listener for all four spinners. onResume registers it with
 * BLEConnectionService through setActivity, so it is also the convert and progress-bar callback
 * target.
 */
@SuppressLint("DefaultLocale")
public class SetupActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, IActivityWithConvert, IActivityWithProgressBar {
    /**
     * ReadSettings sets this to 2, and convert and onDestroy reset it to 0. MyHandler stores
     * parameter lines only while it is 1 or 2, and convert acts only on 2, so each device read is
     * converted once.
     */
    private static int _parMode;
    /**
     * Last values taken from the mode, channel-1 unit, channel-2 unit and rate spinners. A
     * selection equal to the stored one is ignored, so re-selecting the same item neither rewrites
     * settings nor redraws.
     */
    private String _lastMode = "";
    private String _lastUnit = "";
    private String _lastUnit2 = "";
    private String _lastRate = "";
    /**
     * Static so that MyHandler, a static class, can fill the settings being edited.
     * resetTmpSettings replaces it and re-points ch1 and ch2 at its channels 0 and 1, and
     * onDestroy sets it to null.
     */
    private static CellSettings _tmpSettings;
    private static Channel ch1;
    private static Channel ch2;
    /**
     * True while the read address had no stored settings. MyHandler then takes the device's ranges
     * as new values, and showTmpSettings shows a not-found toast once the range arrives and clears
     * the flag.
     */
    private static boolean newSetting_f;
    /**
     * Chooses whether the range labels show the native range and unit or the display range and
     * unit; tapping textViewST02 flips it.
     */
    private boolean bRangeNative = true;
    /**
     * Per-spinner selection gates. False means the next onItemSelected for that spinner is the
     * report of a selection set from code; that report is swallowed and the gate is set true.
     */
    private boolean bSpinEnab3 = false;
    private boolean bSpinEnab4 = false;
    private boolean bSpinEnab204 = false;
    private boolean bSpinEnabB = false;
    private Spinner _spinner3;
    private Spinner _spinner4;
    private Spinner _spinner204;
    private Spinner _spinnerB;

    /**
     * Set once a device name or address is put on the device label. While it is false,
     * showTmpSettings writes the none text there, and the clear button resets it.
     */
    private boolean dpld = false;
    private boolean dpld2 = false;
    /**
     * Set after a newly picked device's read has started, so that the back key saves once through
     * ok_save.
     */
    private boolean connectedToAnotherDev_f = false;
    /**
     * How long the loading indicator may stay on before progressBarTimerFinished gives up: 10000
     * ms, that is 10 seconds.
     */
    private final int PROGRESSBAR_TIMER_DURATION = 10000;//ms
    private boolean isProgressBarTimerRunning = false;

    /**
     * US locale, so numbers on the labels use a dot as the decimal separator whatever the device
     * locale.
     */
    NumberFormat formatter = NumberFormat.getInstance(Locale.US);
    private SpinnerAdapterService spinnerAdapterService;
    private BLEConnectionService bleConnectionService;

    public SetupActivity() {
    }

    /**
     * Handed to goConnected as the target for the picked device's incoming lines; it keeps only a
     * weak reference to this activity.
     */
    @SuppressLint("HandlerLeak")
    private final MyHandler sHandler = new MyHandler(this);

    /**
     * Builds the four spinners from resource arrays and starts the temporary settings from the
     * main settings. The listeners on the value labels are attached in onResume instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setup);
        // Clears the mode, unit and rate gates so that the selection reported after each
        // setAdapter below is swallowed rather than taken as a user choice. The channel-2 unit
        // gate starts false from its initializer.
        bSpinEnab3 = false;
        bSpinEnab4 = false;
        bSpinEnabB = false;
        newSetting_f = false;

        // Must be assigned before resetTmpSettings, which hands the new settings object to this
        // service.
        this.bleConnectionService = MainActivity.Instance.getBleConnectionService();
        resetTmpSettings();
        // Starts the edit from the main settings' values. Changes go back to MainActivity through
        // saveNewSettings in ok_save.
        _tmpSettings.copyFrom(MainActivity.Instance.getMainSettings());


        // Mode spinner built from mode_array; showTmpSettings selects positions 0 to 3 in it by
        // mode name.
        _spinner3 = findViewById(R.id.spinnerSV03);
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(
                this, R.array.mode_array, android.R.layout.simple_spinner_item);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _spinner3.setAdapter(adapter3);
        _spinner3.setOnItemSelectedListener(this);


        // Channel-1 unit spinner, first filled from force_array. showTmpSettings later re-fills
        // both unit spinners per channel through SpinnerAdapterService.
        _spinner4 = findViewById(R.id.spinnerSV04);
        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(
                this, R.array.force_array, android.R.layout.simple_spinner_item);
        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _spinner4.setAdapter(adapter4);
        _spinner4.setOnItemSelectedListener(this);

        _spinner204 = findViewById(R.id.spinnerSV204);
        ArrayAdapter<CharSequence> adapter204 = ArrayAdapter.createFromResource(
                this, R.array.force_array, android.R.layout.simple_spinner_item);
        adapter204.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _spinner204.setAdapter(adapter204);
        _spinner204.setOnItemSelectedListener(this);


        // Rate spinner; showTmpSettings replaces this adapter with one that disables rates above
        // maxRate.
        _spinnerB = findViewById(R.id.spinnerSV12);

        ArrayAdapter<CharSequence> adapterB = ArrayAdapter.createFromResource(
                this, R.array.sampleRate_array, android.R.layout.simple_spinner_item);
        adapterB.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _spinnerB.setAdapter(adapterB);
        _spinnerB.setOnItemSelectedListener(this);

        // Hides the indicator and enables the controls. runOnUiThread runs this at once because
        // onCreate already runs on the UI thread.
        toggleProgressBar(false);
        // showTmpSettings, first called from onResume, needs this service to fill the unit
        // spinners.
        this.spinnerAdapterService = MainActivity.Instance.getSpinnerAdapterService();
    }


    @SuppressLint({"MissingPermission", "SourceLockedOrientationActivity"})
    @Override
    protected void onResume() {
        // Registers this activity with the BLE service, attaches every click listener and redraws
        // the settings. The listeners are set anew each time the screen resumes.
        super.onResume();
        this.bleConnectionService.setActivity(this);
        // showTmpSettings below re-fills these two spinners, so their next code-set selection must
        // again be swallowed.
        bSpinEnab4 = false;
        bSpinEnabB = false;

        final TextView tvDevice = findViewById(R.id.textViewSV01);
        final TextView tvFullScale2 = findViewById(R.id.textViewST02);
        final TextView tvTrigger1 = findViewById(R.id.textViewSV05);
        final TextView tvTrigger2 = findViewById(R.id.textViewSV205);
        final TextView tvTimeOut = findViewById(R.id.textViewSV06);
        final TextView tvUpper1 = findViewById(R.id.textViewSV07);
        final TextView tvUpper2 = findViewById(R.id.textViewSV207);
        final TextView tvLower1 = findViewById(R.id.textViewSV08);
        final TextView tvLower2 = findViewById(R.id.textViewSV208);
        final TextView tvScale1 = findViewById(R.id.textViewSV14);
        final TextView tvScale2 = findViewById(R.id.textViewSV214);
        final TextView tvOfftime = findViewById(R.id.textViewSV15);
        final TextView adv = findViewById(R.id.textViewSV19);
        final RadioGroup rChSelect = findViewById(R.id.radioSelect);
        final Button bOK = findViewById(R.id.buttonSOK);
        final Button bClear = findViewById(R.id.buttonSClr);
        final CheckBox chkAutosave = findViewById(R.id.checkBoxSV16);
        final TextView tvAlarm = findViewById(R.id.tvAlarm);

        tvDevice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Picking a device needs the GPS provider on, then Bluetooth on, then, on Android
                // 12 and later, both the scan and connect permissions.
                final BluetoothAdapter btAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                if (checkIfGpsIsEnabled()) {

                    if (btAdapter.isEnabled()) {
                        // Drops the current link before a new device is picked.
                        MainActivity.Instance.cancelConnection();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            // From Android 12 both runtime permissions must be granted before the
                            // picker opens. Otherwise they are requested, and permissionsLauncher
                            // opens the picker if both are given.
                            if (
                                    (ContextCompat.checkSelfPermission(SetupActivity.this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
                                            (ContextCompat.checkSelfPermission(SetupActivity.this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED))    ) {
                                Intent serverIntent = new Intent(SetupActivity.this, ConnectActivity.class);
                                getConnectActivityResult.launch(serverIntent);
                            } else {
                                permissionsLauncher.launch(MainActivity.BLUETOOTH_PERMISSIONS_S);
                            }
                        } else {
                            // Before Android 12 no runtime Bluetooth permission is checked here.
                            Intent serverIntent = new Intent(SetupActivity.this, ConnectActivity.class);
                            getConnectActivityResult.launch(serverIntent);
                        }
                    } else {
                        // Adapter off: on Android 12 and later the enable request needs the
                        // connect permission, so that is asked for first. The enable result
                        // arrives in onActivityResult under REQUEST_ENABLE_BT, which then opens
                        // the picker.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            if (ContextCompat.checkSelfPermission(SetupActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {

                                permissionsLauncher.launch(MainActivity.BLUETOOTH_PERMISSIONS_S);
                            } else {
                                Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivityForResult(enableBT, MainActivity.REQUEST_ENABLE_BT);
                            }
                        } else {
                            Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableBT, MainActivity.REQUEST_ENABLE_BT);
                        }
                    }
                } else {
                    // With GPS off nothing is started; only a toast asks for location to be turned
                    // on.
                    MainActivity.Instance.showCustomToast(R.string.msg_turn_on_location);
                }

            }
        });


        adv.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The advanced screen gets the send-to device, the stop settings and the selected
                // channel's conversion, unit and trigger in a bundle, and returns its changes
                // under ADVANCEDSETUP.
                Intent i = new Intent(SetupActivity.this, SetupActivityAdvanced.class);

                //Create a bundle object
                Bundle b = new Bundle();

                b.putString("address", _tmpSettings.sendto_address);
                b.putString("name", _tmpSettings.sendto_name);
                b.putBoolean("sendto", _tmpSettings.sendTo);
                b.putString("mode", _tmpSettings.mode);
                b.putInt("triggermode", _tmpSettings.stopTriggerMode);
                b.putFloat("stopon", _tmpSettings.stopOn);
                b.putFloat("stopontrigger", _tmpSettings.stopOnTrigger);
                b.putBoolean("displacementcell", _tmpSettings.displacementCell);
                // Displacement keys come from channel 2 and are put only for a displacement cell;
                // otherwise the advanced screen finds no such keys.
                if (_tmpSettings.displacementCell) {
                    b.putFloat("stopondisplacement", _tmpSettings.stopOnDisplacement);
                    b.putFloat("displacementdispconv", ch2.dispConv);
                    b.putString("displacementunit", ch2.dispUnit);
                }
                // Conversion, unit and trigger come from whichever channel the radio group has
                // selected.
                if (_tmpSettings.ch2Selected) {
                    b.putFloat("dispconv", ch2.dispConv);
                    b.putString("unit", ch2.dispUnit);
                    b.putFloat("trigger", ch2.trigger);
                } else {
                    b.putFloat("dispconv", ch1.dispConv);
                    b.putString("unit", ch1.dispUnit);
                    b.putFloat("trigger", ch1.trigger);
                }
                //Add the bundle to the intent
                i.putExtras(b);

                //Fire that second activity
                startActivityForResult(i, MainActivity.ADVANCEDSETUP);
            }
        });


        tvFullScale2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The tappable range caption sits apart from the two values it changes: SV02 for
                // channel 1 and SU02 for channel 2.
                final TextView tvR1 = findViewById(R.id.textViewSV02);
                final TextView tvR2 = findViewById(R.id.textViewSU02);
                bRangeNative = !bRangeNative;
                if (_tmpSettings != null) {
                    if (bRangeNative) {
                        tvR1.setText(formatter.format(ch1.natRange) + " " + ch1.natUnit);
                        tvR2.setText(formatter.format(ch2.natRange) + " " + ch2.natUnit);
                    } else {
                        tvR1.setText(formatter.format(ch1.dispRange) + " " + ch1.dispUnit);
                        tvR2.setText(formatter.format(ch2.dispRange) + " " + ch2.dispUnit);
                    }
                }
            }
        });

        tvTrigger1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Each value label opens itemfActivity with a localized item name, the current
                // value converted to display units by getInDisplay, and the unit. onActivityResult
                // matches the returned name against the same strings to choose the field, and
                // converts the value back with getInNative.
                if (_tmpSettings != null) {
                    Intent itemActivityIntent;
                    itemActivityIntent = new Intent(SetupActivity.this, itemfActivity.class);
                    itemActivityIntent.putExtra("itemName", getResources().getString(R.string.setup_trigger));
                    itemActivityIntent.putExtra("itemValue", ch1.getInDisplay(ch1.trigger));
                    itemActivityIntent.putExtra("itemUnit", ch1.dispUnit);
                    startActivityForResult(itemActivityIntent, MainActivity.CHANGE_SETUP);
                }
            }
        });

        tvTrigger2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (_tmpSettings != null) {
                    Intent itemActivityIntent;
                    itemActivityIntent = new Intent(SetupActivity.this, itemfActivity.class);
                    itemActivityIntent.putExtra("itemName", getResources().getString(R.string.setup_trigger2));
                    itemActivityIntent.putExtra("itemValue", ch2.getInDisplay(ch2.trigger));
                    itemActivityIntent.putExtra("itemUnit", ch2.dispUnit);
                    startActivityForResult(itemActivityIntent, MainActivity.CHANGE_SETUP);
                }
            }
        });

        tvTimeOut.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (_tmpSettings != null) {
                    Intent itemActivityIntent;
                    itemActivityIntent = new Intent(SetupActivity.this, itemfActivity.class);
                    itemActivityIntent.putExtra("itemName", getResources().getString(R.string.setup_tmo));
                    // The timeout is passed as stored, with the seconds unit and no unit
                    // conversion.
                    itemActivityIntent.putExtra("itemValue", _tmpSettings.tmo);
                    itemActivityIntent.putExtra("itemUnit", getResources().getString(R.string.setup_sec));
                    startActivityForResult(itemActivityIntent, MainActivity.CHANGE_SETUP);
                }
            }
        });

        tvUpper1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (_tmpSettings != null) {
                    Intent itemActivityIntent;
                    itemActivityIntent = new Intent(SetupActivity.this, itemfActivity.class);
                    itemActivityIntent.putExtra("itemName", getResources().getString(R.string.setup_hi));
                    itemActivityIntent.putExtra("itemValue", ch1.getInDisplay(ch1.upper));
                    itemActivityIntent.putExtra("itemUnit", ch1.dispUnit);
                    startActivityForResult(itemActivityIntent, MainActivity.CHANGE_SETUP);
                }
            }
        });

        tvUpper2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (_tmpSettings != null) {
                    Intent itemActivityIntent;
                    itemActivityIntent = new Intent(SetupActivity.this, itemfActivity.class);
                    itemActivityIntent.putExtra("itemName", getResources().getString(R.string.setup_hi2));
                    itemActivityIntent.putExtra("itemValue", ch2.getInDisplay(ch2.upper));
                    itemActivityIntent.putExtra("itemUnit", ch2.dispUnit);
                    startActivityForResult(itemActivityIntent, MainActivity.CHANGE_SETUP);
                }
            }
        });

        tvAlarm.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Toggles the limit alarm in the edited settings and swaps the icon to match, as
                // showTmpSettings also draws it.
                if (_tmpSettings.limitAlarm) {
                    _tmpSettings.limitAlarm = false;
                    tvAlarm.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.alarm_off, 0);
                } else {
                    _tmpSettings.limitAlarm = true;
                    tvAlarm.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.alarm_on, 0);
                }
            }
        });


        tvLower1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (_tmpSettings != null) {
                    Intent itemActivityIntent;
                    itemActivityIntent = new Intent(SetupActivity.this, itemfActivity.class);
                    itemActivityIntent.putExtra("itemName", getResources().getString(R.string.setup_lo));
                    itemActivityIntent.putExtra("itemValue", ch1.getInDisplay(ch1.lower));
                    itemActivityIntent.putExtra("itemUnit", ch1.dispUnit);
                    startActivityForResult(itemActivityIntent, MainActivity.CHANGE_SETUP);
                }
            }
        });

        tvLower2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (_tmpSettings != null) {
                    Intent itemActivityIntent;
                    itemActivityIntent = new Intent(SetupActivity.this, itemfActivity.class);
                    itemActivityIntent.putExtra("itemName", getResources().getString(R.string.setup_lo2));
                    itemActivityIntent.putExtra("itemValue", ch2.getInDisplay(ch2.lower));
                    itemActivityIntent.putExtra("itemUnit", ch2.dispUnit);
                    startActivityForResult(itemActivityIntent, MainActivity.CHANGE_SETUP);
                }
            }
        });

        tvScale1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (_tmpSettings != null) {
                    Intent itemActivityIntent;
                    itemActivityIntent = new Intent(SetupActivity.this, itemfActivity.class);
                    itemActivityIntent.putExtra("itemName", getResources().getString(R.string.setup_y));
                    // The scale is edited in display units, like the limits and triggers.
                    itemActivityIntent.putExtra("itemValue", ch1.getInDisplay(ch1.dispScale));
                    itemActivityIntent.putExtra("itemUnit", ch1.dispUnit);
                    startActivityForResult(itemActivityIntent, MainActivity.CHANGE_SETUP);
                }
            }
        });

        tvScale2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (_tmpSettings != null) {
                    Intent itemActivityIntent;
                    itemActivityIntent = new Intent(SetupActivity.this, itemfActivity.class);
                    itemActivityIntent.putExtra("itemName", getResources().getString(R.string.setup_y2));
                    itemActivityIntent.putExtra("itemValue", ch2.getInDisplay(ch2.dispScale));
                    itemActivityIntent.putExtra("itemUnit", ch2.dispUnit);
                    startActivityForResult(itemActivityIntent, MainActivity.CHANGE_SETUP);
                }
            }
        });

        tvOfftime.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (_tmpSettings != null) {
                    Intent itemIntent;
                    itemIntent = new Intent(SetupActivity.this, itemiActivity.class);
                    itemIntent.putExtra("itemName", getResources().getString(R.string.setup_offTime));
                    // Off time is stored in milliseconds and edited in minutes in itemiActivity:
                    // 1800000 ms shows as 30.
                    itemIntent.putExtra("itemValue", _tmpSettings.offTime / 60000);
                    startActivityForResult(itemIntent, MainActivity.CHANGE_SETUP);
                }
            }
        });

        bOK.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Same save path the back key uses after a new device was read.
                ok_save();
            }
        });

        bClear.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Clear: drops the link if a device is set, clears the stored settings for that
                // address and reloads them.
                if (_tmpSettings != null) {
                    if (_tmpSettings.address != null && _tmpSettings.address.length() > 0)
                        MainActivity.Instance.cancelConnection();
                    // ClearSettings works on the current object, and ReadSettings then builds a
                    // fresh one. Its arguments are read before that replacement, so the old
                    // address and name carry over.
                    _tmpSettings.ClearSettings(_tmpSettings.address);
                    // Lets the device label fall back to the none text if the reloaded settings
                    // have no address.
                    dpld = false;
                    ReadSettings(_tmpSettings.address, _tmpSettings.name);
                    showTmpSettings();
                }
            }
        });

        rChSelect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching the radio buttons updates ch2Selected and which limit labels can be
                // edited.
                chSelect();
            }
        });

        chkAutosave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the edited settings change; the value is stored when ok_save runs
                // SaveSettings.
                _tmpSettings.autoSave = isChecked;
            }
        });

        if (_tmpSettings != null) {
            showTmpSettings();
            // With no device address nothing can be read or sent, so the controls stay disabled
            // until a device is picked.
            if (_tmpSettings.address == null ||
                    _tmpSettings.address.length() <= 0) {
                enableSettings(false);
            }
        }
    }


    /**
     * Picker result. A non-empty address connects the device with sHandler as the line target and
     * prepares the read, and the progress bar then runs until MyHandler sees the end of the
     * parameters or the 10 s timeout fires.
     */
    ActivityResultLauncher<Intent> getConnectActivityResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // The connect permission is checked only from Android 12; on earlier versions the
                // result is processed directly.
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)) {
                    if (Activity.RESULT_OK == result.getResultCode()) {
                        final BluetoothAdapter btAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

                        TextView tvDevice = findViewById(R.id.textViewSV01);
                        String address = result.getData().getStringExtra("result");
                        String name = result.getData().getStringExtra("name");

                        if (address != null && address.length() > 0) {
                            BluetoothDevice btDevice = btAdapter.getRemoteDevice(address);
                            MainActivity.Instance.goConnected(btDevice, sHandler, 1);
                            // ReadSettings loads the stored values for the address and sets
                            // _parMode to 2, which lets MyHandler store the parameter lines that
                            // follow.
                            ReadSettings(address, name);
                            connectedToAnotherDev_f = true;
                            toggleProgressBar(true);
                        } else {
                            // An empty address leaves the settings as they are and only shows the
                            // none text.
                            tvDevice.setText(getResources().getString(R.string.val_none));
                        }
                    }
                }
            });

    /**
     * Reports whether the GPS location provider is enabled; the device label will not start a pick
     * while it is off.
     */
    private boolean checkIfGpsIsEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    ActivityResultLauncher<String[]> permissionsLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            results -> {
                // Both scan and connect must be granted. A permission missing from the result map
                // gives null, which Boolean.TRUE.equals treats as not granted.
                if (Boolean.TRUE.equals(results.get(Manifest.permission.BLUETOOTH_SCAN)) && Boolean.TRUE.equals(results.get(Manifest.permission.BLUETOOTH_CONNECT))) {
                    MainActivity.Instance.isBTPermissionsGranted = true;
                    Intent serverIntent = new Intent(SetupActivity.this, ConnectActivity.class);
                    getConnectActivityResult.launch(serverIntent);

                } else {
                    MainActivity.Instance.showCustomToast(R.string.msg_need_bt_permission);
                }
            });

    /**
     * Clears the static state and the pending load timeout so the next setup screen starts without
     * a pending read, and notifies MainActivity's ctTh if it exists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        progressBarTimerHandler.removeCallbacks(progressBarTimerFinished);
        _parMode = 0;
        _tmpSettings = null;
        if (MainActivity.Instance != null) {
            if (MainActivity.Instance.ctTh != null)
                MainActivity.Instance.ctTh.passBack();
        }
        finish();
    }


    /**
     * Empty body used by the catch blocks that discard a failed parse, leaving the settings
     * unchanged.
     */
    private void dummyCatch() {
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // After a new device was read, the back key saves the settings once. The key event is
        // passed to the default handling either way, also when ok_save returned early because the
        // data was not loaded.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (connectedToAnotherDev_f) {
                ok_save();
                connectedToAnotherDev_f = false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Applies a user choice from one of the four spinners to the edited settings and redraws. Each
     * spinner first passes its gate, then ignores a value equal to the last one taken.
     */
    public void onItemSelected(AdapterView<?> parent, View view,
                               int pos, long id) {
        final Button bOK = findViewById(R.id.buttonSOK);
        if (parent.equals(_spinner3)) {
            // Android reports a selection when the adapter is set from code. The first call after
            // the flag is cleared (in onCreate) is treated as that report and skipped, so only
            // user changes edit the settings.
            if (!bSpinEnab3) {
                bSpinEnab3 = true;
                return;
            }
            String mode = parent.getItemAtPosition(pos).toString();
            if (!mode.equals(_lastMode)) {
                _lastMode = mode;
                if (_tmpSettings != null) {
                    _tmpSettings.mode = mode;
                    showTmpSettings();
                }
                bOK.requestFocus();
            }
        } else if (parent.equals(_spinner4)) {
            // Channel-1 unit gate. showTmpSettings clears it because re-filling this spinner
            // reports a selection.
            if (!bSpinEnab4) {
                bSpinEnab4 = true;
                return;
            }
            String unit = parent.getItemAtPosition(pos).toString();
            if (!unit.equals(_lastUnit)) {
                _lastUnit = unit;
                if (_tmpSettings != null) {
                    ch1.dispUnit = unit;
                    switch (ch1.dispUnit) {
                        // For percent the factor is 100 divided by the native range: a range of
                        // 500 gives 0.2. A range still at 0 gives an infinite factor, since float
                        // division by zero throws no exception. Other units go to convertRange.
                        case "%":
                            ch1.dispConv = 100.0f / ch1.natRange;
                            break;
                        default:
                            ch1.convertRange();
                            break;
                    }
                    showTmpSettings();
                }
                bOK.requestFocus();
            }
        } else if (parent.equals(_spinner204)) {
            // Same handling as channel 1, applied to ch2 and its own gate.
            if (!bSpinEnab204) {
                bSpinEnab204 = true;
                return;
            }
            String unit2 = parent.getItemAtPosition(pos).toString();
            if (!unit2.equals(_lastUnit2)) {
                _lastUnit2 = unit2;
                if (_tmpSettings != null) {
                    ch2.dispUnit = unit2;
                    switch (ch2.dispUnit) {
                        case "%":
                            ch2.dispConv = 100.0f / ch2.natRange;
                            break;
                        default:
                            ch2.convertRange();
                            break;
                    }
                    showTmpSettings();
                }
                bOK.requestFocus();
            }
        } else if (parent.equals(_spinnerB)) {
            if (!bSpinEnabB) {
                bSpinEnabB = true;
                return;
            }
            // Rate items are parsed as floats, such as 6.25. A value that does not parse is
            // dropped by the catch, and the settings stay unchanged.
            String rate = parent.getItemAtPosition(pos).toString();
            if (!rate.equals(_lastRate)) {
                _lastRate = rate;
                if (_tmpSettings != null) {
                    try {
                        _tmpSettings.dispRate = Float.parseFloat(rate);
                        showTmpSettings();
                    } catch (Exception e) {
                        dummyCatch();
                    }
                }
                // Moves focus off the spinner onto the OK button.
                bOK.requestFocus();
            }
        }

    }


    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Handles results of activities started with startActivityForResult; the picker launched
     * through getConnectActivityResult reports to its own callback instead.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final BluetoothAdapter btAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        switch (requestCode) {
            // Send-to device chosen. It is linked through goConnected2 with MainActivity's own
            // handler, not sHandler, so its lines are not parsed here. An empty address clears the
            // send-to name and address.
            case MainActivity.REQUEST_BT_SPP2:
                if (Activity.RESULT_OK == resultCode) {
                    TextView tvSendtoDevice = findViewById(R.id.textViewSV01);
                    String address = data.getStringExtra("result");
                    String name = data.getStringExtra("name");
                    if (address != null && address.length() > 0) {
                        BluetoothDevice btDevice = btAdapter.getRemoteDevice(address);
                        MainActivity.Instance.goConnected2(btDevice, MainActivity.Instance.handlr);
                        if (_tmpSettings != null) {
                            _tmpSettings.sendto_name = name;
                            _tmpSettings.sendto_address = address;
                        }
                    } else {
                        _tmpSettings.sendto_name = "";
                        _tmpSettings.sendto_address = "";
                        tvSendtoDevice.setText(getResources().getString(R.string.val_none));
                    }
                }
                break;
            case MainActivity.REQUEST_ENABLE_BT:
                // Once Bluetooth is really on, the picker opens with REQUEST_BT_SPP, which the
                // next case handles.
                if (Activity.RESULT_OK == resultCode && btAdapter.isEnabled()) {
                    Intent serverIntent = new Intent(this, ConnectActivity.class);
                    startActivityForResult(serverIntent, MainActivity.REQUEST_BT_SPP);
                }
                break;
            case MainActivity.REQUEST_BT_SPP:
                // Same steps as the getConnectActivityResult callback, for pickers started on the
                // older result path.
                if (Activity.RESULT_OK == resultCode) {

                    TextView tvDevice = findViewById(R.id.textViewSV01);
                    String address = data.getStringExtra("result");
                    String name = data.getStringExtra("name");

                    if (address != null && address.length() > 0) {
                        BluetoothDevice btDevice = btAdapter.getRemoteDevice(address);
                        MainActivity.Instance.goConnected(btDevice, sHandler, 1);
                        ReadSettings(address, name);
                        connectedToAnotherDev_f = true;
                        toggleProgressBar(true);
                    } else {
                        tvDevice.setText(getResources().getString(R.string.val_none));
                    }
                }
                break;
            case MainActivity.CHANGE_SETUP:
                // Value editor result. The returned item name is compared with the same localized
                // strings the labels sent, and the text is parsed and converted from display to
                // native units before it is stored. A parse failure or missing extra ends in the
                // catch with nothing stored and no redraw.
                if (Activity.RESULT_OK == resultCode)
                    try {
                        String name = data.getStringExtra("itemName");
                        String value = data.getStringExtra("itemValue");
                        if (_tmpSettings != null) {
                            // The channel-1 trigger is tested in an if of its own; the else-if
                            // chain that follows starts at the channel-2 trigger.
                            if (name.equals(getResources().getString(R.string.setup_trigger))) {
                                Float fValue = Float.parseFloat(value);
                                ch1.trigger = ch1.getInNative(fValue);
                            }
                            if (name.equals(getResources().getString(R.string.setup_trigger2))) {
                                Float fValue = Float.parseFloat(value);
                                ch2.trigger = ch2.getInNative(fValue);
                            } else if (name.equals(getResources().getString(R.string.setup_tmo))) {
                                Float fValue = Float.parseFloat(value);
                                _tmpSettings.tmo = fValue;
                            } else if (name.equals(getResources().getString(R.string.setup_hi))) {
                                Float fValue = Float.parseFloat(value);
                                ch1.upper = ch1.getInNative(fValue);
                            } else if (name.equals(getResources().getString(R.string.setup_lo))) {
                                Float fValue = Float.parseFloat(value);
                                ch1.lower = ch1.getInNative(fValue);
                            } else if (name.equals(getResources().getString(R.string.setup_hi2))) {
                                Float fValue = Float.parseFloat(value);
                                ch2.upper = ch2.getInNative(fValue);
                            } else if (name.equals(getResources().getString(R.string.setup_lo2))) {
                                Float fValue = Float.parseFloat(value);
                                ch2.lower = ch2.getInNative(fValue);
                            } else if (name.equals(getResources().getString(R.string.setup_y))) {
                                Float fValue = Float.parseFloat(value);
                                ch1.dispScale = ch1.getInNative(fValue);
                            } else if (name.equals(getResources().getString(R.string.setup_y2))) {
                                Float fValue = Float.parseFloat(value);
                                ch2.dispScale = ch2.getInNative(fValue);
                            } else if (name.equals(getResources().getString(R.string.setup_offTime))) {
                                int iValue = Integer.parseInt(value);
                                // Off time comes back in minutes and is capped at 120. Entering
                                // 150 shows a toast and stores 2 * 3600 * 1000 = 7200000 ms, while
                                // 30 stores 30 * 60 * 1000 = 1800000 ms.
                                if (iValue > 120) {
                                    MainActivity.Instance.showCustomToast(R.string.msg_value_too_big);
                                    _tmpSettings.offTime = 2 * 3600 * 1000;
                                } else
                                    _tmpSettings.offTime = iValue * 60 * 1000;
                            }
                            showTmpSettings();
                        }
                    } catch (Exception e) {
                        dummyCatch();
                    }
                break;
            case MainActivity.ADVANCEDSETUP:
                // Copies back what the advanced screen returned; keys it did not set fall back to
                // null, false or 0.
                if (Activity.RESULT_OK == resultCode) {
                    _tmpSettings.sendto_address = data.getStringExtra("address");
                    _tmpSettings.sendto_name = data.getStringExtra("name");
                    _tmpSettings.sendTo = data.getBooleanExtra("sendto", false);
                    _tmpSettings.stopTriggerMode = data.getIntExtra("triggermode", 0);
                    _tmpSettings.stopOn = data.getFloatExtra("stopon", 0);
                    _tmpSettings.stopOnTrigger = data.getFloatExtra("stopontrigger", 0);
                    _tmpSettings.stopOnDisplacement = data.getFloatExtra("stopondisplacement", 0);
                }
                break;
        }
    }


    /**
     * Saves and sends the edited settings, then closes the screen. It returns early, without
     * closing, when there are no settings or channel 1's native range is still 0, which means the
     * device parameters were not read.
     */
    private void ok_save() {
        if (null == _tmpSettings) return;

        // With a second device linked, rate and units are sent to it first, even if the save then
        // stops at the range check below.
        if (MainActivity._isConnected2) {
            MainActivity.Instance.sensorMessage2("@|F:" + _tmpSettings.dispRate);
            MainActivity.Instance.sensorMessage2("@<U:" + ch1.dispUnit);

            if (_tmpSettings.numberOfChannels == 2) {
                MainActivity.Instance.sensorMessage2("@>U:" + ch2.dispUnit);
            }
        }


        if (0.0f == ch1.natRange) {
            MainActivity.Instance.showCustomToast(R.string.msg_datas_not_yet_loaded);
            return;
        }

        // The selected channel's limits are also kept in display units, next to the native ones.
        if (_tmpSettings.ch2Selected) {
            _tmpSettings.disp_lower = ch2.getInDisplay(ch2.lower);
            _tmpSettings.disp_upper = ch2.getInDisplay(ch2.upper);
        } else {
            _tmpSettings.disp_lower = ch1.getInDisplay(ch1.lower);
            _tmpSettings.disp_upper = ch1.getInDisplay(ch1.upper);
        }

        // A scale of 0 gets a default: 2.0 when the display unit is the voltage calibration unit,
        // otherwise the native range, so a channel with range 500 gets scale 500.
        if ((ch1.dispScale.floatValue() == 0.0f) && (ch1.dispUnit.equals(getResources().getString(R.string.calib_voltage_unit)))) {
            ch1.dispScale = 2.0f;
        } else if ((ch1.dispScale.floatValue() == 0.0f)) {
            ch1.dispScale = ch1.natRange;
        }

        // Channel 2 gets the same default only on a two-channel device.
        if (_tmpSettings.numberOfChannels == 2) {
            if ((ch2.dispScale.floatValue() == 0.0f) && (ch2.dispUnit.equals(getResources().getString(R.string.calib_voltage_unit)))) {
                ch2.dispScale = 2.0f;
            } else if ((ch2.dispScale.floatValue() == 0.0f)) {
                ch2.dispScale = ch2.natRange;
            }
        }


        // Stores the settings under the device address, hands them to MainActivity, then calls
        // ReFactory.
        _tmpSettings.SaveSettings(_tmpSettings.address);
        MainActivity.Instance.saveNewSettings(_tmpSettings);
        MainActivity.Instance.ReFactory();

        // Mode number sent to the device: Single Peak 1, Double Peaks 2, Multiple Peaks 3, and 0
        // for anything else, such as Continuous. MyHandler's #|M: case maps the same numbers back.
        int tm = 1;
        switch (_tmpSettings.mode) {
            case "Single Peak":
                tm = 1;
                break;
            case "Double Peaks":
                tm = 2;
                break;
            case "Multiple Peaks":
                tm = 3;
                break;
            default:
                tm = 0;
                break;
        }
        // Rate command with the prefix for the current link type; computeSamplingRateMessage
        // builds it.
        String fm = computeSamplingRateMessage(_tmpSettings.dispRate);

        // On a BLE link all settings go out in one BLEMessage. Off time is sent in seconds here,
        // so 1800000 ms gives OT:1800. Both stop commands carry the same stopOnTrigger value; '<'
        // commands carry channel 1 and '>' commands channel 2.
        if (MainActivity.Instance.isBleConnected) {
            BLEMessage message = new BLEMessage()
                    .add("@|OT:" + (_tmpSettings.offTime / 1000))
                    .add("@|TO:" + _tmpSettings.tmo)
                    .add("@|TM:" + tm)
                    .add("@|Sp:" + _tmpSettings.stopTriggerMode)
                    .add(fm)
                    .add("@<Sp:" + _tmpSettings.stopOnTrigger)
                    .add("@>Sp:" + _tmpSettings.stopOnTrigger)
                    .add("@<Tr:" + ch1.trigger)
                    .add("@<Hi:" + ch1.upper)
                    .add("@<Lo:" + ch1.lower)
                    .add("@<YS:" + ch1.dispScale)
                    .add("@<U1:" + ch1.dispUnit);
            // Channel-2 commands are added only on a two-channel device.
            if (_tmpSettings.numberOfChannels == 2) {
                message.add("@>Tr:" + ch2.trigger)
                        .add("@>Hi:" + ch2.upper)
                        .add("@>Lo:" + ch2.lower)
                        .add("@>YS:" + ch2.dispScale)
                        .add("@>U1:" + ch2.dispUnit);
            }

            // The auto-stop time is sent only in trigger mode 2; every other mode sends 0.
            if (_tmpSettings.stopTriggerMode == 2) {
                message.add("@|AT:" + _tmpSettings.stopOn);
            } else {
                message.add("@|AT:0");
            }
            // RC:1 is added for a channel with any nonzero limit; no RC command is added
            // otherwise.
            if ((ch1.lower != 0) || (ch1.upper != 0)) {
                message.add("@<RC:1");
            }
            if ((ch2.lower != 0) || (ch2.upper != 0)) {
                message.add("@>RC:1");
            }

            MainActivity.Instance.sensorMessageBLE(message.get());
        } else {

            // On the older link only the selected channel's limits and trigger are sent, in native
            // units. MyHandler stores incoming #|H:, #|L: and #|T: lines into the selected channel
            // the same way.
            if (_tmpSettings.ch2Selected) {
                MainActivity.Instance.sensorMessage("#|H:" + ch2.upper);
                MainActivity.Instance.sensorMessage("#|L:" + ch2.lower);
                MainActivity.Instance.sensorMessage("#|T:" + ch2.trigger);
            } else {
                MainActivity.Instance.sensorMessage("#|H:" + ch1.upper);
                MainActivity.Instance.sensorMessage("#|L:" + ch1.lower);
                MainActivity.Instance.sensorMessage("#|T:" + ch1.trigger);
            }

            MainActivity.Instance.sensorMessage(fm);
            // Off time goes out in milliseconds on this path, the unit MyHandler also reads back
            // from @|S:.
            MainActivity.Instance.sensorMessage("@|S:" + _tmpSettings.offTime);
            MainActivity.Instance.sensorMessage("#<U:" + ch1.dispUnit);
            if (_tmpSettings.numberOfChannels == 2) {
                MainActivity.Instance.sensorMessage("#>U:" + ch2.dispUnit);
            }
            MainActivity.Instance.sensorMessage("#|M:" + tm);

            if (_tmpSettings.stopTriggerMode == 2) {
                // The auto-stop time is multiplied by 1000, so a stopOn of 2.5 is sent as 2500.0.
                MainActivity.Instance.sensorMessage("#|I:" + _tmpSettings.stopOn * 1000);
            } else {
                MainActivity.Instance.sensorMessage("#|I:0");
            }
        }

        // Reached only after a full save; the early returns above keep the screen open.
        finish();
    }

    private void chSelect() {
        // Runs on the UI thread. The channel-2 radio button decides which channel's limit labels
        // can be edited and sets ch2Selected to match.
        this.runOnUiThread(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                TextView tvUpper1 = findViewById(R.id.textViewSV07);
                TextView tvUpper2 = findViewById(R.id.textViewSV207);
                TextView tvLower1 = findViewById(R.id.textViewSV08);
                TextView tvLower2 = findViewById(R.id.textViewSV208);
                RadioButton rbC2 = findViewById(R.id.radioButtonSV217);
                if (rbC2.isChecked()) {
                    tvUpper1.setEnabled(false);
                    tvUpper2.setEnabled(true);
                    tvLower1.setEnabled(false);
                    tvLower2.setEnabled(true);
                    _tmpSettings.ch2Selected = true;
                } else {
                    tvUpper1.setEnabled(true);
                    tvUpper2.setEnabled(false);
                    tvLower1.setEnabled(true);
                    tvLower2.setEnabled(false);
                    _tmpSettings.ch2Selected = false;
                }
            }
        });
    }

    /**
     * Replaces the edited settings with a fresh object and fills it from storage for the address.
     * If found, the name is updated and the values shown; if not, only address and name are set,
     * and newSetting_f marks that the device's own values must be taken. Either way _parMode
     * becomes 2, so the incoming parameters are parsed and later converted.
     */
    private void ReadSettings(String address, String name) {
        resetTmpSettings();
        if (_tmpSettings.ReadStored(address)) {
            _parMode = 2;
            _tmpSettings.name = name;
            newSetting_f = false;
            showTmpSettings();
        } else {
            _parMode = 2;
            _tmpSettings.address = address;
            _tmpSettings.name = name;
            newSetting_f = true;
        }
    }

    /**
     * Enables or disables the controls. A displacement cell keeps the mode spinner, the channel-2
     * trigger and the channel-2 radio disabled, and a one-channel device keeps all channel-2 views
     * disabled whatever en is. On two channels only the selected channel's limit labels follow en.
     */
    public void enableSettings(boolean en) {
        Spinner sp3 = findViewById(R.id.spinnerSV03);
        if (_tmpSettings.displacementCell) {
            sp3.setEnabled(false);
        } else {
            sp3.setEnabled(en);
        }
        findViewById(R.id.spinnerSV04).setEnabled(en);
        findViewById(R.id.textViewSV06).setEnabled(en);
        findViewById(R.id.spinnerSV12).setEnabled(en);
        findViewById(R.id.textViewSV14).setEnabled(en);
        findViewById(R.id.textViewSV15).setEnabled(en);
        findViewById(R.id.textViewSV19).setEnabled(en);
        findViewById(R.id.buttonSOK).setEnabled(en);
        findViewById(R.id.buttonSClr).setEnabled(en);
        findViewById(R.id.checkBoxSV16).setEnabled(en);
        RadioButton rbC1 = findViewById(R.id.radioButtonSV17);


        if (_tmpSettings.numberOfChannels == 2) {
            findViewById(R.id.textViewSU02).setEnabled(en);
            findViewById(R.id.spinnerSV204).setEnabled(en);
            findViewById(R.id.textViewSV05).setEnabled(en);
            TextView tvTrigger2 = findViewById(R.id.textViewSV205);
            if (_tmpSettings.displacementCell) {
                tvTrigger2.setEnabled(false);
            } else {
                tvTrigger2.setEnabled(en);
            }
            if (_tmpSettings.ch2Selected) {
                findViewById(R.id.textViewSV07).setEnabled(false);
                findViewById(R.id.textViewSV207).setEnabled(en);
                findViewById(R.id.textViewSV08).setEnabled(false);
                findViewById(R.id.textViewSV208).setEnabled(en);
            } else {
                findViewById(R.id.textViewSV07).setEnabled(en);
                findViewById(R.id.textViewSV207).setEnabled(false);
                findViewById(R.id.textViewSV08).setEnabled(en);
                findViewById(R.id.textViewSV208).setEnabled(false);
            }
            findViewById(R.id.textViewSV214).setEnabled(en);
            rbC1.setEnabled(en);
            RadioButton rbC2 = findViewById(R.id.radioButtonSV217);
            if (_tmpSettings.displacementCell) {
                rbC2.setEnabled(false);
            } else {
                rbC2.setEnabled(en);
            }
        } else {
            findViewById(R.id.textViewSV05).setEnabled(en);
            findViewById(R.id.textViewSV07).setEnabled(en);
            findViewById(R.id.textViewSV08).setEnabled(en);
            findViewById(R.id.textViewSU02).setEnabled(false);
            findViewById(R.id.spinnerSV204).setEnabled(false);
            findViewById(R.id.textViewSV205).setEnabled(false);
            findViewById(R.id.textViewSV207).setEnabled(false);
            findViewById(R.id.textViewSV208).setEnabled(false);
            findViewById(R.id.textViewSV214).setEnabled(false);
            rbC1.setEnabled(en);
            findViewById(R.id.radioButtonSV217).setEnabled(false);
        }
    }

    public void showTmpSettings() {
        // Draws the edited settings on the UI thread. It re-fills the unit and rate spinners, so
        // their gates are cleared first and the selection that re-filling reports is swallowed.
        this.runOnUiThread(() -> {
            bSpinEnab4 = false;
            bSpinEnab204 = false;
            bSpinEnabB = false;
            TextView tvAlarm = findViewById(R.id.tvAlarm);
            if (_tmpSettings.limitAlarm) {
                tvAlarm.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.alarm_on, 0);
            } else {
                tvAlarm.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.alarm_off, 0);
            }

            TextView tvDevice = findViewById(R.id.textViewSV01);
            if (_tmpSettings != null) {
                // The name is shown in preference to the address. Once either is shown, dpld stays
                // true, so later redraws leave that label alone even if the address is gone.
                if (_tmpSettings.address != null && _tmpSettings.address.length() > 0) {
                    if (_tmpSettings.name != null && _tmpSettings.name.length() > 0) {
                        tvDevice.setText(_tmpSettings.name);
                        dpld = true;
                    } else {
                        tvDevice.setText(_tmpSettings.address);
                        dpld = true;
                    }
                }
            }
            if (!dpld) {
                tvDevice.setText(getResources().getString(R.string.val_none));
            }
            // Range labels follow the native or display choice toggled by the caption tap.
            if (bRangeNative) {
                ((TextView) findViewById(R.id.textViewSV02)).setText(formatter.format(ch1.natRange) + " " + ch1.natUnit);
                ((TextView) findViewById(R.id.textViewSU02)).setText(formatter.format(ch2.natRange) + " " + ch2.natUnit);
            } else {
                ((TextView) findViewById(R.id.textViewSV02)).setText(formatter.format(ch1.dispRange) + " " + ch1.dispUnit);
                ((TextView) findViewById(R.id.textViewSU02)).setText(formatter.format(ch2.dispRange) + " " + ch2.dispUnit);
            }

            // For a device without stored settings, the not-found toast appears once its channel-1
            // range has arrived. The flag is then cleared, so the toast is not repeated and
            // MyHandler no longer treats later @<M: lines as new values.
            if (ch1.natRange != 0 && newSetting_f) {
                MainActivity.Instance.showCustomToast(R.string.msg_not_found);
                newSetting_f = false;
            }

            Spinner sp3 = findViewById(R.id.spinnerSV03);

            // A displacement cell shows position 1, matching the Single Peak mode that convert
            // sets for it. A mode string not listed leaves the spinner where it was.
            if (_tmpSettings.displacementCell) {
                sp3.setSelection(1);
            } else {
                switch (_tmpSettings.mode) {
                    case "Continuous":
                        sp3.setSelection(0);
                        break;
                    case "Single Peak":
                        sp3.setSelection(1);
                        break;
                    case "Double Peaks":
                        sp3.setSelection(2);
                        break;
                    case "Multiple Peaks":
                        sp3.setSelection(3);
                        break;
                }
            }

            Spinner sp4 = findViewById(R.id.spinnerSV04);
            // Each type spinner is filled from its channel's cell type, display unit and
            // calibration unit by the shared SpinnerAdapterService.
            spinnerAdapterService.initTypeSpinner(SetupActivity.this, ch1.cellType, ch1.dispUnit, ch1.calUnit, sp4);


            Spinner sp204 = findViewById(R.id.spinnerSV204);
            spinnerAdapterService.initTypeSpinner(SetupActivity.this, ch2.cellType, ch2.dispUnit, ch2.calUnit, sp204);

            TextView tvTrigger1 = findViewById(R.id.textViewSV05);
            Float dispValue = ch1.getInDisplay(ch1.trigger);
            tvTrigger1.setText(formatter.format(dispValue));

            TextView tvTrigger2 = findViewById(R.id.textViewSV205);
            dispValue = ch2.getInDisplay(ch2.trigger);
            tvTrigger2.setText(formatter.format(dispValue));

            ((TextView) findViewById(R.id.textViewSV06)).setText(formatter.format(_tmpSettings.tmo));

            TextView tvUpper1 = findViewById(R.id.textViewSV07);
            dispValue = ch1.getInDisplay(ch1.upper);
            tvUpper1.setText(formatter.format(dispValue));

            TextView tvUpper2 = findViewById(R.id.textViewSV207);
            dispValue = ch2.getInDisplay(ch2.upper);
            tvUpper2.setText(formatter.format(dispValue));

            TextView tvLower1 = findViewById(R.id.textViewSV08);
            dispValue = ch1.getInDisplay(ch1.lower);
            tvLower1.setText(formatter.format(dispValue));

            TextView tvLower2 = findViewById(R.id.textViewSV208);
            dispValue = ch2.getInDisplay(ch2.lower);
            tvLower2.setText(formatter.format(dispValue));

            Spinner sp12 = findViewById(R.id.spinnerSV12);

            // Rate items above the device's maxRate, which comes from the @|R: line, are shown
            // grey and cannot be chosen.
            String[] rateArray = getResources().getStringArray(R.array.sampleRate_array);
            List<String> rateArrayList = new ArrayList<>(Arrays.asList(rateArray));
            ArrayAdapter<CharSequence> adapter12 = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, rateArray) {

                @Override
                public boolean isEnabled(int position) {
                    return Float.parseFloat(rateArrayList.get(position)) <= _tmpSettings.maxRate;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View mView = super.getDropDownView(position, convertView, parent);
                    TextView mTextView = (TextView) mView;
                    if (Float.parseFloat(rateArrayList.get(position)) > _tmpSettings.maxRate) {
                        // Set the disable item text color
                        mTextView.setTextColor(Color.GRAY);
                    } else {
                        mTextView.setTextColor(Color.BLACK);
                    }
                    return mView;
                }
            };
            adapter12.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp12.setAdapter(adapter12);
            // Resets to the first item before the stored rate is looked up.
            sp12.setSelection(0);

            int spinnerPosition;
            // Float.toString turns a rate of 100 into 100.0, so the last two characters are cut to
            // match the item 100. 6.25 and 12.5 are looked up as they are. A rate with no matching
            // item selects position 2.
            String rate = _tmpSettings.dispRate.toString();
            if (rate.equals("6.25") || rate.equals("12.5")) {
                spinnerPosition = adapter12.getPosition(rate);
            } else {
                spinnerPosition = adapter12.getPosition(rate.substring(0, rate.length() - 2));
            }
            if (spinnerPosition >= 0)
                sp12.setSelection(spinnerPosition);
            else sp12.setSelection(2);


            TextView tvScale1 = findViewById(R.id.textViewSV14);
            dispValue = ch1.getInDisplay(ch1.dispScale);
            tvScale1.setText(formatter.format(dispValue));

            TextView tvScale2 = findViewById(R.id.textViewSV214);
            dispValue = ch2.getInDisplay(ch2.dispScale);
            tvScale2.setText(formatter.format(dispValue));

            ((TextView) findViewById(R.id.textViewSV15)).setText(formatter.format(_tmpSettings.offTime / 60000));

            // Channel 2 shows as selected only when it is chosen and the cell is not a
            // displacement cell. Changing the checked button fires the radio group listener, and
            // chSelect then sets ch2Selected from the buttons.
            if ((!_tmpSettings.displacementCell) && _tmpSettings.ch2Selected) {
                ((RadioButton) findViewById(R.id.radioButtonSV17)).setChecked(false);
                ((RadioButton) findViewById(R.id.radioButtonSV217)).setChecked(true);
            } else {
                ((RadioButton) findViewById(R.id.radioButtonSV17)).setChecked(true);
                ((RadioButton) findViewById(R.id.radioButtonSV217)).setChecked(false);
            }

            ((CheckBox) findViewById(R.id.checkBoxSV16)).setChecked(_tmpSettings.autoSave);
        });
    }

    /**
     * Finishes a device read, only when _parMode is 2. It resets _parMode to 0 and runs the range,
     * calibration and check conversions on both channels. Channel-1 type F with channel-2 type H
     * marks a displacement cell, which is forced to Single Peak mode, and the screen is redrawn.
     * MyHandler calls it on the first '<' or '>' line after the parameters.
     */
    @Override
    public void convert() {
        if (2 == _parMode) {
            _parMode = 0;
            ch1.convertRange();
            ch1.convertCalib();
            ch1.convertCheck();

            ch2.convertRange();
            ch2.convertCalib();
            ch2.convertCheck();
            _tmpSettings.displacementCell = (ch1.cellType.equals("F")) && (ch2.cellType.equals("H"));
            if (_tmpSettings.displacementCell) {
                _tmpSettings.mode = "Single Peak";
            }
            showTmpSettings();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_setup, menu);
        return true;
    }

    /**
     * Builds the rate command: prefix @|SR: on BLE and @|F: otherwise, then an index taken from
     * the rate cast to int. The cast truncates, so 6.25 hits case 6 and index 1, and 12.5 hits
     * case 12 and index 2. A rate of 200 over BLE gives @|SR:6. A rate not in the table sends
     * index 5, the same as 100, and MyHandler's @|F: case maps the indexes back.
     */
    private String computeSamplingRateMessage(float rate) {
        String message;
        if (MainActivity.Instance.isBleConnected)
            message = "@|SR:";
        else
            message = "@|F:";

        switch ((int) rate) {
            case 1:
                message += "0";
                break;
            case 6:
                message += "1";
                break;
            case 12:
                message += "2";
                break;
            case 25:
                message += "3";
                break;
            case 50:
                message += "4";
                break;
            case 100:
                message += "5";
                break;
            case 200:
                message += "6";
                break;
            case 400:
                message += "7";
                break;
            case 800:
                message += "8";
                break;
            case 1200:
                message += "9";
                break;
            default:
                message += "5";
                break;
        }
        return message;
    }


    /**
     * Static read access to the new-settings flag, without an activity instance.
     */
    public static boolean isNewSetting_f() {
        return newSetting_f;
    }


    /**
     * Static read access to the current read mode, without an activity instance.
     */
    public static int getParMode() {
        return _parMode;
    }


    /**
     * Creates a new settings object, re-points ch1 and ch2 at its channels 0 and 1 and registers
     * it with the BLE service. ch1 and ch2 must be re-read here, or they would keep writing into
     * the replaced object.
     */
    private void resetTmpSettings() {
        _tmpSettings = new CellSettings();
        ch1 = _tmpSettings.channels.get(0);
        ch2 = _tmpSettings.channels.get(1);
        this.bleConnectionService.setCellSetting(_tmpSettings);
    }


    /**
     * Receives the connected device's text lines on the looper of the thread that created it, the
     * activity's thread, since sHandler is a field initializer, and fills the static settings. The
     * weak reference lets the activity be collected while messages are still queued; messages
     * arriving after that are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<SetupActivity> mActivity;

        private MyHandler(SetupActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public synchronized void handleMessage(Message msg) {
            SetupActivity activity = mActivity.get();
            if (activity != null) {
                if (msg.what == MainActivity.MESSAGE_READ) {
                    try {
                        synchronized (MainActivity.getO()) {
                            String readMessage = (String) msg.obj;
                            // Parameter lines start with @ or #, and any line starting with # sets
                            // isDisplayedDevice.
                            if (readMessage.startsWith("@") || readMessage.startsWith("#")) {
                                if (readMessage.startsWith("#"))
                                    _tmpSettings.isDisplayedDevice = true;
                                // The first four characters are the command prefix: for @|R:800
                                // the value is 800, stored as maxRate. Lines of four characters or
                                // fewer carry no value and are skipped, and values are stored only
                                // while _parMode is 1 or 2.
                                if (readMessage.length() > 4) {
                                    readMessage = readMessage.substring(4);
                                    if (_parMode == 1 || _parMode == 2) {
                                        // The full text in msg.obj selects the case, while
                                        // readMessage holds only the value.
                                        if (msg.obj.toString().startsWith("@|H:")) {
                                            _tmpSettings.numberOfChannels = Integer.parseInt(readMessage);
                                        } else if (msg.obj.toString().startsWith("@|R:")) {
                                            _tmpSettings.maxRate = Integer.parseInt(readMessage);
                                        } else if (msg.obj.toString().startsWith("@|X:")) {
                                            // A version line marks the parameter list as not
                                            // finished, so the next '<' or '>' line completes it.
                                            MainActivity.isParametersFinished_f = false;
                                            if (readMessage.startsWith("1")) {
                                                int iver = Integer.parseInt(readMessage.substring(1));
                                                _tmpSettings.firmware = "9." +
                                                        (iver >> 24) + "." +
                                                        ((iver >> 8) & 0xFF) + "." +
                                                        (iver & 0xFF);
                                            } else if (readMessage.startsWith("2")) {
                                                _tmpSettings.laird_version = readMessage.substring(1);
                                            }
                                        } else if (msg.obj.toString().startsWith("@|F:")) {
                                            // Turns the index into a rate, the inverse of
                                            // computeSamplingRateMessage: 1 gives 6.25 and 9 gives
                                            // 1200. An unknown index leaves dispRate unchanged.
                                            // The received index is then sent back with
                                            // sensorMessage.
                                            switch (Integer.parseInt(readMessage)) {
                                                case 0:
                                                    _tmpSettings.dispRate = 1f;
                                                    break;
                                                case 1:
                                                    _tmpSettings.dispRate = 6.25f;
                                                    break;
                                                case 2:
                                                    _tmpSettings.dispRate = 12.5f;
                                                    break;
                                                case 3:
                                                    _tmpSettings.dispRate = 25.0f;
                                                    break;
                                                case 4:
                                                    _tmpSettings.dispRate = 50.0f;
                                                    break;
                                                case 5:
                                                    _tmpSettings.dispRate = 100.0f;
                                                    break;
                                                case 6:
                                                    _tmpSettings.dispRate = 200.0f;
                                                    break;
                                                case 7:
                                                    _tmpSettings.dispRate = 400.0f;
                                                    break;
                                                case 8:
                                                    _tmpSettings.dispRate = 800.0f;
                                                    break;
                                                case 9:
                                                    _tmpSettings.dispRate = 1200.0f;
                                                    break;
                                            }
                                            MainActivity.Instance.sensorMessage("@|F:" + readMessage);
                                        } else if (msg.obj.toString().startsWith("@<Y:")) {
                                            ch1.cellType = readMessage;
                                        } else if (msg.obj.toString().startsWith("@<U:")) {
                                            // The native unit is always taken, but the display
                                            // unit only when none is set, so a stored display
                                            // choice is kept.
                                            ch1.natUnit = readMessage;
                                            ch1.chkUnit = readMessage;
                                            if (ch1.dispUnit.equals("")) {
                                                ch1.dispUnit = readMessage;
                                            }
                                        } else if (msg.obj.toString().startsWith("@<M:")) {
                                            // The device's range replaces range, display range,
                                            // check range and scale only for settings not found in
                                            // storage; convertRange runs in both cases.
                                            Float fValue = Float.parseFloat(readMessage);
                                            if (newSetting_f) {
                                                ch1.natRange = fValue;
                                                ch1.dispRange = ch1.natRange;
                                                ch1.checkRange = ch1.natRange;
                                                ch1.dispScale = ch1.natRange;
                                            }
                                            ch1.convertRange();
                                        } else if (msg.obj.toString().startsWith("@<I:")) {
                                            ch1.direction = Integer.parseInt(readMessage);
                                        } else if (msg.obj.toString().startsWith("@<0:")) {
                                            // Raw values are parsed as long; text with a fraction
                                            // or outside the long range ends in the catch and only
                                            // this line is lost.
                                            Long lValue = Long.parseLong(readMessage);
                                            ch1.rawZero = lValue;

                                        } else if (msg.obj.toString().startsWith("@<1:")) {
                                            Long lValue = Long.parseLong(readMessage);
                                            ch1.rawFull = lValue;
                                        } else if (msg.obj.toString().startsWith("@<2:")) {
                                            Long lValue = Long.parseLong(readMessage);
                                            ch1.rawNZero = lValue;
                                        } else if (msg.obj.toString().startsWith("@<3:")) {
                                            Long lValue = Long.parseLong(readMessage);
                                            ch1.rawNFull = lValue;
                                        } else if (msg.obj.toString().startsWith("@<4:")) {
                                            Long lValue = Long.parseLong(readMessage);
                                            ch1.raw0mv1 = lValue;
                                        } else if (msg.obj.toString().startsWith("@<5:")) {
                                            Float fValue = Float.parseFloat(readMessage);
                                            ch1.maxmv1 = fValue;
                                        } else if (msg.obj.toString().startsWith("@<6:")) {
                                            Float fValue = Float.parseFloat(readMessage);
                                            ch1.grad1 = fValue;
                                        } else if (msg.obj.toString().startsWith("@<E:")) {
                                            Float fValue = Float.parseFloat(readMessage);
                                            ch1.tareZero = fValue;
                                        } else if (msg.obj.toString().startsWith("@<C:")) {
                                            // The calibration unit also becomes the check unit,
                                            // and both conversions are redone with it.
                                            ch1.calUnit = readMessage;
                                            ch1.chkUnit = readMessage;
                                            ch1.convertCalib();
                                            ch1.convertCheck();

                                        } else if (msg.obj.toString().startsWith("@<N:")) {
                                            Float fValue = Float.parseFloat(readMessage);
                                            ch1.calNominal = fValue;
                                        } else if (msg.obj.toString().startsWith("@<L:")) {
                                            Float fValue = Float.parseFloat(readMessage);
                                            ch1.holdZ1 = fValue;
                                        } else if (msg.obj.toString().startsWith("@<V:")) {
                                            // Values 64 and 128 set volt1 to MainActivity.volt or
                                            // twice that; any other value leaves it unchanged.
                                            if (readMessage.equals("64")) {
                                                ch1.volt1 = MainActivity.volt;
                                            } else if (readMessage.equals("128")) {
                                                ch1.volt1 = MainActivity.volt * 2.0f;
                                            }
                                        } else if (msg.obj.toString().startsWith("@>Y:")) {
                                            ch2.cellType = readMessage;
                                        } else if (msg.obj.toString().startsWith("@>U:")) {
                                            ch2.natUnit = readMessage;
                                            if (ch2.dispUnit.equals("")) {
                                                ch2.dispUnit = readMessage;
                                            }
                                            ch2.chkUnit = readMessage;
                                        } else if (msg.obj.toString().startsWith("@>M:")) {

                                            // For new settings channel 2 takes the range as
                                            // channel 1 does, and its trigger is set to a
                                            // hundredth of it: 500 gives 5.0. For stored settings
                                            // this line changes nothing.
                                            Float fValue = Float.parseFloat(readMessage);
                                            if (newSetting_f) {
                                                ch2.natRange = fValue;
                                                ch2.dispRange = ch2.natRange;
                                                ch2.checkRange = ch2.natRange;
                                                ch2.dispScale = ch2.natRange;
                                                ch2.convertRange();
                                                ch2.trigger = fValue / 100.0f;
                                            }
                                        } else if (msg.obj.toString().startsWith("@>I:")) {
                                            ch2.direction = Integer.parseInt(readMessage);

                                        } else if (msg.obj.toString().startsWith("@>0:")) {
                                            Long lValue = Long.parseLong(readMessage);
                                            ch2.rawZero = lValue;
                                        } else if (msg.obj.toString().startsWith("@>1:")) {
                                            Long lValue = Long.parseLong(readMessage);
                                            ch2.rawFull = lValue;
                                        } else if (msg.obj.toString().startsWith("@>2:")) {
                                            Long lValue = Long.parseLong(readMessage);
                                            ch2.rawNZero = lValue;
                                        } else if (msg.obj.toString().startsWith("@>3:")) {
                                            Long lValue = Long.parseLong(readMessage);
                                            ch2.rawNFull = lValue;
                                        } else if (msg.obj.toString().startsWith("@>4:")) {
                                            Long lValue = Long.parseLong(readMessage);
                                            ch2.raw0mv1 = lValue;
                                        } else if (msg.obj.toString().startsWith("@>5:")) {
                                            Float fValue = Float.parseFloat(readMessage);
                                            ch2.maxmv1 = fValue;
                                        } else if (msg.obj.toString().startsWith("@>6:")) {
                                            Float fValue = Float.parseFloat(readMessage);
                                            ch2.grad1 = fValue;
                                        } else if (msg.obj.toString().startsWith("@>E:")) {
                                            Float fValue = Float.parseFloat(readMessage);
                                            ch2.tareZero = fValue;
                                        } else if (msg.obj.toString().startsWith("@>C:")) {
                                            ch2.calUnit = readMessage;
                                            ch2.chkUnit = readMessage;
                                            ch2.convertCalib();
                                            ch2.convertCheck();
                                        } else if (msg.obj.toString().startsWith("@>N:")) {
                                            Float fValue = Float.parseFloat(readMessage);
                                            ch2.calNominal = fValue;
                                        } else if (msg.obj.toString().startsWith("@>L:")) {
                                            Float fValue = Float.parseFloat(readMessage);
                                            ch2.holdZ1 = fValue;
                                        } else if (msg.obj.toString().startsWith("@>V:")) {
                                            if (readMessage.equals("64")) {
                                                ch2.volt1 = MainActivity.volt;
                                            } else if (readMessage.equals("128")) {
                                                ch2.volt1 = MainActivity.volt * 2.0f;
                                            }
                                        } else if (msg.obj.toString().startsWith("@|D:")) {
                                            // Calibration and setting dates are stored as received
                                            // text.
                                            _tmpSettings.calDate = readMessage;
                                        } else if (msg.obj.toString().startsWith("@|K:")) {
                                            _tmpSettings.setDate = readMessage;
                                        } else if (msg.obj.toString().startsWith("@|S:")) {
                                            int iVal = Integer.parseInt(readMessage);
                                            // Off time in milliseconds, the unit ok_save sends on
                                            // the older link.
                                            _tmpSettings.offTime = iVal;
                                        } else if (msg.obj.toString().startsWith("#<U:")) {
                                            ch1.dispUnit = readMessage;
                                        } else if (msg.obj.toString().startsWith("#>U:")) {
                                            ch2.dispUnit = readMessage;
                                        } else if (msg.obj.toString().startsWith("#|H:")) {
                                            // #|H:, #|L: and #|T: carry one channel's values and
                                            // go to the channel currently selected.
                                            Float fValue = Float.parseFloat(readMessage);
                                            if (_tmpSettings.ch2Selected) {
                                                ch2.upper = fValue;
                                            } else {
                                                ch1.upper = fValue;
                                            }
                                        } else if (msg.obj.toString().startsWith("#|L:")) {
                                            Float fValue = Float.parseFloat(readMessage);
                                            if (_tmpSettings.ch2Selected) {
                                                ch2.lower = fValue;
                                            } else {
                                                ch1.lower = fValue;
                                            }
                                        } else if (msg.obj.toString().startsWith("#<E:")) {
                                            Float fValue = Float.parseFloat(readMessage);
                                            ch1.tareZero = fValue;
                                        } else if (msg.obj.toString().startsWith("#>E:")) {
                                            Float fValue = Float.parseFloat(readMessage);
                                            ch2.tareZero = fValue;
                                        } else if (msg.obj.toString().startsWith("#|T:")) {
                                            Float fValue = Float.parseFloat(readMessage);
                                            if (_tmpSettings.ch2Selected) {
                                                ch2.trigger = fValue;
                                            } else {
                                                ch1.trigger = fValue;
                                            }
                                        } else if (msg.obj.toString().startsWith("#|M:")) {
                                            // Turns the mode number into a name, the inverse of
                                            // the mapping in ok_save; any number other than 1 to 3
                                            // gives Continuous.
                                            switch (Integer.parseInt(readMessage)) {
                                                case 1:
                                                    _tmpSettings.mode = "Single Peak";
                                                    break;
                                                case 2:
                                                    _tmpSettings.mode = "Double Peaks";
                                                    break;
                                                case 3:
                                                    _tmpSettings.mode = "Multiple Peaks";
                                                    break;
                                                default:
                                                    _tmpSettings.mode = "Continuous";
                                                    break;
                                            }
                                        }
                                    }
                                }
                            } else if (readMessage.startsWith("*")) {
                                // A line starting with * restarts the parameter list.
                                MainActivity.isParametersFinished_f = false;
                            } else if (readMessage.startsWith("<") || readMessage.startsWith(">")) {
                                // The first '<' or '>' line after the list ends the read. The flag
                                // is set so that later lines of that kind are ignored here, and
                                // the values are converted and the controls unlocked.
                                if (!MainActivity.isParametersFinished_f) {
                                    MainActivity.isParametersFinished_f = true;
                                    activity.convert();
                                    activity.toggleProgressBar(false);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A parse error or a missing value drops only this line; it is logged and
                        // parsing goes on with the next message.
                        Log.d("sHandler", e.toString());
                    }
                }
            }
        }
    }

    @Override
    public void toggleProgressBar(boolean activateProgressBar) {
        // Runs on the UI thread. Showing the indicator disables the controls and starts the
        // timeout, and hiding it enables them and cancels the timeout. removeCallbacks drops every
        // pending post of the runnable, so repeated shows leave no timeout behind once hidden.
        this.runOnUiThread(() -> {
            enableSettings(!activateProgressBar);
            ProgressBar indicator = findViewById(R.id.indeterminateBar);
            if (activateProgressBar) {
                indicator.setVisibility(View.VISIBLE);
                // The timeout acts only while this is true, so a hide that runs first makes it do
                // nothing.
                isProgressBarTimerRunning = true;
                progressBarTimerHandler.postDelayed(progressBarTimerFinished, PROGRESSBAR_TIMER_DURATION);
            } else {
                progressBarTimerHandler.removeCallbacks(progressBarTimerFinished);
                isProgressBarTimerRunning = false;
                indicator.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so the timeout runs on that
     * thread's looper.
     */
    Handler progressBarTimerHandler = new Handler();


    /**
     * If loading is still marked as running after 10 s, the indicator is hidden, the controls
     * re-enabled and a could-not-load toast shown.
     */
    private final Runnable progressBarTimerFinished = new Runnable() {
        @Override
        public void run() {
            if (isProgressBarTimerRunning) {
                toggleProgressBar(false);
                MainActivity.Instance.showCustomToast(R.string.msg_couldnt_load_data);
            }
        }
    };

}
