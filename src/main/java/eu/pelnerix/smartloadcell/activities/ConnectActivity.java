/*
 * Shows a pick list of Bluetooth devices and returns the chosen device's address and name to the
 * caller as the activity result. onCreate fills the list with bonded devices, or with a "no
 * devices found" placeholder when there are none. It then starts two searches: classic discovery,
 * whose ACTION_FOUND broadcasts reach mReceiver, and a BLE scan through BLEScanService, whose
 * results reach leScanCallback. Both paths add only unbonded devices whose name begins with SLC,
 * drop the placeholder and skip devices already listed. A tap stops discovery and scanning, then
 * finishes with RESULT_OK unless the main activity is connected outside send mode.
 */
package eu.pelnerix.smartloadcell.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;

import eu.pelnerix.smartloadcell.R;
import eu.pelnerix.smartloadcell.connection.BTDevice;
import eu.pelnerix.smartloadcell.connection.BTDeviceAdapter;
import eu.pelnerix.smartloadcell.connection.ble.BLEScanService;

import java.util.ArrayList;
import java.util.Set;

public class ConnectActivity extends Activity {

    /**
     * Prefix compared against the upper-cased device name, so the match ignores the case of the
     * device's name.
     */
    private static String DEVICE_NAME_STARTER = "SLC";

    /**
     * Adapter behind the list view, shared by onCreate, leScanCallback and mReceiver, which all
     * add rows to it.
     */
    private BTDeviceAdapter pairedList = null;
    /**
     * Static so isConnectActivityVisible can be read without an instance; it is set at the end of
     * onCreate and cleared in onDestroy.
     */
    private static boolean _isActivityVisible;

    private BluetoothAdapter mBluetoothAdapter = null;
    private BLEScanService bleScanService;
    /**
     * True when started with REQUEST_BT_SPP2; it is passed to BTDeviceAdapter and lets a pick
     * through while MainActivity is connected.
     */
    private boolean _isSendToConnect = false;

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        // The caller may supply its own layout through the layout_list extra; that layout must
        // still contain listView1.
        int layoutId = getIntent().getIntExtra("layout_list", R.layout.activity_connect);
        setContentView(layoutId);

        // The send-to request code selects send mode. It adds the "Empty" entry and allows a pick
        // while already connected.
        if(getIntent().getIntExtra("requestCode", 0) == MainActivity.REQUEST_BT_SPP2){
            _isSendToConnect = true;
        }

        String intentString = getIntent().getStringExtra("bluetooth_devices");
        if (intentString == null) {
            intentString = "Bluetooth Devices";
        }

        setTitle(intentString);
        // Default result, so leaving with back or without picking reports cancellation.
        setResult(Activity.RESULT_CANCELED);

        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(BluetoothDevice.ACTION_FOUND);
        filter1.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter1.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered before the permission check below, so the receiver is in place even when
        // onCreate returns early.
        registerReceiver(mReceiver, filter1);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // On Android 12 and later without BLUETOOTH_SCAN, onCreate stops here, so no discovery, no
        // BLE scan and no list adapter are set up.
        if(!checkPermission(Manifest.permission.BLUETOOTH_SCAN)){
            return;
        }
        mBluetoothAdapter.startDiscovery();


        bleScanService = new BLEScanService(mBluetoothAdapter, leScanCallback);
        bleScanService.scanLeDevice(this);

        Set<BluetoothDevice> pairedDevices =
                mBluetoothAdapter.getBondedDevices();

        int intentInt = getIntent().getIntExtra("layout_text", R.layout.item_paired);

        ArrayList<BTDevice> deviceList = new ArrayList<>();
        pairedList = new BTDeviceAdapter(this, deviceList, _isSendToConnect);

        ListView pairedListView = findViewById(R.id.listView1);
        pairedListView.setAdapter(pairedList);
        pairedListView.setOnItemClickListener(mDeviceClickListener);

