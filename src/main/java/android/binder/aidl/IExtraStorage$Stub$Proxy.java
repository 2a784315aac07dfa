/*
 * Client proxy for IExtraStorage whose read and write calls share one wire layout and differ only
 * in transaction code (1 read, 2 write). Both value and keyAndValueLen are sent whole and copied
 * back from the reply, so they act as in-out buffers.
 */
package android.binder.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IExtraStorage$Stub$Proxy implements IExtraStorage {
	private IBinder mRemote;

	IExtraStorage$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	@Override
	public IBinder asBinder() {
		return mRemote;
	}

	@Override
	public int extraStorageRead(String key, byte[] value, int[] keyAndValueLen,
			int len, int offset) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("android.binder.aidl.IExtraStorage");
			_data.writeString(key);
			_data.writeByteArray(value);
			_data.writeIntArray(keyAndValueLen);
			// len and offset are plain ints written after the arrays, and the stub reads them in
			// this same order.
			_data.writeInt(len);
			_data.writeInt(offset);
			mRemote.transact(1, _data, _reply, 0);
			_reply.readException();
			int res = _reply.readInt();
			// The stub's arrays, possibly changed, are copied into the caller's arrays after the
			// int result is read.
			_reply.readByteArray(value);
			_reply.readIntArray(keyAndValueLen);
			return res;
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public int extraStorageWrite(String key, byte[] value,
			int[] keyAndValueLen, int len, int offset) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("android.binder.aidl.IExtraStorage");
			_data.writeString(key);
			_data.writeByteArray(value);
			_data.writeIntArray(keyAndValueLen);
			_data.writeInt(len);
			_data.writeInt(offset);
			mRemote.transact(2, _data, _reply, 0);
			_reply.readException();
			int res = _reply.readInt();
			_reply.readByteArray(value);
			_reply.readIntArray(keyAndValueLen);
			return res;
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}
}
