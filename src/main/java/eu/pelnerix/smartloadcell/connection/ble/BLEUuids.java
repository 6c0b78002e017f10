/*
 * Holds the fixed UUIDs of the sensor's GATT service and its characteristics. BLEScanService
 * filters scan results on SERVICE_UUID, and the other constants are package-private.
 */
package eu.pelnerix.smartloadcell.connection.ble;

import java.util.UUID;

public class BLEUuids {
    //BLE uuids of the sensor's service and characteristics
    static final UUID SERVICE_UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    static final UUID RX_CHAR = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    static final UUID CH1_CHAR = UUID.fromString("6E400011-B5A3-F393-E0A9-E50E24DCCA9E");
    static final UUID CH2_CHAR = UUID.fromString("6E400012-B5A3-F393-E0A9-E50E24DCCA9E");
    static final UUID WRITE_CHAR = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
}
