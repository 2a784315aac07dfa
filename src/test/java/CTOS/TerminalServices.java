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
		ShadowServiceManager.addBinderService(name, type, asInterface.apply(remote(service, dead)));
		return () -> dead[0] = true;
	}

	/** A binder of another process: it holds no local interface, so asInterface gives the Proxy. */
	static IBinder remote(IInterface service) {
		return remote(service.asBinder(), new boolean[1]);
	}

	private static IBinder remote(IBinder service, boolean[] dead) {
		return new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				if (dead[0])
					throw new DeadObjectException();
				return service.transact(code, data, reply, flags);
			}
		};
	}
}
