/*
 * Carries four certificate-store calls across a Binder boundary: a caller's Proxy packs each
 * argument into a Parcel and sends it with a fixed transaction code, and the service extends Stub,
 * whose onTransact reads the same fields in the same order, runs the matching abstract method and
 * writes the result back. asInterface decides which side a caller gets: the Stub object itself
 * when the binder lives in this process, otherwise a Proxy. The codes 1 to 4 hard-coded in
 * onTransact and in each Proxy method must stay paired method for method.
 */
package android.binder.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.List;

/** The terminal's CA certificate store, "android.binder.ctcertificate", as CTOS.CtCertificate calls it. */
public interface ICtCertificateRemote extends IInterface {

	public byte[] getEncodedCaCertificate(String alias, boolean flag) throws RemoteException;

	public boolean deleteCaCertificate(String alias) throws RemoteException;

	public List<String> getUserCaAliases() throws RemoteException;

	public boolean installCaCert(byte[] cert) throws RemoteException;

	public static abstract class Stub extends Binder implements ICtCertificateRemote {
		/**
		 * Written as the first field of every request and checked by enforceInterface on arrival,
		 * so a parcel built for another interface is rejected before any argument is read.
		 */
		private static final String DESCRIPTOR = "android.binder.aidl.ICtCertificateRemote";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static ICtCertificateRemote asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A non-null result means the binder is a Stub in this same process, so calls go
			// straight to it with no parceling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof ICtCertificateRemote)
				return (ICtCertificateRemote) iin;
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
				String alias = data.readString();
				// The boolean travels as an int, 1 for true and 0 for false, matching the Proxy's
				// writeInt; any non-zero value reads as true.
				boolean flag = data.readInt() != 0;
				byte[] res = this.getEncodedCaCertificate(alias, flag);
				reply.writeNoException();
				reply.writeByteArray(res);
				return true;
			}
			case 2: {
				data.enforceInterface(DESCRIPTOR);
				String alias = data.readString();
				boolean res = this.deleteCaCertificate(alias);
				reply.writeNoException();
				reply.writeInt(res ? 1 : 0);
				return true;
			}
			case 3: {
				data.enforceInterface(DESCRIPTOR);
				List<String> res = this.getUserCaAliases();
				reply.writeNoException();
				reply.writeStringList(res);
				return true;
			}
			case 4: {
				data.enforceInterface(DESCRIPTOR);
				// Allocates a new array sized from the length the Proxy wrote with writeByteArray.
				byte[] cert = data.createByteArray();
				boolean res = this.installCaCert(cert);
				reply.writeNoException();
				reply.writeInt(res ? 1 : 0);
				return true;
			}
			}
			// Codes other than 1 to 4 and the descriptor query end up here and get Binder's own
			// handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ICtCertificateRemote {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public byte[] getEncodedCaCertificate(String alias, boolean flag) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(alias);
					_data.writeInt(flag ? 1 : 0);
					// Flags 0 makes the call two-way, so transact blocks until the service has
					// filled _reply.
					mRemote.transact(1, _data, _reply, 0);
					// Rethrows any exception the service reported, and must run before the result
					// is read because it consumes the header that precedes it.
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean deleteCaCertificate(String alias) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(alias);
					mRemote.transact(2, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public List<String> getUserCaAliases() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(3, _data, _reply, 0);
					_reply.readException();
					return _reply.createStringArrayList();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean installCaCert(byte[] cert) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(cert);
					mRemote.transact(4, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
