/*
 * Service named in the second daemon configuration; it adds nothing beyond refusing binds with
 * null.
 */
package com.obdetro.react.modules.keeplive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ServiceTwo extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
