/*
 * Turns a scan result into a BeaconInfo by combining an iBeacon frame with one kind of telemetry
 * service data. An entry already stored in ShopBluetoothManager's device map for the same address
 * is reused and updated in place. As a result, identity from iBeacon advertisements and battery or
 * temperature from telemetry advertisements accumulate on one object.
 */
package com.garronix.sharp.android.modules.ble.utils;

import android.bluetooth.le.ScanResult;

import com.garronix.sharp.android.modules.ble.ShopBluetoothManager;
import com.garronix.sharp.android.modules.ble.utils.beanparse.E3214;
import com.garronix.sharp.android.modules.ble.utils.beanparse.E781;
import com.garronix.sharp.android.modules.ble.utils.beanparse.HTFrame;
import com.garronix.sharp.android.modules.ble.utils.beanparse.MinewLocationUtils;

import org.json.JSONObject;

import java.util.HashMap;

public class BeaconParseUtils {
    private static String TAG = "BeaconParseUtils";
    /**
     * Returns null when the device has no stored entry and the record is not an iBeacon, so
     * telemetry-only advertisements from unknown devices are dropped. Any exception is printed and
     * swallowed, and whatever beaconInfo holds at that point is returned.
     */
    public static BeaconInfo parseBeacon(ScanResult result, int rssi) {
        BeaconInfo beaconInfo = null;
        try
        {
            byte[] infodata = result.getScanRecord().getBytes();
            byte[] battery = result.getScanRecord().getServiceData(BLEFilter.createServiceDataUUID("3412"));
            byte[] FirmwareBatteryTemp = result.getScanRecord().getServiceData(BLEFilter.createServiceDataUUID("81e7"));
            byte[] HTDatas=result.getScanRecord().getServiceData(BLEFilter.createServiceDataUUID("ffe1"));
            byte[] MinewDatas=result.getScanRecord().getServiceData(BLEFilter.createServiceDataUUID("fff1"));

            // The stored entry is cast to BeaconInfo below. If it is another BaseBleObj, the cast
            // throws before beaconInfo is assigned, so null is returned.
            BaseBleObj beaconInfos = ShopBluetoothManager.getInstance().getCurrentDeviceMap().get(result.getDevice().getAddress());
            BeaconInfo iBeaconInfo = BeaconInfo.loadIBeacon(result, rssi);
            if (beaconInfos != null) {
                if (iBeaconInfo != null) {
                    BeaconInfo inf = (BeaconInfo) beaconInfos;
                    beaconInfo = inf;
                    inf.setMajor(iBeaconInfo.getMajor());
                    inf.setMinor(iBeaconInfo.getMinor());
                    inf.setIbeacon_uuid(iBeaconInfo.getIbeacon_uuid());
                    inf.setAddTime(System.currentTimeMillis());
                } else {
                    beaconInfo = (BeaconInfo) beaconInfos;
                    beaconInfo.setAddTime(System.currentTimeMillis());
                }
            } else {
                beaconInfo = iBeaconInfo;
            }

            if (beaconInfo == null) {
                return null;
            }
            // Only the first kind of service data present is used, in this order; values equal to
            // -999999 leave the field unchanged.
            if (battery != null) {
                E3214 msg = E3214
                        .parseE3214(battery);
                if (msg.batteryLevel != -999999) {
                    beaconInfo.setPower(msg.batteryLevel);
                }
                if (msg.temperature != -999999) {
                    beaconInfo.setTemperature(msg.temperature);
                }
            } else if (FirmwareBatteryTemp != null)
            {
                HashMap<String, String> hpm2 = new HashMap<String, String>();
                E781 fbtf = E781
                        .parseE781(FirmwareBatteryTemp, hpm2);
                // Firmware versions at or after "4.1", compared number by number, get 10 added
                // to the temperature.
                if (fbtf.temperature != -999999
                        && compareVersion(fbtf.firmwareVersion, "4.1") >= 0) {
                    fbtf.temperature += 10;
                }
                if (fbtf.batteryLevel != -999999) {
                    beaconInfo.setPower(fbtf.batteryLevel);
                }
                if (fbtf.temperature != -999999) {
                    beaconInfo.setTemperature(fbtf.temperature);
                }
            } else if (HTDatas != null) {

                String sourceString = byteArrayToHexStr(infodata);
                // The hex text has a space after each byte, so service data starting A1 01 gives
                // "E1FFA1 01 ...". In that string substring(4,6) is "A1", index 6 is the space,
                // and substring(7,9) is "01".
                String targetString = "E1FF"+byteArrayToHexStr(HTDatas);
                if (targetString.startsWith("E1FF")&&
                        "A1".equals(targetString.substring(4,6)) &&
                        "01".equals(targetString.substring(7,9))) {
                    HTFrame BTF = new HTFrame();
                    BTF.updateValueWithData(targetString);
                    double batteryValue = BTF.getBattery();
                    double temperatureValue = BTF.getTemperature();
                    if (BTF.getBattery() != -999999) {
                        beaconInfo.setPower((int) BTF.getBattery());
                    }
                    if (BTF.getTemperature() != -999999) {
                        beaconInfo.setTemperature((float) BTF.getTemperature());
                    }
                    if (BTF.getHumidity() != -999999) {
                        beaconInfo.setHumidity((float) BTF.getHumidity());
                    }
                }
            } else if (MinewDatas != null) {
                // This branch parses the whole scan record rather than the service data bytes. A
                // missing serviceData key passes an empty string to getBattery.
                JSONObject object = MinewLocationUtils.parseScanRecord(infodata);
                String serviceData = object.optString("serviceData", "");
                int batteryvalue = MinewLocationUtils.getBattery(serviceData);
                beaconInfo.setPower(batteryvalue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return beaconInfo;
    }

    /**
     * Compares part by part as integers, treating missing parts as 0. For example, "4.10" vs "4.1"
     * is positive since 10 > 1, "4" vs "4.1" is negative, and "4.1.0" vs "4.1" is 0.
     */
    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(versionPart(x, i), versionPart(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Non-digits are stripped before parsing, so "1b" reads as 1 and "rc" as 0.
     */
    private static int versionPart(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        String digits = parts[i].replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /**
     * Each byte becomes two uppercase hex digits and a space, so {0x0A, 0xFF} gives "0A FF " with
     * a trailing space. A null array gives null and an empty array gives an empty string.
     */
    public static String byteArrayToHexStr(byte[] byteArray) {
        if (byteArray == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[byteArray.length * 2];
        for (int j = 0; j < byteArray.length; j++) {
            int v = byteArray[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            stringBuilder.append(hexChars[j * 2]);
            stringBuilder.append(hexChars[j * 2 + 1]);
            stringBuilder.append(" ");
        }
        return stringBuilder.toString();
    }
}
