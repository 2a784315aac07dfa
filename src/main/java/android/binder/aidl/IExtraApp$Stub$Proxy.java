/*
 * Client proxy for IExtraApp that turns each call into a synchronous binder transaction with a
 * fixed code (start 1, transaction 2, stop 3, uninstall 4). Each method writes the interface token
 * and its arguments, rethrows any exception reported in the reply, then reads the int result. Both
 * parcels are recycled in finally even when transact throws.
 */
package android.binder.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IExtraApp$Stub$Proxy implements IExtraApp {
	private IBinder mRemote;

	IExtraApp$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	@Override
	public IBinder asBinder() {
		return mRemote;
	}

	@Override
	public int start(String appIdentifier) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("android.binder.aidl.IExtraApp");
			_data.writeString(appIdentifier);
			mRemote.transact(1, _data, _reply, 0);
			_reply.readException();
			return _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public int stop(String appIdentifier) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("android.binder.aidl.IExtraApp");
			_data.writeString(appIdentifier);
			mRemote.transact(3, _data, _reply, 0);
			_reply.readException();
			return _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public int uninstall(String appIdentifier) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("android.binder.aidl.IExtraApp");
			_data.writeString(appIdentifier);
			mRemote.transact(4, _data, _reply, 0);
			_reply.readException();
			return _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public int transaction(int cmd, String appIdentifier, byte[] in,
			int inLength, byte[] out, int bufferLength, int[] outLengths)
			throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("android.binder.aidl.IExtraApp");
			_data.writeInt(cmd);
			_data.writeString(appIdentifier);
			_data.writeByteArray(in);
			_data.writeInt(inLength);
			// Only the size of out is sent, not its contents, and -1 marks null so the stub can
			// tell null from an empty array. Example: a 256-byte buffer sends 256, and the stub
			// allocates a fresh 256-byte array.
			if (out == null) {
				_data.writeInt(-1);
			} else {
				_data.writeInt(out.length);
			}
			_data.writeInt(bufferLength);
			// outLengths follows the same rule: its length is sent, or -1 when it is null.
			_data.writeInt(outLengths == null ? -1 : outLengths.length);
			mRemote.transact(2, _data, _reply, 0);
			_reply.readException();
			int res = _reply.readInt();
			// Copies the bytes and lengths returned by the stub into the caller's own arrays, so
			// the results arrive in place rather than as new objects.
			_reply.readByteArray(out);
			_reply.readIntArray(outLengths);
			return res;
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}
}
