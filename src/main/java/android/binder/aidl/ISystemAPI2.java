/*
 * Defines a Binder interface of nineteen device-control calls and the two ends that carry them
 * between processes. Stub is the service side: onTransact checks the interface token, reads each
 * call's arguments from the data parcel in a fixed order, runs the abstract method and writes the
 * result into the reply. Proxy is the client side: each method writes the token and the same
 * arguments in the same order, sends them under the same transaction code, rethrows any reported
 * exception and then reads the result. asInterface decides which of the two a caller gets. Codes
 * and argument order are shared by both halves and must change together.
 */
package android.binder.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The terminal's second system service, "android.binder.CastlesSystem", as CTOS.CtSystem calls it. */
public interface ISystemAPI2 extends IInterface {

	/**
	 * Transaction code 1; each declaration's position matches its code, rising by one down to 19
	 * for simSelect.
	 */
	public void syncTime() throws RemoteException;

	public void syncTimeZone(String timeZone) throws RemoteException;

	/**
	 * enable is an int rather than a boolean, so it crosses the wire as the raw int and the Stub
	 * passes it on unchanged.
	 */
	public void setAutoRebootTime(int hour, int minute, int enable) throws RemoteException;

	/**
	 * isAlarm is sent as 1 or 0 and read back as true for any non-zero int.
	 */
	public void updateNTPSetting(String ntpIp, String password, boolean isAlarm, int dayPeriod) throws RemoteException;

	public int PowerMode(int mode) throws RemoteException;

	public void setDefaultApp(String packageName) throws RemoteException;

	public String getDefaultApp() throws RemoteException;

	public void setSecondDefaultApp(String packageName) throws RemoteException;

	public String getSecondDefaultApp() throws RemoteException;

	public boolean changePassword(String oldPassword, String newPassword, String disablePackageSet, String hint) throws RemoteException;

	public boolean setLanguage(String language, String country) throws RemoteException;

	public boolean wifiApEnable(boolean enable) throws RemoteException;

	public boolean setWifiAp(String ifName, String password, boolean hidden) throws RemoteException;

	public int setNavigationbar(boolean enable) throws RemoteException;

	public int setNavBarIcon(boolean showBack, boolean showHome, boolean showMenu) throws RemoteException;

	public void setStatusBar(int mode) throws RemoteException;

	public int beep() throws RemoteException;

	public void setPowerKey(boolean enable) throws RemoteException;

	public void simSelect(int slot) throws RemoteException;

	/**
	 * A concrete service subclasses Stub and implements the nineteen methods; onTransact turns
	 * each incoming parcel into one of those calls.
	 */
	public static abstract class Stub extends Binder implements ISystemAPI2 {
		/**
		 * Interface token written first in every request and checked by enforceInterface, so it
		 * must be identical on both ends or every call is rejected.
		 */
		private static final String DESCRIPTOR = "android.binder.aidl.ISystemAPI2";

