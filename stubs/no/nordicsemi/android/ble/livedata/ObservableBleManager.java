// Stand-in for no.nordicsemi.android:ble-livedata (not served at the version of the ble library):
// the base manager of the door and lock connections, a BleManager of the served library whose
// BleManagerGattCallback keeps the older callback set, in which onDeviceDisconnected alone tells of
// a lost connection (the served library calls it together with onServicesInvalidated).
package no.nordicsemi.android.ble.livedata;

import android.content.Context;

import no.nordicsemi.android.ble.BleManager;

public abstract class ObservableBleManager extends BleManager {
    public ObservableBleManager(Context context) {
        super(context);
    }

    protected abstract class BleManagerGattCallback extends BleManager.BleManagerGattCallback {
        @Override
        protected void onServicesInvalidated() {
        }
    }
}
