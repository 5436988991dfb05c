package com.garronix.sharp.android.modules.ble.utils.beanparse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the advertisement structures of a scan record (length, type, data) and the battery level
 * of a location beacon's service data.
 */
public class MinewLocationUtils {
    private static final int TYPE_NAME = 0x09;
    private static final int TYPE_SERVICE_DATA = 0x16;

    /**
     * Gives "name" and "serviceData" (hex, without the 16-bit service UUID) of the record, each
     * only when present.
     */
    public static JSONObject parseScanRecord(byte[] record) throws JSONException {
        JSONObject object = new JSONObject();
        int i = 0;
        while (i < record.length) {
            int len = record[i] & 0xff;
            if (len == 0 || i + len >= record.length) {
                break;
            }
            int type = record[i + 1] & 0xff;
            if (type == TYPE_NAME) {
                object.put("name", new String(record, i + 2, len - 1));
            } else if (type == TYPE_SERVICE_DATA && len > 3) {
                StringBuilder sb = new StringBuilder();
                for (int j = i + 4; j <= i + len; j++) {
                    sb.append(String.format("%02X", record[j] & 0xff));
                }
                object.put("serviceData", sb.toString());
            }
            i += len + 1;
        }
        return object;
    }

    /** The battery level in percent: the service data's first byte; -1 when there is none. */
    public static int getBattery(String serviceData) {
        if (serviceData == null || serviceData.length() < 2) {
            return -1;
        }
        return Integer.parseInt(serviceData.substring(0, 2), 16);
    }
}
