/*
 * Sends one byte buffer to the EDL service and copies the buffer the service changed back into the
 * caller's array. Proxy writes the buffer under code 1. Stub.onTransact rebuilds it as a new
 * array, lets serviceDispatch work on it in place, then writes the int result followed by the
 * buffer. Proxy reads the two back in that same order.
 */
package android.binder.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The terminal's EDL service ("android.binder.emvedl"): one framed command per call, the reply
 * written back into the same buffer (inout).
 */
public interface IEMVEDLAPI extends IInterface {

	public int serviceDispatch(byte[] buf) throws RemoteException;

	public static abstract class Stub extends Binder implements IEMVEDLAPI {
		private static final String DESCRIPTOR = "android.binder.aidl.IEMVEDLAPI";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IEMVEDLAPI asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IEMVEDLAPI)
				return (IEMVEDLAPI) iin;
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case 1:
				data.enforceInterface(DESCRIPTOR);
				// createByteArray gives the implementation its own array, so its changes reach the
				// caller only through the writeByteArray in the reply below.
				byte[] buf = data.createByteArray();
				int res = this.serviceDispatch(buf);
				reply.writeNoException();
				reply.writeInt(res);
				reply.writeByteArray(buf);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		static class Proxy implements IEMVEDLAPI {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public int serviceDispatch(byte[] buf) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(buf);
					mRemote.transact(1, _data, _reply, 0);
					_reply.readException();
					int res = _reply.readInt();
					// readByteArray copies into the caller's existing array rather than returning
					// a new one, and fails with a RuntimeException when the returned buffer's
					// length differs from buf.length.
					_reply.readByteArray(buf);
					return res;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
