package com.garronix.sharp.android.modules.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.obdetro.react.init.RNXTestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * ShopBleModule as JavaScript calls it from the main host. Robolectric's Bluetooth shadows
 * play the devices: scan results are fed to the scanner's callbacks, the GATT connection is
 * reported by the shadow of the device's BluetoothGatt.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopBleJobTest {
    private static final String MAC = "AC:23:3F:00:00:01";

    private ReactContext context;
    private ShopBleModule module;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        context = RNXTestHost.mainContext();
        module = context.getNativeModule(ShopBleModule.class);
    }

    private static List<Object> call(java.util.function.Consumer<PromiseImpl> method) {
        List<Object> out = new ArrayList<>();
        method.accept(new PromiseImpl(args -> { out.add("resolve"); out.add(args[0]); },
                args -> { out.add("reject"); out.add(((ReadableMap) args[0]).getString("code")); }));
        return out;
    }

    /** The data of the last event of that name JavaScript got after the first {@code from} calls. */
    private Object lastEvent(String name, int from) {
        Object data = null;
        List<ReactContext.JSCall> calls = context.getJSCalls();
        for (ReactContext.JSCall call : calls.subList(from, calls.size())) {
            if ("emit".equals(call.method) && name.equals(call.args[0])) {
                data = call.args[1];
            }
        }
        return data == null ? null : ((ReadableMap) data).toHashMap().get("data");
    }

    private static void feed(BluetoothLeScanner scanner, BluetoothDevice device, byte[] record) {
        ScanResult result = new ScanResult(device, record == null ? null : ScanRecord.parseFromBytes(record), -60, 0);
        for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    @Test
    public void e2BeaconMode_scanListsTheBeacon_connectGivesItsSettings_writeConfigIsConfirmed() throws Exception {
        int from = context.getJSCalls().size();
        module.register(ShopBluetoothManager.E2BeaconMode);
        module.startScan();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice beacon = adapter.getRemoteDevice(MAC);
        feed(adapter.getBluetoothLeScanner(), beacon, null);
        String list = String.valueOf(lastEvent("BLE_UPDATE_LIST", from));
        assertTrue(list, list.contains(MAC));

        List<Object> connect = call(p -> module.connect(MAC, p));
        assertEquals(0, connect.size());
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(MAC)).getBluetoothGatts().get(0);
        shadowOf(gatt).notifyConnection(MAC);
        assertEquals("resolve", connect.get(0));
        assertTrue(String.valueOf(connect.get(1)), String.valueOf(connect.get(1)).contains("\"minor\""));

        List<Object> write = call(p -> module.wirteConfig("{\"minor\":7,\"major\":3,\"uuid\":\"FDA50693-A4E2-4FB1-AFCF-C6EB07647825\",\"broadcastInterval\":5}", "minew123", p));
        assertEquals(java.util.Arrays.asList("resolve", "BLE_WRITE_CONFIG"), write);
        assertTrue(shadowOf(gatt).isClosed());
    }

    /**
     * readData and wirteData keep their promise as the pending call of the connection (they send
     * nothing yet): the latest one is rejected when the connected beacon drops.
     */
    @Test
    public void readAndWriteData_waitOnTheConnection_aDropRejectsTheLatest() throws Exception {
        module.register(ShopBluetoothManager.E2BeaconMode);
        module.startScan();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        feed(adapter.getBluetoothLeScanner(), adapter.getRemoteDevice(MAC), null);
        List<Object> connect = call(p -> module.connect(MAC, p));
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(MAC)).getBluetoothGatts().get(0);
        shadowOf(gatt).notifyConnection(MAC);
        assertEquals("resolve", connect.get(0));

        List<Object> read = call(p -> module.readData("read", "/config", p));
        List<Object> write = new ArrayList<>();
        module.wirteData("write", "/config", "1", new PromiseImpl(args -> write.add(args[0]),
                args -> write.add(((ReadableMap) args[0]).getString("message"))));
        assertEquals(0, write.size());
        shadowOf(gatt).notifyDisconnection(MAC);
        assertEquals(java.util.Collections.singletonList("BLE_DISCONNECTED"), write);
        assertEquals(0, read.size());
    }

    @Test
    public void connect_toABeaconTheScanDidNotList_isRejected() {
        module.register(ShopBluetoothManager.E2BeaconMode);
        List<Object> connect = call(p -> module.connect("AC:23:3F:00:00:09", p));
        assertEquals("reject", connect.get(0));
    }

    @Test
    public void connectAgainBeforeTheFirstIsAnswered_rejectsTheFirst() {
        module.register(ShopBluetoothManager.E2BeaconMode);
        module.startScan();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        feed(adapter.getBluetoothLeScanner(), adapter.getRemoteDevice(MAC), null);
        List<Object> first = call(p -> module.connect(MAC, p));
        List<Object> second = call(p -> module.connect(MAC, p));
        assertEquals("reject", first.get(0));
        assertEquals(0, second.size());
    }

    @Test
    public void connectAgainWhileConnected_releasesTheOldLinkAndConnectsAnew() {
        module.register(ShopBluetoothManager.E2BeaconMode);
        module.startScan();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        feed(adapter.getBluetoothLeScanner(), adapter.getRemoteDevice(MAC), null);
        call(p -> module.connect(MAC, p));
        BluetoothGatt old = shadowOf(adapter.getRemoteDevice(MAC)).getBluetoothGatts().get(0);
        shadowOf(old).notifyConnection(MAC);

        List<Object> again = call(p -> module.connect(MAC, p));
        assertTrue(shadowOf(old).isClosed());
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(MAC)).getBluetoothGatts().get(1);
        shadowOf(gatt).notifyConnection(MAC);
        assertEquals("resolve", again.get(0));
    }

    /** Scans in the mode with the devices advertising, and gives the list JavaScript gets a second later. */
    private String listAfterScan(int mode, BluetoothDevice[] devices, byte[][] records) throws Exception {
        int from = context.getJSCalls().size();
        module.register(mode);
        module.startScan();
        for (int i = 0; i < devices.length; i++) {
            feed(ShopBluetoothManager.getInstance().getScanner(), devices[i], records[i]);
        }
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        long end = System.currentTimeMillis() + 2000;
        while (lastEvent("BLE_UPDATE_LIST", from) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        module.stopScan();
        return String.valueOf(lastEvent("BLE_UPDATE_LIST", from));
    }

    private static final byte[] PLAIN = {0x02, 0x01, 0x06};
    /** An iBeacon frame: uuid fda50693-a4e2-4fb1-afcf-c6eb07647825, major 10, minor 258. */
    private static final byte[] IBEACON = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15,
            (byte) 0xFD, (byte) 0xA5, 0x06, (byte) 0x93, (byte) 0xA4, (byte) 0xE2, 0x4F, (byte) 0xB1,
            (byte) 0xAF, (byte) 0xCF, (byte) 0xC6, (byte) 0xEB, 0x07, 0x64, 0x78, 0x25, 0x00, 0x0A, 0x01, 0x02, (byte) 0xC5};

    @Test
    public void allBleMode_listsEveryAdvertiserWithItsRawRecord() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        String list = listAfterScan(ShopBluetoothManager.AllBleMode, new BluetoothDevice[]{device}, new byte[][]{PLAIN});
        assertTrue(list, list.contains("\"macAddress\":\"" + MAC + "\"") && list.contains("\"rawData\":\"02 01 06 \""));
    }

    @Test
    public void iBeaconMode_listsOnlyIBeaconsWithUuidMajorAndMinor() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String list = listAfterScan(ShopBluetoothManager.IBeaconMode,
                new BluetoothDevice[]{adapter.getRemoteDevice(MAC), adapter.getRemoteDevice("AC:23:3F:00:00:02")},
                new byte[][]{IBEACON, PLAIN});
        assertTrue(list, list.contains("\"ibeacon_uuid\":\"fda50693-a4e2-4fb1-afcf-c6eb07647825\"")
                && list.contains("\"major\":10") && list.contains("\"minor\":258"));
        assertTrue(list, list.contains(MAC) && !list.contains("AC:23:3F:00:00:02"));
    }

    @Test
    public void checkState_reportsTheFirstMissingCondition() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        assertEquals(-3, call(module::checkState).get(1));
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter).setEnabled(false);
        assertEquals(-2, call(module::checkState).get(1));
        shadowOf(adapter).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(-1, call(module::checkState).get(1));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(0, call(module::checkState).get(1));
    }
}
