/*
 * Client wrapper around a remote IFPCallback binder that only hands back the wrapped binder.
 */
package android.binder.aidl;

import android.os.IBinder;

class IFPCallback$Stub$Proxy implements IFPCallback {
	private IBinder mRemote;

	IFPCallback$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	@Override
	public IBinder asBinder() {
		return mRemote;
	}
}
