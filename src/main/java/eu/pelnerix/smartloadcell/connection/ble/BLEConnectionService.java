/*
 * Manages one BLE GATT connection to the load cell and turns its notifications into Handler
 * messages. connect() opens the link. On connection, the callback starts service discovery and
 * creates a BLEMessageHandler on a background HandlerThread. Once the expected service is found,
 * notifications on RX_CHAR, CH1_CHAR and CH2_CHAR are enabled one at a time, with each successful
 * descriptor write triggering the next. Text from RX_CHAR is reassembled into lines using
 * MainActivity.q as carry-over under the getO() lock, while channel bytes are posted as raw
 * measurement messages. Outgoing commands are written as UTF-8 to WRITE_CHAR, either directly or
 * after mapping a legacy command through BLEMessageMapperService.
 */
package eu.pelnerix.smartloadcell.connection.ble;

import static eu.pelnerix.smartloadcell.connection.ble.BLEUuids.CH1_CHAR;
import static eu.pelnerix.smartloadcell.connection.ble.BLEUuids.CH2_CHAR;
import static eu.pelnerix.smartloadcell.connection.ble.BLEUuids.RX_CHAR;
import static eu.pelnerix.smartloadcell.connection.ble.BLEUuids.SERVICE_UUID;
import static eu.pelnerix.smartloadcell.connection.ble.BLEUuids.WRITE_CHAR;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.HandlerThread;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import eu.pelnerix.smartloadcell.activities.MainActivity;
import eu.pelnerix.smartloadcell.utils.CellSettings;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BLEConnectionService {
    /**
     * Index into characteristicsUuids of the next characteristic to subscribe; it is reset to 0 on
     * each connection.
     */
    int characteristicsCounter = 0;
    /**
     * A single thread runs the subscriptions in order and apart from the GATT callbacks, so a
     * callback returns before the 500 ms sleep in enableCharacteristicNotifications.
     */
    private final ExecutorService charSubscribeExecutor = Executors.newSingleThreadExecutor();
    Runnable charSubscribeRunnable = this::subscribeToCharacteristics;
    static final String TAG = "BLEConnectionService";
    private Activity activity;
    private CellSettings cellSetting;
    private BLEMessageHandler messageHandler;
    private final BLEMessageMapperService messageMapper;
    /**
     * The order of this list is the subscription order: RX_CHAR first, then CH1_CHAR, then
     * CH2_CHAR.
     */
    public static List<UUID> characteristicsUuids = Arrays.asList(new UUID[]{RX_CHAR, CH1_CHAR, CH2_CHAR});

    static final int MTU_SIZE = 244;
    BluetoothGatt bluetoothGatt;
    private final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {

        @SuppressLint("MissingPermission")
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            // On Android 12 and later, BLUETOOTH_CONNECT must be granted; without it the connected
            // state is ignored and neither discovery nor handler setup happens.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ActivityCompat.checkSelfPermission(MainActivity.Instance, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                    characteristicsCounter = 0;
                    gatt.discoverServices();
                    MainActivity.Instance.isBleConnected = true;
                    MainActivity.Instance.mBluetoothGatt1 = gatt;
                    // Clears the text carry-over queue so that a fragment left from an earlier
                    // link is not joined to the first new line.
                    MainActivity.q.clear();
                    initMessageHandler();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Nulling the GATT lets connect() open a new link, since connect() returns early
                // while bluetoothGatt is set.
                bluetoothGatt.close();
                bluetoothGatt = null;
                MainActivity.Instance.isBleConnected = false;
                // the handler only exists if the connection was established before
                if (handlerThread != null) {
                    // quitSafely lets messages that are already due be handled before the looper
                    // stops.
                    handlerThread.quitSafely();
                }
                if (messageHandler != null) {
                    messageHandler.tearDown();
                    messageHandler = null;
                }
            }
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S || ActivityCompat.checkSelfPermission(MainActivity.Instance, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                    // Requests a 244-byte MTU first; subscriptions start only if the discovered
                    // services include SERVICE_UUID.
                    gatt.requestMtu(MTU_SIZE);
                    for (BluetoothGattService service : gatt.getServices()) {
                        if (service.getUuid().equals(SERVICE_UUID)) {
                            // Subscribes RX_CHAR first; each later step is started from
                            // onDescriptorWrite.
                            charSubscribeExecutor.execute(charSubscribeRunnable);
                        }
                    }
                }
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }
        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            if (characteristic.getUuid().equals(RX_CHAR)) {

                // Reads the value as text from offset 0 and strips CR, so only LF separates lines
                // in processRawMessage.
                String message = characteristic.getStringValue(0);
                message = message.replaceAll("\\r", "");
                processRawMessage(message, MainActivity.q, MainActivity.getO());
            } else if (characteristic.getUuid().equals(CH1_CHAR) || characteristic.getUuid().equals(CH2_CHAR)) {
                byte[] rawMeasurement = characteristic.getValue();
                // The flag becomes arg1 of the posted message: 1 for CH1_CHAR and 2 for CH2_CHAR.
                processMeasurementData(rawMeasurement, characteristic.getUuid().equals(BLEUuids.CH1_CHAR));
            }
        }
        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Each successful descriptor write subscribes the next characteristic, and after
                // the third, subscribeToCharacteristics does nothing, which ends the chain. A
                // failed write is not followed by any further subscription.
                charSubscribeExecutor.execute(charSubscribeRunnable);
                Log.i("BLEConnectionService", "onDescriptorWrite");
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Write results are only logged.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i("BLEConnectionService", "asd");
            } else if (status == BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH) {
                Log.e("BLEConnectionService", "fck");
            } else {
                Log.e("BLEConnectionService", "fck");
            }
        }
    };
    private HandlerThread handlerThread;

    public BLEConnectionService(Activity activity, CellSettings cellSetting) {
        this.activity = activity;
        this.cellSetting = cellSetting;
        messageMapper = BLEMessageMapperService.getInstance();
    }

    @SuppressLint("MissingPermission")
    public void connect(BluetoothDevice bluetoothDevice) {
        // Only one GATT link exists at a time; a call while connected or connecting is ignored.
        if (bluetoothGatt != null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ActivityCompat.checkSelfPermission(MainActivity.Instance, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
            // From API 23 on, the LE transport is requested explicitly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                bluetoothGatt = bluetoothDevice.connectGatt(MainActivity.Instance, false, bluetoothGattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                bluetoothGatt = bluetoothDevice.connectGatt(MainActivity.Instance, false, bluetoothGattCallback);
            }
        }
    }
    @SuppressLint("MissingPermission")
    public void disconnect() {
        // Without BLUETOOTH_CONNECT on Android 12 and later, nothing is done.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S
                && ActivityCompat.checkSelfPermission(MainActivity.Instance, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (bluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // This only requests the disconnect; closing the GATT and tearing down the handler happen
        // when the callback reports STATE_DISCONNECTED.
        bluetoothGatt.disconnect();
    }
    public void legacySensorMessage(String msg) {
        // Translates a legacy command string into its BLE form through the shared mapper before
        // writing it.
        String bleMessage = messageMapper.getBLEMessage(msg);
        sensorMessage(bleMessage);
    }

    public void sensorMessage(String msg) {
        BluetoothGattCharacteristic bytesCharacteristic = getCharacteristic(SERVICE_UUID, WRITE_CHAR);
        // Nothing is sent when there is no GATT or when the service or WRITE_CHAR is missing.
        if (bytesCharacteristic != null) {
            sendMsgInBytes(msg.getBytes(StandardCharsets.UTF_8), bytesCharacteristic);
        }
    }

    @SuppressLint("MissingPermission")
    private void sendMsgInBytes(byte[] msg, BluetoothGattCharacteristic bytesCharacteristic) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(MainActivity.Instance, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        bytesCharacteristic.setValue(msg);
        // The default write type asks for a response, and the result arrives in
        // onCharacteristicWrite.
        bytesCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        bluetoothGatt.writeCharacteristic(bytesCharacteristic);
    }

    @SuppressLint("MissingPermission")
    private void enableCharacteristicNotifications(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        // Check if characteristic is valid
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(MainActivity.Instance, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Only the three known characteristics that have at least one descriptor are subscribed.
        // An early return issues no descriptor write, so onDescriptorWrite does not fire and any
        // remaining characteristics stay unsubscribed.
        if (characteristic == null || (!characteristic.getUuid().equals(RX_CHAR) && !characteristic.getUuid().equals(CH1_CHAR) && !characteristic.getUuid().equals(CH2_CHAR)) ||
                characteristic.getDescriptors().size() == 0) {
            return;
        }
        // Get the CCC Descriptor for the characteristic
        final BluetoothGattDescriptor descriptor = characteristic.getDescriptors().get(0);
        if (descriptor != null) {
            // Enable notifications for this characteristic locally
            gatt.setCharacteristicNotification(characteristic, true);
            // Write on the CCC Descriptor for the characteristic
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // Waits 500 ms on the subscribe executor's thread before writing the descriptor. An
            // interrupt only prints its stack trace, and the write still goes ahead.
            try {Thread.sleep( 500 );}
            catch (InterruptedException e) {e.printStackTrace();}
            gatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Rebuilds lines that were split across notifications, with q carrying the unfinished tail
     * between calls. Example: "12\n3" sends "12" and keeps "3"; a following "4\n" polls "3", forms
     * "34\n" and sends "34". messageHandler must already exist, because each line is posted to it.
     */
    private void processRawMessage(String message, final Queue<String> q, final Object lock) {
        synchronized (lock) {
            String stringSum = "";
            if (!q.isEmpty()) {
                stringSum = q.poll();
            }
            stringSum = stringSum + message;
            // When the chunk does not end in LF, the text after the last LF is kept in q, and only
            // the part up to that LF is split and sent.
            if (!message.endsWith("\n")) {
                q.add(stringSum.substring(stringSum.lastIndexOf("\n") + 1));
                stringSum = stringSum.substring(0, stringSum.lastIndexOf("\n") + 1);
            }
            // split drops trailing empty strings, so a final LF adds no empty message. Each line
            // is posted as MESSAGE_READ with arg1 set to 1.
            String[] messageList = stringSum.split("\n");
            for (String msg : messageList) {
                messageHandler.obtainMessage(MainActivity.MESSAGE_READ, 1, -1, msg).sendToTarget();
            }
        }
    }

    private void processMeasurementData(byte[] rawMeasurementData, boolean isCh1) {
        // The byte array is passed as obj without any parsing; decoding is left to the handler.
        messageHandler.obtainMessage(MainActivity.MEASUREMENT_MESSAGE_READ, isCh1 ? 1:2, -1, rawMeasurementData).sendToTarget();
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(final Activity activity) {
        this.activity = activity;
        // Also updates a live message handler; a handler created later picks up the stored value
        // in initMessageHandler().
        if (messageHandler != null) {
            messageHandler.setActivity(this.activity);
        }
    }

    public CellSettings getCellSetting() {
        return cellSetting;
    }

    public void setCellSetting(final CellSettings cellSetting) {
        this.cellSetting = cellSetting;
        // Also updates a live message handler; a handler created later picks up the stored
        // settings in initMessageHandler().
        if (messageHandler != null) {
            messageHandler.setCellSetting(cellSetting);
        }
    }

    @SuppressLint("MissingPermission")
    private void subscribeToCharacteristics() {
        // Does nothing once every entry has been handled, so extra descriptor-write callbacks have
        // no effect.
        if (characteristicsCounter < characteristicsUuids.size()) {
            enableCharacteristicNotifications(bluetoothGatt, getCharacteristic(SERVICE_UUID, characteristicsUuids.get(characteristicsCounter)));
            characteristicsCounter++;
        }
    }

    private BluetoothGattCharacteristic getCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGatt gatt = this.bluetoothGatt;
        // Returns null for a null UUID, for no open GATT, or for a missing service or
        // characteristic, so callers must handle null.
        if (characteristicUuid == null) {
            Log.e(TAG, "Attempt to fetch characteristic using null characteristic UUID");
            return null;
        }
        if (serviceUuid == null) {
            Log.e(TAG, "Attempt to fetch characteristic " + characteristicUuid + " using null service UUID");
            return null;
        }
        if (gatt == null) {
            return null;
        }
        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service != null) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
            if (characteristic == null) {
                Log.d(TAG, "getCharacteristic(): Unable to obtain characteristic.");
            }
            return characteristic;
        } else {
            Log.d(TAG, "getCharacteristic(): Unable to obtain service.");
            return null;
        }
    }

    private void initMessageHandler() {
        // A new background-priority thread is created for each connection and passed to
        // BLEMessageHandler; it is quit on disconnect.
        handlerThread = new HandlerThread("BLEProcessingThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        messageHandler = new BLEMessageHandler(activity, cellSetting, handlerThread);
    }
}
