/*
 * Binder interface exposing a single wake-lock toggle to remote callers.
 */
package android.binder.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface ICaLoaderRemote extends IInterface {

	public abstract void pmWakeLock(boolean enable) throws RemoteException;
}
