package com.jallerex.attendance.sdk.utils;

import android.content.Context;

import com.jallerex.attendance.sdk.WoquSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The id of this installation (Client-UUID, getMobileId): a random UUID written once to a file
 * in the app's files dir and read back afterwards. The host may set sID itself.
 */
public class Installation {
    private static final String INSTALLATION = "WOQU_INSTALLATION";
    private static String sID = null;

    public static synchronized String id() {
        if (sID == null) {
            Context context = WoquSdk.getContext();
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists()) {
                    writeInstallationFile(installation);
                }
                sID = readInstallationFile(installation);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return sID;
    }

    private static String readInstallationFile(File installation) throws Exception {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        try {
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        } finally {
            f.close();
        }
    }

    private static void writeInstallationFile(File installation) throws Exception {
        FileOutputStream out = new FileOutputStream(installation);
        try {
            out.write(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }
}
