/*
 * Carries sixty-two event callbacks over Binder in one in-out shape: the app implements Stub to
 * receive events, and the holder of its binder raises them through a Proxy. Each event sends one
 * byte array and waits; onTransact rebuilds it, runs the handler picked by code, and returns the
 * handler's int together with the same array, so whatever the handler wrote into it travels back
 * as the answer. Proxy and Stub share one code table numbered in declaration order from 1, with
 * the forty CB_Fun slots taking codes 7 to 46. asInterface gives the Stub directly inside its own
 * process and a Proxy elsewhere.
 */
package android.binder.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The kernel's events to the app, handed in through IEMVCLCallbackService.setCallback. Each event
 * buffer carries the request ([0..3] big-endian length of the rest, then the body); the app writes its
 * reply over it in place.
 */
public interface IEMVCLCallback extends IInterface {

	public int eventEMVCLCancelTransaction(byte[] buf) throws RemoteException;

	public int eventEMVCLShowMessage(byte[] buf) throws RemoteException;

	public int eventEMVCLLEDPicShow(byte[] buf) throws RemoteException;

	public int eventEMVCLAudioIndication(byte[] buf) throws RemoteException;

	public int eventEMVCLDebugMsg(byte[] buf) throws RemoteException;

	public int eventEMVCLRMRDataExchange(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_001(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_002(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_003(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_004(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_005(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_006(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_007(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_008(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_009(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_010(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_011(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_012(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_013(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_014(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_015(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_016(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_017(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_018(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_019(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_020(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_021(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_022(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_023(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_024(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_025(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_026(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_027(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_028(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_029(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_030(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_031(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_032(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_033(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_034(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_035(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_036(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_037(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_038(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_039(byte[] buf) throws RemoteException;

	public int eventEMVCLCB_Fun_040(byte[] buf) throws RemoteException;

	public int eventEMVCLAppList(byte[] buf) throws RemoteException;

	public int eventEMVCLAppSelectionRegisteredProprietaryData(byte[] buf) throws RemoteException;

	public int eventEMVCLCLAPDU(byte[] buf) throws RemoteException;

	public int eventEMVCLCLActivation(byte[] buf) throws RemoteException;

	public int eventEMVCLCLInit(byte[] buf) throws RemoteException;

	public int eventEMVCLCLPolling(byte[] buf) throws RemoteException;

	public int eventEMVCLCLPowerOff(byte[] buf) throws RemoteException;

	public int eventEMVCLCLPowerOn(byte[] buf) throws RemoteException;

	public int eventEMVCLCLRemoval(byte[] buf) throws RemoteException;

	public int eventEMVCLEurLEDReadCardOKDone(byte[] buf) throws RemoteException;

	public int eventEMVCLNonEMVCard(byte[] buf) throws RemoteException;

	public int eventEMVCLPP30DEK(byte[] buf) throws RemoteException;

	public int eventEMVCLPP30DET(byte[] buf) throws RemoteException;

	public int eventEMVCLReadyToReadBehavior(byte[] buf) throws RemoteException;

	public int eventEMVCLShowContactlessSymbol(byte[] buf) throws RemoteException;

	public int eventEMVCLAppListV2(byte[] buf) throws RemoteException;

	public static abstract class Stub extends Binder implements IEMVCLCallback {
		/**
		 * Sent first in each request and checked on arrival; it also answers the descriptor query,
		 * so it must match on both sides.
		 */
		private static final String DESCRIPTOR = "android.binder.aidl.IEMVCLCallback";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IEMVCLCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// Succeeds only when the binder is this process's own Stub; the result is then used
			// directly and no parcels are built.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IEMVCLCallback)
				return (IEMVCLCallback) iin;
			// Wrapping a remote binder; the Proxy keeps only this reference and builds fresh
			// parcels for each call.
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
			// Codes outside 1 to 62 are handed to Binder before the interface token is checked, so
			// the switch below never meets a code without a handler.
			if (code < 1 || code > 62)
				return super.onTransact(code, data, reply, flags);
			// Checked before the buffer is read, so a parcel whose token is not this interface's
			// descriptor throws here instead of reaching a handler.
			data.enforceInterface(DESCRIPTOR);
			// every call carries one in-out buffer: the request goes in, the reply comes back in it
			byte[] buf = data.createByteArray();
			// Assigned on every path, because the range check leaves only 1 to 62 and the default
			// takes 62.
			int res;
			switch (code) {
			case 1:
				res = this.eventEMVCLCancelTransaction(buf);
				break;
			case 2:
				res = this.eventEMVCLShowMessage(buf);
				break;
			case 3:
				res = this.eventEMVCLLEDPicShow(buf);
				break;
			case 4:
				res = this.eventEMVCLAudioIndication(buf);
				break;
			case 5:
				res = this.eventEMVCLDebugMsg(buf);
				break;
			case 6:
				res = this.eventEMVCLRMRDataExchange(buf);
				break;
			// The CB_Fun slots sit six below their codes: code 7 is slot 001, so slot nnn is code
			// nnn plus 6, ending with slot 040 at code 46.
			case 7:
				res = this.eventEMVCLCB_Fun_001(buf);
				break;
			case 8:
				res = this.eventEMVCLCB_Fun_002(buf);
				break;
			case 9:
				res = this.eventEMVCLCB_Fun_003(buf);
				break;
			case 10:
				res = this.eventEMVCLCB_Fun_004(buf);
				break;
			case 11:
				res = this.eventEMVCLCB_Fun_005(buf);
				break;
			case 12:
				res = this.eventEMVCLCB_Fun_006(buf);
				break;
			case 13:
				res = this.eventEMVCLCB_Fun_007(buf);
				break;
			case 14:
				res = this.eventEMVCLCB_Fun_008(buf);
				break;
			case 15:
				res = this.eventEMVCLCB_Fun_009(buf);
				break;
			case 16:
				res = this.eventEMVCLCB_Fun_010(buf);
				break;
			case 17:
				res = this.eventEMVCLCB_Fun_011(buf);
				break;
			case 18:
				res = this.eventEMVCLCB_Fun_012(buf);
				break;
			case 19:
				res = this.eventEMVCLCB_Fun_013(buf);
				break;
			case 20:
				res = this.eventEMVCLCB_Fun_014(buf);
				break;
			case 21:
				res = this.eventEMVCLCB_Fun_015(buf);
				break;
			case 22:
				res = this.eventEMVCLCB_Fun_016(buf);
				break;
			case 23:
				res = this.eventEMVCLCB_Fun_017(buf);
				break;
			case 24:
				res = this.eventEMVCLCB_Fun_018(buf);
				break;
			case 25:
				res = this.eventEMVCLCB_Fun_019(buf);
				break;
			case 26:
				res = this.eventEMVCLCB_Fun_020(buf);
				break;
			case 27:
				res = this.eventEMVCLCB_Fun_021(buf);
				break;
			case 28:
				res = this.eventEMVCLCB_Fun_022(buf);
				break;
			case 29:
				res = this.eventEMVCLCB_Fun_023(buf);
				break;
			case 30:
				res = this.eventEMVCLCB_Fun_024(buf);
				break;
			case 31:
				res = this.eventEMVCLCB_Fun_025(buf);
				break;
			case 32:
				res = this.eventEMVCLCB_Fun_026(buf);
				break;
			case 33:
				res = this.eventEMVCLCB_Fun_027(buf);
				break;
			case 34:
				res = this.eventEMVCLCB_Fun_028(buf);
				break;
			case 35:
				res = this.eventEMVCLCB_Fun_029(buf);
				break;
			case 36:
				res = this.eventEMVCLCB_Fun_030(buf);
				break;
			case 37:
				res = this.eventEMVCLCB_Fun_031(buf);
				break;
			case 38:
				res = this.eventEMVCLCB_Fun_032(buf);
				break;
			case 39:
				res = this.eventEMVCLCB_Fun_033(buf);
				break;
			case 40:
				res = this.eventEMVCLCB_Fun_034(buf);
				break;
			case 41:
				res = this.eventEMVCLCB_Fun_035(buf);
				break;
			case 42:
				res = this.eventEMVCLCB_Fun_036(buf);
				break;
			case 43:
				res = this.eventEMVCLCB_Fun_037(buf);
				break;
			case 44:
				res = this.eventEMVCLCB_Fun_038(buf);
				break;
			case 45:
				res = this.eventEMVCLCB_Fun_039(buf);
				break;
			case 46:
				res = this.eventEMVCLCB_Fun_040(buf);
				break;
			// After the forty slots the named events resume: 6 named events plus 40 slots puts
			// eventEMVCLAppList at code 47.
			case 47:
				res = this.eventEMVCLAppList(buf);
				break;
			case 48:
				res = this.eventEMVCLAppSelectionRegisteredProprietaryData(buf);
				break;
			case 49:
				res = this.eventEMVCLCLAPDU(buf);
				break;
			case 50:
				res = this.eventEMVCLCLActivation(buf);
				break;
			case 51:
				res = this.eventEMVCLCLInit(buf);
				break;
			case 52:
				res = this.eventEMVCLCLPolling(buf);
				break;
			case 53:
				res = this.eventEMVCLCLPowerOff(buf);
				break;
			case 54:
				res = this.eventEMVCLCLPowerOn(buf);
				break;
			case 55:
				res = this.eventEMVCLCLRemoval(buf);
				break;
			case 56:
				res = this.eventEMVCLEurLEDReadCardOKDone(buf);
				break;
			case 57:
				res = this.eventEMVCLNonEMVCard(buf);
				break;
			case 58:
				res = this.eventEMVCLPP30DEK(buf);
				break;
			case 59:
				res = this.eventEMVCLPP30DET(buf);
				break;
			case 60:
				res = this.eventEMVCLReadyToReadBehavior(buf);
				break;
			case 61:
				res = this.eventEMVCLShowContactlessSymbol(buf);
				break;
			// Reached only by 62 after the range check; a new event needs its own case here and a
			// raised upper bound above.
			default: // 62
				res = this.eventEMVCLAppListV2(buf);
				break;
			}
			// Status goes before the buffer because Proxy.call reads them in that order after
			// readException; writing them the other way round would misread both.
			reply.writeNoException();
			reply.writeInt(res);
			reply.writeByteArray(buf);
			// Returning true tells Binder the code was handled, so the reply parcel goes back even
			// when the handler's int reports a failure.
			return true;
		}

		/**
		 * Used by the side that raises events: each method below only names its code and lets call
		 * do the parceling and the wait.
		 */
		private static class Proxy implements IEMVCLCallback {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				// Returns the remote binder, not this wrapper, so asInterface on it in another
				// place builds a new Proxy around the same remote object.
				return mRemote;
			}

			/**
			 * Sends buf with the given code, waits for the handler, and overwrites buf with what
			 * the handler left in it before returning its int.
			 */
			private int call(int code, byte[] buf) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					// Must come first: the Stub's enforceInterface reads this token before it
					// reads the buffer.
					_data.writeInterfaceToken(DESCRIPTOR);
					// writeByteArray writes the length and then the bytes; a null array goes as
					// length -1, which createByteArray on the Stub side turns back into null.
					_data.writeByteArray(buf);
					// Flags 0 makes the event a blocking two-way call, needed here because the
					// handler's answer comes back in the same buffer and the caller reads it
					// immediately.
					mRemote.transact(code, _data, _reply, 0);
					// Rethrows an exception the app side reported and consumes the header in front
					// of the status; it has to run before readInt.
					_reply.readException();
					int res = _reply.readInt();
					// Copies into the existing array rather than allocating, and Parcel throws
					// when the reply length differs from buf.length, so a handler must keep the
					// buffer's size unchanged.
					_reply.readByteArray(buf);
					return res;
				} finally {
					// Returned to the parcel pool in finally, even when transact or readException
					// throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int eventEMVCLCancelTransaction(byte[] buf) throws RemoteException {
				// Code 1; each wrapper below hands call the same number as its case in
				// Stub.onTransact.
				return call(1, buf);
			}

			@Override
			public int eventEMVCLShowMessage(byte[] buf) throws RemoteException {
				return call(2, buf);
			}

			@Override
			public int eventEMVCLLEDPicShow(byte[] buf) throws RemoteException {
				return call(3, buf);
			}

			@Override
			public int eventEMVCLAudioIndication(byte[] buf) throws RemoteException {
				return call(4, buf);
			}

			@Override
			public int eventEMVCLDebugMsg(byte[] buf) throws RemoteException {
				return call(5, buf);
			}

			@Override
			public int eventEMVCLRMRDataExchange(byte[] buf) throws RemoteException {
				return call(6, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_001(byte[] buf) throws RemoteException {
				// Slot 001 is sent as code 7, six above its slot number, as in Stub.onTransact.
				return call(7, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_002(byte[] buf) throws RemoteException {
				return call(8, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_003(byte[] buf) throws RemoteException {
				return call(9, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_004(byte[] buf) throws RemoteException {
				return call(10, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_005(byte[] buf) throws RemoteException {
				return call(11, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_006(byte[] buf) throws RemoteException {
				return call(12, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_007(byte[] buf) throws RemoteException {
				return call(13, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_008(byte[] buf) throws RemoteException {
				return call(14, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_009(byte[] buf) throws RemoteException {
				return call(15, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_010(byte[] buf) throws RemoteException {
				return call(16, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_011(byte[] buf) throws RemoteException {
				return call(17, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_012(byte[] buf) throws RemoteException {
				return call(18, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_013(byte[] buf) throws RemoteException {
				return call(19, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_014(byte[] buf) throws RemoteException {
				return call(20, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_015(byte[] buf) throws RemoteException {
				return call(21, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_016(byte[] buf) throws RemoteException {
				return call(22, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_017(byte[] buf) throws RemoteException {
				return call(23, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_018(byte[] buf) throws RemoteException {
				return call(24, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_019(byte[] buf) throws RemoteException {
				return call(25, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_020(byte[] buf) throws RemoteException {
				return call(26, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_021(byte[] buf) throws RemoteException {
				return call(27, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_022(byte[] buf) throws RemoteException {
				return call(28, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_023(byte[] buf) throws RemoteException {
				return call(29, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_024(byte[] buf) throws RemoteException {
				// Slot 024 is code 30; on this interface that code selects slot 024, not
				// serviceDispatch as on IEMVCLAPI, because each descriptor has its own table.
				return call(30, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_025(byte[] buf) throws RemoteException {
				return call(31, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_026(byte[] buf) throws RemoteException {
				return call(32, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_027(byte[] buf) throws RemoteException {
				return call(33, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_028(byte[] buf) throws RemoteException {
				return call(34, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_029(byte[] buf) throws RemoteException {
				return call(35, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_030(byte[] buf) throws RemoteException {
				return call(36, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_031(byte[] buf) throws RemoteException {
				return call(37, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_032(byte[] buf) throws RemoteException {
				return call(38, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_033(byte[] buf) throws RemoteException {
				return call(39, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_034(byte[] buf) throws RemoteException {
				return call(40, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_035(byte[] buf) throws RemoteException {
				return call(41, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_036(byte[] buf) throws RemoteException {
				return call(42, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_037(byte[] buf) throws RemoteException {
				return call(43, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_038(byte[] buf) throws RemoteException {
				return call(44, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_039(byte[] buf) throws RemoteException {
				return call(45, buf);
			}

			@Override
			public int eventEMVCLCB_Fun_040(byte[] buf) throws RemoteException {
				// Slot 040, the last, is code 46; the next code, 47, goes to eventEMVCLAppList.
				return call(46, buf);
			}

			@Override
			public int eventEMVCLAppList(byte[] buf) throws RemoteException {
				return call(47, buf);
			}

			@Override
			public int eventEMVCLAppSelectionRegisteredProprietaryData(byte[] buf) throws RemoteException {
				return call(48, buf);
			}

			@Override
			public int eventEMVCLCLAPDU(byte[] buf) throws RemoteException {
				return call(49, buf);
			}

			@Override
			public int eventEMVCLCLActivation(byte[] buf) throws RemoteException {
				return call(50, buf);
			}

			@Override
			public int eventEMVCLCLInit(byte[] buf) throws RemoteException {
				return call(51, buf);
			}

			@Override
			public int eventEMVCLCLPolling(byte[] buf) throws RemoteException {
				return call(52, buf);
			}

			@Override
			public int eventEMVCLCLPowerOff(byte[] buf) throws RemoteException {
				return call(53, buf);
			}

			@Override
			public int eventEMVCLCLPowerOn(byte[] buf) throws RemoteException {
				return call(54, buf);
			}

			@Override
			public int eventEMVCLCLRemoval(byte[] buf) throws RemoteException {
				return call(55, buf);
			}

			@Override
			public int eventEMVCLEurLEDReadCardOKDone(byte[] buf) throws RemoteException {
				// Codes 56 to 61 follow the declaration order of the remaining named events
				// without gaps.
				return call(56, buf);
			}

			@Override
			public int eventEMVCLNonEMVCard(byte[] buf) throws RemoteException {
				return call(57, buf);
			}

			@Override
			public int eventEMVCLPP30DEK(byte[] buf) throws RemoteException {
				return call(58, buf);
			}

			@Override
			public int eventEMVCLPP30DET(byte[] buf) throws RemoteException {
				return call(59, buf);
			}

			@Override
			public int eventEMVCLReadyToReadBehavior(byte[] buf) throws RemoteException {
				return call(60, buf);
			}

			@Override
			public int eventEMVCLShowContactlessSymbol(byte[] buf) throws RemoteException {
				return call(61, buf);
			}

			@Override
			public int eventEMVCLAppListV2(byte[] buf) throws RemoteException {
				// 62 is the highest code and is served by the Stub's default branch; a further
				// event would need both a new case and a raised range bound there.
				return call(62, buf);
			}
		}
	}
}
