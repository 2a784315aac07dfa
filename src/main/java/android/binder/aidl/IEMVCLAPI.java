/*
 * Carries thirty contactless-kernel operations over Binder, all with one in-out shape: the
 * caller's array goes out as the request and comes back overwritten with the reply, alongside an
 * int status. A Proxy method only supplies its transaction code to the shared call helper; the
 * service extends Stub, whose onTransact admits codes 1 to 30, rebuilds the array, runs the method
 * for that code and writes the status and the array back. asInterface hands out the Stub itself
 * when it lives in the same process and a Proxy otherwise. The codes in onTransact and in the
 * Proxy must stay paired method for method.
 */
package android.binder.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The contactless kernel service ("android.binder.emvcl"). Each call takes one buffer that holds
 * the request ([0..3] big-endian length of the rest, then the body) and receives the reply in place,
 * framed the same way; the int result is the call's status.
 */
public interface IEMVCLAPI extends IInterface {

	public int initialize(byte[] buf) throws RemoteException;

	public int setDebug(byte[] buf) throws RemoteException;

	public int analyzeTransactionEx(byte[] buf) throws RemoteException;

	public int startTransactionEx(byte[] buf) throws RemoteException;

	public int showContactlessSymbol(byte[] buf) throws RemoteException;

	public int showVirtualLed(byte[] buf) throws RemoteException;

	public int startIdleLedBehavior(byte[] buf) throws RemoteException;

	public int stopIdleLedBehavior(byte[] buf) throws RemoteException;

	public int aidSetTagData(byte[] buf) throws RemoteException;

	public int aidGetTagData(byte[] buf) throws RemoteException;

	public int aidGetCombinationList(byte[] buf) throws RemoteException;

	public int setCapk(byte[] buf) throws RemoteException;

	public int getCapk(byte[] buf) throws RemoteException;

	public int setParameter(byte[] buf) throws RemoteException;

	public int getParameter(byte[] buf) throws RemoteException;

	public int setUiType(byte[] buf) throws RemoteException;

	public int getUiType(byte[] buf) throws RemoteException;

	public int visaSetCapability(byte[] buf) throws RemoteException;

	public int visaGetCapability(byte[] buf) throws RemoteException;

	public int setDateTime(byte[] buf) throws RemoteException;

	public int getDateTime(byte[] buf) throws RemoteException;

	public int initTransactionEx(byte[] buf) throws RemoteException;

	public int performTransactionEx(byte[] buf) throws RemoteException;

	public int completeEx(byte[] buf) throws RemoteException;

	public int detectTransactionEx(byte[] buf) throws RemoteException;

	public int cancelTransaction(byte[] buf) throws RemoteException;

	public int getCardData(byte[] buf) throws RemoteException;

	public int specialEventRegister(byte[] buf) throws RemoteException;

	public int offlinePin(byte[] buf) throws RemoteException;

	public int serviceDispatch(byte[] buf) throws RemoteException;

	public static abstract class Stub extends Binder implements IEMVCLAPI {
		/**
		 * Sent as the first field of each request and checked by enforceInterface, so a parcel
		 * meant for a different interface fails before its buffer is read.
		 */
		private static final String DESCRIPTOR = "android.binder.aidl.IEMVCLAPI";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IEMVCLAPI asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A non-null match means the service object is in this process, so calls skip
			// parceling and reach it directly.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IEMVCLAPI)
				return (IEMVCLAPI) iin;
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
			// Out-of-range codes go up to Binder before the interface token is checked, so the
			// switch below only ever sees a code it has a case for.
			if (code < 1 || code > 30)
				return super.onTransact(code, data, reply, flags);
			data.enforceInterface(DESCRIPTOR);
			// every call carries one in-out buffer: the request goes in, the reply comes back in it
			byte[] buf = data.createByteArray();
			// Assigned on every path, since the range check leaves only 1 to 30 and the default
			// branch takes 30.
			int res;
			switch (code) {
			case 1:
				res = this.initialize(buf);
				break;
			case 2:
				res = this.setDebug(buf);
				break;
			case 3:
				res = this.analyzeTransactionEx(buf);
				break;
			case 4:
				res = this.startTransactionEx(buf);
				break;
			case 5:
				res = this.showContactlessSymbol(buf);
				break;
			case 6:
				res = this.showVirtualLed(buf);
				break;
			case 7:
				res = this.startIdleLedBehavior(buf);
				break;
			case 8:
				res = this.stopIdleLedBehavior(buf);
				break;
			case 9:
				res = this.aidSetTagData(buf);
				break;
			case 10:
				res = this.aidGetTagData(buf);
				break;
			case 11:
				res = this.aidGetCombinationList(buf);
				break;
			case 12:
				res = this.setCapk(buf);
				break;
			case 13:
				res = this.getCapk(buf);
				break;
			case 14:
				res = this.setParameter(buf);
				break;
			case 15:
				res = this.getParameter(buf);
				break;
			case 16:
				res = this.setUiType(buf);
				break;
			case 17:
				res = this.getUiType(buf);
				break;
			case 18:
				res = this.visaSetCapability(buf);
				break;
			case 19:
				res = this.visaGetCapability(buf);
				break;
			case 20:
				res = this.setDateTime(buf);
				break;
			case 21:
				res = this.getDateTime(buf);
				break;
			case 22:
				res = this.initTransactionEx(buf);
				break;
			case 23:
				res = this.performTransactionEx(buf);
				break;
			case 24:
				res = this.completeEx(buf);
				break;
			case 25:
				res = this.detectTransactionEx(buf);
				break;
			case 26:
				res = this.cancelTransaction(buf);
				break;
			case 27:
				res = this.getCardData(buf);
				break;
			case 28:
				res = this.specialEventRegister(buf);
				break;
			case 29:
				res = this.offlinePin(buf);
				break;
			// Reached only by 30 after the range check; a method added after serviceDispatch needs
			// an explicit case here and a raised upper bound above.
			default: // 30
				res = this.serviceDispatch(buf);
				break;
			}
			// The order written here, exception header, status, then buffer, is the order
			// Proxy.call reads back; changing one side alone misreads the reply.
			reply.writeNoException();
			reply.writeInt(res);
			reply.writeByteArray(buf);
			return true;
		}

