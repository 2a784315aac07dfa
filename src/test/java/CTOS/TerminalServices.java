package CTOS;

import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.function.Function;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * Serves a stand-in as the terminal does, from another process: the CTOS class reaches it through the interface's
 * Proxy and Parcels. Running the returned kill ends that process: every later call to it throws DeadObjectException.
 */
final class TerminalServices {
	private TerminalServices() {
	}

	static <T extends IInterface> Runnable serve(String name, Class<T> type, Binder service, Function<IBinder, T> asInterface) {
		boolean[] dead = { false };
		IBinder remote = new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				if (dead[0])
					throw new DeadObjectException();
				return service.transact(code, data, reply, flags);
			}
		};
		ShadowServiceManager.addBinderService(name, type, asInterface.apply(remote));
		return () -> dead[0] = true;
	}
}
