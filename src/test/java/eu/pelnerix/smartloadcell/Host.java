package eu.pelnerix.smartloadcell;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import eu.pelnerix.smartloadcell.activities.MainActivity;
import eu.pelnerix.smartloadcell.repository.MeasurementDbMapper;
import eu.pelnerix.smartloadcell.standin.LoadCell;
import eu.pelnerix.smartloadcell.utils.CellSettings;
import eu.pelnerix.smartloadcell.utils.Channel;

/**
 * The Android Bluetooth stack's part under Robolectric (which has no radio and sends no Bluetooth
 * broadcasts), written once for the start and the tests. {@link #classicCell} / {@link #bleCell}
 * switch the adapter on, grant the permissions, turn the GPS provider on and put a stand-in
 * {@link LoadCell} at {@link #ADDRESS}: bonded with its RFCOMM socket joined to the cell, or LE-only,
 * found by the app's BLE scan, with its GATT service. While a test pumps with {@link #idleFor} /
 * {@link #until}, the host joins each link the app opens to the cell and sends ACL_CONNECTED /
 * ACL_DISCONNECTED when the link comes up or goes (the app sets its connected state only from these).
 */
public final class Host {
    public static final String ADDRESS = "00:80:25:53:4C:01", NAME = "SLC-0001";

    private static Application app;
    private static LoadCell cell;
    private static BluetoothDevice device;
    private static BluetoothSocket socket;      // SPP: the socket the app's next connect gets
    private static boolean linked;              // SPP: ACL_CONNECTED sent for that socket
    private static BluetoothGatt opened;        // BLE: a GATT connection the app opened, not yet connected
    private static final Set<ScanCallback> scanned = new HashSet<>();
    private static final List<BluetoothDevice> nearby = new ArrayList<>();   // in range, not bonded
    private static final Set<BluetoothDevice> discovered = new HashSet<>(); // ACTION_FOUND sent in this discovery
    private static LoadCell peer;               // a second bonded device, e.g. a display the app sends values to
    private static BluetoothDevice peerDevice;
    private static BluetoothSocket peerSocket;  // the peer's socket, the next RFCOMM connect's while the cell's link is up
    private static boolean peerLinked;

    private Host() {}

    /** A classic (SPP) cell, bonded: pick it in Settings, or store it, and connect. */
    public static LoadCell classicCell(Application a) { return cell(a, BluetoothDevice.DEVICE_TYPE_CLASSIC); }

    /** An LE-only cell, not bonded: the app's BLE scan finds it. */
    public static LoadCell bleCell(Application a) { return cell(a, BluetoothDevice.DEVICE_TYPE_LE); }

