package com.melrelix.device.baseblelibaray;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import com.melrelix.device.baseblelibaray.event.CharacteristicChangedEvent;
import com.melrelix.device.baseblelibaray.event.CharacteristicReadEvent;
import com.melrelix.device.baseblelibaray.event.CharacteristicWriteEvent;
import com.melrelix.device.baseblelibaray.event.DescriptorReadEvent;
import com.melrelix.device.baseblelibaray.event.DescriptorWriteEvent;
import com.melrelix.device.baseblelibaray.event.ConnectionStateChangeEvent;
import com.melrelix.device.baseblelibaray.event.ReadRemoteRssiEvent;
import com.melrelix.device.baseblelibaray.event.ReliableWriteCompletedEvent;
import com.melrelix.device.baseblelibaray.event.ServicesDiscoveredEvent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * Singleton that keeps one BluetoothGatt per device address and runs read and write requests for
 * all devices one at a time through a single shared queue. The next request starts only after the
 * previous one's completion callback.
 */
public class BaseBleManager {
    private static BaseBleManager instance;
    /**
     * The head is the request currently in flight. Entries behind it wait until processNext()
     * removes the head.
     */
    private final Queue<GattRequest> requestQueue =
            new LinkedList<>();

    public enum RequestType {
        READ_CHARACTERISTIC,
        READ_DESCRIPTOR,
        WRITE_CHARACTERISTIC,
        WRITE_DESCRIPTOR
    }
    /**
     * A single queued GATT operation. The address selects which connectedGatts entry it runs
     * against when it reaches the head.
     */
    public class GattRequest {
        final RequestType type;
        BluetoothGattCharacteristic characteristic;
        BluetoothGattDescriptor descriptor;
        private String address;

        public GattRequest(RequestType type, BluetoothGattCharacteristic characteristic, String address) {
            this.type = type;
            this.characteristic = characteristic;
            this.address = address;
        }

        /**
         * A false return from readDescriptor or writeDescriptor throws IllegalArgumentException
         * out of enqueue() or processNext(), with the request still at the head of the queue.
         * A false return from readCharacteristic or writeCharacteristic, or a missing connection,
         * drops the request and starts the next one.
         */
        public void execute(BluetoothGatt gatt) {
            if (gatt == null) {
                processNext();
                return;
            }
            switch (type) {
                case READ_CHARACTERISTIC:
                    if (!gatt.readCharacteristic(characteristic)) {
                        processNext();
                    }
                    break;
                case WRITE_CHARACTERISTIC:
                    if (!gatt.writeCharacteristic(characteristic)) {
                        processNext();
                    }
                    break;
                case READ_DESCRIPTOR:
                    if (!gatt.readDescriptor(descriptor)) {
                        throw new IllegalArgumentException("Descriptor is not valid");
                    }
                    break;
                case WRITE_DESCRIPTOR:
                    if (!gatt.writeDescriptor(descriptor)) {
                        throw new IllegalArgumentException("Characteristic is not valid");
                    }
                    break;
            }
        }
    }

    /**
     * A request starts at once only when it becomes the sole entry, meaning nothing else is in
     * flight. Otherwise it waits for processNext(). This is synchronized so that adding the
     * request and checking for an idle queue happen as one step.
     */
    private synchronized void enqueue(GattRequest request) {
        requestQueue.add(request);
        if (requestQueue.size() == 1) {
            GattRequest peek = requestQueue.peek();
            String address = peek.address;
            BluetoothGatt bluetoothGatt = connectedGatts.get(address);
            peek.execute(bluetoothGatt);
        }
    }

    /**
     * Called from the read and write completion callbacks. It drops the finished head and starts
     * the next request, if any. An empty queue means a completion arrived with nothing recorded in
     * flight, for example after connect() cleared the queue, and that is ignored.
     */
    private synchronized void processNext() {
        if (requestQueue.isEmpty()) {
            return;
        }
        requestQueue.remove();
        if (!requestQueue.isEmpty()) {
            GattRequest peek = requestQueue.peek();
            String address = peek.address;
            BluetoothGatt bluetoothGatt = connectedGatts.get(address);
            peek.execute(bluetoothGatt);
        }
    }

