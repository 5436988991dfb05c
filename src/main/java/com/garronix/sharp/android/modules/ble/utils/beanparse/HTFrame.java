package com.garronix.sharp.android.modules.ble.utils.beanparse;

/**
 * Humidity and temperature frame of service 0xffe1, given as hex text: "E1FF", frame type "A1",
 * version "01", then the battery level in percent (1 byte), the temperature and the humidity (2
 * bytes each, signed, in 1/256 units, high byte first). Spaces between the bytes are allowed. A
 * value the frame does not hold stays -999999.
 */
public class HTFrame {
    private double battery = -999999;
    private double temperature = -999999;
    private double humidity = -999999;

    public void updateValueWithData(String hex) {
        String s = hex.replace(" ", "");
        int offset = 8;
        if (s.length() >= offset + 2) {
            battery = Integer.parseInt(s.substring(offset, offset + 2), 16);
        }
        if (s.length() >= offset + 6) {
            temperature = (short) Integer.parseInt(s.substring(offset + 2, offset + 6), 16) / 256.0;
        }
        if (s.length() >= offset + 10) {
            humidity = (short) Integer.parseInt(s.substring(offset + 6, offset + 10), 16) / 256.0;
        }
    }

    public double getBattery() {
        return battery;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getHumidity() {
        return humidity;
    }
}
