/*
 * Server side of IExtraStorage: after the interface token check, onTransact rebuilds key, the
 * value array, the length array, len and offset from the parcel, passes them to extraStorageRead
 * or extraStorageWrite, and sends back the result and both arrays. Any change the implementation
 * makes to the arrays' contents is what the caller receives.
 */
package android.binder.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IExtraStorage$Stub extends Binder implements IExtraStorage {
	private static final String DESCRIPTOR = "android.binder.aidl.IExtraStorage";

	public IExtraStorage$Stub() {
		this.attachInterface(this, DESCRIPTOR);
	}

	public static IExtraStorage asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IExtraStorage)
			return (IExtraStorage) iin;
		return new IExtraStorage$Stub$Proxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public abstract int extraStorageRead(String key, byte[] value,
			int[] keyAndValueLen, int len, int offset);

	@Override
	public abstract int extraStorageWrite(String key, byte[] value,
			int[] keyAndValueLen, int len, int offset);

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case 1:
			data.enforceInterface(DESCRIPTOR);
			String key = data.readString();
			// createByteArray and createIntArray return fresh arrays, or null when the sender
			// wrote null, so value and keyAndValueLen may be null here.
			byte[] value = data.createByteArray();
			int[] keyAndValueLen = data.createIntArray();
			int len = data.readInt();
			int offset = data.readInt();
			int res = this.extraStorageRead(key, value, keyAndValueLen, len,
					offset);
			reply.writeNoException();
			reply.writeInt(res);
			reply.writeByteArray(value);
			reply.writeIntArray(keyAndValueLen);
			return true;
		case 2:
			data.enforceInterface(DESCRIPTOR);
			// Case 2 reuses the locals declared in case 1, which share the switch block's scope;
			// the layout is the same and only the target method differs.
			key = data.readString();
			value = data.createByteArray();
			keyAndValueLen = data.createIntArray();
			len = data.readInt();
			offset = data.readInt();
			res = this.extraStorageWrite(key, value, keyAndValueLen, len,
					offset);
			reply.writeNoException();
			reply.writeInt(res);
			reply.writeByteArray(value);
			reply.writeIntArray(keyAndValueLen);
			return true;
		}
		return super.onTransact(code, data, reply, flags);
	}
}
