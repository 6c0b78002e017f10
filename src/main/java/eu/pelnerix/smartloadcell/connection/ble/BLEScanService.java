/*
 * Runs a time-limited Bluetooth LE scan that reports only devices advertising the sensor's service
 * UUID, passing them to the ScanCallback it is given. scanLeDevice toggles: a call while idle
 * starts a low-latency scan and posts a stop after SCAN_PERIOD (60 s), and a call while scanning
 * stops the scan and drops that timer. The scanning flag is shared by the timer, both stop paths
 * and isScanning. On Android 12 (API 31) and later, scanLeDevice without BLUETOOTH_SCAN permission
 * returns without starting or stopping anything.
 */
package eu.pelnerix.smartloadcell.connection.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class BLEScanService {
    //Responsible for scanning for the BLE load cell sensor.
    private static final long SCAN_PERIOD = 60000;
    private Handler handler;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner bluetoothLeScanner;
    private ScanCallback leScanCallback;
    private boolean scanning;

    public BLEScanService(BluetoothAdapter bluetoothAdapter, ScanCallback scanCallback) {
        // new Handler() binds to the looper of the constructing thread, so the stop timer runs on
        // that thread, and the service has to be built on a thread that has a looper.
        handler = new Handler();
        this.bluetoothAdapter = bluetoothAdapter;
        // The scanner is fetched once here, and every later start and stop reuses it.
        this.bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        this.leScanCallback = scanCallback;
    }

    public void scanLeDevice(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (!scanning) {
            // Stops scanning after a pre-defined scan period.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared before the permission check, so isScanning reports false
                    // after the period even when the scan could not be stopped.
                    scanning = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                            ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    bluetoothLeScanner.stopScan(leScanCallback);
                }
            }, SCAN_PERIOD);

            // Specify the service UUID you want to scan for
            List<ScanFilter> scanFilters = new ArrayList<>();
            ScanFilter filter = new ScanFilter.Builder()
                    .setServiceUuid(ParcelUuid.fromString(BLEUuids.SERVICE_UUID.toString()))
                    .build();
            scanFilters.add(filter);

            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();

            scanning = true;
            bluetoothLeScanner.startScan(scanFilters, settings, leScanCallback);
        } else {

            scanning = false;
            handler.removeCallbacksAndMessages(null);   // the pending stop timer of this scan
            bluetoothLeScanner.stopScan(leScanCallback);
        }

    }

    /**
     * Cancels the pending stop timer and clears the flag even when permission is missing. An
     * IllegalStateException from stopScan is swallowed so that the call returns normally.
     */
    public void stopScan(Context context) {
        scanning = false;
        handler.removeCallbacksAndMessages(null);
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {

                bluetoothLeScanner.stopScan(leScanCallback);
            }
        } catch (IllegalStateException ex) {

        }
    }

    public boolean isScanning() {
        return scanning;
    }
}
