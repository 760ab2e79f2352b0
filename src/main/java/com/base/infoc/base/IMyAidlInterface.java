/*
 * Defines a binder interface for reading and setting a session id and for setting a channel across
 * processes. Its Stub registers itself under DESCRIPTOR and dispatches incoming transaction codes
 * 1, 2 and 3 to getSessionId, setSessionId and setChannel. For each of these it checks the
 * interface token, then writes a no-exception marker before any result.
 */
package com.base.infoc.base;

import android.os.IBinder;
import android.os.RemoteException;

public interface IMyAidlInterface extends android.os.IInterface
{
    public String getSessionId() ;
    public void setSessionId(String id);
    public void setChannel(String channelId);
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements IMyAidlInterface
    {
        /**
         * Interface token that callers must write first and that is returned for interface
         * queries.
         */
        private static final java.lang.String DESCRIPTOR = "com.base.infoc.base.IMyAidlInterface";
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Lets a same-process queryLocalInterface with this descriptor return this object
            // directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            switch (code){
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case 1:
                    // enforceInterface throws a SecurityException when the caller's token does not
                    // match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getSessionId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    // The id is read from the parcel in the same order the caller wrote it.
                    this.setSessionId(data.readString());
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    this.setChannel(data.readString());
                    reply.writeNoException();
                    return true;

            }

            // Other codes fall through to the default Binder handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

}
