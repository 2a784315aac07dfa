/*
 * Defines the five events the service raises on the app's manual-entry callback, each under its
 * own transaction code: 1 PAN, 2 expiry, 3 CSC, 4 address, 5 ZIP. Every event sends one byte array
 * and returns an int. So Proxy routes all five through one private helper, and Stub.onTransact
 * decodes them in one branch. The array travels one way only, and nothing the receiver changes in
 * it is sent back.
 */
package android.binder.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The app's manual-entry callback, called by the terminal's service while a field is keyed in.
 * Each event carries a 4-byte header and the value at byte 4 (in).
 */
public interface IEMVManualEntryCallback extends IInterface {

	public int eventShowPAN(byte[] serialData) throws RemoteException;

	public int eventShowEXP(byte[] serialData) throws RemoteException;

	public int eventShowCSC(byte[] serialData) throws RemoteException;

	public int eventShowADR(byte[] serialData) throws RemoteException;

	public int eventShowZIP(byte[] serialData) throws RemoteException;

	public static abstract class Stub extends Binder implements IEMVManualEntryCallback {
		private static final String DESCRIPTOR = "android.binder.aidl.IEMVManualEntryCallback";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IEMVManualEntryCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IEMVManualEntryCallback)
				return (IEMVManualEntryCallback) iin;
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Codes 1 to 5 share the same wire layout (interface token, then one byte array), so
			// they are unpacked once and only the method choice differs.
			if (code >= 1 && code <= 5) {
				data.enforceInterface(DESCRIPTOR);
				byte[] serialData = data.createByteArray();
				// The final arm handles only code 5, because the range check above already
				// excludes the other values. Adding a sixth event means widening both that range
				// and this chain.
				int res = code == 1 ? this.eventShowPAN(serialData)
						: code == 2 ? this.eventShowEXP(serialData)
						: code == 3 ? this.eventShowCSC(serialData)
						: code == 4 ? this.eventShowADR(serialData)
						: this.eventShowZIP(serialData);
				reply.writeNoException();
				reply.writeInt(res);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		static class Proxy implements IEMVManualEntryCallback {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Holds the request sequence shared by all five events. The code passed in is what
			 * picks the method on the receiving Stub, so each wrapper below must pass the same
			 * number the Stub maps to its event.
			 */
			private int call(int code, byte[] serialData) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(serialData);
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int eventShowPAN(byte[] serialData) throws RemoteException { return call(1, serialData); }

			@Override
			public int eventShowEXP(byte[] serialData) throws RemoteException { return call(2, serialData); }

			@Override
			public int eventShowCSC(byte[] serialData) throws RemoteException { return call(3, serialData); }

			@Override
			public int eventShowADR(byte[] serialData) throws RemoteException { return call(4, serialData); }

			@Override
			public int eventShowZIP(byte[] serialData) throws RemoteException { return call(5, serialData); }
		}
	}
}
