package com.garronix.tablet.tool;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface (as AIDL generates it) of the tablet tool's Wi-Fi service: reconnects the
 * device to a network and reports the result to the listener.
 */
public interface IRemoteWifiService extends IInterface {
    String DESCRIPTOR = "com.garronix.tablet.tool.IRemoteWifiService";

    void reconnectWifi(String ssid, String password, IActionListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteWifiService {
        static final int TRANSACTION_reconnectWifi = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteWifiService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IRemoteWifiService) {
                return (IRemoteWifiService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_reconnectWifi:
                    data.enforceInterface(DESCRIPTOR);
                    String ssid = data.readString();
                    String password = data.readString();
                    IActionListener listener = IActionListener.Stub.asInterface(data.readStrongBinder());
                    reconnectWifi(ssid, password, listener);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IRemoteWifiService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void reconnectWifi(String ssid, String password, IActionListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(ssid);
                    data.writeString(password);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_reconnectWifi, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
