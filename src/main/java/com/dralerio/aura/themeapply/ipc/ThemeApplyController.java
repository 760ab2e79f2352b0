/*
 * Defines a two-method Binder interface with hand-written marshalling. A caller turns an IBinder
 * into a ThemeApplyController with Stub.asInterface and gets either the local object or a Proxy.
 * Proxy methods write the descriptor token and their arguments into a Parcel and send it with
 * transact. On the receiving side, Stub.onTransact checks the token, reads the arguments in the
 * same order and calls the concrete applyTheme or getCurrentTheme. applyTheme is one-way and
 * reports back only through the ThemeApplyCallback binder sent with it, while getCurrentTheme
 * blocks until a string comes back.
 */
package com.dralerio.aura.themeapply.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ThemeApplyController extends IInterface{

    void applyTheme(String themePkg, ThemeApplyCallback callback) throws RemoteException;

    String getCurrentTheme() throws RemoteException;

    abstract class Stub extends Binder implements ThemeApplyController {
        /**
         * Both ends write and check this exact string as the interface token, and enforceInterface
         * rejects a call whose token differs, so it can only change together with the remote side.
         */
        private static final String DESCRIPTOR = "com.dralerio.aura.themelib.core.IThemeApplyController";
        /**
         * Proxy and onTransact switch on these same constants, so the offsets from
         * FIRST_CALL_TRANSACTION must stay identical in both processes.
         */
        static final int TRANSACTION_applyTheme = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getCurrentTheme = IBinder.FIRST_CALL_TRANSACTION + 1;

        //将Binder对象转化为调用者所需要的AIDL接口类型的对象
        public static ThemeApplyController asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A same-process object registered under DESCRIPTOR is used directly with no
            // parceling; anything else, including a remote binder, is wrapped in a Proxy.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && (iInterface instanceof ThemeApplyController)){
                return (ThemeApplyController) iInterface;
            }
            return new ThemeApplyController.Stub.Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // INTERFACE_TRANSACTION is the framework's descriptor query, answered with the
                    // same token the proxies write.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_applyTheme: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // A null binder comes back from asInterface as a null callback, so applyTheme
                    // implementations must accept a null callback.
                    ThemeApplyCallback _arg1 = ThemeApplyCallback.Stub.asInterface(data.readStrongBinder());
                    // No reply is written because Proxy.applyTheme sends this code with
                    // FLAG_ONEWAY and a null reply parcel.
                    this.applyTheme(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_getCurrentTheme:{
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getCurrentTheme();
                    // The no-exception marker must come before the result, because
                    // Proxy.getCurrentTheme calls readException before readString.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        //实现代理的类，在内部
        private static class Proxy implements ThemeApplyController {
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
            public void applyTheme(String themePkg, ThemeApplyCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(themePkg);
                    // A null callback travels as a null binder, which the receiving Stub turns
                    // back into null.
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    // FLAG_ONEWAY makes transact return without waiting for the remote method, so
                    // success or failure can only arrive through the callback.
                    this.iBinder.transact(TRANSACTION_applyTheme, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public String getCurrentTheme() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    iBinder.transact(TRANSACTION_getCurrentTheme, _data, _reply, 0);
                    // Rethrows any exception the remote side recorded, before the result string is
                    // read.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
