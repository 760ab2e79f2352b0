/*
 * Carries the result of a theme application back to the requester. The process running applyTheme
 * holds this interface and calls onApplyResult with an int state. Its Proxy sends that state as a
 * one-way Binder transaction to the Stub living in the requesting process. Stub attaches itself
 * under its descriptor, so asInterface in the same process returns the object itself rather than a
 * Proxy.
 */
package com.dralerio.aura.themeapply.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ThemeApplyCallback extends IInterface{
    void onApplyResult(int state) throws RemoteException;

    abstract class Stub extends Binder implements ThemeApplyCallback {
        private static final  String DESCRIPTOR = "com.dralerio.aura.themelib.core.IThemeApplyCallback";
        static final int TRANSACTION_onApplyResult = IBinder.FIRST_CALL_TRANSACTION;
        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface find this object, so
            // same-process callers skip parceling entirely.
            attachInterface(this, DESCRIPTOR);
        }

        //将Binder对象转化为调用者所需要的AIDL接口类型的对象
        public static ThemeApplyCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && (iInterface instanceof ThemeApplyCallback)) {
                return (ThemeApplyCallback) iInterface;
            }

            return new ThemeApplyCallback.Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder, so writeStrongBinder on it hands the remote side a
            // reference back to this object.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onApplyResult: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // Reads the single int that Proxy.onApplyResult wrote after the token; the
                    // order must match.
                    _arg0 = data.readInt();
                    this.onApplyResult(_arg0);
                    // Returns with no reply because the Proxy sends this call one-way and passes
                    // no reply parcel.
                    return true;
                }

                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        //实现代理的类，在内部
        private static class Proxy implements ThemeApplyCallback {
            private IBinder iBinder;   //将对应的Binder对象

            //通过asInterface()方法返回给调用者
            Proxy(IBinder iBinder) {
                this.iBinder = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.iBinder;
            }

            @Override
            public void onApplyResult(int state) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(state);
                    // Because the call is one-way, the sender does not block, and exceptions
                    // thrown in the receiver's onApplyResult are not returned here.
                    iBinder.transact(TRANSACTION_onApplyResult, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
