/*
 * Forwards the 23 calls of the terminal's system service over Binder, numbered 1 to 23 in the
 * order the methods are declared. Proxy packs each call's arguments under its code, and the switch
 * in Stub.onTransact unpacks them in the same order before calling the implementation. Output
 * parameters follow one pattern: Proxy sends only the array's length, or -1 for null. The Stub
 * allocates a new array of that size, lets the implementation fill it, and writes it back after
 * the return value. Proxy then copies the reply into the caller's array, so that array must be
 * sized before the call.
 */
package android.binder.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The terminal's system service, "android.binder.system", as CTOS.CtSystem calls it. */
public interface ISystemAPI extends IInterface {

	public String getModuleVersion(int moduleType, int[] status) throws RemoteException;

	public int setAutoRebootTime(int hour, int minute, int enable) throws RemoteException;

	public int setSystemTime(int year, int month, int date, int hour, int minute, int second) throws RemoteException;

	public int getSerialNumber(byte[] serialNumber) throws RemoteException;

	public String getKeyHash(int keyIndex, int[] status) throws RemoteException;

	public int deviceModelGet(byte[] model) throws RemoteException;

	public int backLightSet(int index, int on) throws RemoteException;

	public int setULDPassword(String password) throws RemoteException;

	public String getULDPasswordHash(int[] status) throws RemoteException;

	public int setTimeZone(String timeZone) throws RemoteException;

	public int getFactorySN(byte[] factorySN) throws RemoteException;

	public int cl_led(int value) throws RemoteException;

	public int sc_led(int value) throws RemoteException;

	public String getUldmsHash() throws RemoteException;

	public int clearDnsCache() throws RemoteException;

	public int setDeviceOwner(String packageName) throws RemoteException;

	public int screenCap(String path) throws RemoteException;

	public int killAPP(String packageName) throws RemoteException;

	public void setBatteryPowerMode(boolean isOn) throws RemoteException;

	public int beep() throws RemoteException;

	public int securityReboot() throws RemoteException;

	public int PowerSource(byte[] source) throws RemoteException;

	public int simSelect(int slot) throws RemoteException;

