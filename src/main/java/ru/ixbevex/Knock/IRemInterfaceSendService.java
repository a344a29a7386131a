package ru.ixbevex.Knock;

/**
 * Binder interface of ServiceSendMessageThread, written in the form the aidl tool generates (the
 * tree has no .aidl for it). The chat screen binds to the service to learn its pid, to say whether
 * the chat is visible, and to hand over a new message to send.
 */
public interface IRemInterfaceSendService extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements ru.ixbevex.Knock.IRemInterfaceSendService {
        private static final java.lang.String DESCRIPTOR = "ru.ixbevex.Knock.IRemInterfaceSendService";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ru.ixbevex.Knock.IRemInterfaceSendService interface,
         * generating a proxy if needed.
         */
        public static ru.ixbevex.Knock.IRemInterfaceSendService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ru.ixbevex.Knock.IRemInterfaceSendService))) {
                return ((ru.ixbevex.Knock.IRemInterfaceSendService) iin);
            }
            return new ru.ixbevex.Knock.IRemInterfaceSendService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_getPid: {
                    data.enforceInterface(descriptor);
                    int _result = this.getPid();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setChatTrue: {
                    data.enforceInterface(descriptor);
                    boolean _arg0;
                    _arg0 = (0 != data.readInt());
                    this.setChatTrue(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_newMessageSend: {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    java.lang.String _arg3;
                    _arg3 = data.readString();
                    boolean _arg4;
                    _arg4 = (0 != data.readInt());
                    this.newMessageSend(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ru.ixbevex.Knock.IRemInterfaceSendService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int getPid() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPid, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setChatTrue(boolean set_true) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((set_true) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_setChatTrue, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void newMessageSend(java.lang.String id_message, java.lang.String id_chat, java.lang.String uid_chater, java.lang.String name_chater, boolean type_sender_chat) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id_message);
                    _data.writeString(id_chat);
                    _data.writeString(uid_chater);
                    _data.writeString(name_chater);
                    _data.writeInt(((type_sender_chat) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_newMessageSend, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_getPid = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_setChatTrue = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_newMessageSend = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    }

    public int getPid() throws android.os.RemoteException;

    public void setChatTrue(boolean set_true) throws android.os.RemoteException;

    public void newMessageSend(java.lang.String id_message, java.lang.String id_chat, java.lang.String uid_chater, java.lang.String name_chater, boolean type_sender_chat) throws android.os.RemoteException;
}
