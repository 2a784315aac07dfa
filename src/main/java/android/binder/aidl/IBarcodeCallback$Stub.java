/*
 * Receiving side of the barcode callback: each incoming binder transaction is checked against the
 * interface descriptor and unpacked into a call on the abstract onDecodeComplete, which subclasses
 * implement. asInterface returns the local object when the binder lives in this process, or a
 * proxy otherwise.
 */
package android.binder.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IBarcodeCallback$Stub extends Binder implements
		IBarcodeCallback {
	private static final String DESCRIPTOR = "android.binder.aidl.IBarcodeCallback";

	public IBarcodeCallback$Stub() {
		this.attachInterface(this, DESCRIPTOR);
	}

	public static IBarcodeCallback asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IBarcodeCallback)
			return (IBarcodeCallback) iin;
		return new IBarcodeCallback$Stub$Proxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	public abstract void onDecodeComplete(int symbology, int length,
			String barcode);

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case 1:
			data.enforceInterface(DESCRIPTOR);
			// Arguments are read in the order the sender wrote them: symbology, length, then the
			// barcode text.
			onDecodeComplete(data.readInt(), data.readInt(), data.readString());
			reply.writeNoException();
			return true;
		default:
			return super.onTransact(code, data, reply, flags);
		}
	}
}