	public static abstract class Stub extends Binder implements ISystemAPI {
		private static final String DESCRIPTOR = "android.binder.aidl.ISystemAPI";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static ISystemAPI asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof ISystemAPI)
				return (ISystemAPI) iin;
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
				int moduleType = data.readInt();
				int statusLen = data.readInt();
				// status is out-only. A caller passing new int[1] sends 1 here, the implementation
				// gets a zeroed int[1], and its contents return after the version string.
				int[] status = statusLen < 0 ? null : new int[statusLen];
				String res = this.getModuleVersion(moduleType, status);
				reply.writeNoException();
				// The string result is written before status, and Proxy's getModuleVersion reads
				// them in that same order.
				reply.writeString(res);
				reply.writeIntArray(status);
				return true;
			}
			case 2: {
				data.enforceInterface(DESCRIPTOR);
				int hour = data.readInt();
				int minute = data.readInt();
				int enable = data.readInt();
				// The three ints are read in Proxy's write order (hour, minute, enable);
				// reordering them on one side alone would swap the values silently.
				int res = this.setAutoRebootTime(hour, minute, enable);
				reply.writeNoException();
				reply.writeInt(res);
				return true;
			}
			case 3: {
				data.enforceInterface(DESCRIPTOR);
				int year = data.readInt();
				int month = data.readInt();
				int date = data.readInt();
				int hour = data.readInt();
				int minute = data.readInt();
				int second = data.readInt();
				// The six ints come in the order year, month, date, hour, minute, second and pass
				// to the implementation unchanged.
				int res = this.setSystemTime(year, month, date, hour, minute, second);
				reply.writeNoException();
				reply.writeInt(res);
				return true;
			}
			case 4: {
				data.enforceInterface(DESCRIPTOR);
				int serialNumberLen = data.readInt();
				// A caller passing new byte[16] sends 16, so the implementation fills a zeroed
				// 16-byte array that is written after the int result.
				byte[] serialNumber = serialNumberLen < 0 ? null : new byte[serialNumberLen];
				int res = this.getSerialNumber(serialNumber);
				reply.writeNoException();
				reply.writeInt(res);
				reply.writeByteArray(serialNumber);
				return true;
			}
			case 5: {
				data.enforceInterface(DESCRIPTOR);
				int keyIndex = data.readInt();
				int statusLen = data.readInt();
				// Same string-plus-status layout as code 1, with keyIndex read before the status
				// length.
				int[] status = statusLen < 0 ? null : new int[statusLen];
				String res = this.getKeyHash(keyIndex, status);
				reply.writeNoException();
				reply.writeString(res);
				reply.writeIntArray(status);
				return true;
			}
			case 6: {
				data.enforceInterface(DESCRIPTOR);
				int modelLen = data.readInt();
				// Out-only buffer, as in code 4: only its length arrived, and its filled contents
				// go back after the result.
				byte[] model = modelLen < 0 ? null : new byte[modelLen];
				int res = this.deviceModelGet(model);
				reply.writeNoException();
				reply.writeInt(res);
				reply.writeByteArray(model);
				return true;
			}
			case 7: {
				data.enforceInterface(DESCRIPTOR);
				int index = data.readInt();
				int on = data.readInt();
				int res = this.backLightSet(index, on);
				reply.writeNoException();
				reply.writeInt(res);
				return true;
			}
			case 8: {
				data.enforceInterface(DESCRIPTOR);
				// A null string written by Proxy reads back as null here, so the implementation
				// can receive null.
				String password = data.readString();
				int res = this.setULDPassword(password);
				reply.writeNoException();
				reply.writeInt(res);
				return true;
			}
			case 9: {
				data.enforceInterface(DESCRIPTOR);
				int statusLen = data.readInt();
				// No input besides the status length; the hash string is written first and status
				// after it.
				int[] status = statusLen < 0 ? null : new int[statusLen];
				String res = this.getULDPasswordHash(status);
				reply.writeNoException();
				reply.writeString(res);
				reply.writeIntArray(status);
				return true;
			}
			case 10: {
				data.enforceInterface(DESCRIPTOR);
				String timeZone = data.readString();
				int res = this.setTimeZone(timeZone);
				reply.writeNoException();
				reply.writeInt(res);
				return true;
			}
			case 11: {
				data.enforceInterface(DESCRIPTOR);
				int factorySNLen = data.readInt();
				// Same out-buffer layout as codes 4 and 6.
				byte[] factorySN = factorySNLen < 0 ? null : new byte[factorySNLen];
				int res = this.getFactorySN(factorySN);
				reply.writeNoException();
				reply.writeInt(res);
				reply.writeByteArray(factorySN);
				return true;
			}
			case 12: {
				data.enforceInterface(DESCRIPTOR);
				int value = data.readInt();
				// Codes 12 and 13 carry the same single int and differ only in which method they
				// call.
				int res = this.cl_led(value);
				reply.writeNoException();
				reply.writeInt(res);
				return true;
			}
			case 13: {
				data.enforceInterface(DESCRIPTOR);
				int value = data.readInt();
				int res = this.sc_led(value);
				reply.writeNoException();
				reply.writeInt(res);
				return true;
			}
			case 14: {
				data.enforceInterface(DESCRIPTOR);
				// No arguments: only the interface token is checked before the call.
				String res = this.getUldmsHash();
				reply.writeNoException();
				reply.writeString(res);
				return true;
			}
			case 15: {
				data.enforceInterface(DESCRIPTOR);
				int res = this.clearDnsCache();
				reply.writeNoException();
				reply.writeInt(res);
				return true;
			}
			case 16: {
				data.enforceInterface(DESCRIPTOR);
				// Codes 16 to 18 each carry one string and return an int.
				String packageName = data.readString();
				int res = this.setDeviceOwner(packageName);
				reply.writeNoException();
				reply.writeInt(res);
				return true;
			}
			case 17: {
				data.enforceInterface(DESCRIPTOR);
				String path = data.readString();
				int res = this.screenCap(path);
				reply.writeNoException();
				reply.writeInt(res);
				return true;
			}
			case 18: {
				data.enforceInterface(DESCRIPTOR);
				String packageName = data.readString();
				int res = this.killAPP(packageName);
				reply.writeNoException();
				reply.writeInt(res);
				return true;
			}
			case 19: {
				data.enforceInterface(DESCRIPTOR);
				// The boolean travels as an int. Proxy writes 1 or 0, and any nonzero value counts
				// as true here.
				boolean isOn = data.readInt() != 0;
				this.setBatteryPowerMode(isOn);
				// setBatteryPowerMode returns void, so the reply holds only the exception marker
				// and Proxy reads no int after it.
				reply.writeNoException();
				return true;
			}
			case 20: {
				data.enforceInterface(DESCRIPTOR);
				int res = this.beep();
				reply.writeNoException();
				reply.writeInt(res);
				return true;
			}
			case 21: {
				data.enforceInterface(DESCRIPTOR);
				int res = this.securityReboot();
				reply.writeNoException();
				reply.writeInt(res);
				return true;
			}
			case 22: {
				data.enforceInterface(DESCRIPTOR);
				int sourceLen = data.readInt();
				// Out buffer again: a null source sent as -1 reaches the implementation as null,
				// and a null is written back.
				byte[] source = sourceLen < 0 ? null : new byte[sourceLen];
				int res = this.PowerSource(source);
				reply.writeNoException();
				reply.writeInt(res);
				reply.writeByteArray(source);
				return true;
			}
			case 23: {
				data.enforceInterface(DESCRIPTOR);
				int slot = data.readInt();
				int res = this.simSelect(slot);
				reply.writeNoException();
				reply.writeInt(res);
				return true;
			}
			}
			// Codes outside 1 to 23, other than the descriptor query, go to Binder's default
			// handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ISystemAPI {
			/**
			 * The remote binder every call is sent through. asBinder returns it, so the Proxy can
			 * itself be passed on as a binder.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public String getModuleVersion(int moduleType, int[] status) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(moduleType);
					// Only status's length is sent; readIntArray below then overwrites the
					// caller's array in place and expects the reply's array to match
					// status.length.
					_data.writeInt(status == null ? -1 : status.length);
					mRemote.transact(1, _data, _reply, 0);
					_reply.readException();
					String res = _reply.readString();
					// The string must be read before status, mirroring the order in which the
					// Stub's case 1 writes them.
					_reply.readIntArray(status);
					return res;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int setAutoRebootTime(int hour, int minute, int enable) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(hour);
					_data.writeInt(minute);
					_data.writeInt(enable);
					mRemote.transact(2, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int setSystemTime(int year, int month, int date, int hour, int minute, int second) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(year);
					_data.writeInt(month);
					_data.writeInt(date);
					_data.writeInt(hour);
					_data.writeInt(minute);
					_data.writeInt(second);
					mRemote.transact(3, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getSerialNumber(byte[] serialNumber) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Only the buffer's size goes out; the serial number arrives in the reply and
					// is copied into this same array.
					_data.writeInt(serialNumber == null ? -1 : serialNumber.length);
					mRemote.transact(4, _data, _reply, 0);
					_reply.readException();
					int res = _reply.readInt();
					// readByteArray requires the returned array to have serialNumber.length
					// entries, which holds because the Stub allocated it from that length.
					_reply.readByteArray(serialNumber);
					return res;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String getKeyHash(int keyIndex, int[] status) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(keyIndex);
					// Same layout as getModuleVersion: the key index first, then the status
					// length.
					_data.writeInt(status == null ? -1 : status.length);
					mRemote.transact(5, _data, _reply, 0);
					_reply.readException();
					String res = _reply.readString();
					_reply.readIntArray(status);
					return res;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int deviceModelGet(byte[] model) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Only the size of model is sent; its contents are replaced from the reply.
					_data.writeInt(model == null ? -1 : model.length);
					mRemote.transact(6, _data, _reply, 0);
					_reply.readException();
					int res = _reply.readInt();
					_reply.readByteArray(model);
					return res;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int backLightSet(int index, int on) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(index);
					_data.writeInt(on);
					mRemote.transact(7, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int setULDPassword(String password) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(password);
					mRemote.transact(8, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String getULDPasswordHash(int[] status) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// status is the only argument, and it goes out as its length alone.
					_data.writeInt(status == null ? -1 : status.length);
					mRemote.transact(9, _data, _reply, 0);
					_reply.readException();
					String res = _reply.readString();
					_reply.readIntArray(status);
					return res;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int setTimeZone(String timeZone) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(timeZone);
					mRemote.transact(10, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getFactorySN(byte[] factorySN) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Same size-only request as getSerialNumber, under code 11.
					_data.writeInt(factorySN == null ? -1 : factorySN.length);
					mRemote.transact(11, _data, _reply, 0);
					_reply.readException();
					int res = _reply.readInt();
					_reply.readByteArray(factorySN);
					return res;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int cl_led(int value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(value);
					mRemote.transact(12, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int sc_led(int value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(value);
					mRemote.transact(13, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String getUldmsHash() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Nothing but the interface token is sent; the reply holds the exception
					// marker and then a string.
					mRemote.transact(14, _data, _reply, 0);
					_reply.readException();
					return _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int clearDnsCache() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(15, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int setDeviceOwner(String packageName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					mRemote.transact(16, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int screenCap(String path) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(path);
					mRemote.transact(17, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int killAPP(String packageName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					mRemote.transact(18, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setBatteryPowerMode(boolean isOn) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Written as 1 or 0 because the Stub reads an int and treats nonzero as true.
					_data.writeInt(isOn ? 1 : 0);
					mRemote.transact(19, _data, _reply, 0);
					// There is no return value to read, but readException is still needed so a
					// remote failure surfaces as an exception.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int beep() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(20, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int securityReboot() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(21, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int PowerSource(byte[] source) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Size-only request; the filled source buffer comes back after the int result.
					_data.writeInt(source == null ? -1 : source.length);
					mRemote.transact(22, _data, _reply, 0);
					_reply.readException();
					int res = _reply.readInt();
					_reply.readByteArray(source);
					return res;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int simSelect(int slot) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The slot number passes to the Stub's case 23 unchanged.
					_data.writeInt(slot);
					mRemote.transact(23, _data, _reply, 0);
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