    /**
     * Keyed by the address string given to connect(). An entry is added as soon as connectGatt
     * returns, before the link is up, and is removed by disconnect() or replaced by a later connect().
     */
    public static HashMap<String,BluetoothGatt> connectedGatts=new HashMap<>();

    /**
     * Lazily creates the single instance on the first call.
     */
    public static BaseBleManager getInstance() {
        if(instance==null)
            instance=new BaseBleManager();
        return instance;
    }

    private BaseBleManager(){
    }

    /**
     * Clearing the queue drops pending requests for every address, including one already in flight
     * for another device. autoConnect is false, so this is a direct connection attempt. The
     * outcome arrives later as a ConnectionStateChangeEvent.
     */
    public void connect(Context context, String address){
        synchronized (this) { requestQueue.clear(); }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice remoteDevice = adapter.getRemoteDevice(address);
        BluetoothGatt oldGatt = connectedGatts.remove(address);
        if (oldGatt != null) oldGatt.close();
        BluetoothGatt bluetoothGatt = remoteDevice.connectGatt(context, false, gattCallback);
        if(bluetoothGatt!=null){
            connectedGatts.put(address,bluetoothGatt);
        }
    }


    public void queueRequest(RequestType type, BluetoothGattCharacteristic characteristic,String address) {
        GattRequest gattRequest = new GattRequest(type, characteristic,address);
        enqueue(gattRequest);
    }

    /**
     * close() after disconnect() releases the client handle. After removal, reads and writes for
     * this address return without doing anything.
     */
    public void disconnect(String address){
        BluetoothGatt bluetoothGatt = connectedGatts.get(address);
        if (bluetoothGatt==null)return;
        bluetoothGatt.disconnect();
        bluetoothGatt.close();
        connectedGatts.remove(address);
    }

    /**
     * Every callback is reposted as an EventBus event. Only the four read and write completions
     * advance the queue, because only those operations are ever queued. The event is posted before
     * the next request is started.
     */
    BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            EventBus.getDefault().post(new ConnectionStateChangeEvent(gatt, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            EventBus.getDefault().post(new ServicesDiscoveredEvent(gatt, status));

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            EventBus.getDefault().post(new CharacteristicReadEvent(gatt, characteristic, status));
            processNext();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            EventBus.getDefault().post(new CharacteristicWriteEvent(gatt, characteristic, status));
            processNext();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.e("tag","onCharacteristicChanged");
            EventBus.getDefault().post(new CharacteristicChangedEvent(gatt, characteristic));
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            EventBus.getDefault().post(new DescriptorReadEvent(gatt, descriptor, status));
            processNext();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            EventBus.getDefault().post(new DescriptorWriteEvent(gatt, descriptor, status));
            processNext();
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            EventBus.getDefault().post(new ReliableWriteCompletedEvent(gatt, status));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            EventBus.getDefault().post(new ReadRemoteRssiEvent(gatt, rssi, status));
        }
    };

    /**
     * Returns silently, with no event, if the address is not connected, services are not yet
     * discovered, or the service or characteristic is absent.
     */
    public void readCharacteristic(String address,UUID serviceUuid,UUID charUuid){
        BluetoothGatt bluetoothGatt = connectedGatts.get(address);
        if (bluetoothGatt==null)return;
        BluetoothGattService service = bluetoothGatt.getService(serviceUuid);
        if(service==null)return;
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(charUuid);
        if(characteristic==null)return;
        queueRequest(RequestType.READ_CHARACTERISTIC,characteristic,address);

    }

    /**
     * The value is set on the shared characteristic object when the request is queued, not when it
     * is sent. Queued writes to the same characteristic therefore share one object and one current
     * value.
     */
    public void writeCharacteristic(String address, UUID serviceUuid, UUID charUuid,byte[] value){
        BluetoothGatt bluetoothGatt = connectedGatts.get(address);
        if (bluetoothGatt==null)return;
        BluetoothGattService service = bluetoothGatt.getService(serviceUuid);
        if(service==null)return;
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(charUuid);
        if(characteristic==null)return;
        characteristic.setValue(value);
        queueRequest(RequestType.WRITE_CHARACTERISTIC,characteristic,address);
    }

}
