/*
 * Binder IPC contract for call-related callbacks: call state, call start time, media state, a
 * notice before camera capture starts, and a headset UI flag. A caller holding an IBinder passes
 * it to Stub.asInterface and gets back either the same-process implementation or a Proxy. Each
 * Proxy method writes the interface token and its arguments into a Parcel, sends it with transact
 * under a fixed code, and rethrows any exception the reply carries. On the receiving side,
 * Stub.onTransact checks the token, reads the arguments in the order they were written, and calls
 * the matching abstract method on the concrete subclass.
 */
package com.zenvator.im;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Implementations extend Stub. The five methods form the wire contract, and their order matches
 * the TRANSACTION_ codes, so both processes must be built from the same definition.
 */
public interface IIMCallBack extends android.os.IInterface
{
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements IIMCallBack
    {
        /**
         * This token is written first in every request and checked by enforceInterface on receipt.
         * asInterface also passes it to queryLocalInterface. Both processes must use the identical
         * string, or every call fails the check.
         */
        private static final String DESCRIPTOR = "com.zenvator.im.IIMCallBack";
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Registers this object under DESCRIPTOR, so a queryLocalInterface with the same
            // string in this process returns it directly instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an com.zenvator.im.IIMCallBack interface,
         * generating a proxy if needed.
         */
        public static IIMCallBack asInterface(android.os.IBinder obj)
        {
            // A null binder yields null rather than a Proxy, so callers must null-check the
            // result.
            if ((obj==null)) {
                return null;
            }
            // In the same-process case the binder is this Stub itself, so calls go straight to the
            // implementation without any parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IIMCallBack))) {
                return ((IIMCallBack)iin);
            }
            // In the cross-process case the remote binder is wrapped, and each method call then
            // becomes a transact.
            return new Proxy(obj);
        }
        @Override public IBinder asBinder()
        {
            return this;
        }
        /**
         * Dispatches an incoming transaction by its code. Codes not listed here go to Binder's own
         * handling.
         */
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    // Answers the framework's descriptor query without checking the interface
                    // token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onCallState:
                {
                    // Throws when the parcel's leading token is not DESCRIPTOR, before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // Arguments are read in exactly the order the Proxy wrote them (string, int,
                    // int). A mismatch would misread every later field.
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    this.onCallState(_arg0, _arg1, _arg2);
                    // Writes an empty exception header, so the Proxy's readException returns
                    // normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCallStart:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    long _arg1;
                    _arg1 = data.readLong();
                    this.onCallStart(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCallMediaState:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    this.onCallMediaState(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCaptureStreamStartBefore:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    this.onCaptureStreamStartBefore(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateUIHeadset:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // Booleans travel as ints: the Proxy writes 1 or 0, and any nonzero value
                    // reads back as true.
                    _arg0 = (0!=data.readInt());
                    this.updateUIHeadset(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
        /**
         * Client side, used when the binder belongs to another process. It holds only the remote
         * binder and keeps no other state.
         */
        private static class Proxy implements IIMCallBack
        {
            private IBinder mRemote;
            Proxy(IBinder remote)
            {
                mRemote = remote;
            }
            @Override public IBinder asBinder()
            {
                return mRemote;
            }
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            //更新通话状态
            @Override public void onCallState(String callID, int nType, int nSubType) throws RemoteException
            {
                // Both parcels come from the shared pool and are recycled in finally, so they go
                // back to the pool even when transact throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(callID);
                    _data.writeInt(nType);
                    _data.writeInt(nSubType);
                    // Flags 0 makes this a blocking two-way call: the caller waits until the
                    // remote onTransact returns.
                    mRemote.transact(Stub.TRANSACTION_onCallState, _data, _reply, 0);
                    // Rethrows an exception written into the reply, or returns normally after
                    // writeNoException.
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            //通话开始
            @Override public void onCallStart(String callID, long lCurrentTime) throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(callID);
                    // The time travels as a long and is read back with readLong on the receiving
                    // side.
                    _data.writeLong(lCurrentTime);
                    mRemote.transact(Stub.TRANSACTION_onCallStart, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            //通话开启摄像头
            @Override public void onCallMediaState(String callID, int nMediaType) throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(callID);
                    _data.writeInt(nMediaType);
                    mRemote.transact(Stub.TRANSACTION_onCallMediaState, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            //打开摄像头之前的回调
            @Override public void onCaptureStreamStartBefore(String callID) throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(callID);
                    mRemote.transact(Stub.TRANSACTION_onCaptureStreamStartBefore, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            //通知界面可以变更了
            @Override public void updateUIHeadset(boolean enable) throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((enable)?(1):(0)));
                    mRemote.transact(Stub.TRANSACTION_updateUIHeadset, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION in method order. Stub and Proxy both use
         * these constants, so changing one alters the protocol on both sides.
         */
        static final int TRANSACTION_onCallState = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onCallStart = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onCallMediaState = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onCaptureStreamStartBefore = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_updateUIHeadset = (IBinder.FIRST_CALL_TRANSACTION + 4);
    }
    /**更新通话状态*/
    public void onCallState(String callID, int nType, int nSubType) throws RemoteException;
    /**通话开始*/
    public void onCallStart(String callID, long lCurrentTime) throws RemoteException;
    /**通话开启摄像头*/
    public void onCallMediaState(String callID, int nMediaType) throws RemoteException;
    /**打开摄像头之前的回调*/
    public void onCaptureStreamStartBefore(String callID) throws RemoteException;
    /**通知界面可以变更了*/
    public void updateUIHeadset(boolean enable) throws RemoteException;
}
