package com.garronix.sharp.android.modules.smart.doorLock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.garronix.toolkit.door.DoorUtils;
import com.garronix.toolkit.util.CRC8Util;
import com.obdetro.react.init.RNXTestHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The smart lock and the automatic door as JavaScript drives them (SmartDoorLockModule,
 * AutoDoorModule of the main host), over the toolkit's lock protocol and the BLE library; the lock
 * is played by Robolectric's Bluetooth shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorLockJobTest {
    private static final String MAC = "C4:7F:51:00:00:01";
    private static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private ReactContext context;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        context = RNXTestHost.mainContext();
    }

    private static List<Object> call(java.util.function.Consumer<PromiseImpl> method) {
        List<Object> out = new ArrayList<>();
        method.accept(new PromiseImpl(args -> { out.add("resolve"); out.add(args[0]); },
                args -> { out.add("reject"); out.add(((ReadableMap) args[0]).getString("code")); }));
        return out;
    }

    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** A packet as the lock sends it: 53 AC, length, key + 0x78, then token, command, data XOR key, CRC-8. */
    private static byte[] frame(int token, int cmd, int... data) {
        byte[] b = new byte[7 + data.length];
        b[0] = 0x53;
        b[1] = (byte) 0xAC;
        b[2] = (byte) (data.length + 4);
        b[3] = (byte) (0x25 + 0x78);
        b[4] = (byte) token;
        b[5] = (byte) cmd;
        for (int i = 0; i < data.length; i++) {
            b[6 + i] = (byte) data[i];
        }
        b = DoorUtils.encrypt(b);
        b[b.length - 1] = CRC8Util.calcCrc8(b, 0, b.length - 1);
        return b;
    }

    /** Checks the frame of a packet the app wrote and gives token, command and data in plain. */
    private static byte[] open(byte[] written) {
        assertEquals(0x53, written[0]);
        assertEquals((byte) 0xAC, written[1]);
        assertEquals(written.length - 3, written[2]);
        assertEquals(CRC8Util.calcCrc8(written, 0, written.length - 1), written[written.length - 1]);
        byte[] b = written.clone();
        b[3] -= 0x78;
        b = DoorUtils.decrypt(b);
        return Arrays.copyOfRange(b, 4, b.length - 1);
    }

    @Test
    public void lock_scannedConnectedAndOpened_overTheLockProtocol_andItsInfoReachesJavaScript() throws Exception {
        SmartDoorLockModule module = context.getNativeModule(SmartDoorLockModule.class);
        int from = context.getJSCalls().size();
        call(module::startScan);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice lock = adapter.getRemoteDevice(MAC);
        shadowOf(lock).setName("Lkp_box");
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(lock,
                    ScanRecord.parseFromBytes(new byte[]{2, 1, 6, 8, 9, 'L', 'k', 'p', '_', 'b', 'o', 'x'}), -50, 0));
        }
        idle(600);
        List<List<Object>> events = new ArrayList<>();
        for (ReactContext.JSCall sent : context.getJSCalls().subList(from, context.getJSCalls().size())) {
            events.add(Arrays.asList(sent.args));
        }
        assertTrue(events.toString(), events.contains(Arrays.asList("onLockScanResult", "[\"" + MAC.toLowerCase() + "\"]")));

        // the lock: the UART-like service, a write characteristic and a notify one
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);

        List<Object> connect = call(p -> module.connectLock(MAC.toLowerCase(), "K3y!", p));
        idle(100);
        BluetoothGatt gatt = shadowOf(lock).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        shadowOf(gatt).notifyConnection(MAC);
        idle(2000);

        // first packet: the key request, token 0, command 1, the key as data
        assertArrayEquals(new byte[]{0, 1, 'K', '3', 'y', '!'}, open(shadowOf(gatt).getLatestWrittenBytes()));
        notify(gatt, notify, frame(0x5A, 1, 0x01));
        assertEquals(Arrays.asList("resolve", "success"), connect);

        List<Object> opened = call(p -> module.openLock(MAC, p));
        idle(100);
        // open: the token the lock gave, command 0x21, data 01
        assertArrayEquals(new byte[]{0x5A, 0x21, 0x01}, open(shadowOf(gatt).getLatestWrittenBytes()));
        notify(gatt, notify, frame(0x5A, 0x21, 0x01));
        assertEquals(Arrays.asList("resolve", "success"), opened);

        List<Object> info = call(p -> module.getLockInfo(MAC, p));
        idle(100);
        assertArrayEquals(new byte[]{0x5A, 0x31, 0x01}, open(shadowOf(gatt).getLatestWrittenBytes()));
        // 4000 mV, state bits 0x0C, time, version 1.2.3
        notify(gatt, notify, frame(0x5A, 0x31, 0x0F, 0xA0, 0x0C, 0x60, 0x00, 0x00, 0x00, 1, 2, 3));
        assertEquals("resolve", info.get(0));
        JSONObject state = new JSONObject((String) info.get(1));
        assertEquals(83, state.getInt("voltage"));
        assertEquals(3, state.getInt("state"));
        assertEquals(2, state.getInt("minorVersion"));
        assertEquals(MAC, state.getString("mac"));

        List<Object> refused = call(p -> module.openLock(MAC, p));
        idle(100);
        notify(gatt, notify, frame(0x5A, 0x21, 0x00));
        assertEquals(Arrays.asList("reject", "1"), refused);
    }

    private static void notify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        characteristic.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, value);
        idle(100);
    }

    @Test
    public void commandsToALockOrDoorNotFoundByAScan_areRejected() {
        SmartDoorLockModule lock = context.getNativeModule(SmartDoorLockModule.class);
        AutoDoorModule door = context.getNativeModule(AutoDoorModule.class);
        assertEquals(Arrays.asList("reject", "2"), call(p -> lock.openLock("00:11:22:33:44:55", p)));
        assertEquals(Arrays.asList("reject", "1"), call(p -> lock.connectLock("00:11:22:33:44:55", "k", p)));
        assertEquals(Arrays.asList("reject", "1"), call(p -> lock.getLockInfo("", p)));
        assertEquals(Arrays.asList("reject", "2"), call(p -> door.openAutoDoor("00:11:22:33:44:55", p)));
        assertEquals(Arrays.asList("reject", "1"), call(p -> door.connectDoor("00:11:22:33:44:55", "k", p)));
    }
}
