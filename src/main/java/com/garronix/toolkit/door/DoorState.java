package com.garronix.toolkit.door;

/**
 * Per-door status, bound to one MAC address.
 */
public class DoorState {
    private final String mac;
    private int rssi;

    public DoorState(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    @Override
    public String toString() {
        return "DoorState{mac='" + mac + "', rssi=" + rssi + '}';
    }
}
