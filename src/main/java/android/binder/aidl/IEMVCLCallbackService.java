/*
 * Carries two calls from the app to the contactless kernel's callback service over Binder.
 * Stub.asInterface returns the local object when the binder lives in the same process, and
 * otherwise wraps it in Proxy. Proxy packs the arguments into a Parcel under a transaction code,
 * and Stub.onTransact unpacks that code on the serving side and calls the implementation. Both
 * sides must agree on the codes (1 for setCallback, 2 for setDebug) and on the order of fields in
 * each Parcel.
 */
package android.binder.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The contactless kernel's callback service ("android.binder.emvclcallback"): takes the app's event
 * receiver and the debug setting.
 */
public interface IEMVCLCallbackService extends IInterface {

	public int setCallback(IEMVCLCallback callback) throws RemoteException;

	public int setDebug(byte transLog, byte port) throws RemoteException;

	public static abstract class Stub extends Binder implements IEMVCLCallbackService {
		private static final String DESCRIPTOR = "android.binder.aidl.IEMVCLCallbackService";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IEMVCLCallbackService asInterface(IBinder obj) {
			// A null binder yields null rather than a Proxy, so callers must check the result
			// before use.
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IEMVCLCallbackService)
				return (IEMVCLCallbackService) iin;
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
				// When the sender passed a null callback, the binder read here is null, and
				// asInterface hands the implementation a null callback.
				int res = this.setCallback(IEMVCLCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				reply.writeInt(res);
				return true;
			case 2:
				data.enforceInterface(DESCRIPTOR);
				// The two bytes are read in the order Proxy wrote them, transLog first and then
				// port; swapping the order on one side alone would swap the values silently.
				res = this.setDebug(data.readByte(), data.readByte());
				reply.writeNoException();
				reply.writeInt(res);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IEMVCLCallbackService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public int setCallback(IEMVCLCallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(1, _data, _reply, 0);
					// readException rethrows any exception the service reported, before the int
					// result is read.
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int setDebug(byte transLog, byte port) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(transLog);
					_data.writeByte(port);
					mRemote.transact(2, _data, _reply, 0);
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
