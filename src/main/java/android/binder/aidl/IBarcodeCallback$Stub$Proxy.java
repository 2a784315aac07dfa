/*
 * Client-side wrapper around a remote barcode-callback binder; it only hands back the wrapped
 * binder.
 */
package android.binder.aidl;

import android.os.IBinder;

class IBarcodeCallback$Stub$Proxy implements IBarcodeCallback {
	private IBinder mRemote;

	IBarcodeCallback$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	@Override
	public IBinder asBinder() {
		return mRemote;
	}
}
