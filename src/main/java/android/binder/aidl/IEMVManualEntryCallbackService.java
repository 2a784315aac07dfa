/*
 * Passes the app's manual-entry callback to the terminal's service as a binder under transaction
 * code 1. Proxy sends callback.asBinder(), and Stub.onTransact turns the received binder back into
 * an IEMVManualEntryCallback through that interface's own asInterface. The service therefore holds
 * a Proxy when the callback lives in another process, and the original object when it lives in the
 * same one.
 */
package android.binder.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The terminal's manual-entry callback service ("android.binder.emvextmanualentrycallback"): it
 * keeps the app's callback, through which the entry events are raised.
 */
public interface IEMVManualEntryCallbackService extends IInterface {

	public int setCallback(IEMVManualEntryCallback callback) throws RemoteException;

	public static abstract class Stub extends Binder implements IEMVManualEntryCallbackService {
		private static final String DESCRIPTOR = "android.binder.aidl.IEMVManualEntryCallbackService";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IEMVManualEntryCallbackService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IEMVManualEntryCallbackService)
				return (IEMVManualEntryCallbackService) iin;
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
				// A null binder, which Proxy sends when setCallback got null, comes out here as a
				// null callback.
				IEMVManualEntryCallback callback = IEMVManualEntryCallback.Stub.asInterface(data.readStrongBinder());
				int res = this.setCallback(callback);
				reply.writeNoException();
				reply.writeInt(res);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		static class Proxy implements IEMVManualEntryCallbackService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public int setCallback(IEMVManualEntryCallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Sending the binder rather than the object is what lets the service call back
					// into the app across processes.
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(1, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
