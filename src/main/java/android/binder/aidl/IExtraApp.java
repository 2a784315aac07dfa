/*
 * Remote app-control interface: start, stop and uninstall take an app identifier and return an int
 * status, while transaction exchanges a command and byte buffers with that app.
 */
package android.binder.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface IExtraApp extends IInterface {

	public int start(String appIdentifier) throws RemoteException;

	public int stop(String appIdentifier) throws RemoteException;

	public int uninstall(String appIdentifier) throws RemoteException;

	public int transaction(int cmd, String appIdentifier, byte[] in,
			int inLength, byte[] out, int bufferLength, int[] outLengths)
			throws RemoteException;
}
