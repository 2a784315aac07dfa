/*
 * Exposes the terminal's EMV and manual-entry operations as seventeen Binder calls of one shape: a
 * byte buffer goes out, and an int status plus the updated buffer come back. On the client side
 * each Proxy method only supplies its transaction code to call, which sends the buffer and copies
 * the reply into the same array. On the service side onTransact checks the code range, rebuilds
 * the buffer, lets Stub.call pick the abstract method by code, and returns both results. The
 * numbers in Stub.call and in each Proxy method must stay in step.
 */
package android.binder.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The terminal's EMV service ("android.binder.emv"). Every call takes one buffer that carries the
 * request in and the reply back (inout): serviceDispatch a framed command, the others a 4-byte
 * length followed by the payload.
 */
public interface IEMVAPI extends IInterface {

	public int serviceDispatch(byte[] buf) throws RemoteException;

	public int setDebug(byte[] buf) throws RemoteException;

	public int msr_initialize(byte[] buf) throws RemoteException;

	public int msr_enableTracks(byte[] buf) throws RemoteException;

	public int msr_flushTracksBuffer(byte[] buf) throws RemoteException;

	public int msr_setTracksEncrpytedSK(byte[] buf) throws RemoteException;

	public int msr_getMaskedPAN(byte[] buf) throws RemoteException;

	public int msr_getMaskedTracks(byte[] buf) throws RemoteException;

	public int msr_getEncrptedTracks(byte[] buf) throws RemoteException;

	public int msr_setMaskChar(byte[] buf) throws RemoteException;

	public int manetry_initialize(byte[] buf) throws RemoteException;

	public int manetry_keyin(byte[] buf) throws RemoteException;

	public int manetry_getEntryLen(byte[] buf) throws RemoteException;

	public int manetry_getMaskedEntry(byte[] buf) throws RemoteException;

	public int manetry_getMaskedPAN(byte[] buf) throws RemoteException;

	public int manetry_flushBuffer(byte[] buf) throws RemoteException;

	public int manetry_registerEvent(byte[] buf) throws RemoteException;

	public static abstract class Stub extends Binder implements IEMVAPI {
		private static final String DESCRIPTOR = "android.binder.aidl.IEMVAPI";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IEMVAPI asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IEMVAPI)
				return (IEMVAPI) iin;
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/** Runs the method whose transaction code is given, in declaration order from 1. */
		private int call(int code, byte[] buf) throws RemoteException {
			switch (code) {
			case 1: return serviceDispatch(buf);
			case 2: return setDebug(buf);
			case 3: return msr_initialize(buf);
			case 4: return msr_enableTracks(buf);
			case 5: return msr_flushTracksBuffer(buf);
			case 6: return msr_setTracksEncrpytedSK(buf);
			case 7: return msr_getMaskedPAN(buf);
			case 8: return msr_getMaskedTracks(buf);
			case 9: return msr_getEncrptedTracks(buf);
			case 10: return msr_setMaskChar(buf);
			case 11: return manetry_initialize(buf);
			case 12: return manetry_keyin(buf);
			case 13: return manetry_getEntryLen(buf);
			case 14: return manetry_getMaskedEntry(buf);
			case 15: return manetry_getMaskedPAN(buf);
			case 16: return manetry_flushBuffer(buf);
			// Only code 17 reaches this default, because onTransact lets nothing outside 1 to 17
			// through; a new method needs its own case above and a raised bound there.
			default: return manetry_registerEvent(buf);
			}
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Anything else except the interface query is left to Binder's own onTransact.
			if (code >= 1 && code <= 17) {
				data.enforceInterface(DESCRIPTOR);
				byte[] buf = data.createByteArray();
				int res = this.call(code, buf);
				reply.writeNoException();
				reply.writeInt(res);
				// The buffer is written back after the method runs so that whatever it wrote in
				// place reaches the caller; Proxy.call reads the status first and this array
				// second, so the order must match.
				reply.writeByteArray(buf);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		static class Proxy implements IEMVAPI {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/** Sends buf with the given transaction code and reads the reply back into it. */
			private int call(int code, byte[] buf) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(buf);
					// Flags 0 keeps the call two-way, so the thread waits for the service's reply
					// before reading it.
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
					int res = _reply.readInt();
					// readByteArray fills the caller's existing array instead of allocating one,
					// and Parcel throws when the returned length differs, so the service must hand
					// back a buffer exactly as long as the one it received.
					_reply.readByteArray(buf);
					return res;
				} finally {
					// Both parcels come from a shared pool, so they are recycled in finally even
					// when transact or readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Each wrapper's code must equal the case that runs the same method in Stub.call; here
			 * 1 pairs with serviceDispatch.
			 */
			@Override
			public int serviceDispatch(byte[] buf) throws RemoteException { return call(1, buf); }

			@Override
			public int setDebug(byte[] buf) throws RemoteException { return call(2, buf); }

			@Override
			public int msr_initialize(byte[] buf) throws RemoteException { return call(3, buf); }

			@Override
			public int msr_enableTracks(byte[] buf) throws RemoteException { return call(4, buf); }

			@Override
			public int msr_flushTracksBuffer(byte[] buf) throws RemoteException { return call(5, buf); }

			@Override
			public int msr_setTracksEncrpytedSK(byte[] buf) throws RemoteException { return call(6, buf); }

			@Override
			public int msr_getMaskedPAN(byte[] buf) throws RemoteException { return call(7, buf); }

			@Override
			public int msr_getMaskedTracks(byte[] buf) throws RemoteException { return call(8, buf); }

			@Override
			public int msr_getEncrptedTracks(byte[] buf) throws RemoteException { return call(9, buf); }

			@Override
			public int msr_setMaskChar(byte[] buf) throws RemoteException { return call(10, buf); }

			@Override
			public int manetry_initialize(byte[] buf) throws RemoteException { return call(11, buf); }

			@Override
			public int manetry_keyin(byte[] buf) throws RemoteException { return call(12, buf); }

			@Override
			public int manetry_getEntryLen(byte[] buf) throws RemoteException { return call(13, buf); }

			@Override
			public int manetry_getMaskedEntry(byte[] buf) throws RemoteException { return call(14, buf); }

			@Override
			public int manetry_getMaskedPAN(byte[] buf) throws RemoteException { return call(15, buf); }

			@Override
			public int manetry_flushBuffer(byte[] buf) throws RemoteException { return call(16, buf); }

			/**
			 * 17 is the last code, the one Stub.call serves through its default branch.
			 */
			@Override
			public int manetry_registerEvent(byte[] buf) throws RemoteException { return call(17, buf); }
		}
	}
}