		public Stub() {
			// Registers this object under DESCRIPTOR, which lets queryLocalInterface in the same
			// process return it instead of building a Proxy.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Null stays null. A binder living in this process that answers to DESCRIPTOR is returned
		 * as itself, so calls are plain method calls. Any other binder, such as one from another
		 * process, is wrapped in a new Proxy.
		 */
		public static ISystemAPI2 asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// The instanceof test keeps an object registered under the same descriptor but of
			// another type from being cast.
			if (iin != null && iin instanceof ISystemAPI2)
				return (ISystemAPI2) iin;
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			// Parcels carry no field names, so each case must read its arguments in exactly the
			// order its Proxy method writes them; a swapped read silently takes the wrong value.
			switch (code) {
			// Answers the framework's descriptor query; no token check is needed.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case 1: {
				// Throws SecurityException when the token at the front of the parcel is not
				// DESCRIPTOR, before any argument is read.
				data.enforceInterface(DESCRIPTOR);
				this.syncTime();
				// Marks the reply as a normal return; the Proxy's readException consumes this
				// marker before reading anything else.
				reply.writeNoException();
				return true;
			}
			case 2: {
				data.enforceInterface(DESCRIPTOR);
				String timeZone = data.readString();
				this.syncTimeZone(timeZone);
				reply.writeNoException();
				return true;
			}
			case 3: {
				data.enforceInterface(DESCRIPTOR);
				int hour = data.readInt();
				int minute = data.readInt();
				int enable = data.readInt();
				this.setAutoRebootTime(hour, minute, enable);
				reply.writeNoException();
				return true;
			}
			case 4: {
				data.enforceInterface(DESCRIPTOR);
				String ntpIp = data.readString();
				String password = data.readString();
				// Booleans cross as ints: any non-zero value reads as true, which matches the 1 or
				// 0 the Proxy writes.
				boolean isAlarm = data.readInt() != 0;
				int dayPeriod = data.readInt();
				this.updateNTPSetting(ntpIp, password, isAlarm, dayPeriod);
				reply.writeNoException();
				return true;
			}
			case 5: {
				data.enforceInterface(DESCRIPTOR);
				int mode = data.readInt();
				// A method with a result writes it after the no-exception marker; void cases write
				// nothing more.
				int res = this.PowerMode(mode);
				reply.writeNoException();
				reply.writeInt(res);
				return true;
			}
			case 6: {
				data.enforceInterface(DESCRIPTOR);
				String packageName = data.readString();
				this.setDefaultApp(packageName);
				reply.writeNoException();
				return true;
			}
			case 7: {
				data.enforceInterface(DESCRIPTOR);
				String res = this.getDefaultApp();
				reply.writeNoException();
				reply.writeString(res);
				return true;
			}
			case 8: {
				data.enforceInterface(DESCRIPTOR);
				String packageName = data.readString();
				this.setSecondDefaultApp(packageName);
				reply.writeNoException();
				return true;
			}
			case 9: {
				data.enforceInterface(DESCRIPTOR);
				String res = this.getSecondDefaultApp();
				reply.writeNoException();
				reply.writeString(res);
				return true;
			}
			case 10: {
				data.enforceInterface(DESCRIPTOR);
				String oldPassword = data.readString();
				String newPassword = data.readString();
				String disablePackageSet = data.readString();
				String hint = data.readString();
				boolean res = this.changePassword(oldPassword, newPassword, disablePackageSet, hint);
				reply.writeNoException();
				// A boolean result goes back as 1 or 0.
				reply.writeInt(res ? 1 : 0);
				return true;
			}
			case 11: {
				data.enforceInterface(DESCRIPTOR);
				String language = data.readString();
				String country = data.readString();
				boolean res = this.setLanguage(language, country);
				reply.writeNoException();
				reply.writeInt(res ? 1 : 0);
				return true;
			}
			case 12: {
				data.enforceInterface(DESCRIPTOR);
				boolean enable = data.readInt() != 0;
				boolean res = this.wifiApEnable(enable);
				reply.writeNoException();
				reply.writeInt(res ? 1 : 0);
				return true;
			}
			case 13: {
				data.enforceInterface(DESCRIPTOR);
				String ifName = data.readString();
				String password = data.readString();
				boolean hidden = data.readInt() != 0;
				boolean res = this.setWifiAp(ifName, password, hidden);
				reply.writeNoException();
				reply.writeInt(res ? 1 : 0);
				return true;
			}
			case 14: {
				data.enforceInterface(DESCRIPTOR);
				boolean enable = data.readInt() != 0;
				int res = this.setNavigationbar(enable);
				reply.writeNoException();
				reply.writeInt(res);
				return true;
			}
			case 15: {
				data.enforceInterface(DESCRIPTOR);
				// The three flags are read in the order back, home, menu, the order setNavBarIcon
				// writes them.
				boolean showBack = data.readInt() != 0;
				boolean showHome = data.readInt() != 0;
				boolean showMenu = data.readInt() != 0;
				int res = this.setNavBarIcon(showBack, showHome, showMenu);
				reply.writeNoException();
				reply.writeInt(res);
				return true;
			}
			case 16: {
				data.enforceInterface(DESCRIPTOR);
				int mode = data.readInt();
				this.setStatusBar(mode);
				reply.writeNoException();
				return true;
			}
			case 17: {
				data.enforceInterface(DESCRIPTOR);
				int res = this.beep();
				reply.writeNoException();
				reply.writeInt(res);
				return true;
			}
			case 18: {
				data.enforceInterface(DESCRIPTOR);
				boolean enable = data.readInt() != 0;
				this.setPowerKey(enable);
				reply.writeNoException();
				return true;
			}
			case 19: {
				data.enforceInterface(DESCRIPTOR);
				int slot = data.readInt();
				this.simSelect(slot);
				reply.writeNoException();
				return true;
			}
			}
			// Codes not listed go to Binder's default handling, which serves the framework's own
			// codes and returns false for the rest.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client side of the interface: every method sends one blocking transaction to mRemote and
		 * decodes the reply.
		 */
		private static class Proxy implements ISystemAPI2 {
			/**
			 * Binder of the service; asBinder hands it back so the proxy can be passed on as a
			 * binder.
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
			public void syncTime() throws RemoteException {
				// Each call takes a data and a reply parcel from the pool and returns both in
				// finally, even when transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					// Token first, so the Stub's enforceInterface accepts the request.
					_data.writeInterfaceToken(DESCRIPTOR);
					// Flags 0 make this a two-way call that blocks until the Stub has written the
					// reply.
					mRemote.transact(1, _data, _reply, 0);
					// Rethrows an exception the service reported; a void call reads nothing after
					// it.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void syncTimeZone(String timeZone) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(timeZone);
					mRemote.transact(2, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setAutoRebootTime(int hour, int minute, int enable) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// hour, minute and enable are written in signature order, matching the reads
					// in case 3.
					_data.writeInt(hour);
					_data.writeInt(minute);
					_data.writeInt(enable);
					mRemote.transact(3, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void updateNTPSetting(String ntpIp, String password, boolean isAlarm, int dayPeriod) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(ntpIp);
					_data.writeString(password);
					// Boolean sent as 1 or 0, the encoding case 4 reads back with != 0.
					_data.writeInt(isAlarm ? 1 : 0);
					_data.writeInt(dayPeriod);
					mRemote.transact(4, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int PowerMode(int mode) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(mode);
					mRemote.transact(5, _data, _reply, 0);
					_reply.readException();
					// The result is read only after readException; reading it first would take the
					// exception marker as the value.
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setDefaultApp(String packageName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					mRemote.transact(6, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String getDefaultApp() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(7, _data, _reply, 0);
					_reply.readException();
					// May be null, since writeString and readString both carry null.
					return _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setSecondDefaultApp(String packageName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					mRemote.transact(8, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String getSecondDefaultApp() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(9, _data, _reply, 0);
					_reply.readException();
					return _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean changePassword(String oldPassword, String newPassword, String disablePackageSet, String hint) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(oldPassword);
					_data.writeString(newPassword);
					_data.writeString(disablePackageSet);
					_data.writeString(hint);
					mRemote.transact(10, _data, _reply, 0);
					_reply.readException();
					// Any non-zero int counts as true.
					return _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean setLanguage(String language, String country) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(language);
					_data.writeString(country);
					mRemote.transact(11, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean wifiApEnable(boolean enable) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(enable ? 1 : 0);
					mRemote.transact(12, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean setWifiAp(String ifName, String password, boolean hidden) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(ifName);
					_data.writeString(password);
					_data.writeInt(hidden ? 1 : 0);
					mRemote.transact(13, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int setNavigationbar(boolean enable) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(enable ? 1 : 0);
					mRemote.transact(14, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int setNavBarIcon(boolean showBack, boolean showHome, boolean showMenu) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(showBack ? 1 : 0);
					_data.writeInt(showHome ? 1 : 0);
					_data.writeInt(showMenu ? 1 : 0);
					// Code 15 must match the setNavBarIcon case in onTransact; a mismatched code
					// would run a different method on the service.
					mRemote.transact(15, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setStatusBar(int mode) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(mode);
					mRemote.transact(16, _data, _reply, 0);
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
					mRemote.transact(17, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setPowerKey(boolean enable) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(enable ? 1 : 0);
					mRemote.transact(18, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void simSelect(int slot) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(slot);
					// Highest code, 19; a new method would take 20 in both onTransact and its
					// Proxy method.
					mRemote.transact(19, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
