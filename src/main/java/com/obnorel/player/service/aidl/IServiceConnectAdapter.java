/*
 * Defines a Binder interface through which a client obtains two other remote interfaces, one for
 * live viewing and one for devices. On the service side, Stub matches each incoming transaction
 * code to the Java method and writes the returned object back as a binder. On the client side,
 * Proxy packs each call into a Parcel and sends it with transact. asInterface chooses between the
 * two: in the same process it returns the local Stub, and otherwise it wraps the remote binder in
 * a Proxy. Both sides must use the same descriptor and the same transaction codes.
 */
package com.obnorel.player.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IServiceConnectAdapter extends IInterface {
    ILiveManager getLiveManager() throws RemoteException;

    IDeviceManager getDeviceManager() throws RemoteException;

    abstract class Stub extends Binder implements IServiceConnectAdapter {
        /**
         * enforceInterface on the receiving side checks the token that writeInterfaceToken wrote.
         * A mismatch in this string makes every call fail.
         */
        private static final String DESCRIPTOR = "com.obnorel.player.service.aidl.IServiceConnectAdapter";

        /**
         * Proxy sends these codes and onTransact switches on them, so renumbering one side alone
         * routes calls to the wrong method.
         */
        static final int TRANSACTION_getLiveManager = 1;

        static final int TRANSACTION_getDeviceManager = 2;

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface find it
            // when caller and service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IServiceConnectAdapter interface,
         * generating a proxy if needed.
         */
        public static IServiceConnectAdapter asInterface(IBinder obj) {

            if ((obj == null)) {
                return null;
            }
            // When the binder is local, the Stub itself is returned, so calls become plain Java
            // calls with no parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IServiceConnectAdapter))) {
                return ((IServiceConnectAdapter) iin);
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // The framework's interface query is answered with the descriptor and skips
                    // enforceInterface.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getLiveManager: {
                    data.enforceInterface(DESCRIPTOR);
                    ILiveManager _result = this.getLiveManager();
                    reply.writeNoException();
                    // A null manager is sent as a null binder rather than causing an exception.
                    reply.writeStrongBinder((((_result != null)) ? (_result.asBinder()) : (null)));
                    return true;
                }
                case TRANSACTION_getDeviceManager:{
                    data.enforceInterface(DESCRIPTOR);
                    IDeviceManager _result = this.getDeviceManager();
                    reply.writeNoException();
                    reply.writeStrongBinder((((_result != null)) ? (_result.asBinder()) : (null)));

                    return true;
                }
                default:
            }
            // Codes this switch does not handle fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IServiceConnectAdapter {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public ILiveManager getLiveManager() throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ILiveManager _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes the call synchronous, so _reply is filled by the time transact
                    // returns.
                    mRemote.transact(Stub.TRANSACTION_getLiveManager, _data, _reply, 0);
                    // If the service side wrote an exception into the reply, it is rethrown here
                    // before the binder is read.
                    _reply.readException();
                    _result = ILiveManager.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public IDeviceManager getDeviceManager() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IDeviceManager _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getDeviceManager, _data, _reply, 0);
                    _reply.readException();
                    _result = IDeviceManager.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }
    }
}
