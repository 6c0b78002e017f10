/*
 * Edits the advanced measurement settings passed in the launching intent's extras. The settings
 * are a stop/trigger mode chosen from a spinner, one stop value whose meaning and unit depend on
 * that mode, a forward flag and a send-to Bluetooth device. readIntent copies the extras into
 * fields, and showTmpSettings redraws the widgets from those fields. Each edit (spinner choice,
 * value editor result, device picker result) updates the fields before the next redraw. OK packs
 * the fields into a result intent, and Clear reloads the original extras. Stop values are stored
 * in raw units and multiplied by a conversion factor only for display and editing.
 */
package eu.pelnerix.smartloadcell.activities;

import android.Manifest.permission;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import eu.pelnerix.smartloadcell.R;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * The activity is its own spinner listener; onItemSelected turns the chosen spinner text into
 * stopTriggerMode.
 */
public class SetupActivityAdvanced extends AppCompatActivity implements  AdapterView.OnItemSelectedListener {
    Bundle extras;
    private String mode;
    /**
     * Mode 0 to 3, also used directly as the spinner position. Each value-related branch picks its
     * field, factor and unit by it: 2 uses stopOn in seconds, 3 the displacement fields, and 0 and
     * 1 use trigger or stopOnTrigger with dispConv.
     */
    private int stopTriggerMode;
    private Float stopOn;
    /**
     * Raw displacement stop value, shown and edited as stopOnDisplacement * displacementDispConv;
     * these three displacement fields keep their defaults unless the extras report a displacement
     * cell.
     */
    private Float stopOnDisplacement = (float) 0;
    private Float displacementDispConv = (float) 0;
    private String displacementUnit = "mm";
    private boolean displacementCell;
    private Float stopOnTrigger;
    /**
     * Factor from raw values to dispUnit, applied to trigger and stopOnTrigger for display and
     * editing.
     */
    private Float dispConv;
    private String dispUnit;
    private Float trigger;
    /**
     * Last spinner text handled; it starts empty so the first selection is always processed, and a
     * repeat of the same text is ignored.
     */
    private String _lastMode = "";
    /**
     * Gate for onItemSelected; while it is false, a selection event only sets it back to true.
     */
    private boolean bSpinEnabAV01 = false;
    private boolean sendtoShown = false;
    private Spinner _spinnerAV01;
    /**
     * Boxed forward flag, toggled by tapping tvSendto and returned under sendto.
     */
    private Boolean sendTo;
    private String sendto_address;
    private String sendto_name;
    private boolean connectedToAnotherDev_f = false;
    NumberFormat formatter = NumberFormat.getInstance(Locale.US); // for decimal point .

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setupadvanced);

        // The gate is lowered while the adapter and listener are attached and raised afterwards;
        // the extras are read last so onResume finds the fields filled.
        bSpinEnabAV01 = false;
        _spinnerAV01 = (Spinner) findViewById(R.id.spinnerAV01);
        // Initial adapter only; showTmpSettings replaces it with one that greys out modes that are
        // not available.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.stopTrigger_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        _spinnerAV01.setAdapter(adapter);
        _spinnerAV01.setOnItemSelectedListener(this);
        bSpinEnabAV01 = true;

        extras = getIntent().getExtras();
        readIntent(extras);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Listeners are attached again on every resume, replacing the earlier ones on the same
        // views.
        TextView textViewAV00 = (TextView) findViewById(R.id.textViewAV00);
        TextView tvSendto = (TextView) findViewById(R.id.tvSendto);
        TextView textViewAV02 = (TextView) findViewById(R.id.textViewAV02);
        Button buttonOK = (Button) findViewById(R.id.buttonAOK);
        Button buttonClear = (Button) findViewById(R.id.buttonAClr);

        tvSendto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and its icon flip together; forward_on marks forwarding as set.
                if (sendTo) {
                    sendTo = false;
                    tvSendto.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.forward, 0);
                } else {
                    sendTo = true;
                    tvSendto.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.forward_on, 0);
                }
            }
        });

        textViewAV00.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Picking a device needs an enabled adapter; if there is none or it is off, the
                // system enable dialog opens instead and the user has to tap again.
                final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter mBluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;

                if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                    // let user enable bluetooth
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, MainActivity.REQUEST_ENABLE_BT);
                } else {
                    // This runs before both the permission request and the picker, so it happens
                    // even if the picker is later cancelled.
                    MainActivity.Instance.cancelConnection2();

                    // From Android 12, BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime
                    // permissions; if either is missing, permissionsLauncher asks for both and
                    // opens the picker itself once they are granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // Check if both permissions are already there
                        if (ContextCompat.checkSelfPermission(SetupActivityAdvanced.this, permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(SetupActivityAdvanced.this, permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                            // Request permission if not granted
                            permissionsLauncher.launch(BT_PERMISSIONS);
                        } else {
                            Intent serverIntent = new Intent(SetupActivityAdvanced.this, ConnectActivity.class);
                            // requestCode tells ConnectActivity which request it serves; the
                            // chosen device comes back through getConnectActivityResult.
                            serverIntent.putExtra("requestCode", MainActivity.REQUEST_BT_SPP2);

                            getConnectActivityResult.launch(serverIntent);
                        }
                    } else {
                        Intent serverIntent = new Intent(SetupActivityAdvanced.this, ConnectActivity.class);
                        serverIntent.putExtra("requestCode", MainActivity.REQUEST_BT_SPP2);

                        getConnectActivityResult.launch(serverIntent);
                    }
                }
            }
        });

        textViewAV02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing needs the setup extras. The editor receives the value already converted
                // to display units by itemValue, and its reply returns to onActivityResult as
                // CHANGE_SETUP.
                if (extras != null) {
                    Intent intent = new Intent(SetupActivityAdvanced.this, itemfActivity.class);
                    intent.putExtra("itemName", getResources().getString(R.string.setup_stopOn));
                    intent.putExtra("itemValue", itemValue());
                    intent.putExtra("itemUnit", itemUnit());
                    startActivityForResult(intent, MainActivity.CHANGE_SETUP);
                }
            }
        });

        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result carries the edited fields under the same keys that readIntent reads;
                // mode, displacementcell, displacementdispconv and displacementunit are not sent
                // back. finish sits in finally, so the screen closes even if building the result
                // throws, and the caller then gets no RESULT_OK.
                try {
                    Intent intent = new Intent();
                    intent.putExtra("address", sendto_address);
                    intent.putExtra("name", sendto_name);

                    intent.putExtra("sendto", sendTo);
                    intent.putExtra("triggermode", stopTriggerMode);
                    intent.putExtra("stopon", stopOn);
                    intent.putExtra("stopontrigger", stopOnTrigger);
                    intent.putExtra("stopondisplacement", stopOnDisplacement);
                    intent.putExtra("dispconv", dispConv);
                    intent.putExtra("unit", dispUnit);
                    intent.putExtra("trigger", trigger);
                    setResult(RESULT_OK, intent);
                } catch (Exception e) {
                    Log.e("SetupActivityAdvanced", "onClick: " + e.toString());
                } finally {
                    finish();
                }
            }
        });

        buttonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discards all edits by reloading every field from the original extras, then
                // redraws.
                readIntent(extras);
                showTmpSettings();
            }
        });

        // Without setup extras the fields were never loaded, so nothing is drawn from them.
        if (extras != null ) {
            showTmpSettings();
            enableSettings();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both MainActivity.Instance and its ctTh are null-checked, since either may be absent
        // when this screen is destroyed.
        if (MainActivity.Instance != null && MainActivity.Instance.ctTh != null) {
            MainActivity.Instance.ctTh.passBack();
        }

        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only clears connectedToAnotherDev_f; the key event is still passed on to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && connectedToAnotherDev_f) {
            connectedToAnotherDev_f = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;

        TextView textViewAV00 = (TextView) findViewById(R.id.textViewAV00);

        switch (requestCode) {
            // Handled the same way as getConnectActivityResult. A non-empty address connects
            // through goConnected2 and is kept only when extras exist; its label is redrawn by
            // showTmpSettings in the onResume that follows. An empty or missing address clears the
            // target and shows none at once.
            case MainActivity.REQUEST_BT_SPP2:
                if (Activity.RESULT_OK == resultCode) {
                    String address = data.getStringExtra("result");
                    String name = data.getStringExtra("name");
                    if ( address != null && address.length() > 0 ) {
                        BluetoothDevice device = mBluetoothAdapter != null ? mBluetoothAdapter.getRemoteDevice(address) : null;
                        if (device != null) {
                            MainActivity.Instance.goConnected2(device, MainActivity.Instance.handlr);
                            if ( extras != null ) {
                                sendto_name = name;
                                sendto_address = address;
                            }
                        }
                    } else {
                        sendto_name = "";
                        sendto_address = "";
                        String none = getResources().getString(R.string.val_none);
                        textViewAV00.setText(none);
                    }
                }
                break;
            // The editor returns text, which is parsed and divided by the same factor itemValue
            // multiplied by. Example in mode 1 with dispConv 0.05: entering 12 stores
            // stopOnTrigger 240. Modes 0 and 1 both write stopOnTrigger.
            case MainActivity.CHANGE_SETUP: // item single value
                if (Activity.RESULT_OK == resultCode) {
                    try {
                        String itemName = data.getStringExtra("itemName");
                        String itemValue = data.getStringExtra("itemValue");

                        if ( extras != null ) {
                            if (itemName.equals(getResources().getString(R.string.setup_stopOn))) {
                                Float fltVal = Float.parseFloat(itemValue);
                                if ( stopTriggerMode == 2 ) {
                                    stopOn = fltVal;
                                } else if ( stopTriggerMode == 3 ) {
                                    stopOnDisplacement = fltVal / displacementDispConv;
                                } else {
                                    stopOnTrigger = fltVal / dispConv;
                                }
                            }
                            showTmpSettings();
                        }
                    } catch (Exception e) {
                        // Text that does not parse as a float, a missing item name or missing data
                        // ends here, and every setting stays unchanged.
                        dummyCatch();
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * The two runtime permissions the device picker needs from Android 12, requested together.
     */
    private String[] BT_PERMISSIONS = new String[]{
            permission.BLUETOOTH_SCAN, permission.BLUETOOTH_CONNECT
    };

    /**
     * Registered in a field initializer, so registration happens before the activity starts, as
     * the AndroidX result API requires.
     */
    ActivityResultLauncher<Intent> getConnectActivityResult  = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (Activity.RESULT_OK == result.getResultCode()) {

            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();

            TextView textViewAV00 = (TextView) findViewById(R.id.textViewAV00);
            if (Activity.RESULT_OK == result.getResultCode()) {
                String address = result.getData().getStringExtra("result");
                String name = result.getData().getStringExtra("name");
                // A non-empty address connects and is kept for the result when extras exist;
                // otherwise the target is cleared and the label shows none.
                if ( address != null && address.length() > 0 ) {
                    BluetoothDevice device = mBluetoothAdapter != null ? mBluetoothAdapter.getRemoteDevice(address) : null;
                    if (device != null) {
                        MainActivity.Instance.goConnected2(device, MainActivity.Instance.handlr);
                        if ( extras != null ) {
                            sendto_name = name;
                            sendto_address = address;
                        }
                    }
                } else {
                    sendto_name = "";
                    sendto_address = "";

                    String none = getResources().getString(R.string.val_none);
                    textViewAV00.setText(none);
                }
            }
        }
    });

    /**
     * The picker opens only when both permissions are granted; a partial grant counts as a refusal
     * and shows a toast.
     */
    ActivityResultLauncher<String[]> permissionsLauncher  =registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
            result -> {
                if(Boolean.TRUE.equals(result.get(permission.BLUETOOTH_SCAN))
                        && Boolean.TRUE.equals(result.get(permission.BLUETOOTH_CONNECT))){
                    Intent intent = new Intent(this, ConnectActivity.class);
                    intent.putExtra("requestCode", MainActivity.REQUEST_BT_SPP2);
                    getConnectActivityResult.launch(intent);
                }else{
                    MainActivity.Instance.showCustomToast(R.string.msg_need_bt_permission);
                }
            });

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        Button buttonOK = (Button) findViewById(R.id.buttonAOK);

        // Any repeat callback with the same text, such as the one that can follow
        // showTmpSettings's own setSelection, fails the _lastMode check and only moves focus to
        // OK.
        if (parent.equals(_spinnerAV01)) {
            if (bSpinEnabAV01) {
                String newItem = parent.getItemAtPosition(pos).toString();
                if (!newItem.equals(_lastMode)) {
                    _lastMode = newItem;

                    // The text is matched against string resources, and unknown text falls back to
                    // mode 0. Without extras the mode is left alone but the screen is still
                    // redrawn.
                    if ( extras != null ) {
                        if ( newItem.equals(getResources().getString(R.string.as_same))) {
                            stopTriggerMode = 0;
                        } else if ( newItem.equals(getResources().getString(R.string.as_diff))) {
                            stopTriggerMode = 1;
                        } else if ( newItem.equals(getResources().getString(R.string.as_timout))) {
                            stopTriggerMode = 2;
                        } else if ( newItem.equals(getResources().getString(R.string.as_displacement))) {
                            stopTriggerMode = 3;
                        } else {
                            stopTriggerMode = 0;
                        }
                    }

                    showTmpSettings();
                }
                buttonOK.requestFocus();
            } else {
                bSpinEnabAV01 = true;
            }
        }
    }

    /**
     * Mode 0 leaves the value field disabled, matching showTmpSettings, where it shows the trigger
     * level read-only.
     */
    private void enableSettings() {
        Spinner spinner = (Spinner) findViewById(R.id.spinnerAV01);
        spinner.setEnabled(true);

        TextView textViewAV00 = (TextView) findViewById(R.id.textViewAV00);
        textViewAV00.setEnabled(true);

        TextView textViewAV02 = (TextView) findViewById(R.id.textViewAV02);
        textViewAV02.setEnabled(stopTriggerMode != 0);

        TextView tvSendto = (TextView) findViewById(R.id.tvSendto);
        tvSendto.setEnabled(true);

        Button buttonOK = (Button) findViewById(R.id.buttonAOK);
        buttonOK.setEnabled(true);

        Button buttonClear = (Button) findViewById(R.id.buttonAClr);
        buttonClear.setEnabled(true);
    }

    /**
     * Converts the stored raw stop value to the value the user edits: mode 2 is seconds as stored,
     * mode 3 is the displacement times displacementDispConv, and modes 0 and 1 are stopOnTrigger
     * times dispConv. Example: stopOnTrigger 200 with dispConv 0.05 gives 10.
     */
    float itemValue() {
        float retVal;

        if ( stopTriggerMode == 2 ) {
            retVal = stopOn;
        } else if ( stopTriggerMode == 3 ) {
            retVal = stopOnDisplacement * displacementDispConv;
        } else {
            retVal = stopOnTrigger * dispConv;
        }
        return retVal;
    }

    /**
     * Unit matching itemValue and the unit label set in showTmpSettings.
     */
    String itemUnit() {
        String retVal;

        if ( stopTriggerMode == 2 ) {
            retVal = getResources().getString(R.string.setup_sec);
        } else if ( stopTriggerMode == 3 ) {
            retVal = displacementUnit;
        } else {
            retVal = dispUnit;
        }
        return retVal;
    }

    /**
     * Redraws the widgets from the current fields; called from onResume, Clear, a new spinner mode
     * and an edited value.
     */
    private void showTmpSettings() {

        TextView tvSendto = (TextView) findViewById(R.id.tvSendto);

        if (sendTo) {
            tvSendto.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.forward_on, 0);
        } else {
            tvSendto.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.forward, 0);
        }
        TextView textViewAV00 = (TextView) findViewById(R.id.textViewAV00);
        // The device name is preferred over the address; with neither, none is shown.
        if (extras != null) {
            if (sendto_address != null && sendto_address.length() > 0) {
                if ( sendto_name != null && sendto_name.length() > 0 ) {
                    textViewAV00.setText(sendto_name);
                    sendtoShown = true;
                } else {
                    textViewAV00.setText(sendto_address);
                    sendtoShown = true;
                }
            } else {
                String none = getResources().getString(R.string.val_none);
                textViewAV00.setText(none);
            }
        }
        // sendtoShown never goes back to false, so once a device has been shown, this fallback no
        // longer forces none.
        if ( !sendtoShown ) {
            String none = getResources().getString(R.string.val_none);
            textViewAV00.setText(none);
        }

        Spinner spinner = (Spinner) findViewById(R.id.spinnerAV01);
        String[] arr = getResources().getStringArray(R.array.stopTrigger_array);

        // A new adapter is built on each redraw so that isEnabled and the grey text follow
        // itemEnabled for the current mode and cell; disabled entries cannot be picked from the
        // dropdown.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, arr) {
            @Override
            public boolean isEnabled(int position) {
                return itemEnabled(position);
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView;

                if (!itemEnabled(position)) {
                    mTextView.setTextColor(Color.GRAY);
                } else {
                    mTextView.setTextColor(Color.BLACK);
                }

                return mView;
            }
        };

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // Out-of-range modes select position 0 for display only; stopTriggerMode itself is not
        // changed.
        switch (stopTriggerMode) {
            case 0:
                spinner.setSelection(0);
                break;
            case 1:
                spinner.setSelection(1);
                break;
            case 2:
                spinner.setSelection(2);
                break;
            case 3:
                spinner.setSelection(3);
                break;
            default:
                spinner.setSelection(0);
                break;
        }

        TextView textViewAU02 = (TextView) findViewById(R.id.textViewAU02);
        if ( stopTriggerMode == 2 ) {
            textViewAU02.setText(getResources().getString(R.string.setup_sec));
        } else if ( stopTriggerMode == 3 ) {
            textViewAU02.setText(displacementUnit);
        } else {
            textViewAU02.setText(dispUnit);
        }

        // Mode 0 shows the trigger level times dispConv read-only; the other modes show the
        // editable stop value in the unit set just above.
        TextView textViewAV02 = (TextView) findViewById(R.id.textViewAV02);
        textViewAV02.setEnabled(true);
        if (stopTriggerMode == 0) {
            Float floatValue = trigger * dispConv;
            textViewAV02.setText(formatter.format(floatValue));
            textViewAV02.setEnabled(false);
        } else if (stopTriggerMode == 1) {
            Float floatValue = stopOnTrigger * dispConv;
            textViewAV02.setText(formatter.format(floatValue));
        } else if (stopTriggerMode == 2) {
            Float floatValue = stopOn;
            textViewAV02.setText(formatter.format(floatValue));
        } else {
            Float floatValue = stopOnDisplacement * displacementDispConv;
            textViewAV02.setText(formatter.format(floatValue));
        }
    }

    /**
     * Nothing to update; the previous mode stays.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Positions match the spinner entries, and positions 0 and 1 are always selectable.
     */
    boolean itemEnabled (int item) {
        if (item == 2) {           // only in Continuous mode
            return mode.equals("Continuous");
        } else if (item == 3) {    // only with displacement cell
            return displacementCell;
        } else {
            return true;
        }
    }

    /**
     * Missing keys give Bundle defaults (0 for numbers, false for flags, null for strings), so an
     * absent triggermode means mode 0. The displacement trio is read only with a displacement
     * cell; otherwise it keeps its earlier values, initially 0 and mm.
     */
    void readIntent(Bundle extras) {
        if (extras != null) {
            sendto_address = extras.getString("address");
            sendto_name = extras.getString("name");
            sendTo = extras.getBoolean("sendto", false);
            mode = extras.getString("mode");
            stopTriggerMode = extras.getInt("triggermode");
            stopOn = extras.getFloat("stopon");
            stopOnTrigger = extras.getFloat("stopontrigger");
            displacementCell = extras.getBoolean("displacementcell");
            if ( displacementCell ) {
                stopOnDisplacement = extras.getFloat("stopondisplacement");
                displacementDispConv = extras.getFloat("displacementdispconv");
                displacementUnit = extras.getString("displacementunit");
            }
            dispConv = extras.getFloat("dispconv");
            dispUnit = extras.getString("unit");
            trigger = extras.getFloat("trigger");
        }
    }

    private void dummyCatch() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_setup, menu);
        return true;
    }

}
