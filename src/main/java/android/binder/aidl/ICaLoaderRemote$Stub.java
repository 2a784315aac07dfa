/*
 * Server side of ICaLoaderRemote: onTransact checks the interface token, sends code 1 to
 * apkIsCapSignal and code 2 to pmWakeLock, and writes the results into the reply parcel.
 */
package android.binder.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ICaLoaderRemote$Stub extends Binder implements
		ICaLoaderRemote {
	private static final String DESCRIPTOR = "android.binder.aidl.ICaLoaderRemote";

	public ICaLoaderRemote$Stub() {
		this.attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Returns the object itself when the binder was created in this process and attached in the
	 * constructor, so calls skip parceling; otherwise it wraps the binder in a proxy. A null
	 * binder gives null.
	 */
	public static ICaLoaderRemote asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof ICaLoaderRemote)
			return (ICaLoaderRemote) iin;
		return new ICaLoaderRemote$Stub$Proxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	public abstract int apkIsCapSignal(String apkPath);
	
	@Override
	public abstract void pmWakeLock(boolean enable);

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case 1:
			data.enforceInterface(DESCRIPTOR);
			int res = this.apkIsCapSignal(data.readString());
			reply.writeNoException();
			// The status marker goes before the int result so the caller's readException runs
			// before it reads the value.
			reply.writeInt(res);
			return true;
		case 2:
			data.enforceInterface(DESCRIPTOR);
			this.pmWakeLock(data.readInt() != 0);
			reply.writeNoException();
			return true;
		}
		return super.onTransact(code, data, reply, flags);
	}
}
