/*
 * Server side of IFPCallback: onTransact checks the interface token, maps seven transaction codes
 * onto seven abstract callbacks, and replies with a status marker. The codes do not follow
 * declaration order: 1 callBack_AC, 2 callBack_AF, 3 callBack_AFail, 4 callBack_EC, 5 callBack_EP,
 * 6 callBack_GC, 7 callBack_GI, so senders must use this mapping.
 */
package android.binder.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IFPCallback$Stub extends Binder implements IFPCallback {
	private static final String DESCRIPTOR = "android.binder.aidl.IFPCallback";

	public IFPCallback$Stub() {
		this.attachInterface(this, DESCRIPTOR);
	}

	public static IFPCallback asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IFPCallback)
			return (IFPCallback) iin;
		return new IFPCallback$Stub$Proxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	public abstract void callBack_AC(int result, String realId);

	public abstract void callBack_AF(int result, int quality, String id,
			int[] bmpData, int w, int h);

	public abstract void callBack_GC(int result, String realId);

	public abstract void callBack_GI(int[] bmpData, int w, int h, int format);

	public abstract void callBack_EC(int result, String realId);

	public abstract void callBack_EP(int module);

	public abstract void callBack_AFail();

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case 1:
			data.enforceInterface(DESCRIPTOR);
			this.callBack_AC(data.readInt(), data.readString());
			reply.writeNoException();
			return true;
		case 2:
			data.enforceInterface(DESCRIPTOR);
			int result = data.readInt();
			int quality = data.readInt();
			String id = data.readString();
			// The int array is rebuilt from the parcel, or is null if the sender wrote null. After
			// the callback it is written back into the reply, so changes made by the
			// implementation reach the caller.
			int bmpData[] = data.createIntArray();
			int w = data.readInt();
			int h = data.readInt();
			this.callBack_AF(result, quality, id, bmpData, w, h);
			reply.writeNoException();
			reply.writeIntArray(bmpData);
			return true;
		case 3:
			data.enforceInterface(DESCRIPTOR);
			this.callBack_AFail();
			reply.writeNoException();
			return true;
		case 4:
			data.enforceInterface(DESCRIPTOR);
			this.callBack_EC(data.readInt(), data.readString());
			reply.writeNoException();
			return true;
		case 5:
			data.enforceInterface(DESCRIPTOR);
			this.callBack_EP(data.readInt());
			reply.writeNoException();
			return true;
		case 6:
			data.enforceInterface(DESCRIPTOR);
			this.callBack_GC(data.readInt(), data.readString());
			reply.writeNoException();
			return true;
		case 7:
			data.enforceInterface(DESCRIPTOR);
			// Reuses bmpData, w and h, declared in case 2 and visible across the switch block, and
			// reassigns them from this parcel.
			bmpData = data.createIntArray();
			w = data.readInt();
			h = data.readInt();
			// Code 7 carries a format int after the dimensions, which code 2 does not; code 2
			// instead sends result, quality and id before the array.
			int format = data.readInt();
			this.callBack_GI(bmpData, w, h, format);
			reply.writeNoException();
			reply.writeIntArray(bmpData);
			return true;
		}
		return super.onTransact(code, data, reply, flags);
	}

}
