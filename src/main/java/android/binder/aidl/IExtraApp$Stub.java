/*
 * Server side of IExtraApp: onTransact checks the interface token, unpacks each transaction code
 * into a call on the matching abstract method, and writes the status marker and the int result to
 * the reply. The codes and the argument order must match what the proxy writes, or values are read
 * from the wrong positions.
 */
package android.binder.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IExtraApp$Stub extends Binder implements IExtraApp {
	private static final String DESCRIPTOR = "android.binder.aidl.IExtraApp";

	public IExtraApp$Stub() {
		this.attachInterface(this, DESCRIPTOR);
	}

	public static IExtraApp asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IExtraApp)
			return (IExtraApp) iin;
		return new IExtraApp$Stub$Proxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public abstract int start(String appIdentifier);

	@Override
	public abstract int stop(String appIdentifier);

	@Override
	public abstract int uninstall(String appIdentifier);

	@Override
	public abstract int transaction(int cmd, String appIdentifier, byte[] in,
			int inLength, byte[] out, int bufferLength, int[] outLengths);

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case 1:
			data.enforceInterface(DESCRIPTOR);
			int res = this.start(data.readString());
			reply.writeNoException();
			reply.writeInt(res);
			return true;
		case 2:
			data.enforceInterface(DESCRIPTOR);
			int cmd = data.readInt();
			String appId = data.readString();
			// createByteArray gives null when the sender wrote a null array, so in may be null
			// here.
			byte[] in = data.createByteArray();
			int inLength = data.readInt();
			byte[] out;
			// out and outLengths arrive as lengths only. A negative length means the caller passed
			// null; otherwise a zero-filled array of that size is created for the implementation
			// to fill.
			int len = data.readInt();
			if (len < 0)
				out = null;
			else
				out = new byte[len];
			int bufLength = data.readInt();
			int[] outLengths;
			len = data.readInt();
			if (len < 0) {
				outLengths = null;
			} else {
				outLengths = new int[len];
			}
			res = this
					.transaction(cmd, appId, in, inLength, out, bufLength, outLengths);
			reply.writeNoException();
			reply.writeInt(res);
			// The filled buffers follow the result in the reply, in the order the proxy reads them
			// back.
			reply.writeByteArray(out);
			reply.writeIntArray(outLengths);
			return true;
		case 3:
			data.enforceInterface(DESCRIPTOR);
			// res, declared in case 1, is visible here because every case shares the switch
			// block's scope; it is assigned before each use.
			res = this.stop(data.readString());
			reply.writeNoException();
			reply.writeInt(res);
			return true;
		case 4:
			data.enforceInterface(DESCRIPTOR);
			res = this.uninstall(data.readString());
			reply.writeNoException();
			reply.writeInt(res);
			return true;
		}
		return super.onTransact(code, data, reply, flags);
	}
}