		private static class Proxy implements IEMVCLAPI {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Shared by every Proxy method: writes the token and the buffer, sends the code, then
			 * reads the status and copies the reply into buf.
			 */
			private int call(int code, byte[] buf) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(buf);
					// Flags 0 keeps the call two-way, so the thread blocks until the kernel has
					// written its reply; a one-way call would bring back no reply to read.
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
					int res = _reply.readInt();
					// The reply overwrites buf and Parcel throws when its length differs from
					// buf.length, so a caller expecting a long reply must pass a buffer that is
					// already that long.
					_reply.readByteArray(buf);
					return res;
				} finally {
					// Recycled in finally so the pooled parcels are returned even when the call
					// throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int initialize(byte[] buf) throws RemoteException {
				// Code 1; each wrapper below adds one in declaration order, matching the case
				// numbers in onTransact.
				return call(1, buf);
			}

			@Override
			public int setDebug(byte[] buf) throws RemoteException {
				return call(2, buf);
			}

			@Override
			public int analyzeTransactionEx(byte[] buf) throws RemoteException {
				return call(3, buf);
			}

			@Override
			public int startTransactionEx(byte[] buf) throws RemoteException {
				return call(4, buf);
			}

			@Override
			public int showContactlessSymbol(byte[] buf) throws RemoteException {
				return call(5, buf);
			}

			@Override
			public int showVirtualLed(byte[] buf) throws RemoteException {
				return call(6, buf);
			}

			@Override
			public int startIdleLedBehavior(byte[] buf) throws RemoteException {
				return call(7, buf);
			}

			@Override
			public int stopIdleLedBehavior(byte[] buf) throws RemoteException {
				return call(8, buf);
			}

			@Override
			public int aidSetTagData(byte[] buf) throws RemoteException {
				return call(9, buf);
			}

			@Override
			public int aidGetTagData(byte[] buf) throws RemoteException {
				return call(10, buf);
			}

			@Override
			public int aidGetCombinationList(byte[] buf) throws RemoteException {
				return call(11, buf);
			}

			@Override
			public int setCapk(byte[] buf) throws RemoteException {
				return call(12, buf);
			}

			@Override
			public int getCapk(byte[] buf) throws RemoteException {
				return call(13, buf);
			}

			@Override
			public int setParameter(byte[] buf) throws RemoteException {
				return call(14, buf);
			}

			@Override
			public int getParameter(byte[] buf) throws RemoteException {
				return call(15, buf);
			}

			@Override
			public int setUiType(byte[] buf) throws RemoteException {
				// 16 pairs with case 16 in onTransact, which calls setUiType; a mismatch would run
				// a different kernel operation on the same buffer.
				return call(16, buf);
			}

			@Override
			public int getUiType(byte[] buf) throws RemoteException {
				return call(17, buf);
			}

			@Override
			public int visaSetCapability(byte[] buf) throws RemoteException {
				return call(18, buf);
			}

			@Override
			public int visaGetCapability(byte[] buf) throws RemoteException {
				return call(19, buf);
			}

			@Override
			public int setDateTime(byte[] buf) throws RemoteException {
				return call(20, buf);
			}

			@Override
			public int getDateTime(byte[] buf) throws RemoteException {
				return call(21, buf);
			}

			@Override
			public int initTransactionEx(byte[] buf) throws RemoteException {
				return call(22, buf);
			}

			@Override
			public int performTransactionEx(byte[] buf) throws RemoteException {
				return call(23, buf);
			}

			@Override
			public int completeEx(byte[] buf) throws RemoteException {
				return call(24, buf);
			}

			@Override
			public int detectTransactionEx(byte[] buf) throws RemoteException {
				return call(25, buf);
			}

			@Override
			public int cancelTransaction(byte[] buf) throws RemoteException {
				return call(26, buf);
			}

			@Override
			public int getCardData(byte[] buf) throws RemoteException {
				return call(27, buf);
			}

			@Override
			public int specialEventRegister(byte[] buf) throws RemoteException {
				return call(28, buf);
			}

			@Override
			public int offlinePin(byte[] buf) throws RemoteException {
				return call(29, buf);
			}

			@Override
			public int serviceDispatch(byte[] buf) throws RemoteException {
				// 30 is the top of the range onTransact accepts and is served by its default
				// branch.
				return call(30, buf);
			}
		}
	}
}
