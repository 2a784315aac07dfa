/*
 * Declares a Binder interface with no calls of its own, so the only transaction it answers is the
 * descriptor query. asInterface still returns either the local object or a Proxy around a remote
 * binder, so the service's binder can be looked up and held even though nothing is invoked on it.
 */
package android.binder.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The terminal's EMV callback service ("android.binder.emvcallback"). CtEMVInternal looks it up
 * but calls no method of it.
 */
public interface IEMVCallbackService extends IInterface {

	public static abstract class Stub extends Binder implements IEMVCallbackService {
		private static final String DESCRIPTOR = "android.binder.aidl.IEMVCallbackService";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IEMVCallbackService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IEMVCallbackService)
				return (IEMVCallbackService) iin;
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
			// Every code other than the descriptor query falls through to Binder's default
			// handling.
			return super.onTransact(code, data, reply, flags);
		}

		static class Proxy implements IEMVCallbackService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}
		}
	}
}