    private static LoadCell cell(Application a, int type) {
        app = a;
        shadowOf(a).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(a.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        if (cell != null) cell.stop();
        cell = new LoadCell(ADDRESS, NAME);
        device = adapter.getRemoteDevice(ADDRESS);     // the instance the app gets for this address too
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(NAME);
        shadow.setType(type);
        socket = null;
        opened = null;
        scanned.clear();
        nearby.clear();
        if (peer != null) peer.stop();
        peer = null;
        peerSocket = null;
        if (type == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
            shadow.setBondState(BluetoothDevice.BOND_BONDED);
            shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(device)));
            nextSocket();
        } else {
            shadow.setGattConnectionInterceptor(Host::gattOpened);
        }
        return cell;
    }

    /** Another device in range, not bonded: the app's classic discovery (type CLASSIC or DUAL) or BLE scan (LE or DUAL) finds it. */
    public static BluetoothDevice nearby(String address, String name, int type) {
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(d).setName(name);
        shadowOf(d).setType(type);
        nearby.add(d);
        return d;
    }

    /** A second classic device, bonded, with the classic cell: a link the app opens to it while the cell's link
     *  is up joins the stand-in returned, which keeps what it receives. Call before the cell's link comes up. */
    public static LoadCell peer(String address, String name) {
        peerDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(peerDevice).setName(name);
        shadowOf(peerDevice).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        shadowOf(peerDevice).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(device, peerDevice)));
        return peer = new LoadCell(address, name);
    }

    public static LoadCell cell() { return cell; }
    public static BluetoothDevice device() { return device; }

    /** Lets ms of real time pass: the cell's threads run, and so does the main looper, its clock kept in step. */
    public static void idleFor(long ms) { until(() -> false, ms); }

    /** The same, until done holds (checked after each pass over the main looper); false if ms passed first. */
    public static boolean until(BooleanSupplier done, long ms) {
        long start = System.currentTimeMillis(), last = start;
        while (true) {
            step();
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            if (done.getAsBoolean()) return true;
            if (now - start >= ms) return false;
            try { Thread.sleep(5); } catch (InterruptedException e) { return false; }
        }
    }

    /** The settings Settings holds for this cell once its dump is read (defaults kept, Continuous); change them before store(). */
    public static CellSettings settings(LoadCell c) {
        CellSettings s = new CellSettings();
        s.address = c.address;
        s.name = c.name;
        s.numberOfChannels = c.channels();
        s.maxRate = Integer.parseInt(c.get("R"));
        s.dispRate = c.rate();
        s.offTime = Integer.parseInt(c.get("S"));
        s.mode = "Continuous";
        for (int i = 0; i < c.channels(); i++) {
            Channel ch = s.channels.get(i);
            ch.cellType = c.get(i, "Y");
            ch.natUnit = ch.dispUnit = c.get(i, "U");
            ch.calUnit = ch.chkUnit = c.get(i, "C");
            ch.natRange = ch.dispRange = ch.checkRange = ch.dispScale = Float.parseFloat(c.get(i, "M"));
            ch.direction = Integer.parseInt(c.get(i, "I"));
            ch.rawZero = Long.parseLong(c.get(i, "0"));
            ch.rawFull = Long.parseLong(c.get(i, "1"));
            ch.rawNZero = Long.parseLong(c.get(i, "2"));
            ch.rawNFull = Long.parseLong(c.get(i, "3"));
            ch.tareZero = Float.parseFloat(c.get(i, "E"));
            ch.calNominal = Float.parseFloat(c.get(i, "N"));
            ch.holdZ1 = Float.parseFloat(c.get(i, "L"));
            ch.volt1 = MainActivity.volt;
            ch.convertRange();
            ch.convertCalib();
            ch.convertCheck();
        }
        return s;
    }

    /** Stores s as Settings' OK does (its settings files, the last address), then Settings closes: the main screen restarts. */
    public static void store(ActivityController<MainActivity> main, CellSettings s) {
        s.SaveSettings(s.address);
        main.get().saveNewSettings(s);
        main.get().ReFactory();
        main.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Statics that outlive a test's app: the database, the tare flag and the MainActivity flags named, reset. */
    public static void freshStatics(String... flags) throws ReflectiveOperationException {
        Field db = MeasurementDbMapper.class.getDeclaredField("INSTANCE");
        db.setAccessible(true);
        db.set(null, null);
        MainActivity.tare_f = false;
        for (String name : flags) {
            Field f = MainActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, false);
        }
    }

    /** The main screen with the cell stored as Settings' OK stores it (settings changed by edit), connected from the menu. */
    public static ActivityController<MainActivity> connect(Consumer<CellSettings> edit) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        CellSettings s = settings(cell);
        edit.accept(s);
        store(main, s);
        assertTrue(shadowOf(main.get()).clickMenuItem(R.id.action1_connect));
        assertTrue("connected", until(() -> main.get()._isConnected, 5000));
        return main;
    }

    // ---- the stack's part, done on the main thread between passes ----

    private static void step() {
        MainActivity main = MainActivity.Instance;
        if (socket != null && !linked && socket.isConnected() && main != null && main.ctTh != null) {
            linked = true;
            acl(BluetoothDevice.ACTION_ACL_CONNECTED);
            if (peer != null) nextPeerSocket();
        } else if (socket != null && linked && !socket.isConnected()) {    // the app closed it
            acl(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            nextSocket();
        }
        if (peerSocket != null && !peerLinked && peerSocket.isConnected() && main != null && main.ctTh2 != null) {
            peerLinked = true;
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, peerDevice));
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isDiscovering()) discovered.clear();
        else for (BluetoothDevice d : nearby)
            if (d.getType() != BluetoothDevice.DEVICE_TYPE_LE && discovered.add(d))
                app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        if (opened != null) {
            BluetoothGatt g = opened;
            opened = null;
            connect(g);
        }
        List<BluetoothDevice> advertising = new ArrayList<>();
        if (device != null && device.getType() == BluetoothDevice.DEVICE_TYPE_LE) advertising.add(device);
        for (BluetoothDevice d : nearby) if (d.getType() != BluetoothDevice.DEVICE_TYPE_CLASSIC) advertising.add(d);
        if (!advertising.isEmpty()) {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            for (ScanCallback cb : new ArrayList<>(shadowOf(scanner).getScanCallbacks()))
                if (scanned.add(cb)) for (BluetoothDevice d : advertising)
                    cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(d, null, -50, 0));
        }
    }

    private static void acl(String action) {
        app.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    /** Robolectric hands every RFCOMM connect one shared socket until reset: a fresh one, joined to the cell. */
    private static void nextSocket() {
        socket = join(device, cell);
        linked = false;
    }

    /** The same for the peer: the next RFCOMM connect gets a fresh socket, joined to the peer. */
    private static void nextPeerSocket() {
        peerSocket = join(peerDevice, peer);
        peerLinked = false;
    }

    private static BluetoothSocket join(BluetoothDevice d, LoadCell c) {
        ShadowBluetoothDevice.reset();
        BluetoothSocket s;
        try {
            s = d.createRfcommSocketToServiceRecord(MainActivity.SPP_UUID);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        c.serve(shadowOf(s).getOutputStreamSink(), shadowOf(s).getInputStreamFeeder());
        return s;
    }

    /** BLE: the app called connectGatt: the cell's service becomes discoverable; the host sees writes and subscriptions. */
    private static void gattOpened(BluetoothGatt g) {
        ShadowBluetoothGatt shadow = shadowOf(g);
        BluetoothGattService service = new BluetoothGattService(LoadCell.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(LoadCell.WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        for (UUID uuid : new UUID[]{LoadCell.RX, LoadCell.CH1, LoadCell.CH2}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            c.addDescriptor(new BluetoothGattDescriptor(LoadCell.CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
        }
        shadow.addDiscoverableService(service);
        BluetoothGattCallback appCallback = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override public void onConnectionStateChange(BluetoothGatt gatt, int status, int state) {
                if (state == BluetoothProfile.STATE_DISCONNECTED) cell.stop();
                appCallback.onConnectionStateChange(gatt, status, state);
                if (state == BluetoothProfile.STATE_DISCONNECTED) acl(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            }
            @Override public void onServicesDiscovered(BluetoothGatt gatt, int status) { appCallback.onServicesDiscovered(gatt, status); }
            @Override public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) { appCallback.onMtuChanged(gatt, mtu, status); }
            @Override public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) { appCallback.onReadRemoteRssi(gatt, rssi, status); }
            @Override public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
                cell.subscribe(d.getCharacteristic().getUuid(), Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE));
                appCallback.onDescriptorWrite(gatt, d, status);
            }
            @Override public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                cell.write(c.getValue());
                appCallback.onCharacteristicWrite(gatt, c, status);
            }
        });
        cell.serveBle((uuid, value) -> {        // notifications, on the cell's thread
            BluetoothGattCharacteristic c = service.getCharacteristic(uuid);
            c.setValue(value);
            try {
                appCallback.onCharacteristicChanged(g, c);
            } catch (RuntimeException e) {      // the app tore its handler down meanwhile
                e.printStackTrace();
            }
        });
        opened = g;
    }

    /** BLE: the link is up (services discoverable, the cell listening): tell the app's GATT and the app. */
    private static void connect(BluetoothGatt g) {
        shadowOf(g).notifyConnection(ADDRESS);
        acl(BluetoothDevice.ACTION_ACL_CONNECTED);
    }
}
