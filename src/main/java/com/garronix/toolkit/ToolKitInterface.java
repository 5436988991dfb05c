/*
 * Defines a Binder IPC contract of eight calls covering backlight power and brightness, total
 * uptime, total eMMC write count and the YData records returned by the two Yday methods, together
 * with the stub and proxy that marshal them. A caller wraps the service's IBinder with
 * Stub.asInterface, which returns the object itself when it lives in the same process and a Proxy
 * otherwise. Each Proxy method writes the interface token and its arguments into a Parcel,
 * transacts with a fixed code, then reads an exception header followed by the result. On the
 * service side, Stub.onTransact switches on the same code, checks the token, calls the
 * implementation and writes the reply in the mirrored order.
 */
package com.garronix.toolkit;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Each method throws RemoteException because a Proxy call can fail when the process hosting the
 * service dies or the transaction fails.
 */
public interface ToolKitInterface extends IInterface {

    boolean setBackLightPower(boolean on) throws RemoteException;

    boolean isBackLightOn() throws RemoteException;

    boolean setBackLightBrightness(int level) throws RemoteException;

    int getBackLightBrightness() throws RemoteException;

    long getTotalUptime() throws RemoteException;

    YData getYdayTotalUptime() throws RemoteException;

    long getTotalEmmcWriteCount() throws RemoteException;

    YData getYdayTotalEmmcWriteCount() throws RemoteException;

    /**
     * Service-side base class: an implementation extends Stub and supplies the eight methods, and
     * Binder delivers incoming transactions to onTransact.
     */
    abstract class Stub extends Binder implements ToolKitInterface {

        /**
         * Interface token that every proxy call writes and every stub case checks; both sides must
         * use this exact string, or enforceInterface throws SecurityException.
         */
        private static final String DESCRIPTOR = "com.garronix.toolkit.ToolKitInterface";
        /**
         * Codes are consecutive offsets from FIRST_CALL_TRANSACTION in declaration order, and
         * client and service must share the same numbering, or a call will be dispatched to the
         * wrong method.
         */
        static final int TRANSACTION_setBackLightPower = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_isBackLightOn = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setBackLightBrightness = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getBackLightBrightness = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getTotalUptime = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getYdayTotalUptime = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getTotalEmmcWriteCount = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getYdayTotalEmmcWriteCount = (IBinder.FIRST_CALL_TRANSACTION + 7);


