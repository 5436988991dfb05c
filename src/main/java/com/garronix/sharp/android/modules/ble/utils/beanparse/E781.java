package com.garronix.sharp.android.modules.ble.utils.beanparse;

import java.util.Map;

/**
 * Service data 0x81e7 of a sensor beacon: byte 0 the firmware version (major in the high nibble,
 * minor in the low nibble), byte 1 the battery level in percent, bytes 2-3 the temperature in 1/256
 * degrees, signed, high byte first. The values are also put into the given map by name. A value
 * the frame does not hold stays -999999.
 */
public class E781 {
    public String firmwareVersion = "";
    public int batteryLevel = -999999;
    public float temperature = -999999;

    public static E781 parseE781(byte[] data, Map<String, String> values) {
        E781 frame = new E781();
        if (data.length >= 1) {
            frame.firmwareVersion = ((data[0] >> 4) & 0x0f) + "." + (data[0] & 0x0f);
            values.put("firmwareVersion", frame.firmwareVersion);
        }
        if (data.length >= 2) {
            frame.batteryLevel = data[1] & 0xff;
            values.put("batteryLevel", String.valueOf(frame.batteryLevel));
        }
        if (data.length >= 4) {
            frame.temperature = ((short) (((data[2] & 0xff) << 8) | (data[3] & 0xff))) / 256f;
            values.put("temperature", String.valueOf(frame.temperature));
        }
        return frame;
    }
}
