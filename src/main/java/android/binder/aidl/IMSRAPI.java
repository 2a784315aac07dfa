/*
 * Reads magnetic stripe tracks and the last error through arrays the caller supplies as output
 * buffers. Proxy sends only each array's length, or -1 for null. Stub.onTransact allocates new
 * arrays of those lengths, lets the implementation fill them, and writes them into the reply.
 * Proxy then copies the reply into the caller's arrays in the order they were written, so the
 * sizes the caller picks bound what can come back.
 */
package android.binder.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The terminal's magnetic stripe reader service, "android.binder.msr", as CTOS.CtMSR calls it. */
public interface IMSRAPI extends IInterface {

	public int read(byte[] track1, byte[] track2, byte[] track3, int[] len) throws RemoteException;

	public int getLastErr(byte[] err) throws RemoteException;

	public static abstract class Stub extends Binder implements IMSRAPI {
		private static final String DESCRIPTOR = "android.binder.aidl.IMSRAPI";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IMSRAPI asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IMSRAPI)
				return (IMSRAPI) iin;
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
			case 1: {
				data.enforceInterface(DESCRIPTOR);
				int track1Len = data.readInt();
				// A length of -1 restores the caller's null. For example, track3 passed as null
				// arrives as track3Len -1, and the implementation sees null.
				byte[] track1 = track1Len < 0 ? null : new byte[track1Len];
				int track2Len = data.readInt();
				byte[] track2 = track2Len < 0 ? null : new byte[track2Len];
				int track3Len = data.readInt();
				byte[] track3 = track3Len < 0 ? null : new byte[track3Len];
				// Unlike the track buffers, len travels with its contents in both directions, so
				// values the caller put in it reach the implementation and its changes come back.
				int[] len = data.createIntArray();
				int res = this.read(track1, track2, track3, len);
				reply.writeNoException();
				reply.writeInt(res);
				reply.writeByteArray(track1);
				reply.writeByteArray(track2);
				reply.writeByteArray(track3);
				reply.writeIntArray(len);
				return true;
			}
			case 2: {
				data.enforceInterface(DESCRIPTOR);
				int errLen = data.readInt();
				// Same out-buffer pattern as the tracks: the implementation fills a zeroed array
				// of the caller's size, and it is written after the int result.
				byte[] err = errLen < 0 ? null : new byte[errLen];
				int res = this.getLastErr(err);
				reply.writeNoException();
				reply.writeInt(res);
				reply.writeByteArray(err);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IMSRAPI {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public int read(byte[] track1, byte[] track2, byte[] track3, int[] len) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(track1 == null ? -1 : track1.length);
					_data.writeInt(track2 == null ? -1 : track2.length);
					_data.writeInt(track3 == null ? -1 : track3.length);
					// Only the sizes of the track arrays were sent above, not their contents, so
					// the service starts from zero-filled arrays.
					_data.writeIntArray(len);
					mRemote.transact(1, _data, _reply, 0);
					_reply.readException();
					int res = _reply.readInt();
					// The reads follow the Stub's write order (res, track1, track2, track3, len).
					// Each read copies into the caller's array and expects the same length as that
					// array.
					_reply.readByteArray(track1);
					_reply.readByteArray(track2);
					_reply.readByteArray(track3);
					_reply.readIntArray(len);
					return res;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getLastErr(byte[] err) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(err == null ? -1 : err.length);
					mRemote.transact(2, _data, _reply, 0);
					_reply.readException();
					int res = _reply.readInt();
					_reply.readByteArray(err);
					return res;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
