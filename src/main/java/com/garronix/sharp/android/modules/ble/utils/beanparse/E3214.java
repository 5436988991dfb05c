package com.garronix.sharp.android.modules.ble.utils.beanparse;

/**
 * Service data 0x3412 of a sensor beacon: byte 0 the battery level in percent, bytes 1-2 the
 * temperature in 1/256 degrees, signed, high byte first. A value the frame does not hold stays
 * -999999.
 */
public class E3214 {
    public int batteryLevel = -999999;
    public float temperature = -999999;

    public static E3214 parseE3214(byte[] data) {
        E3214 frame = new E3214();
        if (data.length >= 1) {
            frame.batteryLevel = data[0] & 0xff;
        }
        if (data.length >= 3) {
            frame.temperature = ((short) (((data[1] & 0xff) << 8) | (data[2] & 0xff))) / 256f;
        }
        return frame;
    }
}
