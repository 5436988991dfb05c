package com.evsafen.sdk.network;

/**
 * The network facts NetworkManager keeps.
 */
public enum NetworkEnum {
    IP, DNS, SubnetMask, GateWay, NetType, SSID, BSSID, RSSI
}
