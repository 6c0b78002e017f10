package eu.pelnerix.smartloadcell.connection;

/**
 * One row of the device list: the name shown above the address.
 */
public class BTDevice {
    private final String name;
    private final String address;

    public BTDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