        // In send mode the Empty row comes first, so the placeholder, when present, is always the
        // last row.
        if(_isSendToConnect){
            pairedList.add(new BTDevice("Empty", "Select if you dont want to send datas"));
        }

        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                pairedList.add(new BTDevice(device.getName(), device.getAddress()));
            }
        } else {
            String intentNotDevicesFound = getIntent().getStringExtra("no_devices_found");
            if (intentNotDevicesFound == null) {
                intentNotDevicesFound = "No devices found";
            }
            // Placeholder row with an empty address; the callbacks and the click listener
            // recognise it by its name alone.
            pairedList.add(new BTDevice(intentNotDevicesFound, ""));
        }

        _isActivityVisible = true;
    }

    public static boolean isConnectActivityVisible() {
        return _isActivityVisible;
    }

    /**
     * Stop bluetooth discovery
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBluetoothAdapter != null) {
            if(!checkPermission(Manifest.permission.BLUETOOTH_SCAN)){
                return;
            }
            // Only classic discovery is cancelled here; the BLE scan is stopped in the click
            // listener.
            mBluetoothAdapter.cancelDiscovery();
        }
        _isActivityVisible = false;
        try {
            // Wrapped because unregistering a receiver that is not registered throws
            // IllegalArgumentException.
            this.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            Log.d("ConnectActivity", "onDestroy: " + e.getMessage());
        }
        this.finish();
    }


    /**
     * Returns the selected device to the calling activity
     */

    private final OnItemClickListener mDeviceClickListener = new OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, android.view.View view, int position,
                                long id) {
            // Without BLUETOOTH_SCAN on Android 12 and later, taps are ignored entirely.
            if(!checkPermission(Manifest.permission.BLUETOOTH_SCAN)){
                return;
            }
            // Cancel discovery because it's costly and we're about to connect
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
            // stop scanning
            if (bleScanService.isScanning()) {
                bleScanService.stopScan(ConnectActivity.this);
            }

            // Outside send mode a pick is refused while MainActivity reports a connection; a toast
            // is shown and this activity stays open, with discovery and scan already stopped.
            if (MainActivity.Instance._isConnected && !_isSendToConnect) {
                MainActivity.Instance.showCustomToast(R.string.msg_wait_until_disc);
                return;
            }

            String intentNotDevicesFound = getIntent().getStringExtra("no_devices_found");
            if (intentNotDevicesFound == null) {
                intentNotDevicesFound = "No devices found";
            }

            // Get the selected device
            BTDevice currentDevice = (BTDevice) parent.getItemAtPosition(position);

            // Tapping the placeholder row does nothing and leaves the activity open.
            if (currentDevice.getName().equals(intentNotDevicesFound)) {
                // Do nothing
            } else {
                    String selected = currentDevice.getName() + "\n" + currentDevice.getAddress();

                    // The Empty row is recognised by its name before the newline; it finishes with
                    // RESULT_OK but empty strings for both result and name.
                    if(selected.startsWith("Empty\n")){
                        Intent i = new Intent();
                        i.putExtra("result", "");
                        i.putExtra("name", "");
                        ConnectActivity.this.setResult(Activity.RESULT_OK, i);
                        ConnectActivity.this.finish();
                        return;
                    }
                    // Create the result Intent and include the MAC address
                    Intent intent = new Intent();
                    // The result extra carries the device address and the name extra carries its
                    // name.
                    intent.putExtra("result", currentDevice.getAddress());
                    intent.putExtra("name", currentDevice.getName());

                    // Set result and finish this Activity
                    ConnectActivity.this.setResult(Activity.RESULT_OK, intent);
                    ConnectActivity.this.finish();
            }
        }
    };

    /** Scan callback of the BLEScanService */
    private ScanCallback leScanCallback =
            new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    // Same test as checkPermission, written inline; on Android 12 and later
                    // without BLUETOOTH_SCAN, scan results are dropped.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (ActivityCompat.checkSelfPermission(ConnectActivity.this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }}
                    super.onScanResult(callbackType, result);


                    BluetoothDevice btDevice = result.getDevice();
                    // Bonded devices are already listed from getBondedDevices(), so only unbonded
                    // ones are added. mReceiver applies the same rule.
                    if (btDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                        String intentNotDevicesFound = getIntent().getStringExtra("no_devices_found");
                        if (intentNotDevicesFound == null) {
                            intentNotDevicesFound = "No devices found";
                        }
                        // A NullPointerException during the placeholder check is only logged; the
                        // device is still considered below.
                        try{
                            // The placeholder, if still there, is the last row (after "Empty" in
                            // send mode). It is removed before the real device is added.
                            if (!pairedList.isEmpty()) {
                                // Only the last row is tested: in send mode with no bonded devices
                                // the rows are Empty then the placeholder, so index 1 is checked.
                                BTDevice device = pairedList.getItem(pairedList.getCount() - 1);
                                if (device != null && device.getName().equals(intentNotDevicesFound)) {
                                    // remove the "no devices found" placeholder
                                    pairedList.remove(device);
                                }
                            }
                        } catch (NullPointerException e) {
                            Log.d("ConnectActivity", "equals error: " +  e.getMessage());
                        }
                        // The placeholder is removed for any unbonded device, before this name
                        // filter. isDeviceAlreadyAdded keeps one row per device when both
                        // discovery and BLE report it.
                        if (btDevice.getName() != null && checkIfDeviceNameStartsWith(btDevice.getName())) {
                            BTDevice newDevice = new BTDevice(btDevice.getName(),btDevice.getAddress());
                            if (!pairedList.isDeviceAlreadyAdded(newDevice)) {
                                pairedList.add(newDevice);
                                pairedList.notifyDataSetChanged();
                            }
                        }
                    }
                }
            };

    /**
     * The BroadcastReceiver that listens for discovered devices and
     * changes the title when discovery is finished
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // This path checks BLUETOOTH_CONNECT, which getBondState and getName need on
                // Android 12 and later.
                if(!checkPermission(Manifest.permission.BLUETOOTH_CONNECT)){
                    return;
                }
                // If it's already paired, skip it, because it's been listed
                // already
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    String intentNotDevicesFound = getIntent().getStringExtra("no_devices_found");
                    if (intentNotDevicesFound == null) {
                        intentNotDevicesFound = "No devices found";
                    }
                    try{
                        if (!pairedList.isEmpty()) {
                            BTDevice objDevice = pairedList.getItem(pairedList.getCount() - 1);
                            if (objDevice != null && objDevice.getName().equals(intentNotDevicesFound)) {
                                // remove the "no devices found" placeholder
                                pairedList.remove(objDevice);
                            }
                        }
                    } catch (NullPointerException e) {
                        Log.d("ConnectActivity", "equals error: " +  e.getMessage());
                    }
                    if (device.getName() != null && checkIfDeviceNameStartsWith(device.getName())) {
                        BTDevice newDevice = new BTDevice(device.getName(),device.getAddress());
                        if (!pairedList.isDeviceAlreadyAdded(newDevice)) {
                            pairedList.add(newDevice);
                            pairedList.notifyDataSetChanged();
                        }
                    }
                }
                // When discovery is finished, change the Activity title
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
                    .equals(action)) {
                // When classic discovery ends, the title switches to the select_device extra or
                // its English fallback.
                String intentTitle = getIntent().getStringExtra("select_device");
                if (intentTitle == null) {
                    intentTitle = "Select a device to connect";
                }
                setTitle(intentTitle);
            }
        }
    };


    /**
     * Returns true below Android 12, where these runtime permissions do not exist; otherwise
     * returns whether the permission is granted.
     */
    private boolean checkPermission(String permission) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ActivityCompat.checkSelfPermission(ConnectActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private boolean checkIfDeviceNameStartsWith(String name) {
        // For example "slc-01" becomes "SLC-01" and matches, while "MySLC" does not, because only
        // the start of the name is compared.
        String deviceName = name.toUpperCase();
        return deviceName.startsWith(DEVICE_NAME_STARTER);
    }
}
