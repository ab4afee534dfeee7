/*
 * Binder interface with two parameterless calls, one to start a service and one to stop it. Stub
 * reads each incoming transaction code, checks the interface token, calls the matching abstract
 * method and writes an empty no-exception reply.
 */
package com.zenmevel;

/**
 * 手环服务与守护服务互相拉起的接口（AIDL生成的Java形式）
 */
public interface StrongService extends android.os.IInterface {

    abstract class Stub extends android.os.Binder implements StrongService {
        /**
         * Interface token: callers must write it at the start of the parcel so enforceInterface
         * accepts it. INTERFACE_TRANSACTION replies with it.
         */
        private static final String DESCRIPTOR = "com.zenmevel.StrongService";
        static final int TRANSACTION_startService = android.os.IBinder.FIRST_CALL_TRANSACTION;
        /**
         * Transaction codes; the calling side must use the same numbering.
         */
        static final int TRANSACTION_stopService = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_startService:
                    data.enforceInterface(DESCRIPTOR);
                    this.startService();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopService:
                    data.enforceInterface(DESCRIPTOR);
                    this.stopService();
                    reply.writeNoException();
                    return true;
            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }

    void startService() throws android.os.RemoteException;

    void stopService() throws android.os.RemoteException;
}
