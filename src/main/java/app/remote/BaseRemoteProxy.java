package app.remote;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base {@link IInterface} implementation: the proxy forwards every call onto the
 * remote binder it was handed at construction time.
 */
public abstract class BaseRemoteProxy implements IInterface {
    private final IBinder mRemote;
    private final String mInterfaceDescriptor;

    protected BaseRemoteProxy(IBinder remote, String interfaceDescriptor) {
        mRemote = remote;
        mInterfaceDescriptor = interfaceDescriptor;
    }

    @Override
    public final IBinder asBinder() {
        return mRemote;
    }

    protected final Parcel transact(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            mRemote.transact(code, data, reply, 0);
            reply.readException();
        } catch (RuntimeException | RemoteException e) {
            // A failed call (including an exception rethrown by readException) recycles the reply
            // here. On success the reply is returned still open, and the caller owns it and must
            // recycle it.
            reply.recycle();
            throw e;
        } finally {
            // The request parcel is always consumed, so callers must not reuse or recycle it after
            // this call.
            data.recycle();
        }
        return reply;
    }

    protected final Parcel createRequestParcel() {
        Parcel p = Parcel.obtain();
        // The receiving stub checks this token first, so the descriptor must match the one the
        // remote side expects.
        p.writeInterfaceToken(mInterfaceDescriptor);
        return p;
    }
}