        /**
         * Registers this object as the local implementation for DESCRIPTOR, which is what lets
         * queryLocalInterface find it inside asInterface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ToolKitInterface asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy around nothing.
            if (obj == null) {
                return null;
            }
            // Returns non-null only when the binder is local to this process, so calls go straight
            // to the object with no parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ToolKitInterface) {
                return (ToolKitInterface) iin;
            }
            // A remote binder: every call goes through Proxy here and through onTransact in the
            // service's process.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns true for each code it handles; any other code falls through to Binder's default
         * handling.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION lets a peer ask for the descriptor; the request carries no
                // interface token, so enforceInterface is skipped.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setBackLightPower:
                    // Reads must follow the proxy's write order, token first and then the
                    // arguments, because a Parcel is read sequentially.
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans travel as ints; any nonzero value reads as true, matching the
                    // proxy's 1 or 0.
                    boolean on = (0 != data.readInt());
                    boolean _result = setBackLightPower(on);
                    // The no-exception header must come before the result because the proxy calls
                    // readException before it reads the value.
                    reply.writeNoException();
                    reply.writeInt((_result ? 1 : 0));
                    return true;
                case TRANSACTION_isBackLightOn:
                    data.enforceInterface(DESCRIPTOR);
                    boolean boolresult = isBackLightOn();
                    reply.writeNoException();
                    reply.writeInt(boolresult ? 1 : 0);
                    return true;
                case TRANSACTION_setBackLightBrightness:
                    data.enforceInterface(DESCRIPTOR);
                    // The level is handed to the implementation unchanged, with no range check
                    // here.
                    int level = data.readInt();
                    boolean bresult = setBackLightBrightness(level);
                    reply.writeNoException();
                    reply.writeInt(bresult ? 1 : 0);
                    return true;
                case TRANSACTION_getBackLightBrightness:
                    data.enforceInterface(DESCRIPTOR);
                    int result = getBackLightBrightness();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_getTotalUptime:
                    data.enforceInterface(DESCRIPTOR);
                    long _result_long = getTotalUptime();
                    reply.writeNoException();
                    reply.writeLong(_result_long);
                    return true;
                case TRANSACTION_getYdayTotalUptime:
                    data.enforceInterface(DESCRIPTOR);
                    YData yData = getYdayTotalUptime();
                    reply.writeNoException();
                    // A leading 1 or 0 records whether a YData follows, which lets a null result
                    // cross the process boundary; the proxy reads this flag before unparceling.
                    if (yData != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value;
                        // YData.writeToParcel ignores its flags argument anyway.
                        yData.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_getTotalEmmcWriteCount:
                    data.enforceInterface(DESCRIPTOR);
                    long _result_count = getTotalEmmcWriteCount();
                    reply.writeNoException();
                    reply.writeLong(_result_count);
                    return true;
                case TRANSACTION_getYdayTotalEmmcWriteCount:
                    data.enforceInterface(DESCRIPTOR);
                    YData YDatacount = getYdayTotalEmmcWriteCount();
                    reply.writeNoException();
                    // Same null-flag protocol as getYdayTotalUptime.
                    if (YDatacount != null) {
                        reply.writeInt(1);
                        YDatacount.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                default:
                    // Unrecognized codes are left to Binder, which covers system transactions and
                    // reports the rest as unhandled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side implementation used when the service is in another process; it holds only
         * the remote binder and keeps no state between calls.
         */
        private static class Proxy implements ToolKitInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not this wrapper, so callers can link to its death or
                // pass it on.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean setBackLightPower(boolean on) throws RemoteException {
                // Each call obtains two parcels from the pool and recycles them in finally, so
                // they are returned even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    // Written after the token so that it lines up with the stub's readInt after
                    // enforceInterface.
                    _data.writeInt(((on) ? (1) : (0)));
                    // Flags of 0 make this a synchronous call: transact blocks until the service's
                    // onTransact has written the reply.
                    mRemote.transact(Stub.TRANSACTION_setBackLightPower, _data, _reply, 0);
                    // Rethrows any exception the service recorded in the reply header; otherwise
                    // it consumes that header so the next read sees the result.
                    _reply.readException();
                    // Mirrors the stub, which writes 1 for true and 0 for false.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isBackLightOn() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isBackLightOn, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean setBackLightBrightness(int level) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(level);
                    // The unqualified code resolves to Stub's constant because Proxy is nested
                    // inside Stub; it has the same value as the qualified uses.
                    mRemote.transact(TRANSACTION_setBackLightBrightness, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getBackLightBrightness() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getBackLightBrightness, _data, _reply, 0);
                    _reply.readException();
                    // Raw int from the service, returned unchanged.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public long getTotalUptime() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getTotalUptime, _data, _reply, 0);
                    _reply.readException();
                    // readLong pairs with the stub's writeLong; the widths must match, or every
                    // later read is misaligned.
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public YData getYdayTotalUptime() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                YData yData;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getYdayTotalUptime, _data, _reply, 0);
                    _reply.readException();
                    // A zero flag means the service returned null, and nothing further is read.
                    if (0 != _reply.readInt()) {
                        // CREATOR reads the date string and then the long value, the same order
                        // that YData.writeToParcel writes them.
                        yData = YData.CREATOR.createFromParcel(_reply);
                    } else {
                        yData = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return yData;
            }

            @Override
            public long getTotalEmmcWriteCount() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long _result_count;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getTotalEmmcWriteCount, _data, _reply, 0);
                    _reply.readException();
                    _result_count = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result_count;
            }

            @Override
            public YData getYdayTotalEmmcWriteCount() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                YData yData;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getYdayTotalEmmcWriteCount, _data, _reply, 0);
                    _reply.readException();
                    // Same null-flag handling as getYdayTotalUptime.
                    if (0 != _reply.readInt()) {
                        yData = YData.CREATOR.createFromParcel(_reply);
                    } else {
                        yData = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return yData;
            }
        }
    }
}
