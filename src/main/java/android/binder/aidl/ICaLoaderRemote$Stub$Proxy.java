/*
 * Client proxy for ICaLoaderRemote that writes pmWakeLock into a pooled parcel and sends it over
 * the wrapped binder as a synchronous call.
 */
package android.binder.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class ICaLoaderRemote$Stub$Proxy implements ICaLoaderRemote {
	private IBinder mRemote;

	ICaLoaderRemote$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	@Override
	public IBinder asBinder() {
		return mRemote;
	}

	@Override
	public void pmWakeLock(boolean enable) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("android.binder.aidl.ICaLoaderRemote");
			// The boolean travels as an int, and the stub treats any nonzero value as true.
			_data.writeInt(enable ? 1 : 0);
			mRemote.transact(2, _data, _reply, 0);
			_reply.readException();
		} finally {
			// Recycling in finally returns both parcels to the pool even when transact or
			// readException throws.
			_reply.recycle();
			_data.recycle();
		}
	}
}
